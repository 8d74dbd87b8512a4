/*
 * Drives the bind-card screen end to end under Robolectric, with the camera shadow standing in for
 * the device. open builds a plain host activity and calls the navigator's bindCard with a callback
 * that records each (code, message, map) in results. It then replays the started intents by hand,
 * through the auth bridge and into the bind-card screen. The step helpers wait for a fragment tag
 * and fill that fragment's views; the public ones let other tests walk the same card number,
 * identity, SMS and pay password steps. Outcomes are checked against the recorded callbacks, the
 * dialogs and toasts shown, and the stub gateways' state.
 */
package com.velvilor.wallet.bindcard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.user.activity.PayPasswordTest;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.CardCamera;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bindcard.utils.SPCameraPreview;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPEditTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.WalletCardGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CardCamera.class)
public class SPBindCardActivityTest {

    /**
     * Holds one entry per callback call, in call order. Index 0 is the first result, and a test
     * that expects no result checks that the list stays empty.
     */
    private final List<Object[]> results = new ArrayList<>();
    /**
     * open sets this field and close reads it, so every test has to call open before close can
     * finish its screen.
     */
    private SPBindCardActivity screen;

    /** Each test's screen closes, which releases its bind-card service; the account is as before. */
    @After
    public void close() {
        screen.finish();
        // Idling the main looper runs the teardown work that finish posted before the account is
        // put back, so the next test does not start against this screen's state.
        WalletHost.idle();
        new PayPasswordTest().restoreAccount();
    }

    /** A wallet screen binds a card through the navigator; the bind-card screen opens. */
    private ActivityController<SPBindCardActivity> open(String verify, String scene) throws Exception {
        WalletHost.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SPBindCardParam param = new SPBindCardParam();
        param.setBindcardVerify(verify);
        param.setBindCardScene(scene);
        param.setBizCode("sign");
        // The biz code and the final true go to the navigator unchanged. The lambda is the only
        // place the tests see the flow's outcome.
        Navigator.bindCard(host, param, (code, msg, map) -> results.add(new Object[]{code, msg, map}), true);
        // The wallet signs the host's user in, then opens the bind-card screen.
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // The bridge starts the bind-card screen only after its sign-in completes asynchronously,
        // so the test polls for the started intent instead of reading the queue at once.
        WalletHost.await(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);
        ActivityController<SPBindCardActivity> bind = Robolectric.buildActivity(SPBindCardActivity.class,
                shadowOf(bridge).getNextStartedActivityForResult().intent).setup();
        screen = bind.get();
        // Returns the controller rather than just the activity, so a test can later deliver the
        // flow's closing intent with newIntent.
        return bind;
    }

    /** The next screen started for the class (Robolectric keeps one queue of started screens). */
    private static Intent started(Class<?> screenClass) {
        Intent intent;
        // Pops intents off the application's shared queue until one names screenClass. Any other
        // screen's intent popped along the way is dropped, and null comes back once the queue is
        // empty.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(screenClass.getName()));
        return intent;
    }

    public static Intent awaitStarted(Class<?> screenClass) throws InterruptedException {
        Intent[] found = new Intent[1];
        // The one-slot array carries the match out of the lambda, because a lambda can only
        // capture effectively final locals. Each poll drains the queue again, so intents for other
        // classes that start in the meantime are lost.
        WalletHost.await(() -> (found[0] = started(screenClass)) != null);
        return found[0];
    }

    public static View step(SPBindCardActivity screen, int tag) throws InterruptedException {
        // Waits until the tag is current and its fragment exists, so getFragment below never
        // returns null.
        WalletHost.await(() -> screen.getCurrentTag() == tag && screen.getFragment(tag) != null);
        return screen.getFragment(tag).getView();
    }

    /**
     * Each input is an SPEditTextView wrapped around a plain EditText, so the text is set on the
     * inner field.
     */
    public static void type(View step, int id, String text) {
        ((SPEditTextView) step.findViewById(id)).getEditText().setText(text);
    }

    private static String dialogMessage() throws InterruptedException {
        // Only an AlertDialog2 that is showing counts. Other dialog types opened along the way are
        // skipped, and an alert that has already been dismissed is not read again.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == AlertDialog2.class
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString();
    }

    /** Card holder and phone, then the SMS code the bank sent (or another). */
    public static void signWithSms(SPBindCardActivity screen, boolean rightCode) throws Exception {
        View detail = step(screen, R.id.wifipay_fragment_identity_check);
        type(detail, R.id.wifipay_bindcard_card_own_name, "张三");
        type(detail, R.id.wifipay_bindcard_card_own_id, "110101199003074514");
        type(detail, R.id.wifipay_bindcard_card_own_phone, "13800138000");
        detail.findViewById(R.id.wifipay_bindcard_btn_next).performClick();
        // The SMS check is its own activity, so it is built from the intent that the identity
        // step's next button started.
        SPSMSValidatorActivity sms = Robolectric.buildActivity(SPSMSValidatorActivity.class,
                awaitStarted(SPSMSValidatorActivity.class)).setup().get();
        // Reads the code the stub gateway recorded for that phone, so the test needs no fixed
        // value. A wrong code is the sent one plus one, wrapped to six digits: 123456 becomes
        // 123457 and 999999 becomes 000000, so it always differs from the sent code.
        String sent = WalletCardGateway.smsCodes.get("13800138000");
        ((EditText) sms.findViewById(R.id.wifipay_sms_verify_code)).setText(
                rightCode ? sent : String.format("%06d", (Integer.parseInt(sent) + 1) % 1000000));
        sms.findViewById(R.id.wifipay_sms_submit).performClick();
    }

    /** The pay password step that binding asks first. */
    public static void enterPayPassword(SPBindCardActivity screen) throws InterruptedException {
        View password = step(screen, R.id.wifipay_fragment_card_password_single);
        // The safe edit has to be clicked first to bring up its keyboard. The digits pressed on
        // that keyboard must match WalletUserGateway.payPassword.
        password.findViewById(R.id.wifipay_pp_verify_safe_edit).performClick();
        WalletHost.press(password.findViewById(R.id.wifipay_pp_verify_safe_keyboard), "135790");
    }

    /** Types the card number on its step and goes on. */
    public static void enterCardNumber(SPBindCardActivity screen, String cardNo) throws InterruptedException {
        View number = step(screen, R.id.wifipay_fragment_card_number);
        type(number, R.id.wifipay_bindcard_card_id, cardNo);
        number.findViewById(R.id.wifipay_bindcard_btn_next).performClick();
    }

    /** A debit card bound with its SMS code; the flow's caller gets it. */
    public static void bindDebitCard(ActivityController<SPBindCardActivity> bind) throws Exception {
        // Starts at the card number step, so it suits flows opened with bindcard_no_verify. A
        // verify flow needs enterPayPassword first.
        enterCardNumber(bind.get(), "6222020200001234562");
        signWithSms(bind.get(), true);
        // After a good SMS code the flow starts the bind-card screen again. Handing that intent to
        // the existing screen with newIntent completes the flow and reports to the caller.
        bind.newIntent(awaitStarted(SPBindCardActivity.class));
    }

    @Test
    public void debitCardIsBoundStepByStepAndHandedToTheCaller() throws Exception {
        // The stub must hold the password that enterPayPassword types, because the
        // bindcard_need_verify flow asks for it before the card number.
        WalletUserGateway.payPassword = "135790";
        ActivityController<SPBindCardActivity> bind = open("bindcard_need_verify", "bindcard");
        enterPayPassword(screen);
        View number = step(screen, R.id.wifipay_fragment_card_number);
        assertEquals("添加银行卡", ((TextView) screen.findViewById(R.id.wifipay_home_title_name)).getText().toString());
        type(number, R.id.wifipay_bindcard_card_id, "6222020200001234562");
        number.findViewById(R.id.wifipay_bindcard_btn_next).performClick();
        signWithSms(screen, true);

        bind.newIntent(awaitStarted(SPBindCardActivity.class));
        // Code 0 is what the caller gets for a completed bind. The bound card travels in the map
        // under KEY_CALLBACK_DATA.
        assertEquals(0, results.get(0)[0]);
        BindCardResponse card = (BindCardResponse) ((Map<?, ?>) results.get(0)[2]).get("KEY_CALLBACK_DATA");
        assertEquals("工商银行", card.getBankName());
        assertEquals("6222020200001234562", card.getBankNum());
        String agreementNo = card.getBindCardDoSignResp().resultObject.agreementNo;
        // The agreement number returned in the sign response must now be on the stub's card list,
        // which shows that the bind reached the gateway.
        assertTrue(WalletHomeGateway.cards.stream().anyMatch(c -> c.optString("agreementNo").equals(agreementNo)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void creditCardIsRefusedForDeposit() throws Exception {
        open("bindcard_no_verify", "deposit");
        enterCardNumber(screen, "4367420000123454");
        // In the deposit scene a credit card number ends at the unsupported-card alert, and the
        // card number step stays current.
        assertEquals(screen.getString(R.string.wifipay_bindcard_un_support), dialogMessage());
        assertEquals(R.id.wifipay_fragment_card_number, screen.getCurrentTag());
    }

    @Test
    public void cardNumberTheBankRefusesOffersItsHelpPage() throws Exception {
        open("bindcard_no_verify", "bindcard");
        enterCardNumber(screen, "6222020200001234567"); // fails the check digit
        assertEquals("卡号有误，请核对后重新输入", dialogMessage());
        // The alert's second button carries the resolvent label, and clicking it opens the help
        // page in the wallet's browser.
        TextView help = ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_alert_button2);
        assertEquals(screen.getString(R.string.wifipay_alert_btn_resolvent), help.getText().toString());
        help.performClick();
        assertEquals(SPHybridActivity.class.getName(), awaitStarted(SPHybridActivity.class).getComponent().getClassName());
    }

    @Test
    public void givingUpOnTheFirstStepReturnsCancelToTheCaller() throws Exception {
        open("bindcard_no_verify", "bindcard");
        step(screen, R.id.wifipay_fragment_card_number);
        // Backing out of the first step asks for confirmation. The second button confirms giving
        // up, and the caller then gets -1 with an ErrorInfo whose code is "-3".
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.wifipay_give_up_bindCard), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.wifipay_alert_button2).performClick();
        assertEquals(-1, results.get(0)[0]);
        assertEquals("-3", ((ErrorInfo) ((Map<?, ?>) results.get(0)[2]).get("KEY_CALLBACK_DATA")).getCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wrongSmsCodeShowsItsError() throws Exception {
        open("bindcard_no_verify", "bindcard");
        enterCardNumber(screen, "6222020200001234562");
        signWithSms(screen, false);
        // The error toast appears only after the gateway answers, so the test waits for it.
        WalletHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        // A wrong code never restarts the bind-card screen and fires no callback, so the flow
        // stays unfinished.
        assertEquals(null, started(SPBindCardActivity.class));
        assertTrue(results.isEmpty());
    }

    @Test
    public void scanningACardFillsTheNumber() throws Exception {
        // The camera permission is granted before the screen opens, so the scan button can reach
        // the scanner step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open("bindcard_no_verify", "bindcard");
        step(screen, R.id.wifipay_fragment_card_number).findViewById(R.id.wifipay_bindcard_card_id_scan).performClick();
        View camera = step(screen, R.id.wifipay_fragment_scanner_bankcard);
        // The picture is set before the shutter is pressed, because takePicture hands back
        // whatever picture holds at that moment.
        CardCamera.picture = CardCamera.cardPhoto("6222020200001234562");
        // Robolectric does not create the preview's surface on its own. showSurface runs the
        // registered surfaceCreated callbacks so that the scanner can proceed.
        CardCamera.showSurface((SPCameraPreview) camera.findViewById(R.id.camera_surface));
        camera.findViewById(R.id.camera_take).performClick();
        View check = step(screen, R.id.wifipay_fragment_check_bankcard);
        LinearLayout groups = check.findViewById(R.id.ll_cardNum_container);
        StringBuilder shown = new StringBuilder();
        // Only the EditText children are number groups, and any other child is skipped. The
        // 19-digit number splits into 6222, 0202, 0000 and 1234, then the leftover 562, each
        // followed by '|'.
        for (int i = 0; i < groups.getChildCount(); i++) {
            if (groups.getChildAt(i) instanceof EditText) {
                shown.append(((EditText) groups.getChildAt(i)).getText()).append('|');
            }
        }
        assertEquals("6222|0202|0000|1234|562|", shown.toString());
        // Confirming the scanned number leads to the identity step, the same step a typed number
        // reaches.
        check.findViewById(R.id.wifipay_confirm_btn_next).performClick();
        step(screen, R.id.wifipay_fragment_identity_check);
    }
}
