/*
 * Follows a pay request from a host activity through the auth bridge into the cashier while the
 * gateway ends the session. It checks that the session-expired dialog appears and that confirming
 * it signs the user out. Robolectric does not launch started activities, so each one is built from
 * the intent the previous screen started.
 */
package com.velvilor.wallet.auth.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velvilor.wallet.R;
import com.velvilor.wallet.WalletHost;
import com.velvilor.wallet.api.WalletApi;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.WalletGateway;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiredReceiverTest {

    @Test
    public void tokenInvalidAnswerShowsTheSessionExpiredDialog() throws Exception {
        WalletHost.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // The prepay JSON names app, merchant and prepay id; the result callback is ignored.
        WalletApi.startOrderPay(game, "{\"appId\":\"WUJI\",\"mchId\":\"10001\",\"prepayId\":\"P1\"}", true, (code, msg, map) -> { });
        // The bridge is built from the intent the host activity started for result.
        SPAuthBridgeActivity bridge = Robolectric.buildActivity(SPAuthBridgeActivity.class,
                shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
        // Waits until the bridge has started the cashier for result.
        WalletHost.await(() -> shadowOf(bridge).peekNextStartedActivityForResult() != null);

        // The gateway ends the session; the cashier's first requests are answered 10006.
        WalletGateway.endSessions();
        Intent cashier = shadowOf(bridge).getNextStartedActivityForResult().intent;
        SPPayEntryActivity pay = Robolectric.buildActivity(SPPayEntryActivity.class, cashier).setup().get();
        WalletHost.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent blank = shadowOf(pay).getNextStartedActivity();
        // The cashier may start other activities first; this skips ahead to the SPBlankActivity
        // intent.
        while (!blank.getComponent().getClassName().equals(SPBlankActivity.class.getName())) {
            blank = shadowOf(pay).getNextStartedActivity();
        }
        // The blank activity is where the session-expired dialog is shown.
        Robolectric.buildActivity(SPBlankActivity.class, blank).setup();
        WalletHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The alert must show the session-expired message asking the user to sign in again.
        assertEquals("您的登录态已失效，请重新登录",
                ((TextView) dialog.findViewById(R.id.wifipay_alert_message)).getText().toString());

        // The second button confirms, and afterwards the user is signed out.
        dialog.findViewById(R.id.wifipay_alert_button2).performClick();
        assertFalse(ServiceManager.getInstance().getAuthService().isLogin());
        bridge.finish(); // the pay flow ends
    }
}
