package com.velvilor.browser;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvilor.browser.bridge.BridgeActions;
import com.velvilor.browser.bridge.BridgeHost;
import com.velvilor.browser.bridge.action.ActionNames;
import com.velvilor.browser.bridge.action.AlertAction;
import com.velvilor.browser.bridge.action.DropDownAction;
import com.velvilor.browser.bridge.action.HideTitleAction;
import com.velvilor.browser.bridge.action.OpenPageAction;
import com.velvilor.browser.bridge.action.SetLeftButtonAction;
import com.velvilor.browser.bridge.action.SetPageIndexAction;
import com.velvilor.browser.bridge.action.SetRightButtonAction;
import com.velvilor.browser.bridge.action.ShortcutAction;
import com.velvilor.browser.bridge.action.ToastAction;
import com.velvilor.browser.bridge.action.ToggleBarAction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BridgeHost for the actions built in initNativeHandlers, each of which receives this
 * instance; the constructor enables JavaScript so the injected bridge script can run.
 */
@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
public class BridgeWebViewClient extends WebViewClient implements BridgeHost {
    /**
     * web视图
     */
    private WebView webView;
    /**
     * 最后回调的种子
     */
    private long lastCallbackSeq = 0;
    /**
     * 保存回调响应
     */
    private Map<String, ResponseCallback> pendingResponseCallbacks;
    /**
     * 已注册处理程序
     */
    private Map<String, MessageHandler> registeredHandlers;
    /**
     * 挂起的消息
     */
    private ArrayList<BridgeMessage> pendingMessages;
    /**
     * 默认处理程序
     */
    private MessageHandler defaultHandler;
    /**
     * 队列获取回调
     */
    private QueueFetchCallback fetchQueueCallback;
    // These three actions are kept in fields so the getters below can return them; they are also
    // registered under alertName, pushName and shortcutName.
    private AlertAction storageHandler;
    private OpenPageAction cookieHandler;
    private ShortcutAction networkHandler;

    // Reset to false at every page start and set once the bridge script is loaded, so the script
    // is injected at most once per page load even if onPageFinished fires more than once.
    private boolean pageScriptInjected = false;

    private String bridgeScript = "(function () {    if (window.SDPJSBridge) {        return;    }    var messagingIframe;    var bizMessagingIframe;    var sendMessageQueue = [];    var receiveMessageQueue = [];    var messageHandlers = {};    var responseCallbacks = {};    var uniqueId = 1;    var SDP_PAY_PROTOCOL_SCHEME = 'sdpbridge';    var QUEUE_HAS_MESSAGE = '__SDP_WVJB_QUEUE_MESSAGE__/';    var RETURN_MESSAGE_TO_NATIVE = 'return/fetchQueue/';    function _createQueueReadyIframe(doc) {        messagingIframe = doc.createElement('iframe');        messagingIframe.style.display = 'none';        doc.documentElement.appendChild(messagingIframe);    }    function _createQueueReadyIframe4biz(doc) {        bizMessagingIframe = doc.createElement('iframe');        bizMessagingIframe.style.display = 'none';        doc.documentElement.appendChild(bizMessagingIframe);    }    function init(messageHandler) {        if (SDPJSBridge._messageHandler) {            throw new Error('SDPJSBridge.init called twice');        }        SDPJSBridge._messageHandler = messageHandler;        var receivedMessages = receiveMessageQueue;        receiveMessageQueue = null;        for (var i = 0; i < receivedMessages.length; i++) {            _dispatchMessageFromNative(receivedMessages[i]);        }    }    function send(data, responseCallback) {        _doSend({            data: data        }, responseCallback);    }    function registerHandler(handlerName, handler) {        messageHandlers[handlerName] = handler;    }    function callHandler(handlerName, data, responseCallback) {        if (typeof data === 'function') {            responseCallback = data;            data = undefined;        }        _doSend({            handlerName: handlerName,            data: data        }, responseCallback);    }    function fetchQueue() {        var messageQueueString = JSON.stringify(sendMessageQueue);        sendMessageQueue = [];        if (messageQueueString !== '[]') {            bizMessagingIframe.src = SDP_PAY_PROTOCOL_SCHEME + '://' + RETURN_MESSAGE_TO_NATIVE + encodeURIComponent(messageQueueString);        }    }    function handleMessageFromNative(messageJSON) {        if (receiveMessageQueue) {            receiveMessageQueue.push(messageJSON);        } else {            _dispatchMessageFromNative(messageJSON);        }    }    function _doSend(message, responseCallback) {        if (responseCallback) {            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();            responseCallbacks[callbackId] = responseCallback;            message.callbackId = callbackId;        }        sendMessageQueue.push(message);        messagingIframe.src = SDP_PAY_PROTOCOL_SCHEME + '://' + QUEUE_HAS_MESSAGE;    }    function _dispatchMessageFromNative(messageJSON) {        setTimeout(function () {            var message = JSON.parse(messageJSON);            var message = JSON.parse(messageJSON);            var responseCallback;            if (message.responseId) {                responseCallback = responseCallbacks[message.responseId];                if (!responseCallback) {                    return;                }                responseCallback(message.responseData);                delete responseCallbacks[message.responseId];            } else {                if (message.callbackId) {                    var callbackResponseId = message.callbackId;                    responseCallback = function (responseData) {                        _doSend({                            responseId: callbackResponseId,                            responseData: responseData                        });                    };                }                var handler = SDPJSBridge._messageHandler;                if (message.handlerName) {                    handler = messageHandlers[message.handlerName];                }                try {                    handler(message.data, responseCallback);                } catch (exception) {                    if (typeof console != 'undefined') {                        console.log(\"SDPHybrid: WARNING: javascript handler threw.\", message, exception);                    }                }            }        });    }    var SDPJSBridge = window.SDPJSBridge = {        init: init,        send: send,        registerHandler: registerHandler,        callHandler: callHandler,        fetchQueue: fetchQueue,        handleMessageFromNative: handleMessageFromNative    };    var doc = document;    _createQueueReadyIframe(doc);    _createQueueReadyIframe4biz(doc);    var readyEvent = doc.createEvent('Events');    readyEvent.initEvent('SDPJSBridgeReady');    readyEvent.bridge = SDPJSBridge;    doc.dispatchEvent(readyEvent);})();";

    // The handler argument becomes the fallback for page messages that carry no handlerName; the
    // pending list starts non-null, so calls made before the first page finish are buffered rather
    // than evaluated.
    public BridgeWebViewClient(WebView webView, MessageHandler handler) {
        super();
        this.webView = webView;
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.pendingResponseCallbacks = new HashMap<>();
        this.registeredHandlers = new HashMap<>();
        this.pendingMessages = new ArrayList<>();
        this.defaultHandler = handler;

        // This must run after the maps are created, because registerHandler2 writes into
        // registeredHandlers.
        this.initNativeHandlers();
    }

    // Creates each action with this instance as its BridgeHost and maps the ActionNames keys to
    // them; if a key is registered twice, only the last handler is kept.
    private void initNativeHandlers() {
        storageHandler = new AlertAction(this);
        cookieHandler = new OpenPageAction(this);
        networkHandler = new ShortcutAction(this);
        // 绑定处理函数
        this.registerHandler2(ActionNames.setTitleName, new HideTitleAction(this));
        this.registerHandler2(ActionNames.setLeftButtonName, new SetLeftButtonAction(this));
        this.registerHandler2(ActionNames.setRightButtonName, new SetRightButtonAction(this));
        this.registerHandler2(ActionNames.dropDownRefreshName, new DropDownAction(this));
        this.registerHandler2(ActionNames.loadingName, new ToggleBarAction(this));
        this.registerHandler2(ActionNames.toastName, new ToastAction(this));
        this.registerHandler2(ActionNames.popName, new SetPageIndexAction(this));


        this.registerHandler2(ActionNames.alertName, storageHandler);
        this.registerHandler2(ActionNames.pushName, cookieHandler);
        this.registerHandler2(ActionNames.shortcutName, networkHandler);
    }

    // Sends a named call with no data and without expecting a reply.
    public void callHandler2(String handlerName) {
        this.callHandlerWithCallback(handlerName, null, null);
    }

    public void callHandlerWithData(String handlerName, Object data) {
        this.callHandlerWithCallback(handlerName, data, null);
    }

    // All three call variants end up here; data may be null when only a handler name is sent.
    public void callHandlerWithCallback(String handlerName, Object data, ResponseCallback callback) {
        dispatchMessage(data, callback, handlerName);
    }

    // Empty names and null handlers are ignored silently; registering a name that already exists
    // replaces its handler.
    public void registerHandler2(String handlerName, MessageHandler handler) {
        if (!TextUtils.isEmpty(handlerName) && handler != null) {
            this.registeredHandlers.put(handlerName, handler);
        }
    }

    // A message is built only if it carries data or a non-empty handler name; otherwise the call
    // is dropped without notice.
    private void dispatchMessage(Object object, ResponseCallback callback, String handlerName) {
        if (object != null || !TextUtils.isEmpty(handlerName)) {
            BridgeMessage message = new BridgeMessage();
            if (object != null) message.data = object;

            if (callback != null) {
                // The counter is pre-incremented, so the ids run objc_cb_1, objc_cb_2, and so on;
                // a later page message whose responseId equals the stored id finds this callback.
                String callbackStr = "objc_cb_" + (++lastCallbackSeq);
                pendingResponseCallbacks.put(callbackStr, callback);
                message.callbackId = callbackStr;
            }

            if (handlerName != null) {
                message.handlerName = handlerName;
            }

            queueMessage(message);
        }
    }

    // pendingMessages becomes null only after the first onPageFinished flush; before that,
    // messages are held in the list, and afterwards they go straight to the page.
    private void queueMessage(BridgeMessage message) {
        if (pendingMessages != null) {
            pendingMessages.add(message);
        } else {
            sendToPage(message);
        }
    }

    // The JSON text is embedded in a single-quoted JavaScript string literal, so any character
    // that would end or break the literal is escaped first.
    private void sendToPage(BridgeMessage message) {

        String messageJSON = toJson(message).toString();
        // Backslashes are doubled before any other replacement; if this ran later, it would also
        // double the backslashes added by the quote escaping.
        messageJSON = messageJSON.replaceAll("\\\\", "\\\\\\\\");
        // For example, the JSON {"data":"x"} becomes {\"data\":\"x\"} here, and the page string
        // literal turns it back into the original text.
        messageJSON = messageJSON.replaceAll("\"", "\\\\\"");
        messageJSON = messageJSON.replaceAll("'", "\\\\'");
        messageJSON = messageJSON.replaceAll("\n", "\\\\\n");
        messageJSON = messageJSON.replaceAll("\r", "\\\\\r");
        messageJSON = messageJSON.replaceAll("\f", "\\\\\f");
        messageJSON = String.format("SDPJSBridge.handleMessageFromNative('%s');", messageJSON);
        evaluateScript(messageJSON);
    }

    // Only non-null fields become keys. On a JSONException the keys already put are kept, and the
    // partial object is still returned.
    private JSONObject toJson(BridgeMessage message) {
        JSONObject json = new JSONObject();
        try {
            if (message.callbackId != null) json.put("callbackId", message.callbackId);
            if (message.data != null) json.put("data", message.data);
            if (message.handlerName != null) json.put("handlerName", message.handlerName);
            if (message.responseId != null) json.put("responseId", message.responseId);
            if (message.responseData != null)
                json.put("responseData", message.responseData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    // Missing keys leave their field null; a JSONException stops reading, so the fields after the
    // failing key also stay null.
    private BridgeMessage fromJson(JSONObject json) {
        BridgeMessage message = new BridgeMessage();
        try {
            if (json.has("callbackId"))
                message.callbackId = json.getString("callbackId");
            if (json.has("data"))
                message.data = json.get("data");
            if (json.has("handlerName"))
                message.handlerName = json.getString("handlerName");
            if (json.has("responseId"))
                message.responseId = json.getString("responseId");
            if (json.has("responseData"))
                message.responseData = json.get("responseData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    private void installFetchQueueHandler() {
        String js = "SDPJSBridge.fetchQueue()";

        loadScript(js, new QueueFetchCallback() {
            @Override
            public void onQueueFetched(String messageQueueJSON) {
                // Null or empty text means there is nothing to dispatch.
                if (messageQueueJSON != null && messageQueueJSON.length() != 0) {
                    String json = "";
                    try {
                        // The page sent the queue through encodeURIComponent, so decoding here
                        // restores the JSON array text.
                        json = URLDecoder.decode(messageQueueJSON, "UTF-8");
                        dispatchQueuedMessages(json);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Each array entry is either a reply to a native call, matched by responseId, or a request
    // coming from the page.
    private void dispatchQueuedMessages(String messageQueueJSON) {
        try {
            JSONArray messages = new JSONArray(messageQueueJSON);
            // A JSONException on any entry ends the loop, so entries after it are skipped while
            // earlier ones have already been handled.
            for (int i = 0; i < messages.length(); i++) {

                JSONObject jsonMessage = messages.getJSONObject(i);
                BridgeMessage message = fromJson(jsonMessage);

                if (message.responseId != null) {
                    // Removing the entry means each callback fires at most once; a reply with an
                    // unknown or repeated id is dropped.
                    ResponseCallback responseCallback = pendingResponseCallbacks.remove(message.responseId);
                    if (responseCallback != null) {
                        responseCallback.onResponse(message.responseData);
                    }
                } else {

                    ResponseCallback responseCallback = null;
                    // When the page wants a reply, the handler receives a callback that sends the
                    // page callbackId back as responseId; the page script uses that id to look up
                    // its responseCallbacks.
                    if (message.callbackId != null) {
                        final String callbackId = message.callbackId;
                        responseCallback = new ResponseCallback() {
                            public void onResponse(Object responseData) {

                                BridgeMessage msg = new BridgeMessage();
                                msg.responseId = callbackId;
                                msg.responseData = responseData;
                                queueMessage(msg);
                            }
                        };
                    }

                    MessageHandler handler;
                    // A name with no registered handler yields null and the message is dropped; it
                    // does not fall back to defaultHandler.
                    if (message.handlerName != null) {
                        handler = registeredHandlers.get(message.handlerName);
                    } else {
                        handler = defaultHandler;
                    }

                    if (handler != null) {
                        handler.handle(message.data, responseCallback);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void evaluateScript(String script) {
        loadScript(script, null);
    }

    // This uses a javascript: URL, so no return value comes back; results reach native code only
    // through the sdpbridge URLs. Nothing happens if webView is null.
    public void loadScript(String js, QueueFetchCallback fetchCallback) {
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
            // A script sent without a fetch callback leaves a pending queue fetch waiting for its answer.
            if (fetchCallback != null) {
                fetchQueueCallback = fetchCallback;
            }
        }
    }

    // Each new page needs the bridge script again.
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageScriptInjected = false;
        super.onPageStarted(view, url, favicon);
    }

    // 当加载完成HTML时会调用该方法
    public void onPageFinished(WebView view, String url) {
        // Injection is requested first; the buffered messages are then sent in the order they were
        // queued.
        if (!pageScriptInjected) {
            // 注入JS
            view.loadUrl("javascript:" + bridgeScript);
            pageScriptInjected = true;
        }

        // 发送挂起的消息到web
        if (pendingMessages != null) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                sendToPage(pendingMessages.get(i));
            }
            // Setting the list to null switches queueMessage to direct sending for the rest of
            // this client's life, later pages included.
            pendingMessages = null;
        }

        super.onPageFinished(view, url);
    }

    // 在shouldOverrideUrlLoading 方法中进行拦截
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Every sdpbridge URL is consumed here and returns true, so the WebView never actually
        // navigates to it.
        if (!TextUtils.isEmpty(url) && url.startsWith("sdpbridge")) {

            if (url.indexOf("__SDP_WVJB_QUEUE_MESSAGE__") > 0) {
                installFetchQueueHandler();
            } else if (url.indexOf("return/fetchQueue") > 0 && fetchQueueCallback != null) {
                // Stripping the prefix leaves only the URL-encoded queue; the callback is cleared
                // after one use, so each fetch answer is handled once.
                String messageQueueJSON = url.replace("sdpbridge://return/fetchQueue/", "");
                fetchQueueCallback.onQueueFetched(messageQueueJSON);
                fetchQueueCallback = null;
            }
            return true;
        }

        return super.shouldOverrideUrlLoading(webView, url);
    }

    // These getters return the action instances kept in fields, so callers can reach them after
    // construction.
    public AlertAction getStorageHandler() {
        return storageHandler;
    }

    public OpenPageAction getCookieHandler() {
        return cookieHandler;
    }

    public ShortcutAction getNetworkHandler() {
        return networkHandler;
    }

    @Override
    public void setTitleHidden(int hidden, String title) {

    }

    @Override
    public void setLeftButton(BridgeActions button) {

    }

    @Override
    public void setRightButton(BridgeActions button) {

    }

    @Override
    public void setDropDownRefresh(int enabled, String image1, int image2) {

    }

    @Override
    public void setToolbarVisible(boolean visible) {

    }

    @Override
    public void showToast(String message, int duration) {

    }

    @Override
    public void showAlert(String title, String message, String cancel, String other) {

    }

    @Override
    public void openPage(String url, String animated, String isSinglePage, boolean claim) {

    }

    @Override
    public void setPageIndex(int index) {

    }

    @Override
    public void addShortcut(String shortcutTitle, String shortcutImg, String shortcutUrl, String shortcutId) {

    }

    // Receives whatever the other side sent as responseData.
    public interface ResponseCallback {
        void onResponse(Object responseData);
    }

    // handle gets the message data together with a reply callback, which is null when the page did
    // not ask for a reply.
    public interface MessageHandler {
        void handle(Object data, ResponseCallback responseCallback);
    }

    // Receives the text after the return/fetchQueue/ prefix, still URL-encoded.
    public interface QueueFetchCallback {
        void onQueueFetched(String messageQueueJSON);
    }

    // A request sets handlerName, data and callbackId, while a reply sets responseId and
    // responseData; unset fields are left out of the JSON.
    private class BridgeMessage {
        Object data = null;
        String callbackId = null;
        String handlerName = null;
        String responseId = null;
        Object responseData = null;
    }

}
