/*
 * Drives the pay-password screens end to end against stub gateways: setting a password through
 * SetPasswordHelper, changing it, retrieving a forgotten one by card details and SMS code, and the
 * cases of leaving early, having no card and typing a wrong old password. Static fields on
 * WalletHomeGateway and WalletUserGateway act as the server's account state; the @Before method
 * makes the account real-named and the @After method clears it again, because those fields outlive
 * each test. Screens are followed with next, which waits for a started intent of a given activity
 * class and builds that activity. Digits go in through type, which presses the screen's secure
 * keyboard. Results are passed back between separately built activities by hand with receiveResult
 * or newIntent.
 */
package com.velvilor.wallet.user.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivityTest;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;
import com.velvilor.wallet.user.modifypassword.ModifyPwdPresenter;
import com.velvilor.wallet.user.modifypassword.RetrievePwdPresenter;
import com.velvilor.wallet.user.response.SPSetPwdResp;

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

import java.util.ArrayList;
import java.util.List;

import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /** The account is real-named (the gateway's account query answers its name); {@link #restoreAccount} ends it. */
    @Before
    public void realNamed() {
        // The account query then answers with this name and ID number; RealNameTest reuses this
        // method for the same state.
        WalletHomeGateway.trueName = "张三";
        WalletHomeGateway.certNo = "110101199001011234";
    }

    @After
    public void restoreAccount() {
        // Empty strings and an empty card list bring the account back to unnamed with no card, and
        // a null password means none is set.
        WalletHomeGateway.trueName = "";
        WalletHomeGateway.certNo = "";
        WalletHomeGateway.cards.clear();
        WalletUserGateway.payPassword = null;
    }

    /** Types the digits on the screen's secure keyboard and waits for the keyboard's ticket. */
    static void type(Activity screen, String digits) throws InterruptedException {
        WalletHost.press(screen.findViewById(R.id.wifipay_pp_general_safe_keyboard), digits);
    }

    /** Waits for a screen of the type to be started (the app's screens start one another) and builds it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Robolectric records each startActivity on the shadow; next drains that queue rather than
        // building screens itself.
        ShadowActivity shadow = shadowOf(from);
        List<Intent> started = new ArrayList<>();
        WalletHost.await(() -> {
            // Each poll empties the whole queue, so intents for other activity classes are dropped
            // and are not seen by a later call.
            for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
                // Intents without a component, such as implicit ones, are skipped; only an exact
                // class-name match counts.
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    started.add(intent);
                }
            }
            return !started.isEmpty();
        });
        // Exactly one matching start is required, so a screen opened twice in one poll fails the
        // test.
        assertEquals(1, started.size());
        return Robolectric.buildActivity(type, started.get(0)).setup().get();
    }

    @Test
    public void passwordTypedTwiceReachesTheHelperListenerAndAMismatchAsksAgain() throws Exception {
        WalletHost.start();
        // No password exists yet, so a stored value later can only come from this flow.
        WalletUserGateway.payPassword = null;
        // The gateway accepts a set-password call only for a registered request number, and the
        // helper is handed the same one.
        WalletUserGateway.setPasswordRequests.add("SET-1");
        List<Object> results = new ArrayList<>();
        SetPasswordHelper helper = new SetPasswordHelper();
        helper.setRequestNo("SET-1"); // as binding a card hands it over
        SPBlankActivity caller = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        helper.startSetPassword(caller, new SetPasswordHelper.Callback2() {
            @Override
            public void onSuccess(Object response) {
                results.add(response);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                results.add(errorInfo);
            }
        });
        // The helper opens the setting screen for a result from the caller, so the queued intent
        // is read from the for-result list.
        Intent settingIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<SPPasswordSettingActivity> setting = Robolectric.buildActivity(SPPasswordSettingActivity.class, settingIntent).setup();

        type(setting.get(), "246810");
        SPPasswordRepeatActivity repeat = next(setting.get(), SPPasswordRepeatActivity.class);
        // "246811" differs from "246810" in its last digit, so the repeat screen must reject it
        // and finish.
        type(repeat, "246811");
        WalletHost.await(repeat::isFinishing);
        ShadowActivity shadowRepeat = shadowOf(repeat);
        // Robolectric does not route results between activities built apart, so the repeat
        // screen's result code and intent are delivered to the setting screen here.
        shadowOf(setting.get()).receiveResult(repeat.getIntent(),
                shadowRepeat.getResultCode(), shadowRepeat.getResultIntent());
        // The mismatch is shown as the message "the two passwords differ" on the setting screen
        // with its note made visible, and nothing reaches the gateway.
        assertEquals("两次输入的密码不一致", ((TextView) setting.get().findViewById(R.id.wifipay_pp_general_message)).getText().toString());
        assertEquals(View.VISIBLE, setting.get().findViewById(R.id.wifipay_pp_general_message_note).getVisibility());
        assertEquals(null, WalletUserGateway.payPassword);

        // The second round types matching digits, so this time the password is sent.
        type(setting.get(), "246810");
        repeat = next(setting.get(), SPPasswordRepeatActivity.class);
        type(repeat, "246810");
        // On success the repeat screen starts the setting screen again; that intent is handed to
        // the existing setting activity through newIntent instead of building a new one.
        Intent back = next(repeat, SPPasswordSettingActivity.class).getIntent();
        setting.newIntent(back);
        assertEquals("246810", WalletUserGateway.payPassword);
        // The helper's listener must have been called exactly once, with the set-password response
        // rather than an ErrorInfo.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof SPSetPwdResp);
        WalletHost.idle(); // the finished screen releases the set-password service
    }

    @Test
    public void modifyChecksTheOldPasswordThenSetsTheNewOne() throws Exception {
        WalletHost.start();
        // The old-password screen checks input against this stored value, so typing "111111"
        // passes.
        WalletUserGateway.payPassword = "111111";
        SPBlankActivity settings = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        // The presenter opens the old-password screen from the settings activity; each screen then
        // opens the next on its own.
        new ModifyPwdPresenter(settings).start();
        SPModifyOldPPActivity old = next(settings, SPModifyOldPPActivity.class);

        type(old, "111111");
        SPModifyNewPPActivity fresh = next(old, SPModifyNewPPActivity.class);
        type(fresh, "222222");
        SPModifyRepeatPPActivity repeat = next(fresh, SPModifyRepeatPPActivity.class);
        type(repeat, "222222");
        WalletHost.await(repeat::isFinishing);
        assertTrue(repeat.isFinishing());
        // Old, new and repeat screens run in order, and only the matching repeat stores the new
        // password "222222".
        assertEquals("222222", WalletUserGateway.payPassword);
    }

    /** The member with a bound card opens password retrieval. */
    private static SPRetrievePPActivity retrieveWithACard() throws Exception {
        // One bound debit card; its card number ends in 0001 and its mobile is the number the SMS
        // code is sent to.
        WalletHomeGateway.cards.add(new JSONObject().put("agreementNo", "A0001").put("bankName", "招商银行").put("bankCode", "CMB")
                .put("cardType", "DR").put("cardNo", "6225880000000001").put("mobile", "13800000001"));
        SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        // Starting the retrieve presenter opens SPRetrievePPActivity from the cashier activity.
        new RetrievePwdPresenter(cashier, null).start();
        return next(cashier, SPRetrievePPActivity.class);
    }

    @Test
    public void forgottenPasswordIsRetrievedByCardIdAndSmsCodeThenReset() throws Exception {
        WalletHost.start();
        WalletUserGateway.payPassword = "111111";
        SPRetrievePPActivity retrieve = retrieveWithACard();

        ListView cards = (ListView) retrieve.findViewById(R.id.wifipay_retrieve_card_list);
        View row = cards.getAdapter().getView(0, null, cards);
        // The row label joins the bank name, the card type shown as debit (储蓄卡) for "DR", and the
        // last four digits of the card number: "6225880000000001" gives "(0001)".
        assertEquals("招商银行储蓄卡(0001)", ((TextView) row.findViewById(R.id.wifipay_card_item_info)).getText().toString());
        // Picking the card opens the form for that card; idle lets the UI settle before the fields
        // are filled.
        cards.performItemClick(row, 0, 0);
        WalletHost.idle();
        ((SPEditTextView) retrieve.findViewById(R.id.wifipay_pp_card_number)).getEditText().setText("6225 8800 0000 0001");
        ((SPEditTextView) retrieve.findViewById(R.id.wifipay_pp_card_reserve_name)).getEditText().setText("张三");
        ((SPEditTextView) retrieve.findViewById(R.id.wifipay_pp_card_reserve_credentials_number)).getEditText().setText("110101199001011234");
        ((SPEditTextView) retrieve.findViewById(R.id.wifipay_pp_card_reserve_mobile)).getEditText().setText("13800000001");
        View nextButton = retrieve.findViewById(R.id.wifipay_pp_retrieve_btn_next);
        // The next button must be enabled once card number, name, ID number and mobile are all
        // filled; the card number is typed with spaces as a user would.
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();
        // The SMS step shows up inside the same activity, so the test waits for its code field
        // instead of a new screen.
        WalletHost.await(() -> retrieve.findViewById(R.id.wifipay_sms_verify_code) != null);
        // The mobile "13800000001" is masked to keep its first three and last four digits:
        // "138****0001".
        assertEquals("未知业务需要短信验证，验证码已发送至 138****0001",
                ((TextView) retrieve.findViewById(R.id.wifipay_sms_validator_phone)).getText().toString());
        ((TextView) retrieve.findViewById(R.id.wifipay_sms_verify_code)).setText(WalletUserGateway.sentCodes.get("13800000001"));
        retrieve.findViewById(R.id.wifipay_sms_submit).performClick();

        // After the code is accepted the reset screen and its repeat screen set the new password
        // on the gateway.
        SPResetPPActivity reset = next(retrieve, SPResetPPActivity.class);
        type(reset, "333333");
        SPResetPPRepeatActivity repeat = next(reset, SPResetPPRepeatActivity.class);
        type(repeat, "333333");
        WalletHost.await(repeat::isFinishing);
        assertEquals("333333", WalletUserGateway.payPassword);
    }

    @Test
    public void leavingTheCardCheckBeforeItsNameHintArrivesEndsQuietly() throws Exception {
        WalletHost.start();
        // Signs in through the home-page test's helper before opening retrieval.
        com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest.signIn();
        SPRetrievePPActivity retrieve = retrieveWithACard();
        ListView cards = (ListView) retrieve.findViewById(R.id.wifipay_retrieve_card_list);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        // Runs the fragment transaction now, so the card check is open and its name-hint request
        // has been sent before the activity goes.
        retrieve.getFragmentManager().executePendingTransactions(); // the card check opens and asks for the name hint
        // Destroys the activity directly, with no controller, as when the user leaves mid-request.
        new android.app.Instrumentation().callActivityOnDestroy(retrieve); // the user leaves
        // Gives the gateway's answer time to arrive; the test passes when delivering it to the
        // destroyed screen throws nothing.
        Thread.sleep(500);
        WalletHost.idle(); // the answer comes
    }

    @Test
    public void retrieveWithNoBoundCardStartsBindingACard() throws Exception {
        // No card was added, so the retrieve screen has nothing to list.
        WalletHost.start(); // the account has no card
        SPBindCardActivity bind = null;
        try {
            SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
            new RetrievePwdPresenter(cashier, null).start();
            SPRetrievePPActivity retrieve = next(cashier, SPRetrievePPActivity.class);
            // With no card the list area is hidden and retrieval starts binding a card instead.
            assertEquals(View.GONE, retrieve.findViewById(R.id.wifipay_retrieve_card_list_area).getVisibility());
            bind = Robolectric.buildActivity(SPBindCardActivity.class, SPBindCardActivityTest.awaitStarted(SPBindCardActivity.class)).setup().get();
            // The bind flow must open at the card-number step, with no pay-password step before
            // it.
            SPBindCardActivityTest.step(bind, R.id.wifipay_fragment_card_number); // no password asked first
        } finally {
            // finally finishes the bind activity even when an assertion fails, so its service is
            // not left running into the next test.
            if (bind != null) {
                bind.finish(); // releases its bind-card service
                WalletHost.idle();
            }
        }
    }

    @Test
    public void wrongOldPasswordShowsTheGatewayMessageAndOffersToRetrieveIt() throws Exception {
        WalletHost.start();
        WalletUserGateway.payPassword = "111111";
        SPModifyOldPPActivity old = Robolectric.buildActivity(SPModifyOldPPActivity.class).setup().get();
        // "999999" does not match the stored "111111", so the gateway's error comes back.
        type(old, "999999");
        // The error arrives asynchronously, so the test waits until the latest dialog is a showing
        // AlertDialog2.
        WalletHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the gateway's text "wrong pay password", and its second button reads
        // "forgot password".
        assertEquals("支付密码错误", ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());
        TextView forgot = (TextView) dialog.findViewById(R.id.wifipay_alert_button2);
        assertEquals("忘记密码", forgot.getText().toString());
        forgot.performClick();
        // Choosing "forgot password" starts retrieval and the old-password screen finishes itself.
        assertNotNull(SPBindCardActivityTest.awaitStarted(SPRetrievePPActivity.class)); // with no card it binds one
        assertTrue(old.isFinishing());
    }
}
