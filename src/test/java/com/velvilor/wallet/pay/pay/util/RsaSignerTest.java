/*
 * Checks that the signing method exposed to the wallet's web pages returns a valid SHA1withRSA
 * signature made with the private key the page passes in. The test opens a page through the public
 * browser API and follows the launch chain from a plain host activity through the auth bridge
 * activity to the hybrid web activity. It then takes the JavaScript interface registered as
 * "SPJSBridge" on that activity's WebView. A fresh RSA key pair is generated, and the Base64
 * signature that comes back is verified against the public key over the same UTF-8 text.
 */
package com.velvilor.wallet.pay.pay.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.webkit.WebView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.bridge.JsBridge;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class RsaSignerTest {

    @Test
    public void walletPageSignsWithTheKeyItPasses() throws Exception {
        // The page URL is built from the address WalletHost.start returns, with the loopback IP
        // swapped for a host name and the signing page's path appended.
        String url = WalletHost.start().replace("127.0.0.1", "h5.localhost") + "/h5/sign";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SPBrowserParams params = new SPBrowserParams();
        params.setUrl(url);
        WalletApi.openBrowser(host, 7, params);
        // Each screen starts the next for a result, so the bridge is built from the intent the
        // host queued and the hybrid page from the one the bridge queued.
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class,
                shadowOf(bridge).getNextStartedActivityForResult().intent).setup().get();
        JsBridge bridgeObject = (JsBridge) shadowOf((WebView) page.findViewById(R.id.wifipay_hybrid_webView))
                .getJavascriptInterface("SPJSBridge");

        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded on an RSA private key gives its PKCS#8 bytes, sent as single-line Base64
        // because of NO_WRAP, as a page would send it.
        String signed = bridgeObject.sign("uhid=host-test-user", Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
        Signature check = Signature.getInstance("SHA1withRSA");
        check.initVerify(keys.getPublic());
        check.update("uhid=host-test-user".getBytes(StandardCharsets.UTF_8));
        // The same text, signed with SHA1withRSA, must verify with the matching public key, so a
        // signature made with any other key or digest fails here.
        assertTrue(check.verify(Base64.decode(signed, Base64.DEFAULT)));
        // The two activities are finished after the check, hybrid page first, then its bridge.
        page.finish();
        bridge.finish();
    }
}
