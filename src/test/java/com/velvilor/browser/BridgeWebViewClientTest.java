/*
 * Drives a BridgeWebViewClient on a Robolectric activity the way a hybrid page would, and checks
 * that each queued page message reaches the matching host hook. setUp overrides the host methods
 * so that each call is appended to `calls` as a string and each evaluated script to `scripts`. It
 * then sends an AppAction resume and finishes a page load, so every test starts with that one
 * script recorded. pageSends reproduces the two-step exchange: a queue ping, the client's
 * fetchQueue load, then the URL-encoded queue handed back. Other tests cover unknown, unasked,
 * data-less and interleaved messages, the bridge script on a new page, and the separate file
 * chooser client.
 */
package com.velvilor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.velvilor.browser.bridge.BridgeActions;
import com.velvilor.browser.bridge.Throttle;
import com.velvilor.browser.bridge.action.ActionNames;
import com.velvilor.browser.view.SPCustomWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewClientTest {

    /**
     * Each entry is Arrays.toString of one host call, so showToast("Saved", 2) becomes "[toast,
     * Saved, 2]" and assertions compare whole call lists in order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Scripts the client evaluates, in order: index 0 is the resume sent in setUp, and callback
     * replies come after it.
     */
    private final List<String> scripts = new ArrayList<>();
    private Activity activity;
    private SPCustomWebView webView;
    private BridgeWebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new SPCustomWebView(activity);
        // The host as the wallet's hybrid page is: it records what each action asks of it.
        client = new BridgeWebViewClient(webView, (data, callback) -> callback.onResponse("default")) {
            @Override public void setTitleHidden(int hide, String title) { record("title", hide, title); }
            @Override public void setLeftButton(BridgeActions b) { record("left", b.getType(), b.getIcon(), b.getAppActionName()); }
            @Override public void setRightButton(BridgeActions b) { record("right", b.getType(), b.getText(), b.getAppActionName()); }
            @Override public void setDropDownRefresh(int open, String onRefresh, int show) { record("dropDown", open, onRefresh, show); }
            @Override public void setToolbarVisible(boolean show) { record("toolbar", show); }
            @Override public void showToast(String message, int delay) { record("toast", message, delay); }
            @Override public void setPageIndex(int index) { record("pop", index); }
            @Override public void showAlert(String t, String m, String b1, String b2) { record("alert", t, m, b1, b2); }
            @Override public void openPage(String url, String t, String p, boolean finish) { record("open", url, t, p, finish); }
            @Override public void addShortcut(String a, String t, String icon, String p) { record("shortcut", a, t, icon, p); }
            // Records the script, then still passes it to the real implementation so the WebView
            // receives it.
            @Override public void evaluateScript(String script) { scripts.add(script); super.evaluateScript(script); }
        };
        webView.setWebViewClient(client);
        // Sent before onPageFinished, yet the tests expect it as the only script recorded by the
        // time setUp returns.
        client.callHandlerWithData(ActionNames.appActionName, new JSONObject("{\"action\":\"resume\"}"));
        client.onPageFinished(webView, "https://h5.example/page");
    }

    private void record(Object... call) {
        calls.add(Arrays.toString(call));
    }

    /** The page sends its queue as the bridge script does: a ping, then the queue the native side fetches. */
    private void pageSends(String queue) throws Exception {
        // The ping carries no data. The client answers by loading a fetchQueue javascript URL,
        // which the next line reads back from the shadow WebView. Both bridge URLs must return
        // true so the WebView never navigates to them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sdpbridge://__SDP_WVJB_QUEUE_MESSAGE__/"));
        assertEquals("javascript:SDPJSBridge.fetchQueue()", shadowOf(webView).getLastLoadedUrl());
        // The queue travels in the URL path, so it is URL-encoded. Its keys are unquoted and its
        // strings single-quoted, and the client is expected to parse it anyway.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sdpbridge://return/fetchQueue/" + URLEncoder.encode(queue, "UTF-8")));
    }

    @Test
    public void pageCallsReachTheirActions() throws Exception {
        assertTrue(scripts.get(0).contains("AppAction") && scripts.get(0).contains("resume"));
        // One message per host hook. Only SetTitle carries a callbackId, so exactly one reply
        // script is expected.
        pageSends("[{handlerName:'SetTitle',data:{hide:1,title:'Bill'},callbackId:'cb_1'},"
                + "{handlerName:'SetLeftBtn',data:{type:'icon',icon:'http://i/l.png',onClick:'back'}},"
                + "{handlerName:'SetRightBtn',data:{type:'text',text:'Help',onClick:'help'}},"
                + "{handlerName:'DropDownRefresh',data:{open:1,onDropDownRefresh:'reload'}},"
                + "{handlerName:'Loading',data:{show:1}},"
                + "{handlerName:'Toast',data:{message:'Saved',delay:2}},"
                + "{handlerName:'Pop',data:{index:2}},"
                + "{handlerName:'Alert',data:{title:'T',message:'M',buttons:[{text:'OK'},{text:'No'}]}},"
                + "{handlerName:'Push',data:{url:'https://h5.example/next',title:'Next',params:'a=1',finish:1}},"
                + "{handlerName:'Shortcut',data:{action:'open',iconUrl:'http://i/s.png',title:'Pay',params:'p'}}]");
        // Fields the page left out come back as defaults: DropDownRefresh sent no show, giving -1.
        // Loading's show:1 maps to toolbar true, finish:1 to true, and Alert's buttons array is
        // flattened to its two texts. Shortcut values follow addShortcut's parameter order, not
        // the message's.
        assertEquals(Arrays.asList("[title, 1, Bill]", "[left, icon, http://i/l.png, back]", "[right, text, Help, help]",
                "[dropDown, 1, reload, -1]", "[toolbar, true]", "[toast, Saved, 2]", "[pop, 2]", "[alert, T, M, OK, No]",
                "[open, https://h5.example/next, Next, a=1, true]", "[shortcut, open, Pay, http://i/s.png, p]"), calls);
        // Index 1 is the first script after the resume, which is the reply to cb_1.
        String reply = scripts.get(1);
        // The reply JSON is embedded as an escaped string inside the script, hence the backslashes
        // around retCode and its value "1".
        assertTrue(reply, reply.contains("cb_1") && reply.contains("\\\"retCode\\\":\\\"1\\\""));
    }

    @Test
    public void unknownUnaskedAndThrottledCallsAreIgnored() throws Exception {
        // No action is named Nope, so despite its callbackId the test expects neither a host call
        // nor a reply script.
        pageSends("[{handlerName:'Nope',data:{},callbackId:'cb_2'}]");
        // A fetchQueue answer without a preceding ping must still be consumed (true), but its
        // Toast must not run.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sdpbridge://return/fetchQueue/" + URLEncoder.encode("[{handlerName:'Toast',data:{message:'x'}}]", "UTF-8")));
        assertTrue(calls.isEmpty());
        assertEquals(1, scripts.size()); // only the AppAction resume sent on page load
        // Throttle is checked on its own: with a 1000 ms window, the first acquire passes and an
        // immediate second is refused.
        Throttle throttle = new Throttle(1000L);
        assertTrue(throttle.tryAcquire());
        assertFalse(throttle.tryAcquire());
    }

    @Test
    public void theNextPageGetsTheBridgeScriptToo() {
        // A new page start and finish must inject the bridge script again; the last loaded URL is
        // that script, which mentions SDPJSBridgeReady.
        client.onPageStarted(webView, "https://h5.example/next", null);
        client.onPageFinished(webView, "https://h5.example/next");
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("SDPJSBridgeReady"));
    }

    @Test
    public void aNativeMessageSentWhileThePagesQueueIsFetchedLeavesThatQueueToArrive() throws Exception {
        // Ping only; the client has asked for the queue, but the page has not returned it yet.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sdpbridge://__SDP_WVJB_QUEUE_MESSAGE__/"));
        // This native message, sent between the ask and the answer, must not drop the pending
        // fetch.
        client.callHandlerWithData(ActionNames.appActionName, new JSONObject("{\"action\":\"pause\"}"));
        assertTrue(client.shouldOverrideUrlLoading(webView, "sdpbridge://return/fetchQueue/" + URLEncoder.encode("[{handlerName:'Toast',data:{message:'Saved'}}]", "UTF-8")));
        // The Toast still arrives, its missing delay defaulting to 0.
        assertEquals(Arrays.asList("[toast, Saved, 0]"), calls);
    }

    @Test
    public void callWithoutDataDoesNotReuseTheLastCallsData() throws Exception {
        // The second Toast has no data, and the test expects it dropped rather than run with the
        // first message's "Saved".
        pageSends("[{handlerName:'Toast',data:{message:'Saved'}},{handlerName:'Toast'}]");
        assertEquals(Arrays.asList("[toast, Saved, 0]"), calls);
    }

    @Test
    public void fileChooserAsksPermissionThenOpensChooser() {
        FileChooserClient chooser = new FileChooserClient(activity);
        ValueCallback<Uri[]> callback = value -> { };
        // Only mode and accept types matter here. createIntent returns null, so the chooser intent
        // asserted below comes from FileChooserClient itself.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Without camera and storage permissions the call returns false and requests them with
        // request code 1.
        assertFalse(chooser.onShowFileChooser(webView, callback, params));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both are granted, the same call returns true and starts a chooser for result with
        // code 1111. The chooser wraps a content intent typed from getAcceptTypes.
        assertTrue(chooser.onShowFileChooser(webView, callback, params));
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1111, forResult.requestCode);
        Intent started = forResult.intent;
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent content = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", content.getType());
        // The client keeps the very callback instance it was given.
        assertEquals(callback, chooser.getUriArrayCallback());
    }
}
