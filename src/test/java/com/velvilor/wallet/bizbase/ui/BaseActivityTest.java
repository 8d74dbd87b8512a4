/*
 * Exercises the base activity's shared UI on SPBlankActivity: the alert dialog and the date
 * picker, the theme colours, and the title bar's placement under window insets. It also checks
 * that stopping a wallet screen sends a page view to the stub server's analytics endpoint.
 */
package com.velvilor.wallet.bizbase.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.datepicker.SPAlertView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void dialogsAndDatePickerShowAndReturnTheChoice() {
        SPBlankActivity activity = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
        List<String> choices = new ArrayList<>();
        // Each action adds a word to choices, so the list records which button ran and in what
        // order.
        activity.showDialog("T", "Pay now?", "Pay", () -> choices.add("pay"), "Later", () -> choices.add("later"));
        // Idling lets the dialog come up before the test reads it.
        WalletHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog2);
        assertEquals("Pay now?", ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());
        // The final list shows that button1 runs the "Later" action.
        dialog.findViewById(R.id.wifipay_alert_button1).performClick();

        SPAlertView picker = new SPAlertView("请选择日期", activity, 2020, 2030, choices::add);
        // Submitting without scrolling returns the picker's starting date, which is recorded after
        // "later".
        picker.show();
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("[later, 2024年1月1日]", choices.toString());
    }

    @Test
    public void themeColoursFollowTheThemeFileAndTheTitleBarShowsBelowTheStatusBar() {
        // Each pass builds a fresh activity, so the insets from the first pass do not carry over
        // to the second.
        for (int statusBar : new int[]{0, 48}) { // none, as under Robolectric, and a phone's
            SPBlankActivity activity = Robolectric.buildActivity(SPBlankActivity.class).setup().get();
            int blue = Color.parseColor("#0286EE"); // wallet/theme.json, key "blue"
            assertEquals(blue, activity.getWindow().getStatusBarColor());
            assertEquals(blue, ((ColorDrawable) activity.findViewById(R.id.layout_base_title).getBackground()).getColor());

            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // The decor is measured and laid out at 720x1280 after the insets are dispatched, so
            // heights and positions are real values rather than zero.
            decor.dispatchApplyWindowInsets(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
            decor.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
            decor.layout(0, 0, 720, 1280);
            // The decor's last child is the status bar tint, and its height must equal the inset:
            // 0 on the first pass, 48 on the second.
            assertEquals(statusBar, decor.getChildAt(decor.getChildCount() - 1).getHeight()); // the status bar's tint
            int[] title = new int[2];
            activity.findViewById(R.id.layout_base_title).getLocationInWindow(title);
            // The title bar's top in the window equals the inset, so it sits directly below the
            // status bar.
            assertEquals(statusBar, title[1]);
        }
    }

    @Test
    public void pageViewsAreReported() throws Exception {
        WalletHost.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SPBrowserParams params = new SPBrowserParams();
        params.setUrl("https://h5.wallet.example/page");
        WalletApi.openBrowser(host, 1, params); // the wallet's entries set up the analytics upload
        Intent bridge = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<SPAuthBridgeActivity> page = Robolectric.buildActivity(SPAuthBridgeActivity.class, bridge).setup();
        // Pausing and stopping the bridge screen leads to an upload whose body names the screen.
        // The test waits for that upload, then asserts it.
        page.pause().stop();
        WalletHost.await(() -> StubServer.receivedAt("/analytics").stream().anyMatch(r -> r.body.contains("SPAuthBridgeActivity@wifiWallet")));
        assertTrue(StubServer.receivedAt("/analytics").stream().anyMatch(r -> r.body.contains("SPAuthBridgeActivity@wifiWallet")));
    }
}
