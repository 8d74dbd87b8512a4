package com.velvilor.wallet.home.bankcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.user.activity.PayPasswordTest;
import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivityTest;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.bridge.JsBridge;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.user.activity.SPRetrievePPActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.WalletCardGateway;
import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {

    @After
    public void restoreAccount() {
        new PayPasswordTest().restoreAccount();
    }

    /** The screen the wallet opens for the host, past the sign-in bridge. */
    private static Intent pastSignIn(Activity host) throws InterruptedException {
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        WalletHost.await(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);
        return shadowOf(bridge).getNextStartedActivityForResult().intent;
    }

    @Test
    public void identityCheckReturnsNameAndIdToItsCaller() throws Exception {
        WalletHost.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object[]> results = new ArrayList<>();
        Navigator.checkIdentity(host, "order-1", (code, msg, map) -> results.add(new Object[]{code, map}));
        SPIdentityCheckActivity check = Robolectric.buildActivity(SPIdentityCheckActivity.class, pastSignIn(host)).setup().get();
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_name)).setText("李四");
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_certno)).setText("110101199003074514");
        check.findViewById(R.id.wifipay_authentication_submit_btn).performClick();
        WalletHost.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        Map<?, ?> identity = (Map<?, ?>) results.get(0)[1];
        assertEquals("李四", identity.get("ext_key_real_name"));
        assertEquals("110101199003074514", identity.get("ext_key_cert"));
        assertTrue(check.isFinishing());
    }

    @Test
    public void cardListShowsTheBoundCardsOpensACardsLimitPageAndAddsACard() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        SPHomeActivity home = SPHomeActivityTest.openHome();
        WalletHost.await(() -> WalletGateway.operations().contains("/app/config/info.htm"));
        home.findViewById(R.id.wifipay_rl_right).performClick(); // 银行卡 (com.openpay.action.WP_BANKMANAGE)
        SPBankCardManagerActivity list = (SPBankCardManagerActivity) SPHomeActivityTest.start(shadowOf(home).getNextStartedActivity());
        ListView cards = list.findViewById(R.id.wifipay_bank_manager_item);
        WalletHost.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2); // the bound card, then "add"
        assertEquals(2, cards.getAdapter().getCount());
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("招商银行", ((TextView) row.findViewById(R.id.wifipay_manager_bank_name)).getText().toString());

        cards.performItemClick(row, 0, 0);
        Intent limit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SPHybridActivity.class.getName(), limit.getComponent().getClassName());
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class, limit).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wifipay_hybrid_webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://h5.wallet.example/bindcard/limit.html?bankcode=cmb&bankname=招商银行"));
        assertTrue(url, url.endsWith("&agreementNo=A0001&version=isNewUnbind&getuserinfo=true"));

        cards.getAdapter().getView(1, null, cards).performClick(); // 添加银行卡: the gateway routes to the native binding
        SPBindCardActivity bind = Robolectric.buildActivity(SPBindCardActivity.class,
                SPBindCardActivityTest.awaitStarted(SPBindCardActivity.class)).setup().get();
        SPBindCardActivityTest.step(bind, R.id.wifipay_fragment_card_number);
        bind.finish(); // releases its bind-card service
        WalletHost.idle();
    }

    /** The card's limit page asks to unbind (the page calls the bridge); the password screen opens. */
    private SPUnBindCardActivity unbindScreen(String agreementNo) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SPQuotaIntentParams card = new SPQuotaIntentParams();
        card.setAgreementNo(agreementNo);
        card.setBankCode("ICBC");
        card.setCardNo("**** **** **** 4562");
        BrowserLauncher.openBrowserWithQuota(host, "https://h5.wallet.example/bindcard/limit.html?bankcode=icbc", card);
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((JsBridge) shadowOf((WebView) page.findViewById(R.id.wifipay_hybrid_webView)).getJavascriptInterface("SPJSBridge")).cardUnbind();
        return Robolectric.buildActivity(SPUnBindCardActivity.class, shadowOf(page).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    private static void typePassword(SPUnBindCardActivity screen, String digits) {
        screen.findViewById(R.id.wifipay_pp_general_safe_edit).performClick();
        SPSafeKeyboard keyboard = screen.findViewById(R.id.wifipay_pp_general_safe_keyboard);
        for (char digit : digits.toCharArray()) {
            WalletHost.find(keyboard, String.valueOf(digit)).performClick();
        }
    }

    @Test
    public void unbindingWithThePayPasswordRemovesTheCardAndAWrongOneOpensTheReset() throws Exception {
        WalletHost.start();
        WalletUserGateway.payPassword = "135790";
        WalletCardGateway.cards.add(new JSONObject().put("agreementNo", "A-UNBIND").put("bankCode", "ICBC")
                .put("bankName", "工商银行").put("cardNo", "**** **** **** 4562").put("cardType", "DC"));

        SPUnBindCardActivity wrong = unbindScreen("A-UNBIND");
        typePassword(wrong, "000000");
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == AlertDialog2.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误，请重试", ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());
        TextView reset = dialog.findViewById(R.id.wifipay_alert_button2);
        assertEquals(wrong.getString(R.string.wifipay_forget_pwd), reset.getText().toString());
        assertTrue(WalletCardGateway.cards.stream().anyMatch(c -> c.optString("agreementNo").equals("A-UNBIND")));
        reset.performClick();
        assertNotNull(SPBindCardActivityTest.awaitStarted(SPRetrievePPActivity.class));
        wrong.finish();

        SPUnBindCardActivity unbind = unbindScreen("A-UNBIND");
        typePassword(unbind, "135790");
        WalletHost.await(unbind::isFinishing);
        assertEquals(4097, shadowOf(unbind).getResultCode());
        assertFalse(WalletCardGateway.cards.stream().anyMatch(c -> c.optString("agreementNo").equals("A-UNBIND")));
    }
}
