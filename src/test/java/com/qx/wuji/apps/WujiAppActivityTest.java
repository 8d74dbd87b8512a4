/*
 * Launches WujiAppActivity with the extras a host passes for one game. It checks the loading view,
 * the exit button, float views placed by bounds and the exit guide dialog. Whether the guide
 * appears depends on a show count and a last-shown time kept in GlobalPrefs. These values persist
 * across the activities launched within a test, so later launches see what earlier ones wrote.
 */
package com.qx.wuji.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.layout.model.bounds.LayoutBounds;
import com.qx.wuji.apps.storage.sp.GlobalPrefs;
import com.qx.wuji.apps.view.FloatViewManager;
import com.qx.wuji.games.launcher.GameLauncher;
import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WujiAppActivityTest {

    /** Launches game 7 as a host would, with its name, icon and where it was opened from. */
    private static WujiAppActivity launch(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WujiAppActivity.class)
                .putExtra(GameLauncher.EXTRA_APP_KEY, "key7")
                .putExtra(GameLauncher.EXTRA_GAME_ID, "7")
                .putExtra(GameLauncher.EXTRA_TYPE, 1)
                .putExtra(AppInfo.EXTRA_APP_NAME, "Game Seven")
                .putExtra(AppInfo.EXTRA_ICON_URL, new File("src/main/res/drawable-xhdpi/wujiapp_menu_item_share_ic.png").toURI().toString())
                .putExtra(AppInfo.EXTRA_FROM, from);
        // setup() takes the activity through create, start and resume, so its views are ready when
        // it returns.
        return Robolectric.buildActivity(WujiAppActivity.class, intent).setup().get();
    }

    @Test
    public void loadingViewShowsIconAndNameAndItsExitLeaves() throws Exception {
        WujiAppActivity activity = launch("home");
        assertEquals("Game Seven", ((TextView) activity.findViewById(R.id.wujiapps_title)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.wujiapps_label_tv)).getText().toString());
        ImageView icon = activity.findViewById(R.id.wujiapps_icon);
        // The icon is loaded asynchronously, so the drawable is awaited before it is checked.
        WalletHost.await(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        activity.findViewById(R.id.titlebar_right_menu_exit).performClick();
        // The exit button moves the task to the back rather than finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void floatViewIsPlacedAtItsBounds() {
        WujiAppActivity activity = launch("home");
        View view = new View(activity);
        assertTrue(FloatViewManager.addFloatView(view, new LayoutBounds(10, 20, 100, 50)));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The bounds 10, 20, 100, 50 come back as left margin 10, top margin 20, width 100 and
        // height 50.
        assertEquals("10 20 100 50", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        assertSame(activity.getViewManager(), view.getParent());
        // removeFloatView returns true for a view it placed, and afterwards containsFloatView no
        // longer reports that view.
        assertTrue(FloatViewManager.removeFloatView(view));
        assertFalse(FloatViewManager.containsFloatView(view));
    }

    @Test
    public void exitGuideShowsByItsRemoteConfigAndCount() {
        WujiAppActivity activity = launch("home");
        // The first back press shows the guide and keeps the activity open.
        activity.onBackPressed();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        assertFalse(activity.isFinishing());
        // The guide's bottom button finishes the activity and raises the stored show count to 1.
        guide.findViewById(R.id.wujiapps_bottom_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, GlobalPrefs.getInstance().getInt("wifikey_minishop_exit_popwin_show_times", 0));

        // Within the configured 24 hours the next exit leaves at once.
        WujiAppActivity next = launch("home");
        next.onBackPressed();
        assertTrue(next.isFinishing());

        // A day later it shows again, until the configured 3 shows are used.
        GlobalPrefs.getInstance().putLong("wifikey_minishop_exit_popwin_show_last_time", 0);
        WujiAppActivity later = launch("home");
        later.onBackPressed();
        assertFalse(later.isFinishing());
        // Setting the count to 3 and resetting the time leaves only the count to stop the guide,
        // and the activity finishes on the first press.
        GlobalPrefs.getInstance().putInt("wifikey_minishop_exit_popwin_show_times", 3);
        GlobalPrefs.getInstance().putLong("wifikey_minishop_exit_popwin_show_last_time", 0);
        WujiAppActivity spent = launch("home");
        spent.onBackPressed();
        assertTrue(spent.isFinishing());
    }
}
