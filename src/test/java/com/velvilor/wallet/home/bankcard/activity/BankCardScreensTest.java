/*
 * Robolectric tests cover the bank card screens. They check that the identity check returns its
 * values to the caller, that a card bound from the home card list is listed and opens its limit
 * page, that the card is offered when the pay password is forgotten, and that unbinding works with
 * the pay password. The tests set static account state in the stub gateways: the pay password, the
 * real name and the card list. Screens are built from the intents the previous screen queued, and
 * flows started from a host activity pass through the sign-in bridge first.
 */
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
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.user.activity.SPRetrievePPActivity;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class BankCardScreensTest {

    @After
    public void restoreAccount() {
        // These tests change the stub gateways' static account values, and PayPasswordTest's
        // restoreAccount runs after each test.
        new PayPasswordTest().restoreAccount();
    }

    /** The screen the wallet opens for the host, past the sign-in bridge. */
    private static Intent pastSignIn(Activity host) throws InterruptedException {
        // The host starts the bridge for a result, and the bridge is built from that intent.
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The bridge starts the wallet screen only after its own work is done, so the test waits
        // until a start is queued before taking it.
        WalletHost.await(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);
        return shadowOf(bridge).getNextStartedActivityForResult().intent;
    }

    @Test
    public void identityCheckReturnsNameAndIdToItsCaller() throws Exception {
        WalletHost.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object[]> results = new ArrayList<>();
        // The callback records the result code and the returned map for the assertions below.
        Navigator.checkIdentity(host, "order-1", (code, msg, map) -> results.add(new Object[]{code, map}));
        SPIdentityCheckActivity check = Robolectric.buildActivity(SPIdentityCheckActivity.class, pastSignIn(host)).setup().get();
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_name)).setText("李四");
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_certno)).setText("110101199003074514");
        // Submitting is expected to return code 0 with the name and cert number under
        // ext_key_real_name and ext_key_cert, and to finish the check screen.
        check.findViewById(R.id.wifipay_authentication_submit_btn).performClick();
        WalletHost.await(() -> !results.isEmpty());
        assertEquals(0, results.get(0)[0]);
        Map<?, ?> identity = (Map<?, ?>) results.get(0)[1];
        assertEquals("李四", identity.get("ext_key_real_name"));
        assertEquals("110101199003074514", identity.get("ext_key_cert"));
        assertTrue(check.isFinishing());
    }

    /** The wallet home's 银行卡 slot opens the card list once its cards are loaded (the add row last). */
    private static SPBankCardManagerActivity cardList(SPHomeActivity home, int rows) throws Exception {
        home.findViewById(R.id.wifipay_rl_right).performClick(); // 银行卡 (com.openpay.action.WP_BANKMANAGE)
        SPBankCardManagerActivity list = (SPBankCardManagerActivity) SPHomeActivityTest.start(shadowOf(home).getNextStartedActivity());
        ListView cards = list.findViewById(R.id.wifipay_bank_manager_item);
        WalletHost.await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void aCardBoundFromTheListIsListedOpensItsLimitPageAndIsOfferedForRetrieval() throws Exception {
        WalletHost.start();
        // The pay password and real name are set first so the binding flow can complete for this
        // user.
        WalletUserGateway.payPassword = "135790";
        WalletHomeGateway.trueName = "张三";
        WalletHomeGateway.certNo = "110101199003074514";
        SPHomeActivityTest.signIn();
        SPHomeActivity home = SPHomeActivityTest.openHome();
        // The card slot is clicked only after the config request has gone out.
        WalletHost.await(() -> WalletGateway.operations().contains("/app/config/info.htm"));
        // No cards are bound yet, so the list holds only the add row.
        ListView empty = cardList(home, 1).findViewById(R.id.wifipay_bank_manager_item);
        empty.getAdapter().getView(0, null, empty).performClick(); // 添加银行卡: the pay password, then the card
        ActivityController<SPBindCardActivity> bind = Robolectric.buildActivity(SPBindCardActivity.class,
                SPBindCardActivityTest.awaitStarted(SPBindCardActivity.class)).setup();
        SPBindCardActivityTest.enterPayPassword(bind.get());
        SPBindCardActivityTest.bindDebitCard(bind);

        SPBankCardManagerActivity list = cardList(home, 2); // the bound card, then "add"
        ListView cards = list.findViewById(R.id.wifipay_bank_manager_item);
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("工商银行", ((TextView) row.findViewById(R.id.wifipay_manager_bank_name)).getText().toString());
        // Clicking the card starts its limit page for a result, as a hybrid web page.
        cards.performItemClick(row, 0, 0);
        Intent limit = shadowOf(list).getNextStartedActivityForResult().intent;
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class, limit).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.wifipay_hybrid_webView)).getLastLoadedUrl();
        // The loaded URL carries the bank code and name, and ends with the agreementNo of the
        // first stub card followed by fixed query parameters.
        assertTrue(url, url.startsWith("https://h5.wallet.example/bindcard/limit.html?bankcode=icbc&bankname=工商银行"));
        assertTrue(url, url.endsWith("&agreementNo=" + WalletHomeGateway.cards.get(0).getString("agreementNo")
                + "&version=isNewUnbind&getuserinfo=true"));

        // Starting password retrieval from the list leads to a screen that offers the one bound
        // card.
        new RetrievePwdPresenter(list, null).start(); // forgot the password: the card is offered
        SPRetrievePPActivity retrieve = PayPasswordTest.next(list, SPRetrievePPActivity.class);
        ListView offered = retrieve.findViewById(R.id.wifipay_retrieve_card_list);
        assertEquals(1, offered.getAdapter().getCount());
        View card = offered.getAdapter().getView(0, null, offered);
        assertEquals("工商银行储蓄卡(4562)", ((TextView) card.findViewById(R.id.wifipay_card_item_info)).getText().toString());
    }

    /** The card's limit page asks to unbind (the page calls the bridge); the password screen opens. */
    private SPUnBindCardActivity unbindScreen(String agreementNo) throws Exception {
        // The card's agreementNo, bank code and masked number are passed to the limit page through
        // the quota params.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SPQuotaIntentParams card = new SPQuotaIntentParams();
        card.setAgreementNo(agreementNo);
        card.setBankCode("ICBC");
        card.setCardNo("**** **** **** 4562");
        BrowserLauncher.openBrowserWithQuota(host, "https://h5.wallet.example/bindcard/limit.html?bankcode=icbc", card);
        SPHybridActivity page = Robolectric.buildActivity(SPHybridActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((JsBridge) shadowOf((WebView) page.findViewById(R.id.wifipay_hybrid_webView)).getJavascriptInterface("SPJSBridge")).cardUnbind();
        // The unbind screen is built from the intent the page started for a result.
        return Robolectric.buildActivity(SPUnBindCardActivity.class, shadowOf(page).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    private static void typePassword(SPUnBindCardActivity screen, String digits) {
        // The field is clicked first so the safe keyboard is shown before the digits are pressed
        // on it.
        screen.findViewById(R.id.wifipay_pp_general_safe_edit).performClick();
        WalletHost.press(screen.findViewById(R.id.wifipay_pp_general_safe_keyboard), digits);
    }

    @Test
    public void unbindingWithThePayPasswordRemovesTheCardAndAWrongOneOpensTheReset() throws Exception {
        WalletHost.start();
        WalletUserGateway.payPassword = "135790";
        // The card is put straight into the stub list, so no binding flow is needed.
        WalletHomeGateway.cards.add(new JSONObject().put("agreementNo", "A-UNBIND").put("bankCode", "ICBC")
                .put("bankName", "工商银行").put("cardNo", "6222020200001234562").put("cardType", "DR"));

        SPUnBindCardActivity wrong = unbindScreen("A-UNBIND");
        // 000000 is not the stub's password 135790, so the gateway refuses it.
        typePassword(wrong, "000000");
        // The wait checks the dialog's class, not just that a dialog exists, because only the
        // AlertDialog2 holds the error and the reset button.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == AlertDialog2.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误，请重试", ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());
        TextView reset = dialog.findViewById(R.id.wifipay_alert_button2);
        assertEquals(wrong.getString(R.string.wifipay_forget_pwd), reset.getText().toString());
        // The card must still be on the gateway after the wrong password.
        assertTrue(WalletHomeGateway.cards.stream().anyMatch(c -> c.optString("agreementNo").equals("A-UNBIND")));
        reset.performClick();
        assertNotNull(SPBindCardActivityTest.awaitStarted(SPRetrievePPActivity.class));
        // The wrong-password screen is finished before a fresh unbind screen is opened for the
        // correct password.
        wrong.finish();

        SPUnBindCardActivity unbind = unbindScreen("A-UNBIND");
        typePassword(unbind, "135790");
        // With the right password the screen finishes by itself; the test then checks its result
        // code and that the card is gone from the stub list.
        WalletHost.await(unbind::isFinishing);
        assertEquals(4097, shadowOf(unbind).getResultCode());
        assertFalse(WalletHomeGateway.cards.stream().anyMatch(c -> c.optString("agreementNo").equals("A-UNBIND")));
    }
}
