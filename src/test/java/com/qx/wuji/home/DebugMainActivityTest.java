/*
 * Robolectric tests of the debug home screen. The switches are stored in the "debug_info"
 * preferences and read back by a fresh instance. Login through LoginWebActivity and logout from
 * the home screen are checked against the stored uid, AccountManager and the user's files. A scan
 * result is turned into a game launch. The update button's visibility follows what UpdateServer
 * publishes on the stub.
 */
package com.qx.wuji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.qx.wuji.account.AccountManager;
import com.qx.wuji.activity.LoginWebActivity;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.demo.test.R;
import com.qx.wuji.updatecheck.UpdateCheckActivity;
import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubserver.StubServer;
import stubserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class DebugMainActivityTest {

    private static DebugMainActivity start() {
        // Each call builds a new, resumed instance, so state is read back as after a restart.
        return Robolectric.buildActivity(DebugMainActivity.class).setup().get();
    }

    private static boolean isChecked(Activity activity, int id) {
        return ((Switch) activity.findViewById(id)).isChecked();
    }

    /** The view an activity set as its content. */
    private static View content(Activity activity) {
        // The first child of android.R.id.content is the view the activity passed to
        // setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void togglesAreKeptAndShownOnNextStart() {
        DebugMainActivity activity = start();
        activity.findViewById(R.id.fpsSwitch).performClick();
        // vConsole is switched on here so the chrome click below has something to turn off.
        activity.findViewById(R.id.vConsoleSwitch).performClick();
        // chrome and vConsole exclude each other: turning chrome on turns vConsole off.
        activity.findViewById(R.id.chromeSwitch).performClick();
        // environmentCh is never clicked, and after the restart it is expected to be off.
        activity.findViewById(R.id.ad_environmentCh).performClick();

        SharedPreferences prefs = activity.getSharedPreferences("debug_info", Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("fps", false));
        // The default is true, so passing proves that an explicit false was written.
        assertFalse(prefs.getBoolean("vConsole", true));
        assertTrue(prefs.getBoolean("chrome", false));
        // A second instance must restore every switch from the stored preferences.
        DebugMainActivity again = start();
        assertTrue(isChecked(again, R.id.fpsSwitch));
        assertFalse(isChecked(again, R.id.vConsoleSwitch));
        assertTrue(isChecked(again, R.id.chromeSwitch));
        assertFalse(isChecked(again, R.id.environmentCh));
        assertTrue(isChecked(again, R.id.ad_environmentCh));
    }

    @Test
    public void loginThenLogoutClearsLoginDataAndOpensLoginPage() throws Exception {
        LoginWebActivity login = Robolectric.buildActivity(LoginWebActivity.class).setup().get();
        content(login).performClick();
        WalletHost.idle();
        SharedPreferences loginInfo = login.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        assertEquals("abcd1345888", loginInfo.getString("uid", null));
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(DebugMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A file under user/ is created so that logout's removal of user data can be seen.
        File gameData = new File(login.getFilesDir(), "user/save.json");
        gameData.getParentFile().mkdirs();
        gameData.createNewFile();

        DebugMainActivity activity = start();
        activity.findViewById(R.id.btn_logout).performClick();

        // Logout must remove the uid key itself, not just blank it.
        assertFalse(loginInfo.contains("uid"));
        assertFalse(AccountManager.getInstance().isLogin());
        assertFalse(gameData.exists());
        assertEquals(LoginWebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After starting the login page, the home screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedGameUrlStartsGameForItsId() {
        DebugMainActivity activity = start();
        activity.findViewById(R.id.scanCodeButton).performClick();
        // The scan button starts the scanner for a result; its intent is needed to deliver the
        // answer back.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // receiveResult hands the scanner's answer to the activity as if the camera had read the
        // code.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://games.example/wujigame/42"));

        // The game is started through the application, so its intent is read from the
        // application's queue.
        Intent game = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WujiAppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("42", game.getStringExtra("gameId"));
        // The https scheme is replaced by wujigame while the host and path stay the same, and the
        // id comes from the last segment.
        assertEquals("wujigame://games.example/wujigame/42", game.getStringExtra("url"));
    }

    @Test
    public void scannedBarcodeWithoutAnAddressStartsNoGame() {
        DebugMainActivity activity = start();
        activity.findViewById(R.id.scanCodeButton).performClick();
        // A numeric product code, with no address in it.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "6901234567892"));
        // The scanner is still the last screen started: no game follows it.
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void updateCheckShowsButtonFromServerAnswer() throws Exception {
        // The property is cleared in finally so that later tests do not inherit the stub's update
        // URL.
        System.setProperty("wuji.update.url", StubServer.start() + "/update");
        try {
            // With version 2 published for the package, the check shows the update button.
            UpdateServer.published.put("com.qx.wuji.demo.test", 2);
            final DebugMainActivity activity = start();
            WalletHost.await(() -> activity.findViewById(R.id.update_check).getVisibility() == View.VISIBLE);
            activity.findViewById(R.id.update_check).performClick();
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(UpdateCheckActivity.class.getName(), page.getComponent().getClassName());

            // Changed before the check page is built, so that page's own request sees version 1
            // and shows the up-to-date text.
            UpdateServer.published.put("com.qx.wuji.demo.test", 1);
            final Activity check = Robolectric.buildActivity(UpdateCheckActivity.class, page).setup().get();
            // The check page's whole content view is a single TextView.
            final TextView answer = (TextView) content(check);
            WalletHost.await(() -> "已是最新版本".contentEquals(answer.getText()));
            assertEquals("已是最新版本", answer.getText().toString());
        } finally {
            System.clearProperty("wuji.update.url");
            // Emptied so that the next test starts with nothing published.
            UpdateServer.published.clear();
        }
    }
}
