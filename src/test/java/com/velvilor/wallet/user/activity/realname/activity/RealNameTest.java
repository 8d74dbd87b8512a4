/*
 * Drives the real-name screens against the stub user gateway: the notice and authorisation page,
 * the upload form with its date and job pickers, the success page and its countdown, the personal
 * data page, and uploading both sides of an ID card. Account state is set up and cleared by
 * reusing PayPasswordTest's @Before and @After methods, and WalletUserGateway.realName holds the
 * record the screens read and write. Screens are followed with PayPasswordTest.next, and results
 * between separately built activities are passed back by hand with receiveResult. The ID-card test
 * runs with native graphics and a CardCamera shadow, so real JPEG bytes go from a faked camera and
 * a file through the upload screen to the gateway.
 */
package com.velvilor.wallet.user.activity.realname.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.bindcard.CardCamera;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivityTest;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.bridge.JsBridge;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.framework.widget.SPTwoTextView;
import com.velvilor.wallet.user.activity.PayPasswordTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.WalletUserGateway;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Before
    public void realNamed() {
        // The account setup lives in instance methods of PayPasswordTest, so a throwaway instance
        // is made to call them.
        new PayPasswordTest().realNamed();
    }

    @After
    public void restoreAccount() {
        new PayPasswordTest().restoreAccount();
    }

    /**
     * Makes a solid-colour JPEG of the given size at quality 90, used as camera and gallery
     * pictures.
     */
    private static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A tap after a pause: the screen drops taps that come within 500 ms (wall clock) of the last one. */
    private static void clickLater(View view) throws InterruptedException {
        // 600 ms is past the 500 ms window, so the tap is not dropped as a repeat of the one
        // before.
        Thread.sleep(600);
        view.performClick();
    }

    @Test
    public void notRealNamedNoticeOpensTheAuthorisationPageWhoseAgreementOpensTheUpload() throws Exception {
        WalletHost.start();
        SPNoRealNameActivity notice = Robolectric.buildActivity(SPNoRealNameActivity.class).setup().get();
        // Confirming the notice opens the authorisation agreement in the hybrid web page.
        notice.findViewById(R.id.wifipay_not_realname_btn_confirm).performClick();
        SPHybridActivity page = PayPasswordTest.next(notice, SPHybridActivity.class);
        View webView = page.findViewById(R.id.wifipay_hybrid_webView);
        assertEquals("https://ebinfo.wallet.example/protocol/auth.html", shadowOf((android.webkit.WebView) webView).getLastLoadedUrl());

        ((JsBridge) shadowOf((android.webkit.WebView) webView).getJavascriptInterface("SPJSBridge")).agree();
        PayPasswordTest.next(page, SPNoRealNameUploadUserinfoActivity.class);
    }

    @Test
    public void uploadWithDatePickerAndJobPickerSavesTheInfoAndAfterBindingACardShowsTheSuccessPage() throws Exception {
        WalletHost.start();
        // The job is removed first so that the later wait can only end on the value this test
        // saves.
        WalletUserGateway.realName.remove("job");
        SPNoRealNameUploadUserinfoActivity upload = Robolectric.buildActivity(SPNoRealNameUploadUserinfoActivity.class).setup().get();
        ((SPEditTextView) upload.findViewById(R.id.wifipay_personal_data_name)).getEditText().setText("张三");
        ((SPEditTextView) upload.findViewById(R.id.wifipay_personal_data_card_own_id)).getEditText().setText("110101199001011234");
        // The expiry field opens a date picker, and btnSubmit confirms its current choice.
        upload.findViewById(R.id.wifipay_personal_data_except_time).performClick();
        upload.findViewById(R.id.btnSubmit).performClick(); // the date picker's choice
        String date = ((SPTwoTextView) upload.findViewById(R.id.wifipay_personal_data_except_time)).getText().trim();
        // The chosen date is today's picker value, so only its form is checked: a four-digit year
        // and a month and day of one or two digits.
        assertTrue(date, date.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));

        upload.findViewById(R.id.wifipay_personal_data_profession).performClick();
        SPSelectJobActivity jobs = PayPasswordTest.next(upload, SPSelectJobActivity.class);
        ListView list = (ListView) jobs.findViewById(R.id.wifipay_bank_manager_item);
        // Row 7 of the job list is the student entry; tapping it sets RESULT_OK on the job screen.
        list.getAdapter().getView(7, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(jobs).getResultCode());
        // The job screen's result is handed to the upload screen, which shows the chosen job.
        shadowOf(upload).receiveResult(jobs.getIntent(), shadowOf(jobs).getResultCode(), shadowOf(jobs).getResultIntent());
        assertEquals("学生", ((SPTwoTextView) upload.findViewById(R.id.wifipay_personal_data_profession)).getText());
        ((SPEditTextView) upload.findViewById(R.id.wifipay_personal_info_area)).getEditText().setText("北京");

        // Submitting saves job, expiry date and region to the gateway asynchronously, so the test
        // waits for the job to be stored.
        upload.findViewById(R.id.wifipay_btn_next).performClick();
        WalletHost.await(() -> "学生".equals(WalletUserGateway.realName.get("job")));
        assertEquals("学生", WalletUserGateway.realName.get("job"));
        assertEquals(date, WalletUserGateway.realName.get("certCardExpiredDate"));
        assertEquals("北京", WalletUserGateway.realName.get("region"));

        // Name and ID number go on to binding a card; its success opens the success page.
        SPBindCardActivityTest.bindDebitCard(Robolectric.buildActivity(SPBindCardActivity.class,
                SPBindCardActivityTest.awaitStarted(SPBindCardActivity.class)).setup());
        PayPasswordTest.next(upload, SPRealNameSuccessActivity.class);
        assertTrue(upload.isFinishing());
    }

    @Test
    public void successPageOpensThePersonalDataWhichShowsAndSavesTheRecord() throws Exception {
        WalletHost.start();
        WalletUserGateway.realName.put("job", "军人");
        WalletUserGateway.realName.put("region", "上海");
        SPRealNameSuccessActivity success = Robolectric.buildActivity(SPRealNameSuccessActivity.class).setup().get();
        // The success page opens the personal data page after a countdown, so the main looper is
        // run 3 seconds ahead.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SPPersonalDataActivity data = PayPasswordTest.next(success, SPPersonalDataActivity.class);
        // The record loads asynchronously; the name being shown marks it as loaded.
        WalletHost.await(() -> "张三".equals(((SPTwoTextView) data.findViewById(R.id.wifipay_personal_data_name)).getText()));
        // The 18-character ID number keeps only its first and last characters:
        // "110101199001011234" is shown as "1****************4".
        assertEquals("1****************4", ((SPTwoTextView) data.findViewById(R.id.wifipay_personal_data_card_own_id)).getText());
        assertEquals("军人", ((SPTwoTextView) data.findViewById(R.id.wifipay_personal_data_profession)).getText());

        ((SPEditTextView) data.findViewById(R.id.wifipay_personal_info_area)).getEditText().setText("杭州");
        // The title's right button saves the edited region and closes the page.
        data.findViewById(R.id.tv_wifipay_home_title_right).performClick();
        WalletHost.await(data::isFinishing);
        assertEquals("杭州", WalletUserGateway.realName.get("region"));
    }

    @Test
    public void successPageLeftBeforeItsCountdownEndsOpensNothing() throws Exception {
        WalletHost.start();
        ActivityController<SPRealNameSuccessActivity> success = Robolectric.buildActivity(SPRealNameSuccessActivity.class).setup();
        // Backing out and destroying the page before the 3-second countdown ends must stop it, so
        // no screen is started afterwards.
        success.get().onBackPressed();
        success.pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(success.get()).getNextStartedActivity());
    }

    /**
     * Native graphics make bitmaps real so JPEGs can be encoded and decoded, and the CardCamera
     * shadow lets the test supply the picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = CardCamera.class)
    public void idCardFrontFromTheCameraAndBackFromTheAlbumAreUploadedInTwoSteps() throws Exception {
        WalletHost.start();
        // Card status "2" makes the upload icon show; after the upload the gateway must report
        // "3".
        WalletUserGateway.realName.put("certCardStatus", "2");
        Application app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front so neither picture source asks for
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SPPersonalDataActivity data = Robolectric.buildActivity(SPPersonalDataActivity.class).setup().get();
        WalletHost.await(() -> data.findViewById(R.id.iv_idcard_upload_status).getVisibility() == View.VISIBLE);
        data.findViewById(R.id.layout_get_idcard).performClick();
        SPUploadIDCardActivity upload = PayPasswordTest.next(data, SPUploadIDCardActivity.class);
        // The upload screen shows the masked true name, "张三" as "*三", once its data has loaded.
        WalletHost.await(() -> ((TextView) upload.findViewById(R.id.tv_trueName)).getText().toString().contains("*三"));

        clickLater(upload.findViewById(R.id.add_idcard_front));
        // The front side is taken with the camera: the choice dialog's take-picture item opens the
        // camera screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_picture).performClick();
        SPGetIDCardActivity camera = PayPasswordTest.next(upload, SPGetIDCardActivity.class);
        // The shadow is given the preview surface and a 1280 by 720 picture that the shutter
        // returns.
        CardCamera.showSurface((SurfaceView) camera.findViewById(R.id.camera_surface));
        CardCamera.picture = jpeg(1280, 720, Color.rgb(40, 90, 200));
        camera.findViewById(R.id.camera_take).performClick();
        WalletHost.await(camera::isFinishing);
        // The camera screen's result is handed to the upload screen by hand.
        shadowOf(upload).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // The back side is a file in the app's cache directory that the gallery pick returns.
        File album = new File(app.getCacheDir(), "id-back.jpg");
        try (FileOutputStream out = new FileOutputStream(album)) {
            out.write(jpeg(600, 400, Color.rgb(200, 90, 40)));
        }
        clickLater(upload.findViewById(R.id.add_idcard_behind));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_from_photo_album).performClick();
        // The album choice starts an ACTION_PICK intent for a result, answered here with the
        // file's URI.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // the gallery returns the file (Robolectric's media store hands back its own bitmap for it)
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));

        clickLater(upload.findViewById(R.id.wifipay_upload_btn_confirm));
        WalletHost.await(upload::isFinishing);
        // Both sides reach the gateway in order, front first, then back.
        assertEquals(2, WalletUserGateway.idCardPhotos.size());
        byte[] frontJpeg = WalletUserGateway.idCardPhotos.get(0);
        byte[] backJpeg = WalletUserGateway.idCardPhotos.get(1);
        Bitmap front = BitmapFactory.decodeByteArray(frontJpeg, 0, frontJpeg.length);
        // The front is a band cut from the camera frame, so it must be wider than it is tall.
        assertTrue(front.getHeight() < front.getWidth()); // the band cut out of the portrait frame
        assertTrue(BitmapFactory.decodeByteArray(backJpeg, 0, backJpeg.length) != null);
        assertEquals("3", WalletUserGateway.realName.get("certCardStatus"));
    }
}
