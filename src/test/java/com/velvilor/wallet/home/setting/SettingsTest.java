/*
 * Drives the wallet's settings screens under Robolectric against stub gateways. Three of the four
 * tests go through openSettings, which signs in, waits for the home screen to rewrite its cached
 * configuration and then opens settings from the home title bar; the transfer-time test opens its
 * page straight from an intent. The tests check the header's real-name state and masked account,
 * the screen each entry starts, the ID check that comes before setting a pay password, feedback
 * submission, and reading and changing the transfer time. Gateway fields such as payPassword,
 * certNo, trueName and delayTransferType are static shared state, so each test that changes one
 * puts it back in a finally block.
 */
package com.velvilor.wallet.home.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivityTest;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.net.cache.CacheFiles;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;
import com.velvilor.wallet.user.activity.PayPasswordTest;
import com.velvilor.wallet.user.activity.SPModifyOldPPActivity;
import com.velvilor.wallet.user.activity.SPPasswordSettingActivity;
import com.velvilor.wallet.user.activity.SPRetrievePPActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPNoRealNameActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPPersonalDataActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;
import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The cached file is deleted before home opens so that the wait on its length means something:
     * a file left by an earlier run would pass at once and settings could read stale entries. The
     * settings button is clicked only after home has written the file, and the activity home
     * started is built and returned; the cast fails if home started a different screen.
     */
    private static SPSettingActivity openSettings() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        File headData = new File(CacheFiles.getCacheFilePath("head_data_5.0.3"));
        headData.delete(); // the settings list is read from the home screen's cache of the server's configuration
        SPHomeActivity home = SPHomeActivityTest.openHome();
        WalletHost.await(() -> headData.length() > 0); // written by the home screen, read by the settings
        home.findViewById(R.id.wifipay_home_title_setting).performClick();
        return (SPSettingActivity) SPHomeActivityTest.start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * A view that isn't a TextView gives a ClassCastException, and an absent id gives a
     * NullPointerException.
     */
    private static String text(SPSettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheMaskedNameAndRealNameStateAndOpenTheirEntries() throws Exception {
        SPSettingActivity settings = openSettings();
        // The header fills in only after the gateway answers, so the test waits before it asserts.
        WalletHost.await(() -> text(settings, R.id.wifipay_setting_header_title).equals("未实名认证"));
        assertEquals("未实名认证", text(settings, R.id.wifipay_setting_header_title));
        // The 14-character name keeps its first 3 and last 4 characters, with one star for each of
        // the 7 in between.
        assertEquals("hos*******user", text(settings, R.id.wifipay_setting_header_number)); // host-test-user
        assertEquals(View.VISIBLE, settings.findViewById(R.id.wifipay_setting_password_approve).getVisibility());

        settings.findViewById(R.id.wifipay_setting_opinion).performClick();
        // Each getNextStartedActivity call takes the oldest recorded start off the list, so each
        // click is checked only against the screen it started.
        assertEquals(SPFeedbackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.wifipay_setting_password_approve).performClick();
        assertEquals(SPValidatorIDCardActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.wifipay_setting_help_center).performClick();
        assertEquals(SPHybridActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        ListView services = settings.findViewById(R.id.wifipay_setting_list);
        // The service list comes from the cached configuration and fills in later; exactly one
        // item must be there before its first row is clicked.
        WalletHost.await(() -> services.getAdapter() != null && services.getAdapter().getCount() == 1);
        services.performItemClick(services.getChildAt(0), 0, 0); // 到账时间
        assertTrue(SPHomeActivityTest.start(shadowOf(settings).getNextStartedActivity()) instanceof SPTransferTimeActivity);
        settings.findViewById(R.id.wifipay_setting_name_approve).performClick();
        assertEquals(SPNoRealNameActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The stub's pay password is set to 111111 while the modify-password flow runs and is put
        // back in finally, so a failure here does not leave later tests with a changed value.
        String payPassword = WalletUserGateway.payPassword;
        WalletUserGateway.payPassword = "111111";
        try {
            settings.findViewById(R.id.wifipay_setting_alter_password).performClick();
            PayPasswordTest.next(settings, SPModifyOldPPActivity.class);
        } finally {
            WalletUserGateway.payPassword = payPassword;
        }
        settings.findViewById(R.id.wifipay_setting_forget_password).performClick();
        assertNotNull(SPBindCardActivityTest.awaitStarted(SPRetrievePPActivity.class));

        // With a cert number and a true name on the gateway, the member counts as verified on the
        // next load.
        WalletHomeGateway.certNo = "110101199001011234";
        WalletHomeGateway.trueName = "张三";
        try {
            settings.onResume(); // back on the settings page after real-name verification
            // Once the member is verified, the header shows the true name instead of the
            // unverified title, and the entry that opened SPNoRealNameActivity now opens
            // SPPersonalDataActivity.
            WalletHost.await(() -> text(settings, R.id.wifipay_setting_header_title).equals("张三"));
            assertEquals("张三", text(settings, R.id.wifipay_setting_header_title));
            settings.findViewById(R.id.wifipay_setting_name_approve).performClick();
            assertEquals(SPPersonalDataActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // These are cleared in finally so that later tests start from the unverified header
            // they wait for.
            WalletHomeGateway.certNo = "";
            WalletHomeGateway.trueName = "";
        }
    }

    @Test
    public void idCheckBeforeSettingAPayPasswordGoesOnToSetIt() throws Exception {
        // The qualifier is set before any activity is built, so the ID check screen is laid out as
        // on an xxhdpi device.
        RuntimeEnvironment.setQualifiers("+xxhdpi");
        SPSettingActivity settings = openSettings();
        WalletHost.await(() -> text(settings, R.id.wifipay_setting_header_title).equals("未实名认证"));
        WalletHomeGateway.certNo = "110101199001011234";
        try {
            settings.findViewById(R.id.wifipay_setting_password_approve).performClick();
            SPValidatorIDCardActivity check = (SPValidatorIDCardActivity) SPHomeActivityTest.start(shadowOf(settings).getNextStartedActivity());
            View cells = check.findViewById(R.id.wifipay_idcard_safe_edit);
            List<Float> dividers = new ArrayList<>();
            // The Canvas subclass records the start x of each drawLine call and draws nothing; the
            // 600 by 96 bitmap only gives it a surface.
            cells.draw(new Canvas(Bitmap.createBitmap(600, 96, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                    dividers.add(startX);
                }
            });
            assertEquals(5, dividers.size()); // six cells on a dense screen too
            EditText id = check.findViewById(R.id.wifipay_idcard_safe_edit);
            id.setText("110101"); // six digits are checked at once
            id.setText("110101199001011234"); // the rest, typed within the second: checked once it has passed
            // Both clocks pass the one-second mark: the real sleep covers code that reads wall
            // time, and the looper idle covers posts delayed on the paused main looper.
            Thread.sleep(1001);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1001));
            PayPasswordTest.next(check, SPPasswordSettingActivity.class).finish(); // releases the set-password service
            // The main-thread work queued by the finish runs here, before certNo is reset.
            WalletHost.idle();
        } finally {
            WalletHomeGateway.certNo = "";
        }
    }

    @Test
    public void feedbackIsSent() throws Exception {
        SPSettingActivity settings = openSettings();
        WalletHost.await(() -> text(settings, R.id.wifipay_setting_header_title).equals("未实名认证"));
        settings.findViewById(R.id.wifipay_setting_opinion).performClick();
        SPFeedbackActivity feedback = (SPFeedbackActivity) SPHomeActivityTest.start(shadowOf(settings).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.wifipay_feedback_content)).setText("账单加载慢");
        feedback.findViewById(R.id.wifipay_btn_commit).performClick();
        // The screen finishing marks the submit as done, so the recorded gateway calls are
        // searched only after that.
        WalletHost.await(feedback::isFinishing);
        // The first recorded call to the feedback operation is taken; get() throws
        // NoSuchElementException if none was made.
        JSONObject sent = WalletGateway.calls.stream().filter(c -> c.operation.equals("/member/insertFeedBack.htm"))
                .findFirst().get().params;
        assertEquals("账单加载慢", sent.getString("content"));
        // Whatever the phone field holds must go out as the contact.
        assertEquals(((SPEditTextView) feedback.findViewById(R.id.wifipay_feedback_phone)).getText(), sent.getString("contact"));
    }

    @Test
    public void transferTimeIsReadAndSet() throws Exception {
        WalletHost.start();
        SPHomeActivityTest.signIn();
        // The gateway reports a two-hour delay before the page opens, so the first check mark
        // shows the server's value.
        WalletHomeGateway.delayTransferType = "DELAY_2_HOURS";
        try {
            SPTransferTimeActivity page = (SPTransferTimeActivity) SPHomeActivityTest.start(
                    new Intent("com.openpay.action.WP_SET_TRANSFER_TIME").setPackage("com.qx.wuji.demo.test"));
            WalletHost.await(() -> page.findViewById(R.id.wifipay_2hours_checked).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.wifipay_2hours_checked).getVisibility());

            // Choosing 24 hours moves the check mark and changes the stub's stored type, which
            // shows that the choice reached the gateway.
            page.findViewById(R.id.wifipay_24_hours).performClick();
            WalletHost.await(() -> page.findViewById(R.id.wifipay_24hours_checked).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, page.findViewById(R.id.wifipay_24hours_checked).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.wifipay_2hours_checked).getVisibility());
            assertEquals("DELAY_24_HOURS", WalletHomeGateway.delayTransferType);
        } finally {
            // Put back to REAL_TIME so later tests see this value.
            WalletHomeGateway.delayTransferType = "REAL_TIME";
        }
    }
}
