/*
 * Robolectric tests of the payment-code screen, run against stub gateways whose static fields each
 * test sets before it opens the screen. account() signs the host's user in and sets the real name,
 * ID number and pay password. showCodes() builds on that: it adds a card, verifies the password
 * once if the cached open status is not ENABLED, and then waits for a code that the gateway has
 * recorded as shown. The helpers next(), dialogWith() and tap() poll through WalletHost.await for
 * started screens and dialogs. Every screen opened is kept in `opened`, so restoreAccount() can
 * stop its refresh timer and reset the shared gateway state after each test.
 */
package com.velvilor.wallet.home.code.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.home.code.cache.PayCodeCache;
import com.velvilor.wallet.home.code.view.SPQRCodeView;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;
import com.velvilor.wallet.home.setting.SPValidatorIDCardActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.activity.SPPayResultActivity;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletPayCodeGateway;
import stubserver.WalletPayGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class SPPaymentCodeActivityTest {
    /**
     * The implicit action open() sends. The package manager resolves it, and open() casts the
     * started activity to SPPaymentCodeActivity.
     */
    private static final String ACTION = "com.openpay.action.WP_PAYMENTCODE";
    /**
     * Registry key of the card-binding service; endBindings() removes every entry under it.
     */
    private static final String BINDCARD = "SERVICE_KEY_BINDCARD_SERVICE";

    private static final List<SPPaymentCodeActivity> opened = new ArrayList<>();

    @After
    public void restoreAccount() {
        // This runs first, before the gateway fields below are reset, and the list is then emptied
        // so the next test starts with no screens.
        opened.forEach(SPPaymentCodeActivity::stopCodeRefresh); // the screens' timers run on their own threads
        opened.clear();
        endBindings();
        // These undo what account(), showCodes() and the tests set; the gateways are static, so
        // anything left here would carry into the next test.
        WalletHomeGateway.trueName = "";
        WalletHomeGateway.certNo = "";
        WalletHomeGateway.cards.clear();
        WalletUserGateway.payPassword = null;
        WalletPayCodeGateway.payments.clear();
        WalletPayGateway.paymentsSucceed = false;
    }

    /** Card bindings left open (the wallet starts no second one while one is registered). */
    private static void endBindings() {
        // Each pass removes the first key that getAll returns, until isRegistered reports no
        // binding under the key.
        while (ServiceRegistry.isRegistered(BINDCARD)) {
            ServiceRegistry.removeService(BINDCARD, ServiceRegistry.getAll(BINDCARD).keyAt(0));
        }
    }

    /**
     * An empty certNo also blanks the real name, and a null payPassword means no password is set;
     * account("", null) is the state with neither.
     */
    private static void account(String certNo, String payPassword) throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        WalletHomeGateway.trueName = certNo.isEmpty() ? "" : "张三";
        WalletHomeGateway.certNo = certNo;
        WalletUserGateway.payPassword = payPassword;
    }

    private static SPPaymentCodeActivity open() throws Exception {
        // The package is set so the intent resolves only to this app's activities.
        Intent intent = new Intent(ACTION).setPackage(org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
        SPPaymentCodeActivity pay = (SPPaymentCodeActivity) SPHomeActivityTest.start(intent);
        opened.add(pay);
        return pay;
    }

    /**
     * Matches by class name, so next(a, SPQRCodeActivity.class) looks for intents whose component
     * class is SPQRCodeActivity.
     */
    private static Intent next(Activity activity, Class<?> type) throws InterruptedException {
        return next(activity, type.getName());
    }

    /** The next screen of that class or action started (screens started earlier in the run are passed over). */
    private static Intent next(Activity activity, String name) throws InterruptedException {
        // Intents at the head of the queue that do not match are consumed and dropped. For
        // example, if the queue holds a password screen and then a result screen and the name is
        // the result screen, the password screen's intent is discarded and the result screen's
        // intent is returned by the final getNextStartedActivity.
        WalletHost.await(() -> {
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            // An intent with an explicit component is matched by its class name; one without is
            // matched by its action string.
            while (intent != null && !name.equals(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName())) {
                shadowOf(activity).getNextStartedActivity();
                intent = shadowOf(activity).peekNextStartedActivity();
            }
            return intent != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next dialog shown, once it has the text. */
    private static Dialog dialogWith(String text) throws InterruptedException {
        // The latest dialog must be both showing and contain the text; an older dialog that is
        // still open does not count once a newer one exists.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && WalletHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, String text) {
        // The view whose text matches is clicked directly, so the text must be on the clickable
        // view itself.
        WalletHost.find(dialog.getWindow().getDecorView(), text).performClick();
    }

    /** Opens the payment code with a real name, a pay password and a card, verifying the password the first time. */
    private static SPPaymentCodeActivity showCodes() throws Exception {
        // The same password, 135790, is typed later when a payment asks for it.
        account("110101199003074514", "135790");
        WalletHomeGateway.cards.add(new JSONObject().put("paymentType", "CONVENIENCE").put("agreementNo", "A-CODE")
                .put("desc", "工商银行储蓄卡(4562)").put("cardNo", "**** 4562").put("bankCode", "ICBC").put("seqNum", 2)
                .put("enabled", "Y").put("isDefault", "N"));
        // Verification runs only while the cached open status is not ENABLED; once a run has
        // enabled it, later calls go straight to the screen.
        if (!"ENABLED".equals(PayCodeCache.getOpenStatus(null))) {
            SPPaymentCodeActivity first = open();
            // The first screen starts password verification; its intent is used to build that
            // activity, because Robolectric does not launch it.
            SPVerifyPasswordActivity verify = Robolectric.buildActivity(
                    SPVerifyPasswordActivity.class, next(first, SPVerifyPasswordActivity.class)).setup().get();
            // Tapping the safe edit field brings up its keyboard before the digits are pressed.
            verify.findViewById(R.id.wifipay_pp_general_safe_edit).performClick();
            WalletHost.press(verify.findViewById(R.id.wifipay_pp_general_safe_keyboard), "135790");
            WalletHost.await(verify::isFinishing);
            assertTrue(verify.isFinishing());
            // The first screen is closed so that only the second one, opened below, reads the
            // enabled state.
            first.finish();
        }
        SPPaymentCodeActivity pay = open();
        // The wait ends only when the container shows a code view and the gateway has recorded its
        // code as shown, so callers get a code that is already live.
        WalletHost.await(() -> codeView(pay) != null && codeView(pay).getCodeStr() != null
                && WalletPayCodeGateway.shown.contains(codeView(pay).getCodeStr()));
        return pay;
    }

    private static SPQRCodeView codeView(SPPaymentCodeActivity pay) {
        // The first child of the container is the code view only when codes are showing; otherwise
        // this returns null.
        View shown = ((android.view.ViewGroup) pay.findViewById(R.id.wifipay_payment_container)).getChildAt(0);
        return shown instanceof SPQRCodeView ? (SPQRCodeView) shown : null;
    }

    /** The minute passes: the code view's refresh task runs. */
    private static void nextMinute(SPQRCodeView view) throws Exception {
        // The private refreshTask is read by reflection and run on the test thread, instead of
        // waiting a minute for its timer.
        Field task = SPQRCodeView.class.getDeclaredField("refreshTask");
        task.setAccessible(true);
        ((TimerTask) task.get(view)).run();
    }

    @Test
    public void withoutRealNameOrPasswordTheTipsOfferBindingACardOrSettingAPassword() throws Exception {
        // No ID number and no password, so the screen should offer both steps.
        account("", null);
        WalletHomeGateway.subApps.add(new JSONObject().put("id", "4").put("orderBy", "4").put("name", "付款码")
                .put("subAppType", "NATIVE").put("needLogin", "Y").put("subAppTypeUrl", "com.wifipay.action.WP_PAYMENTCODE"));
        try {
            SPHomeActivity home = SPHomeActivityTest.openHome();
            RecyclerView grid = home.findViewById(R.id.wifipay_rv_grid);
            // The three default entries plus the payment-code entry added above make four
            // children, and index 3 is the new one.
            WalletHost.await(() -> grid.getChildCount() == 4);
            grid.getChildAt(3).performClick();
            Activity noCard = SPHomeActivityTest.start(next(home, ACTION)); // the host signs in first
            opened.add((SPPaymentCodeActivity) noCard);
            // Bindings registered so far are cleared, so the dialog's button can start a new one.
            endBindings();
            tap(dialogWith("开通付款码需先绑定银行卡"), "添加银行卡");
            assertNotNull(next(noCard, SPBindCardActivity.class));
            // After the bind-card screen starts, the screen still shows its not-opened state.
            assertNotNull(WalletHost.find(noCard.getWindow().getDecorView(), "付款码尚未开通"));
        } finally {
            // Index 3 is the entry added above, after the three that were already there.
            WalletHomeGateway.subApps.remove(3);
        }

        // With the ID number now set but the password still null, the next screen asks for a
        // password instead of a card.
        WalletHomeGateway.certNo = "110101199003074514";
        SPPaymentCodeActivity noPassword = open();
        tap(dialogWith("为保障资金安全，请先设置支付密码"), "去设置");
        assertNotNull(next(noPassword, SPValidatorIDCardActivity.class));
    }

    @Test
    public void withCardAndPasswordABatchIsStoredEncryptedAndOneCodeShowsAsQrAndBarcodeEachMinute() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        SPQRCodeView view = codeView(pay);
        String first = view.getCodeStr();
        assertEquals("00", first.substring(2, 4)); // the balance, the default way to pay
        // The gateway keys its codes without the two pay-mode characters at positions 2 and 3; a
        // code "AB00CDEF" is looked up as "ABCDEF".
        assertTrue(WalletPayCodeGateway.codes.containsKey(first.substring(0, 2) + first.substring(4)));
        // The batch held in PayCodeCache does not match any gateway key as stored.
        String stored = PayCodeCache.getBatchPayCodes(pay).getPayCodes().get(0).getPayCode();
        assertTrue(!WalletPayCodeGateway.codes.containsKey(stored)); // kept encrypted
        assertNotNull(((BitmapDrawable) ((ImageView) pay.findViewById(R.id.wifipay_payment_qrcode)).getDrawable()).getBitmap());
        assertNotNull(((BitmapDrawable) ((ImageView) pay.findViewById(R.id.wifipay_payment_bar_code)).getDrawable()).getBitmap());

        // The refresh must show a new code that the gateway also records as shown.
        nextMinute(view);
        WalletHost.await(() -> !first.equals(view.getCodeStr()) && WalletPayCodeGateway.shown.contains(view.getCodeStr()));
        assertNotEquals(first, view.getCodeStr());

        pay.findViewById(R.id.wifipay_payment_qrcode).performClick();
        Intent full = next(pay, SPQRCodeActivity.class);
        // The full-screen view gets the code that is current after the refresh.
        assertEquals(view.getCodeStr(), full.getStringExtra("SHOW_PAY_CODE"));
    }

    @Test
    public void aCodeReportedInvalidFetchesANewBatch() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        SPQRCodeView view = codeView(pay);
        // Batch queries made so far, so that exactly one more can be detected.
        long batches = WalletGateway.operations().stream().filter("/payCode/batchQuery.htm"::equals).count();
        WalletPayCodeGateway.codes.clear(); // the gateway no longer honours the batch the phone holds
        // The refresh finds its code rejected, and the screen fetches a fresh batch whose codes
        // are back in the gateway map.
        nextMinute(view);
        WalletHost.await(() -> WalletPayCodeGateway.codes.containsKey(
                view.getCodeStr().substring(0, 2) + view.getCodeStr().substring(4)));
        assertEquals(batches + 1, WalletGateway.operations().stream().filter("/payCode/batchQuery.htm"::equals).count());
    }

    @Test
    public void aPaymentAskingForThePasswordIsPaidWithItAndOpensTheResultOrShowsTheFailureOnTheCode() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        // The payment is keyed by the code on screen. The fee 1250 must show as 12.50 on the
        // password screen, that is, divided by 100.
        WalletPayCodeGateway.payments.put(codeView(pay).getCodeStr(), new JSONObject().put("paymentStatus", "USER_PAYING")
                .put("outTradeNo", "T1").put("merchantName", "便利店").put("totalFee", "1250"));
        Intent asks = next(pay, SPPassWordActivity.class);
        SPPassWordActivity unpaid = Robolectric.buildActivity(SPPassWordActivity.class, asks).setup().get();
        assertEquals("12.50", ((TextView) unpaid.findViewById(R.id.wifipay_password_product_amount)).getText().toString());
        // paymentsSucceed is still false, so this first attempt ends with the 支付未完成 toast and no
        // result screen.
        SPPayEntryActivityTest.type(unpaid, "135790");
        WalletHost.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(unpaid.isFinishing()); // back to the payment code, its code still shown
        assertNull(shadowOf(unpaid).getNextStartedActivity());
        assertTrue(!pay.isFinishing() && codeView(pay).getCodeStr() != null);

        WalletPayGateway.paymentsSucceed = true; // the test's own call: the payment goes through
        // The same intent is replayed in a second password screen for the attempt that succeeds.
        SPPassWordActivity paid = Robolectric.buildActivity(SPPassWordActivity.class, asks).setup().get();
        SPPayEntryActivityTest.type(paid, "135790");
        View result = Robolectric.buildActivity(SPPayResultActivity.class, next(paid, SPPayResultActivity.class)).setup()
                .get().getWindow().getDecorView();
        assertNotNull(WalletHost.find(result, "支付成功"));
        assertNotNull(WalletHost.find(result, "便利店"));
    }

    @Test
    public void thePaymentStatusOpensTheResultOrShowsTheFailure() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        SPQRCodeView view = codeView(pay);
        String code = view.getCodeStr();
        // Here totalFee is passed through unchanged as the PAY_AMOUNT extra.
        WalletPayCodeGateway.payments.put(code, new JSONObject().put("paymentStatus", "PAY_SUCCESS").put("outTradeNo", "T2")
                .put("merchantName", "便利店").put("totalFee", "12.50"));
        Intent result = next(pay, SPPayResultActivity.class);
        assertEquals("便利店", result.getStringExtra("MERCHANT_NAME"));
        assertEquals("12.50", result.getStringExtra("PAY_AMOUNT"));

        WalletPayCodeGateway.payments.put(code, new JSONObject().put("paymentStatus", "PAY_FAIL").put("outTradeNo", "T3")
                .put("paymentStatusDesc", "余额不足"));
        // Restarting the timer makes the screen poll again and pick up the PAY_FAIL record.
        pay.restartTimer();
        // At most 400 rounds: each sleeps 20 ms for the background poll and moves the main looper
        // on 100 ms, stopping as soon as the latest dialog shows the failure text.
        for (int i = 0; i < 400 && (ShadowDialog.getLatestDialog() == null
                || WalletHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the message shows half a second later
        }
        assertNotNull(WalletHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足"));
    }

    @Test
    public void aPendingPaymentAfterOneThatTimedOutTimesOutToo() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        String code = codeView(pay).getCodeStr();
        // Two trades in a row on the same code; the second checks that a timeout is reported again
        // after the first.
        for (String trade : new String[] {"T5", "T6"}) {
            WalletPayCodeGateway.payments.put(code, new JSONObject().put("paymentStatus", "PAY_ING").put("outTradeNo", trade));
            long polls = WalletGateway.operations().stream().filter("/payCode/queryAuth.htm"::equals).count();
            // More than one new status query must arrive before time is advanced, so that polling
            // for this trade has begun.
            WalletHost.await(() -> WalletGateway.operations().stream().filter("/payCode/queryAuth.htm"::equals).count() > polls + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // no final status within the minute
            Dialog timedOut = dialogWith(pay.getString(R.string.wifipay_payment_code_out_time));
            assertTrue(trade, timedOut.isShowing());
            // Dismissed, so that in the next round dialogWith waits for a fresh timeout dialog
            // instead of matching this one.
            timedOut.dismiss();
        }
    }

    @Test
    public void suspendStopsTheCodes() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        pay.findViewById(R.id.wifipay_payment_more).performClick();
        // The more button opens a popup window, and its entries are searched from the latest
        // popup's content view.
        View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WalletHost.find(popup, "暂停使用").performClick();
        tap(dialogWith("确定暂停"), "确定暂停");
        WalletHost.await(() -> "SUSPEND".equals(WalletPayCodeGateway.status));
        assertEquals("SUSPEND", WalletPayCodeGateway.status);
        assertNotNull(WalletHost.find(pay.getWindow().getDecorView(), "付款码尚未开通"));
        // Suspending both records SUSPEND in the cache and drops the stored batch.
        assertEquals("SUSPEND", PayCodeCache.getOpenStatus(pay));
        assertEquals(null, PayCodeCache.getBatchPayCodes(pay));
        // Both states are set back to ENABLED, so later tests' showCodes() skips verification and
        // the gateway is enabled again.
        WalletPayCodeGateway.status = "ENABLED";
        PayCodeCache.saveOpenStatus(pay, "ENABLED");
    }

    @Test
    public void theCardChooserChangesThePayMode() throws Exception {
        SPPaymentCodeActivity pay = showCodes();
        SPQRCodeView view = codeView(pay);
        pay.findViewById(R.id.wifipay_payment_method_rl).performClick();
        Intent choose = next(pay, SPSelectCardActivity.class);
        SPSelectCardActivity chooser = Robolectric.buildActivity(SPSelectCardActivity.class, choose).setup().get();
        View row = WalletHost.find(chooser.getWindow().getDecorView(), "工商银行储蓄卡(4562)");
        // The card's text sits inside the row, so the loop climbs parents until it reaches the
        // view with the click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result is handed to the payment screen by hand, because Robolectric does
        // not deliver it.
        shadowOf(pay).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Choosing the card changes the pay-mode characters from 00 to 01 on the next code shown.
        WalletHost.await(() -> "01".equals(view.getCodeStr().substring(2, 4)));
        assertEquals("01", view.getCodeStr().substring(2, 4)); // the card's part of the code
        assertEquals("工商银行储蓄卡(4562)", ((TextView) pay.findViewById(R.id.wifipay_payment_method_name)).getText().toString());
    }
}
