/*
 * Drives the auto-sign contract flow. The host opens the wallet browser with a sign address whose
 * query carries the contract page's address in Base64, and the auth bridge then starts the hybrid
 * page, which loads the decoded address. Through the page's JS bridge the test passes parameters
 * and asks for the password, types the password on the verify screen, and checks that the confirm
 * call carries those parameters. Finally it feeds the verify result back to the page and checks
 * the callback script the page evaluates.
 */
package com.velvilor.wallet.pay.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.bridge.JsBridge;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.home.code.activity.SPVerifyPasswordActivity;
import com.velvilor.wallet.user.activity.PayPasswordTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.WalletGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class ContractFragmentTest {

    /**
     * This runs after the test whether it passes or fails, because the test changes the stub's pay
     * password.
     */
    @After
    public void restoreAccount() {
        new PayPasswordTest().restoreAccount();
    }

    @Test
    public void autoPayContractPageSignsWithThePayPassword() throws Exception {
        WalletHost.start();
        // The same six digits are pressed on the verify screen's keyboard below.
        WalletUserGateway.payPassword = "135790";
        // The auto-sign entry opens the wallet browser on the contract page, its address Base64 in the URL.
        String address = Base64.getEncoder().encodeToString(
                "https://h5.wallet.example/autopay/contract.html".getBytes(StandardCharsets.UTF_8));
        SPBrowserParams params = new SPBrowserParams();
        params.setNeedLogin(true);
        params.setHide_Navigation(true);
        // The Base64 text is URL-encoded because its '+', '/' and '=' characters would otherwise
        // change the query value.
        params.setUrl("https://h5.wallet.example/autopay/sign?address=" + URLEncoder.encode(address, "UTF-8"));
        params.setFromType("FROM_TYPE_AUTOSIGN");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WalletApi.openBrowser(host, 18888, params);
        // Robolectric only records starts, so each screen is built from the intent that the screen
        // before it recorded.
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The bridge starts the page only after its sign-in, so the test waits; peek leaves the
        // intent in place for the get below.
        WalletHost.await(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class,
                shadowOf(bridge).getNextStartedActivityForResult().intent).setup().get();
        // the page signs the host's user in, then shows the contract
        WalletHost.await(() -> page.findViewById(R.id.wifipay_hybrid_webView) != null);
        WebView webView = page.findViewById(R.id.wifipay_hybrid_webView);
        // The page loads the address decoded from the query, not the sign address it was opened
        // with.
        assertEquals("https://h5.wallet.example/autopay/contract.html", shadowOf(webView).getLastLoadedUrl());

        // The page hands its parameters over, then asks for the password.
        JsBridge pageBridge = (JsBridge) shadowOf(webView).getJavascriptInterface("SPJSBridge");
        // The values passed here in query-string form show up again in the confirm call checked
        // below.
        pageBridge.getParms("agreementNo=AG1&sessionId=S9");
        pageBridge.checkPassword();
        // The verify screen is started for a result so that its answer can be routed back to the
        // page.
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SPVerifyPasswordActivity.class.getName(), check.intent.getComponent().getClassName());
        SPVerifyPasswordActivity verify = Robolectric.buildActivity(SPVerifyPasswordActivity.class, check.intent).setup().get();
        verify.findViewById(R.id.wifipay_pp_general_safe_edit).performClick();
        WalletHost.press(verify.findViewById(R.id.wifipay_pp_general_safe_keyboard), "135790");
        WalletHost.await(verify::isFinishing);
        // This is the first confirm call; get() throws if the password check never sent one.
        JSONObject confirm = WalletGateway.calls.stream()
                .filter(c -> c.operation.equals("/deduction/contract/confirm")).findFirst().get().params;
        assertEquals("AG1", confirm.getString("agreementNo"));
        assertEquals("S9", confirm.getString("sessionId"));

        // The signed result goes back to the page's script.
        Intent result = shadowOf(verify).getResultIntent();
        // receiveResult hands the verify screen's code and intent to the page as onActivityResult
        // would, and the page then evaluates its callback script.
        shadowOf(page).receiveResult(check.intent, shadowOf(verify).getResultCode(), result);
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script is the assertion message, so a failure shows what the page actually ran.
        assertTrue(script, script.startsWith("javascript:checkPasswordForResult(") && script.contains("\"code\":\"SUCCESS\""));
    }
}
