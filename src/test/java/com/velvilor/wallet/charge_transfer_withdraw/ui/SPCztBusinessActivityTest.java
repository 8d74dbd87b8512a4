/*
 * Runs the deposit, withdraw and transfer screens against the stub gateways. account seeds a
 * signed-in user with a balance of 88.00, a real name, pay password 135790 and one default debit
 * card. restore puts every touched static back and ends any bind-card flow left open. open
 * resolves an action intent as the system would, and panel types the amount and waits for the
 * password panel. confirm clicks the result page and hands its result back by hand, because
 * Robolectric does not deliver activity results itself.
 */
package com.velvilor.wallet.charge_transfer_withdraw.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.home.setting.SPTransferTimeActivity;
import com.velvilor.wallet.home.bean.SPActionType;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;
import com.velvilor.wallet.user.activity.PayPasswordTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.WalletHomeGateway;
import stubserver.WalletMoneyGateway;
import stubserver.WalletPayGateway;
import stubserver.WalletUserGateway;

/** Deposit, withdraw and transfer, started by the home grid's intent actions, through the password panel. */
@RunWith(RobolectricTestRunner.class)
public class SPCztBusinessActivityTest {
    private String balance;

    /** A signed-in, real-named account with a pay password and one debit card. */
    @Before
    public void account() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        // The stub's balance is saved before it is overwritten, so restore can put it back.
        balance = WalletHomeGateway.balance;
        WalletHomeGateway.balance = "88.00";
        WalletHomeGateway.trueName = "张三";
        WalletHomeGateway.certNo = "110101199001011234";
        WalletUserGateway.payPassword = "135790";
        // The card's desc is the label the screens show as the selected card, which panel and
        // several tests wait for.
        WalletHomeGateway.cards.add(new JSONObject().put("paymentType", "CONVENIENCE").put("cardType", "DR")
                .put("desc", "招商银行储蓄卡(0001)").put("bankName", "招商银行").put("bankCode", "CMB").put("cardNo", "0001")
                .put("agreementNo", "A0001").put("seqNum", 2).put("enabled", "Y").put("isDefault", "Y"));
    }

    @After
    public void restore() {
        WalletHomeGateway.balance = balance;
        WalletHomeGateway.trueName = "";
        WalletHomeGateway.certNo = "";
        WalletUserGateway.payPassword = null;
        // paymentsSucceed and delayTransferType are changed by single tests, so they are reset
        // here as well.
        WalletPayGateway.paymentsSucceed = false;
        WalletHomeGateway.cards.clear();
        WalletMoneyGateway.contacts.clear();
        WalletHomeGateway.delayTransferType = "REAL_TIME";
        endBindCardFlows();
    }

    /** Ends the bind-card flows left open (a flow runs at most once at a time). */
    private static void endBindCardFlows() {
        // getAll gives null when no flow is registered, which is why the loop checks for null
        // first.
        SparseArray<Object> flows = ServiceRegistry.getAll("SERVICE_KEY_BINDCARD_SERVICE");
        while (flows != null && flows.size() > 0) {
            // Always removes the first key. The loop ends only because removeService shrinks the
            // same array that getAll returned.
            ServiceRegistry.removeService("SERVICE_KEY_BINDCARD_SERVICE", flows.keyAt(0));
        }
    }

    /** The home grid's intent for an action, resolved and started as the system would. */
    private static Activity open(SPActionType action) throws Exception {
        // setPackage limits resolution to the wallet's own app, so the intent reaches its screen
        // and no other.
        Intent intent = new Intent(action.getAction()).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return SPHomeActivityTest.start(intent);
    }

    private static void type(Activity panel, String digits) {
        WalletHost.press(panel.findViewById(R.id.wifipay_password_keyboard), digits);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirmDialog(Activity screen) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's confirm button is found by its text within the dialog's own view tree.
        WalletHost.find(dialog, screen.getString(R.string.wifipay_common_confirm)).performClick();
    }

    /** Confirms the result page and hands its result back to the screen that started it. */
    private static int confirm(SPMoneySuccessActivity result, Activity caller) {
        result.findViewById(R.id.wifipay_btn_confirm).performClick();
        ShadowActivity shadow = shadowOf(result);
        // The result page's intent stands in as the request intent, and its result code and data
        // go to the caller as if the system had delivered them.
        shadowOf(caller).receiveResult(result.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultCode();
    }

    /** The amount typed on the screen, once it shows the card, and confirmed: the password panel shows it. */
    private static SPCheckPassWordActivity panel(Activity screen, String amount, String shown) throws Exception {
        // The amount is typed only after the card label shows, so the screen has finished loading
        // its card.
        WalletHost.await(() -> text(screen, R.id.wifipay_card_item_info).equals("招商银行储蓄卡(0001)"));
        ((EditText) screen.findViewById(R.id.wifipay_input_amount)).setText(amount);
        screen.findViewById(R.id.wifipay_btn_next).performClick();
        SPCheckPassWordActivity panel = PayPasswordTest.next(screen, SPCheckPassWordActivity.class);
        // The panel formats the typed amount: "12.5" shows as "¥12.50" and "50" as "¥50.00".
        WalletHost.await(() -> text(panel, R.id.wifipay_password_product_amount).equals(shown));
        return panel;
    }

    /** A deposit of 12.50 from the card, its pay password typed on the panel. */
    private static SPCheckPassWordActivity depositWithThePayPassword() throws Exception {
        SPCheckPassWordActivity panel = panel(open(SPActionType.DEPOSIT), "12.5", "¥12.50");
        type(panel, "135790");
        return panel;
    }

    @Test
    public void depositWithThePayPasswordAddsToTheBalance() throws Exception {
        // Without this setting the stub leaves deposits unpaid, as the next test shows.
        WalletPayGateway.paymentsSucceed = true; // the billing charges the card
        SPCheckPassWordActivity panel = depositWithThePayPassword();
        SPMoneySuccessActivity result = PayPasswordTest.next(panel, SPMoneySuccessActivity.class);
        assertEquals("充值成功", text(result, R.id.wifipay_payresult_success));
        assertEquals("招商银行尾号0001", text(result, R.id.wifipay_payresult_card_content));
        // 88.00 plus the 12.50 deposit gives 100.50.
        assertEquals("100.50", WalletHomeGateway.balance);
        // After confirm hands the result back, both the result page and the panel carry result
        // code 50001.
        assertEquals(50001, confirm(result, panel));
        assertEquals(50001, shadowOf(panel).getResultCode());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void aDepositStaysUnpaidUnlessTheBillingIsSetToSucceed() throws Exception {
        SPCheckPassWordActivity panel = depositWithThePayPassword();
        // When the payment stays unpaid the panel finishes on its own and shows a toast, and the
        // balance stays at 88.00.
        WalletHost.await(panel::isFinishing);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("88.00", WalletHomeGateway.balance);
    }

    @Test
    public void withdrawShowsItsFeeAndTakesFromTheBalance() throws Exception {
        SPCheckPassWordActivity panel = panel(open(SPActionType.WITHDRAW), "50", "¥50.00");
        type(panel, "135790");
        SPMoneySuccessActivity result = PayPasswordTest.next(panel, SPMoneySuccessActivity.class);
        assertEquals("提现申请已提交", text(result, R.id.wifipay_payresult_success));
        assertEquals("¥0.10", text(result, R.id.wifipay_withdraw_rate_amount));
        // The 0.10 fee is only shown on the result page. The balance drops by the amount alone:
        // 88.00 less 50 gives 38.00.
        assertEquals("38.00", WalletHomeGateway.balance);
        assertEquals(50003, confirm(result, panel));
        assertEquals(50003, shadowOf(panel).getResultCode());
    }

    @Test
    public void transferToAPayeeFoundByLoginNameWithTheArrivalTime() throws Exception {
        // With no card on the account, the transfer is paid from the balance, as the panel's card
        // label later shows.
        WalletHomeGateway.cards.clear(); // paid from the balance
        // the user chose the arrival time in the wallet's settings
        SPTransferTimeActivity time = (SPTransferTimeActivity) SPHomeActivityTest.start(new Intent(
                "com.openpay.action.WP_SET_TRANSFER_TIME").setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Waits for the settings screen to show the current choice before the test switches it.
        WalletHost.await(() -> time.findViewById(R.id.wifipay_real_time_checked).getVisibility() == View.VISIBLE);
        time.findViewById(R.id.wifipay_24_hours).performClick();
        // The settings screen saves the choice through the stub, and the result page later shows
        // it as 24-hour arrival.
        WalletHost.await(() -> "DELAY_24_HOURS".equals(WalletHomeGateway.delayTransferType));
        Activity transfer = open(SPActionType.TRANSFER);
        ((EditText) transfer.findViewById(R.id.wifipay_payee_account)).setText("13900000002");
        transfer.findViewById(R.id.wifipay_btn_next).performClick();
        SPTransferAmountInputActivity amount = PayPasswordTest.next(transfer, SPTransferAmountInputActivity.class);
        // The payee's login name is masked to its first three and last four digits.
        assertEquals("139****0002", text(amount, R.id.wifipay_transfer_contacts_phone));
        WalletHost.await(() -> text(amount, R.id.wifipay_transfer_contacts_info).equals("*四"));
        // Typing the correct surname in the check dialog replaces the masked name with the full
        // one.
        amount.findViewById(R.id.wifipay_click_this_check).performClick(); // the payer checks the payee's surname
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_verify_llview_edit)).setText("李");
        confirmDialog(amount);
        assertEquals("李四", text(amount, R.id.wifipay_transfer_contacts_info));
        amount.findViewById(R.id.wifipay_transfer_add_explain).performClick(); // and adds a memo
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_transfer_dialog_input)).setText("房租");
        confirmDialog(amount);
        assertEquals("房租", text(amount, R.id.wifipay_transfer_text_explain));
        ((EditText) amount.findViewById(R.id.wifipay_input_amount)).setText("20");
        amount.findViewById(R.id.wifipay_transfer_btn_confirm).performClick();
        SPCheckPassWordActivity panel = PayPasswordTest.next(amount, SPCheckPassWordActivity.class);
        // The payment source shows as the balance, with the 88.00 that remains.
        WalletHost.await(() -> text(panel, R.id.wifipay_card_item_info).equals("零钱(剩余¥88.00)"));
        assertEquals("向 李四转账", text(panel, R.id.wifipay_password_product_name));
        type(panel, "135790");
        SPMoneySuccessActivity result = PayPasswordTest.next(panel, SPMoneySuccessActivity.class);
        assertEquals("转账成功(24小时到账)", text(result, R.id.wifipay_payresult_success));
        assertEquals("*四", text(result, R.id.wifipay_payresult_success_tv2));
        assertEquals("房租", text(result, R.id.wifipay_payresult_success_tv6));
        // 88.00 less the 20 transferred gives 68.00.
        assertEquals("68.00", WalletHomeGateway.balance);
        // The payee is saved as a recent contact under its login name.
        assertEquals("13900000002", WalletMoneyGateway.contacts.get(0).getString("payeeLoginName"));
        assertEquals(50002, confirm(result, panel));
        // The panel's result is forwarded to the amount screen with no data, and the amount screen
        // then finishes with the same code.
        shadowOf(amount).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), null);
        assertEquals(50002, shadowOf(amount).getResultCode());
        assertTrue(amount.isFinishing());
    }

    @Test
    public void aWrongPasswordOffersARetryAndAnAmountOverTheBalanceIsRefused() throws Exception {
        Activity deposit = open(SPActionType.DEPOSIT);
        SPCheckPassWordActivity panel = panel(deposit, "10", "¥10.00");
        type(panel, "111111");
        // A wrong password brings up an AlertDialog2 whose message is the password error.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("支付密码错误", ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());
        WalletHost.find(dialog.getWindow().getDecorView(), panel.getString(R.string.wifipay_common_repeat)).performClick(); // the panel closes with 5 and the deposit asks again
        assertEquals(5, shadowOf(panel).getResultCode());
        // Result code 5 is delivered back to the deposit screen, which then opens a fresh password
        // panel.
        shadowOf(deposit).receiveResult(panel.getIntent(), 5, null);
        PayPasswordTest.next(deposit, SPCheckPassWordActivity.class);
        assertEquals("88.00", WalletHomeGateway.balance);

        Activity withdraw = open(SPActionType.WITHDRAW);
        WalletHost.await(() -> text(withdraw, R.id.wifipay_card_item_info).equals("招商银行储蓄卡(0001)"));
        // Lowering the balance after loading makes the 50 withdrawal exceed the 30.00 that is
        // left, so it is refused with a toast and nothing is taken.
        WalletHomeGateway.balance = "30.00"; // spent elsewhere after the screen loaded
        ((EditText) withdraw.findViewById(R.id.wifipay_input_amount)).setText("50");
        withdraw.findViewById(R.id.wifipay_btn_next).performClick();
        WalletHost.await(() -> "零钱余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("零钱余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("30.00", WalletHomeGateway.balance);
    }

    @Test
    public void theCardPickerReturnsTheChosenCardAndANewCardStartsABinding() throws Exception {
        // A flow left over from earlier is cleared so that the new card choice can start a binding
        // here.
        endBindCardFlows();
        Activity deposit = open(SPActionType.DEPOSIT);
        WalletHost.await(() -> text(deposit, R.id.wifipay_card_item_info).equals("招商银行储蓄卡(0001)"));
        deposit.findViewById(R.id.wifipay_card_item).performClick();
        SPDepositSelectCardActivity picker = PayPasswordTest.next(deposit, SPDepositSelectCardActivity.class);
        View newCard = WalletHost.find(picker.getWindow().getDecorView(), "使用新卡充值");
        ((View) newCard.getParent().getParent()).performClick(); // its row
        ShadowActivity shadow = shadowOf(picker);
        // Result code 2 is what the picker returns for the new card row, and its result intent
        // makes the deposit screen show the new card label.
        assertEquals(2, shadow.getResultCode());
        shadowOf(deposit).receiveResult(picker.getIntent(), 2, shadow.getResultIntent());
        assertEquals("使用新卡充值", text(deposit, R.id.wifipay_card_item_info));
        ((EditText) deposit.findViewById(R.id.wifipay_input_amount)).setText("10");
        deposit.findViewById(R.id.wifipay_btn_next).performClick();
        // With a new card chosen, next starts the bind-card screen instead of the password panel.
        PayPasswordTest.next(deposit, SPBindCardActivity.class);
    }
}
