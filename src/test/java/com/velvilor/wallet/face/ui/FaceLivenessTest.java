/*
 * Robolectric tests drive the face liveness flow one screen at a time. Each test signs a user in
 * against the stub gateways and starts a face check. It then builds each activity the wallet asks
 * for from the intent that `started` takes off the application's start queue. The caller's
 * callback is checked only after the entry activity has received a new intent, which is where the
 * tests expect results to reach the caller. The gateway stubs keep static state shared across
 * tests: the real name, the tickets still being checked and the recorded calls. `forgetRealName`
 * resets the real name after every test.
 */
package com.velvilor.wallet.face.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.helper.RiskHandler;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.framework.widget.SPEditTextView;
import com.velvilor.wallet.home.bankcard.activity.SPIdentityCheckActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.WalletFaceGateway;
import stubserver.WalletGateway;
import stubserver.WalletHomeGateway;

@RunWith(RobolectricTestRunner.class)
public class FaceLivenessTest {

    /** The evidence package as the liveness SDK builds it: one image in its JPEG list. */
    private static final byte[] EVIDENCE = "{\"token\":\"\",\"evidence\":{\"jpeg_list\":[\"/9j/4AAQ\"]}}"
            .getBytes(StandardCharsets.UTF_8);

    @Test
    public void riskAnswerShowsTheAgreementWithTheMaskedNameAndAsksForTheCamera() throws Exception {
        // With a real name on the gateway, the flow goes straight to the agreement page with no
        // identity check.
        signInRealNamed();
        SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        // The risk error carries the ticket as its bioassayTicket extra, and the test expects
        // handleRisk to take this risk and return true.
        ErrorInfo risk = new ErrorInfo("12001", "需要活体检测");
        risk.putExtra("bioassayTicket", "BT-risk");
        assertTrue(RiskHandler.create(cashier, risk).handleRisk(null));
        // The risk dialog is read only after the host has idled, so it has been shown by then.
        WalletHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView faceButton = dialog.findViewById(R.id.wifipay_alert_button2);
        assertEquals(cashier.getString(R.string.wifipay_face), faceButton.getText().toString());
        // This click queues the start of the entry activity, which `started` below picks up.
        faceButton.performClick();

        Robolectric.buildActivity(SPFaceLivenessEntryActivity.class, started(SPFaceLivenessEntryActivity.class)).setup();
        SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class, started(SPAgreementActivity.class)).setup().get();
        // Only the last character of the three-character gateway name is kept, and of the cert
        // number 110101199001011234 only its last digit, 4, is shown.
        assertEquals("**丰", ((TextView) agreement.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("***4", ((TextView) agreement.findViewById(R.id.tv_cerNo)).getText().toString());
        // No camera permission has been granted in this test, so submitting ends in a permission
        // request rather than the liveness page.
        agreement.findViewById(R.id.wifipay_authentication_submit_btn).performClick();
        assertEquals(50, shadowOf(agreement).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(agreement).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void userWithoutRealNameGoesThroughTheIdentityCheckFirst() throws Exception {
        // Plain sign-in leaves the gateway's real name empty, so the flow passes through the
        // sign-in bridge and the identity check first.
        signIn();
        SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        Navigator.startFaceCheck(cashier, "BT-identity", (code, message, data) -> { });
        Robolectric.buildActivity(SPFaceLivenessEntryActivity.class, started(SPFaceLivenessEntryActivity.class)).setup();
        Robolectric.buildActivity(SPAuthBridgeActivity.class, started(SPAuthBridgeActivity.class)).setup();
        SPIdentityCheckActivity check = Robolectric.buildActivity(SPIdentityCheckActivity.class,
                started(SPIdentityCheckActivity.class)).setup().get();
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_name)).setText("张三丰");
        ((SPEditTextView) check.findViewById(R.id.wifipay_authentication_certno)).setText("110101199003074514");
        // The name and cert number typed here are what the agreement page then shows masked: "**丰"
        // for the name and "***4" for the number ending in 4.
        check.findViewById(R.id.wifipay_authentication_submit_btn).performClick();

        SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class, started(SPAgreementActivity.class)).setup().get();
        assertEquals("**丰", ((TextView) agreement.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("***4", ((TextView) agreement.findViewById(R.id.tv_cerNo)).getText().toString());
    }

    @Test
    public void livenessPassesOnTheCameraFramesAndItsEvidenceIsUploaded() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        // Each code the caller receives is collected, so the final list shows both the result and
        // how many times it was delivered.
        WalletApi.startLoginOrder(host, "BT-pay", (code, message, data) -> results.add(code));
        Robolectric.buildActivity(SPAuthBridgeActivity.class, started(SPAuthBridgeActivity.class)).setup();
        ActivityController<SPFaceLivenessEntryActivity> entry = Robolectric.buildActivity(SPFaceLivenessEntryActivity.class,
                started(SPFaceLivenessEntryActivity.class)).setup();
        SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class,
                started(SPAgreementActivity.class)).setup().get();
        // The permissions are granted before submitting, so this time the click goes on to the
        // liveness page instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        agreement.findViewById(R.id.wifipay_authentication_submit_btn).performClick();

        ActivityController<SPFaceLivenessActivity> liveness = Robolectric.buildActivity(SPFaceLivenessActivity.class,
                started(SPFaceLivenessActivity.class)).setup();
        // The liveness page starts the result page by itself once it passes on the camera frames;
        // `started` waits for that start.
        Intent passed = started(SPFaceLiveIdentifyResultActivity.class);
        liveness.destroy();
        Robolectric.buildActivity(SPFaceLiveIdentifyResultActivity.class, passed).setup();
        // The caller is expected to get exactly one callback, code 0, only after the entry
        // activity receives this new intent.
        entry.newIntent(started(SPFaceLivenessEntryActivity.class));
        assertEquals("[0]", results.toString());
        // The recorded calls can hold earlier discern uploads, so reduce keeps only the last one,
        // which is this test's.
        WalletGateway.Call discern = WalletGateway.calls.stream()
                .filter(c -> c.operation.equals("/bioassay/v1/discern.htm")).reduce((a, b) -> b).get();
        assertEquals("BT-pay", discern.params.getString("bioassayTicket"));
        assertEquals("SDK", discern.params.getString("discernType"));
    }

    @Test
    public void statusPollEndsInSuccessToTheCallerOrInTheFailPageAfterItsRetries() throws Exception {
        signInRealNamed();
        SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        Navigator.startFaceCheck(cashier, "BT-poll", (code, message, data) -> results.add(code + " " + message));
        ActivityController<SPFaceLivenessEntryActivity> entry = Robolectric.buildActivity(SPFaceLivenessEntryActivity.class,
                started(SPFaceLivenessEntryActivity.class)).setup();
        // The result page as the liveness page opens it after a pass (authentication, type 1).
        Intent passed = new Intent(cashier, SPFaceLiveIdentifyResultActivity.class).putExtra("type_key", 1)
                .putExtra("data", EVIDENCE).putExtra("ticket", "BT-poll");
        Robolectric.buildActivity(SPFaceLiveIdentifyResultActivity.class, passed).setup();
        // The result page starts the ID-card check page, and that page sends the authentication
        // status queries.
        Intent poll = started(SPIDcardCheckActivity.class);
        Robolectric.buildActivity(SPIDcardCheckActivity.class, poll).setup();
        // On this first round the gateway answers with success at once, so the caller gets code 0
        // and the success message.
        entry.newIntent(started(SPFaceLivenessEntryActivity.class));
        assertEquals("[0 活体身份证校验成功]", results.toString());

        // From now on the gateway answers this ticket as still being checked, so the second check
        // page has to retry.
        WalletFaceGateway.stillChecking.add("BT-poll");
        Robolectric.buildActivity(SPIDcardCheckActivity.class, poll).setup();
        // The count reaches 2 with the success query from the first round plus the second page's
        // first query.
        WalletHost.await(() -> pollQueries() == 2);
        // Real time passes here while the looper's clock stays where it is.
        Thread.sleep(500);
        WalletHost.idle(); // the still-checking answer: the retry waits on the looper's clock, the main thread goes on
        Thread.sleep(500);
        // The count is still 2, which shows that no retry ran without the looper's clock moving.
        assertEquals(2, pollQueries());
        // The main looper's clock is moved one second per step, up to 20 steps, with 100 ms of
        // real sleep after each step so the query can be recorded before the count is checked
        // again.
        for (int second = 0; second < 20 && pollQueries() < 5; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // The check page opens the fail page once its retries are used up.
        Intent fail = started(SPIDcardCheckFailActivity.class);
        // The poll above, then the first query and its three retries.
        assertEquals(5, pollQueries());
        Activity failPage = Robolectric.buildActivity(SPIDcardCheckFailActivity.class, fail).setup().get();
        assertEquals(failPage.getString(R.string.wifipay_check_card_fail),
                ((TextView) failPage.findViewById(R.id.tv_identifying)).getText().toString());
    }

    @Test
    public void refusedEvidenceOffersARetryAndBackCancelsTheCheck() throws Exception {
        signIn();
        SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        List<String> results = new ArrayList<>();
        Navigator.startFaceCheckForPay(cashier, "BT-back", (code, message, data) -> results.add(code + " " + message), false);
        ActivityController<SPFaceLivenessEntryActivity> entry = Robolectric.buildActivity(SPFaceLivenessEntryActivity.class,
                started(SPFaceLivenessEntryActivity.class)).setup();
        SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class,
                started(SPAgreementActivity.class)).setup().get();

        // Type 0 with an empty jpeg_list gives the result page evidence with no image, and the
        // test expects the failure text and a retry button for it.
        Intent noImages = new Intent(cashier, SPFaceLiveIdentifyResultActivity.class).putExtra("type_key", 0)
                .putExtra("data", "{\"token\":\"\",\"evidence\":{\"jpeg_list\":[]}}".getBytes(StandardCharsets.UTF_8))
                .putExtra("ticket", "BT-back");
        Activity result = Robolectric.buildActivity(SPFaceLiveIdentifyResultActivity.class, noImages).setup().get();
        // The retry button appears only after the result page has handled the evidence, so the
        // test waits for it before asserting.
        WalletHost.await(() -> result.findViewById(R.id.btn_try_again).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, result.findViewById(R.id.btn_try_again).getVisibility());
        assertEquals(result.getString(R.string.wifipay_face_live_fail),
                ((TextView) result.findViewById(R.id.tv_status)).getText().toString());

        // Back on the agreement page cancels the check, and the caller sees code 2 with the cancel
        // message once the entry activity gets its new intent.
        agreement.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        entry.newIntent(started(SPFaceLivenessEntryActivity.class));
        assertEquals("[2 取消]", results.toString());
    }

    /** Signs the host's user in to the wallet. */
    public static void signIn() throws Exception {
        // The host is started before the home test's sign-in runs against it.
        WalletHost.start();
        SPHomeActivityTest.signIn();
    }

    /** Signs in a wallet user whose real name the gateway holds; {@link #forgetRealName} ends it. */
    public static void signInRealNamed() throws Exception {
        signIn();
        // These static gateway values outlive the test, so forgetRealName must clear them;
        // `signIn` alone relies on them being empty.
        WalletHomeGateway.trueName = "张三丰";
        WalletHomeGateway.certNo = "110101199001011234";
    }

    @After
    public void forgetRealName() {
        // Empty strings are the values `signIn` expects, so the next test starts with no real
        // name.
        WalletHomeGateway.trueName = "";
        WalletHomeGateway.certNo = "";
    }

    private static long pollQueries() {
        // Only queries for the BT-poll ticket are counted, so calls from other tickets in the
        // shared list don't change the count; optString gives an empty string when the ticket is
        // absent.
        return WalletGateway.calls.stream().filter(c -> c.operation.equals("/bioassay/v1/authentication/qry.htm")
                && c.params.optString("bioassayTicket").equals("BT-poll")).count();
    }

    /** The intent that starts the given screen, once the answers it waits for have come; other starts are passed over. */
    public static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        // Intents are consumed as they are read, so starts of other screens are dropped.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // At most 1000 reads are made. Each empty read sleeps 20 ms and then idles the host so
        // pending answers can queue more starts, which gives about 20 s when nothing arrives.
        for (int i = 0; i < 1000; i++) {
            Intent intent = app.getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(20);
                WalletHost.idle();
            } else if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Reached when all 1000 reads have passed without the screen being started.
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }
}
