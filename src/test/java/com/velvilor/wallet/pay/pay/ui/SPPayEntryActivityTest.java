/*
 * Drives the order-pay cashier against stub gateways, from the host's call to the callback, with
 * setUp placing one order PP1 before each test. startOrderPay has the host start the pay and then
 * builds the auth bridge and the cashier entry from the intents Robolectric records; its callback
 * stores the result code and ext map that the tests assert. Later screens are built with next, and
 * screens that return to the entry hand their intent to it through deliverResult. tearDown
 * restores the stub account, balance and cards, finishes the entry if it is still open, and idles
 * so the queued work runs.
 */
package com.velvilor.wallet.pay.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivityTest;
import com.velvilor.wallet.bizbase.bean.SPPayResultParams;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.framework.widget.CouponPayDialog;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPSafeKeyboard;
import com.velvilor.wallet.framework.widget.SPSixInputBox;
import com.velvilor.wallet.pay.activity.SPCouponActivity;
import com.velvilor.wallet.pay.activity.SPSelectCardActivity;
import com.velvilor.wallet.pay.activity.ThawAccountActivity;
import com.velvilor.wallet.pay.activity.SPPassWordActivity;
import com.velvilor.wallet.pay.activity.SPPayResultActivity;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;
import com.velvilor.wallet.user.activity.PayPasswordTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletPayGateway;

@RunWith(RobolectricTestRunner.class)
public class SPPayEntryActivityTest {

    /**
     * This is the caller the pay starts from; the bridge's intent is read from its record.
     */
    private Activity host;
    /**
     * The controller is kept, not just the activity, so deliverResult can give new intents to the
     * same entry and tearDown can finish it.
     */
    private ActivityController<SPPayEntryActivity> entry;
    /**
     * These are filled by the pay callback and stay null until the entry reports a result.
     */
    private Integer resultCode;
    private Map<String, Object> resultExt;

    @Before
    public void setUp() throws Exception {
        WalletHost.start();
        // Each test starts from a reset pay gateway holding order PP1 and then sets only the flags
        // it needs.
        WalletPayGateway.reset();
        WalletPayGateway.placeOrder("PP1", "游戏点券", "600");
    }

    /** The host starts the order pay; the bridge signs the member in and opens the cashier entry. */
    private SPPayEntryActivity startOrderPay(String prepayId) throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // The order JSON carries the given prepayId. startOrderPay must accept it and return true,
        // and the lambda keeps the code and ext the cashier reports at the end.
        assertTrue(WalletApi.startOrderPay(host, "{\"appId\":\"WUJI\",\"mchId\":\"10001\",\"prepayId\":\"" + prepayId
                + "\",\"nonceStr\":\"n1\",\"timestamp\":\"1700000000\",\"signType\":\"MD5\",\"sign\":\"s1\"}", true,
                (code, message, ext) -> {
                    resultCode = code;
                    resultExt = ext;
                }));
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The wait needs both conditions, the member signed in and the bridge having started the
        // entry; peek leaves the intent in the record for the get below.
        WalletHost.await(() -> ServiceManager.getInstance().getAuthService().isLogin()
                && shadowOf(bridge).peekNextStartedActivityForResult() != null);
        entry = Robolectric.buildActivity(SPPayEntryActivity.class, shadowOf(bridge).getNextStartedActivityForResult().intent);
        shadowOf(bridge).clearNextStartedActivities(); // the device's record of what was started so far
        return entry.setup().get();
    }

    /** The next screen the activity started, built and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the record; on a mismatch the assertion
        // message prints the intent's extras to show what was started instead.
        assertEquals(String.valueOf(intent.getExtras()), type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Delivers the results the screens sent back to the cashier entry (CLEAR_TOP | SINGLE_TOP). */
    private void deliverResult(Activity from) {
        Intent result = shadowOf(from).getNextStartedActivity();
        // The returning screen starts the entry by class. Passing that intent to the existing
        // controller's newIntent plays out the onNewIntent the entry gets as single-top instead of
        // building a second entry, and idle lets the callback that follows run.
        assertEquals(SPPayEntryActivity.class.getName(), result.getComponent().getClassName());
        entry.newIntent(result);
        WalletHost.idle();
    }

    /** The pay flow ends: the cashier entry releases the payment service. */
    @After
    public void tearDown() {
        new PayPasswordTest().restoreAccount();
        WalletHomeGateway.balance = "88.00";
        WalletHomeGateway.cards.clear();
        // The null check covers a test that fails before the entry is built; an entry the flow
        // already finished is left alone.
        if (entry != null && !entry.get().isFinishing()) {
            entry.get().finish();
        }
        WalletHost.idle();
    }

    /** The password screen the cashier opens. */
    private SPPassWordActivity cashierPasswordScreen() throws Exception {
        SPPayEntryActivity cashier = startOrderPay("PP1");
        // The cashier opens its next screen only after the gateway answers, so the wait comes
        // before next checks the class.
        WalletHost.await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        return next(cashier, SPPassWordActivity.class);
    }

    private static View view(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the latest dialog to show the text. */
    private static void awaitDialog(String text) throws InterruptedException {
        // getLatestDialog is checked for null first because dialog() would throw before any dialog
        // has shown.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null && WalletHost.find(dialog(), text) != null);
    }

    /** Lets the screens' slide animations run: the clock moves on a second. */
    private static void play() {
        // Advances the paused main looper's clock so that posts delayed by up to a second run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types the pay password on the cashier's keyboard; it slides away. */
    public static void type(SPPassWordActivity screen, String digits) throws Exception {
        SPSafeKeyboard keyboard = screen.findViewById(R.id.wifipay_password_keyboard);
        WalletHost.press(keyboard, digits);
        // The keyboard reports a password only once the digits are in; play then lets the
        // slide-out finish before the caller goes on.
        WalletHost.await(() -> keyboard.getPassword() != null);
        play();
    }

    @Test
    public void cashierAsksForThePasswordAndAPaidOrderShowsItsResultAndCallsBackZero() throws Exception {
        // With this flag set the password leads to a paid order and the result screen.
        WalletPayGateway.paymentsSucceed = true;
        SPPassWordActivity password = cashierPasswordScreen();
        assertNotNull(WalletHost.find(view(password), "忘记密码?"));

        type(password, "135790");
        // The six digits typed fill all six boxes.
        assertEquals(6, ((SPSixInputBox) password.findViewById(R.id.wifpay_password_safe_input)).getCurrentLength());
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null);
        assertEquals("PAID", WalletPayGateway.orders.get("PP1").getString("state"));
        SPPayResultActivity result = next(password, SPPayResultActivity.class);
        assertNotNull(WalletHost.find(result.getWindow().getDecorView(), "支付成功"));
        WalletHost.find(result.getWindow().getDecorView(), "完成").performClick();
        // The done button returns to the entry, which ends the pay with code 0.
        deliverResult(result);
        assertEquals(Integer.valueOf(0), resultCode);
        assertEquals("0026", resultExt.get("callback_number"));
    }

    @Test
    public void unpaidOrderCallsBackTheFailureCode() throws Exception {
        // paymentsSucceed stays unset here, so after the password the screen returns straight to
        // the entry: the callback gets -2 and PP1 stays OPEN.
        SPPassWordActivity password = cashierPasswordScreen();
        type(password, "135790");
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null);
        deliverResult(password);
        assertEquals(Integer.valueOf(-2), resultCode);
        assertEquals("0031", resultExt.get("callback_number"));
        assertEquals("OPEN", WalletPayGateway.orders.get("PP1").getString("state"));
    }

    @Test
    public void closingTheCashierClosesTheOrderAndCallsBackCancelled() throws Exception {
        SPPassWordActivity password = cashierPasswordScreen();
        // The close button slides the cashier away, so play runs first; the wait then needs both
        // the return to the entry and the gateway's close call.
        password.findViewById(R.id.wifipay_password_cashier_close).performClick();
        play();
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null
                && WalletGateway.operations().contains("/payment/close.htm"));
        deliverResult(password);
        assertEquals(Integer.valueOf(-3), resultCode);
        assertEquals("CLOSED", WalletPayGateway.orders.get("PP1").getString("state"));
    }

    @Test
    public void wrongPasswordOffersForgotAndRetryAsksAgain() throws Exception {
        SPPassWordActivity password = cashierPasswordScreen();
        // Counting the authorize calls first limits the check at the end to this test's two
        // attempts, 000000 and then the right password.
        long authorizeCalls = WalletGateway.operations().stream().filter("/payment/v3/unifiedpay/authorize.htm"::equals).count();
        type(password, "000000");
        awaitDialog("支付密码错误，请重试");
        assertNotNull(WalletHost.find(dialog(), "忘记密码"));
        WalletHost.find(dialog(), "重试").performClick();
        play();
        // Retry brings the cashier back into view for the second try.
        assertEquals(View.VISIBLE, password.findViewById(R.id.wifipay_password_cashier_root).getVisibility());
        type(password, "135790");
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null);
        assertEquals(authorizeCalls + 2, WalletGateway.operations().stream().filter("/payment/v3/unifiedpay/authorize.htm"::equals).count());
    }

    @Test
    public void offeredNoPasswordContractIsSignedWithThePassword() throws Exception {
        // With a contract on offer the cashier opens the contract screen first, not the password
        // screen.
        WalletPayGateway.offerWithoutPwdContract = true;
        SPPayEntryActivity cashier = startOrderPay("PP1");
        WalletHost.await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        SPSecretFreeActivity contract = next(cashier, SPSecretFreeActivity.class);
        WalletHost.await(() -> WalletHost.find(view(contract), "小额免密支付协议") != null);
        // the sign mode shows once the gateway's setup answer has come
        WalletHost.await(() -> contract.getString(R.string.wifipay_pay_sign).contentEquals(
                ((TextView) contract.findViewById(R.id.wifipay_btn_confirm)).getText()));
        contract.findViewById(R.id.wifipay_btn_confirm).performClick();
        SPPassWordActivity password = next(contract, SPPassWordActivity.class);
        type(password, "135790");
        WalletHost.await(() -> shadowOf(password).peekNextStartedActivity() != null);
        // The password typed after confirming signs the contract at the gateway.
        assertTrue(WalletPayGateway.withoutPwdSigned);
    }

    @Test
    public void signedNoPasswordMemberPaysFromTheConfirmDialog() throws Exception {
        // An already-signed member gets a confirm dialog instead of the password screen, and its
        // pay button pays without a password.
        WalletPayGateway.withoutPwdSigned = true;
        WalletPayGateway.paymentsSucceed = true;
        SPPayEntryActivity cashier = startOrderPay("PP1");
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_btn_pay) != null);
        // The dialog names the product placed in setUp.
        assertEquals("游戏点券", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_confirm_product_name))
                .getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_btn_pay).performClick();
        WalletHost.await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        assertEquals("PAID", WalletPayGateway.orders.get("PP1").getString("state"));
        assertNotNull(WalletHost.find(view(next(cashier, SPPayResultActivity.class)), "支付成功"));
    }

    @Test
    public void aBusyCashierEndsThePayWithTheFailureCode() throws Exception {
        // With the gateway busy, the first thing the entry starts is itself, which ends the pay
        // with -2.
        WalletPayGateway.busy = true;
        SPPayEntryActivity cashier = startOrderPay("PP1");
        WalletHost.await(() -> shadowOf(cashier).peekNextStartedActivity() != null);
        deliverResult(cashier);
        assertEquals(Integer.valueOf(-2), resultCode);
        assertEquals("0005", resultExt.get("callback_number"));
    }

    @Test
    public void aSignedNoPasswordMemberWithoutAUsableCardIsOfferedANewCard() throws Exception {
        // A signed member with no card and a zero balance has nothing to pay from, so the confirm
        // dialog offers a new card.
        WalletPayGateway.withoutPwdSigned = true;
        WalletHomeGateway.cards.clear();
        WalletHomeGateway.balance = "0.00";
        startOrderPay("PP1");
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_btn_pay) != null);
        assertNotNull(WalletHost.find(dialog(), "添加新卡支付"));
    }

    @Test
    public void withoutAUsableCardANewCardIsBoundAndPaysTheOrder() throws Exception {
        WalletPayGateway.paymentsSucceed = true;
        WalletHomeGateway.cards.clear();
        WalletHomeGateway.balance = "0.00";
        WalletHomeGateway.trueName = "";
        cashierPasswordScreen();
        // the balance falls short: the dialog offers a new card, whose binding asks for the pay password first
        WalletHost.await(() -> ShadowDialog.getLatestDialog() instanceof CouponPayDialog);
        // The CouponPayDialog's pay button leads to SPBindCardActivity, where the pay password is
        // entered before the debit card is bound.
        ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_btn_pay).performClick();
        ActivityController<SPBindCardActivity> bind = Robolectric.buildActivity(SPBindCardActivity.class,
                SPBindCardActivityTest.awaitStarted(SPBindCardActivity.class)).setup();
        SPBindCardActivityTest.enterPayPassword(bind.get());
        SPBindCardActivityTest.bindDebitCard(bind);

        // optString returns an empty string instead of throwing while the order has no state, so
        // the wait just goes on.
        WalletHost.await(() -> "PAID".equals(WalletPayGateway.orders.get("PP1").optString("state")));
        JSONObject authorize = WalletGateway.calls.stream()
                .filter(c -> c.operation.equals("/payment/v3/unifiedpay/authorize.htm")).findFirst().get().params;
        // The new card pays the order: the payment type is CONVENIENCE and an agreement number is
        // set.
        assertEquals("CONVENIENCE", authorize.getString("paymentType"));
        assertFalse(authorize.getString("agreementNo").isEmpty());
        assertNotNull(SPBindCardActivityTest.awaitStarted(SPPayResultActivity.class));
    }

    @Test
    public void aDisabledDefaultCardLeavesTheEnabledBalanceChosenAndAResultWithoutItsAmountShows() throws Exception {
        // With the first card's enabled set to N, the chosen method falls back to the balance,
        // shown with what remains.
        WalletHomeGateway.cards.get(0).put("enabled", "N");
        SPPassWordActivity password = cashierPasswordScreen();
        TextView chosen = password.findViewById(R.id.wifipay_card_item_info);
        WalletHost.await(() -> chosen.getText().length() > 0);
        assertEquals("零钱(剩余¥100.00)", chosen.getText().toString());

        SPPayResultParams paid = new SPPayResultParams(); // a paid order whose answers gave no amount
        paid.setFragment_id(R.id.wifipay_fragment_success);
        // The result screen is built directly, so a paid result that carries no amount must still
        // show the success text.
        SPPayResultActivity result = Robolectric.buildActivity(SPPayResultActivity.class,
                new Intent(password, SPPayResultActivity.class).putExtra("payResult", paid)).setup().get();
        assertNotNull(WalletHost.find(view(result), "支付成功"));
        // This screen is built with no extras; the test only needs setup to finish without
        // throwing.
        Robolectric.buildActivity(SPPayResultActivity.class).setup(); // a result page opened without a pay result
    }

    @Test
    public void aFailedResultWithAVoucherButNoOldAmountShowsAndCallsBackTheFailureCode() throws Exception {
        // The pay is started so that an entry exists to receive the return; the failed result
        // itself is built by hand.
        SPPayEntryActivity cashier = startOrderPay("PP1");
        SPPayResultParams failed = new SPPayResultParams(); // a failed order whose answers gave a voucher but no old amount
        failed.setFragment_id(R.id.wifipay_fragment_fail);
        failed.setVoucherBO(new SPVoucherBO());
        SPPayResultActivity result = Robolectric.buildActivity(SPPayResultActivity.class,
                new Intent(cashier, SPPayResultActivity.class).putExtra("payResult", failed)).setup().get();
        TextView back = result.findViewById(R.id.wifipay_btn_confirm);
        assertEquals("返回", back.getText().toString());
        // The back button returns to the entry, which calls back -2.
        back.performClick();
        deliverResult(result);
        assertEquals(Integer.valueOf(-2), resultCode);
        assertEquals("0026", resultExt.get("callback_number"));
    }

    @Test
    public void cardAndCouponPickersReturnTheChoice() throws Exception {
        // The gateway offers one voucher, which the coupon picker later picks.
        WalletPayGateway.vouchers = new JSONArray().put(new JSONObject().put("voucherId", "V1").put("title", "满5减1")
                .put("actPayAmount", "500").put("reduceAmount", "100").put("discount", "1").put("condition", "满5元可用"));
        SPPassWordActivity password = cashierPasswordScreen();
        password.findViewById(R.id.rl_coupon).performClick();
        play();
        // The pickers are started for a result, and receiveResult hands their code and intent back
        // to the password screen as onActivityResult would.
        ShadowActivity.IntentForResult pick = shadowOf(password).getNextStartedActivityForResult();
        SPCouponActivity coupons = Robolectric.buildActivity(SPCouponActivity.class, pick.intent).setup().get();
        shadowOf((ListView) coupons.findViewById(R.id.wifipay_select_card_list)).performItemClick(0);
        shadowOf(password).receiveResult(pick.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        assertEquals("满5减1", ((TextView) password.findViewById(R.id.tv_coupon_title)).getText().toString());
        password.findViewById(R.id.wifipay_password_card_container).performClick();
        play();
        pick = shadowOf(password).getNextStartedActivityForResult();
        SPSelectCardActivity cards = Robolectric.buildActivity(SPSelectCardActivity.class, pick.intent).setup().get();
        View balance = WalletHost.find(view(cards), "零钱(剩余¥100.00)");
        // The matching text view has no click listener of its own, so the loop climbs to the
        // nearest ancestor that has one; if there were none, the climb would fail at the top of
        // the tree.
        while (!balance.hasOnClickListeners()) {
            balance = (View) balance.getParent();
        }
        balance.performClick();
        shadowOf(password).receiveResult(pick.intent, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
        assertEquals("零钱(剩余¥100.00)", ((TextView) password.findViewById(R.id.wifipay_card_item_info)).getText().toString());

        // Calls made before typing are skipped, so only this payment's authorize call is read.
        int before = WalletGateway.calls.size();
        type(password, "135790");
        WalletHost.await(() -> WalletGateway.operations().subList(before, WalletGateway.calls.size())
                .contains("/payment/v3/unifiedpay/authorize.htm"));
        JSONObject authorize = WalletGateway.calls.stream().skip(before)
                .filter(c -> c.operation.equals("/payment/v3/unifiedpay/authorize.htm")).findFirst().get().params;
        assertEquals("V1", authorize.getString("voucherId"));
        // Both choices reach the gateway: the picked voucher and the balance as the payment type.
        assertEquals("BALANCE", authorize.getString("paymentType"));
    }

    @Test
    public void frozenAccountIsThawedWithTheSmsCode() throws Exception {
        // A frozen account makes the cashier show a verify dialog, whose button opens the thaw
        // screen for a result.
        WalletPayGateway.frozen = true;
        SPPayEntryActivity cashier = startOrderPay("PP1");
        awaitDialog("立即验证");
        WalletHost.find(dialog(), "立即验证").performClick();
        ThawAccountActivity thaw = Robolectric.buildActivity(ThawAccountActivity.class,
                shadowOf(cashier).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("账户解冻", ((TextView) thaw.findViewById(R.id.wifipay_home_title_name)).getText().toString());
        SPEditTextView name = thaw.findViewById(R.id.wifipay_thaw_account_name);
        // The name comes from the gateway and can't be edited; the ID number is typed from the
        // gateway's certNo.
        WalletHost.await(() -> !name.isEnabled());
        assertEquals(WalletHomeGateway.trueName, name.getText());
        ((SPEditTextView) thaw.findViewById(R.id.wifipay_thaw_account_card_id)).getEditText().setText(WalletHomeGateway.certNo);
        thaw.findViewById(R.id.wifipay_thaw_account_get_verify).performClick();
        Field requestNo = ThawAccountActivity.class.getDeclaredField("requestNo"); // the SMS's request, once the screen has its answer
        requestNo.setAccessible(true);
        // The SMS code is looked up by the screen's private request number, read by reflection;
        // the wait ends once the gateway holds a code for that number.
        WalletHost.await(() -> {
            try {
                return WalletPayGateway.smsCodes.containsKey((String) requestNo.get(thaw));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        ((SPEditTextView) thaw.findViewById(R.id.wifipay_thaw_account_verify_code)).getEditText()
                .setText(WalletPayGateway.smsCodes.get((String) requestNo.get(thaw)));
        thaw.findViewById(R.id.wifipay_thaw_account_btn).performClick();
        WalletHost.await(thaw::isFinishing);
        // Submitting the code thaws the account at the gateway.
        assertFalse(WalletPayGateway.frozen);
    }
}
