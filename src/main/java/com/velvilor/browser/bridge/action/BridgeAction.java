/*
 * Base handler for bridge messages: handle parses the parameter into requestJson, and the respond
 * methods wrap a result code, an optional message and optional data into one JSON object for the
 * callback. Subclasses call super.handle first, then read requestJson and reply through
 * sendSuccess or sendFailure.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeAction implements BridgeWebViewClient.MessageHandler {

    /**
     * callback and requestJson hold only the latest call's values, so an instance serves one
     * request at a time.
     */
    protected BridgeWebViewClient.ResponseCallback callback;
    protected BridgeHost bridge;
    protected JSONObject requestJson;

    public BridgeAction(BridgeHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        this.callback = callback;
        // Reset on every call, so a null or invalid param never leaves the previous request
        // visible to the subclass.
        requestJson = null;
        if (param != null) {
            try {
                // The text must be a JSON object; a JSON array or malformed text leaves
                // requestJson null.
                requestJson = new JSONObject(param.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendSuccess() {
        respond("1", null, null);
    }

    public void sendFailure() {
        respond("0", null, null);
    }

    public void respondWithData(String code, JSONObject retData) {
        respond(code, null, retData);
    }

    public void respondWithMessage(String code, String msg) {
        respond(code, msg, null);
    }

    /**
     * retCode is the string "1" for success or "0" for failure; retMsg and retData are added only
     * when non-null, and nothing is sent if there is no callback.
     */
    public void respond(String code, String msg, JSONObject retData) {
        if (callback != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("retCode", code);
                if (msg != null) {
                    object.put("retMsg", msg);
                }
                if (retData != null) {
                    object.put("retData", retData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResponse(object);
        }
    }
}
