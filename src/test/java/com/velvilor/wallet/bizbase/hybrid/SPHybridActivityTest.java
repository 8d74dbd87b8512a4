/*
 * Opens the wallet's browser from a plain host activity and replays the auth bridge's started
 * intent into SPHybridActivity. The tests then play the page: they call the WebView client's page
 * callbacks and push bridge messages through shouldOverrideUrlLoading. Answers come back as the
 * last URL loaded into the WebView, which the tests search for callback ids and values. Side
 * effects are checked on the auth service, the stub gateway's operations and the next started
 * activity.
 */
package com.velvilor.wallet.bizbase.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
public class SPHybridActivityTest {

    private Activity host;

    /** The host opens the wallet's browser; the bridge activity hands on to the browser page. */
    private SPHybridActivity open(String url) throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        SPBrowserParams params = new SPBrowserParams();
        params.setUrl(url);
        WalletApi.openBrowser(host, 7, params);
        Intent bridge = shadowOf(host).getNextStartedActivityForResult().intent;
        SPAuthBridgeActivity bridgeActivity = Robolectric.buildActivity(SPAuthBridgeActivity.class, bridge).setup().get();
        // The bridge passes the browser intent on by starting it for a result, so the page is
        // built from that intent.
        Intent page = shadowOf(bridgeActivity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SPHybridActivity.class, page).setup().get();
    }

    /** The page's bridge script: a ping, then the queue the native side fetches; returns the script answered. */
    private String pageCalls(SPHybridActivity page, String call) throws Exception {
        BridgeWebViewClient client = (BridgeWebViewClient) shadowOf(page.fragment.webView).getWebViewClient();
        // The first URL is the page's signal that a message is waiting. The second is its
        // fetchQueue reply, which carries the calls as a URL-encoded JSON array, so several calls
        // can go in one batch.
        client.shouldOverrideUrlLoading(page.fragment.webView, "sdpbridge://__SDP_WVJB_QUEUE_MESSAGE__/");
        client.shouldOverrideUrlLoading(page.fragment.webView, "sdpbridge://return/fetchQueue/" + URLEncoder.encode("[" + call + "]", "UTF-8"));
        // The native side answers by loading script into the WebView, so the last loaded URL holds
        // the reply, callback ids included.
        return shadowOf(page.fragment.webView).getLastLoadedUrl();
    }

    @Test
    public void loopbackPageShowsOnceLoadedAndItsCallsReachTheWallet() throws Exception {
        // The stub server's base URL gets a host name in place of the loopback address. A URL off
        // the white list is not loaded, as the last test shows.
        String url = WalletHost.start().replace("127.0.0.1", "h5.localhost") + "/h5/bridge";
        SPHybridActivity page = open(url);
        assertEquals(url, shadowOf(page.fragment.webView).getLastLoadedUrl());
        // The page loads as the WebView reports it: the loading overlay covers it until its end.
        BridgeWebViewClient client = (BridgeWebViewClient) shadowOf(page.fragment.webView).getWebViewClient();
        // The overlay shows on onPageStarted and hides on onPageFinished, so the two calls are
        // made in that order.
        client.onPageStarted(page.fragment.webView, url, null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_loading_view).getVisibility());
        client.onPageFinished(page.fragment.webView, url);
        assertEquals(View.GONE, page.findViewById(R.id.layout_loading_view).getVisibility());
        // Both calls run in array order within one batch, so show followed by hide leaves the
        // overlay hidden.
        pageCalls(page, "{handlerName:'Loading',data:{show:1}},{handlerName:'Loading',data:{show:0}}");
        assertEquals(View.GONE, page.findViewById(R.id.layout_loading_view).getVisibility());

        assertTrue(pageCalls(page, "{handlerName:'GetWalletInfo',callbackId:'w'}").contains("WUJI_android"));

        pageCalls(page, "{handlerName:'Login',callbackId:'l'}");
        // Login signs the host user in asynchronously. The test waits for the auth service to
        // report a login, then checks that the stub saw thirdLogin.
        WalletHost.await(() -> ServiceManager.getInstance().getAuthService().isLogin());
        assertTrue(WalletGateway.operations().contains("/v3/thirdLogin.htm"));
        assertTrue(pageCalls(page, "{handlerName:'GetUserInfo',callbackId:'u'}").contains("host-test-user"));

        pageCalls(page, "{handlerName:'Pay',data:{preOrder:'{\"appId\":\"WUJI\",\"mchId\":\"10001\",\"prepayId\":\"P1\"}'},callbackId:'p'}");
        // Pay goes back through the auth bridge: the started intent is the bridge, and the payment
        // entry travels inside it as biz_target_intent.
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent target = pay.getParcelableExtra("biz_target_intent");
        assertEquals(SPPayEntryActivity.class.getName(), target.getComponent().getClassName());
        Robolectric.buildActivity(SPAuthBridgeActivity.class, pay).setup().get().finish(); // the pay flow ends
    }

    @Test
    public void loginCallWhileSignedInIsAnsweredAtOnce() throws Exception {
        String url = WalletHost.start().replace("127.0.0.1", "h5.localhost") + "/h5/bridge";
        // The user is signed in before the page opens, so the Login call's reply, with its
        // callback id and a retCode, comes back from the same fetch.
        SPHomeActivityTest.signIn();
        SPHybridActivity page = open(url);
        ((BridgeWebViewClient) shadowOf(page.fragment.webView).getWebViewClient()).onPageFinished(page.fragment.webView, url);
        String answer = pageCalls(page, "{handlerName:'Login',callbackId:'signedIn'}");
        assertTrue(answer.contains("signedIn") && answer.contains("retCode"));
    }

    @Test
    public void urlOffTheWhiteListIsNotLoaded() throws Exception {
        // A URL off the white list leaves the WebView with nothing loaded at all.
        assertNull(shadowOf(open("https://pages.other.test/x").fragment.webView).getLastLoadedUrl());
    }
}
