/*
 * Runs the face-check flow for a real-named member with a host that reports one feature label as
 * on. The test checks that the flow reaches the agreement screen with the masked name and then,
 * after submit, stops with a toast and starts no further screen. The anonymous host reads a static
 * flag that is set only inside the try block, and the @After hook clears the real-name state that
 * signInRealNamed set up.
 */
package com.velvilor.wallet.ksface.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Message;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.face.ui.FaceLivenessTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class KsFaceLivenessTest {

    /** A host that turns on the Megvii flow (feature "LX-21236") while the test runs. */
    private static boolean megvii;

    /**
     * This runs after the test whether it passes or fails, so the real-name state does not carry
     * into other tests.
     */
    @After
    public void forgetRealName() {
        new FaceLivenessTest().forgetRealName();
    }

    @Test
    public void megviiFlowStopsAtItsLicenceCheck() throws Exception {
        FaceLivenessTest.signInRealNamed();
        WalletApi.registerHostInterface(new WalletCallbacks.HostInterface() {
            public Object getExtra(String label) { return null; }
            public boolean isDebugMode() { return false; }
            public boolean isSandbox() { return false; }
            public String getSessionId() { return null; }
            // This is the host's only non-neutral answer: it is true for that one label while the
            // flag is set, and every other member returns null or false or does nothing.
            public boolean hasFeature(String label) { return megvii && label.equals("LX-21236"); }
            public boolean handleDeepLink(Context context, String uri) { return false; }
            public void dispatchMessage(Message message) { }
        });
        megvii = true;
        try {
            SPBlankActivity cashier = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
            Navigator.startFaceCheck(cashier, "BT-ks", (code, message, data) -> { });
            // Robolectric only records started activities, so each screen of the flow is built
            // from the intent that FaceLivenessTest.started looks up.
            Robolectric.buildActivity(SPFaceLivenessEntryActivity.class,
                    FaceLivenessTest.started(SPFaceLivenessEntryActivity.class)).setup();
            SPAgreementActivity agreement = Robolectric.buildActivity(SPAgreementActivity.class,
                    FaceLivenessTest.started(SPAgreementActivity.class)).setup().get();
            // Only the last character of the member's name is shown.
            assertEquals("**丰", ((TextView) agreement.findViewById(R.id.tv_name)).getText().toString());
            // Camera and storage permissions are granted before submit, so the flow gets past its
            // permission step to the licence check.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            agreement.findViewById(R.id.wifipay_authentication_submit_btn).performClick();
            WalletHost.await(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("联网授权失败", ShadowToast.getTextOfLatestToast());
            // A null here means nothing was started after the failed check.
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            megvii = false;
        }
    }
}
