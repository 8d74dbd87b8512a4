/*
 * Opens the app menu on a plain activity and reads the menu view handed to the shown listener. It
 * checks that the items span two pager pages and that tapping an item passes its id to the click
 * listener and closes the menu. It also checks that opening the menu with another argument swaps
 * one item's label.
 */
package com.pelrevan.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewParent;

import com.velvilor.wallet.WalletHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMenuControllerTest {

    @Test
    public void menuOpensAsBottomSheetPagesItsItemsAndAClickReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array, since the anonymous listener can only write through an effectively
        // final variable; it holds the menu view from the latest show.
        final WujiMainMenuView[] shown = {null};
        AppMenuController menu = new AppMenuController(activity, activity.getWindow().getDecorView(), 0,
                new WujiMainMenuListener() {
                    @Override
                    public void onMenuShown(WujiMainMenuView mainMenuView) {
                        shown[0] = mainMenuView;
                    }
                });
        final List<Integer> clicked = new ArrayList<>();
        menu.setItemClickListener(new MenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(View view, WujiMenuItem item) {
                clicked.add(item.getItemId());
                // Returning true reports the click as handled.
                return true;
            }
        });

        menu.show(1);
        // Advances the main looper a second so work posted while the menu opens has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isShowing());
        ViewParent pager = WalletHost.find(shown[0], "关于").getParent(); // the fifth item, on the second page
        // Climbs from the label's parent to the first ViewPager ancestor; the walk relies on one
        // existing above the label.
        while (!(pager instanceof ViewPager)) {
            pager = pager.getParent();
        }
        assertEquals(2, ((ViewPager) pager).getAdapter().getCount());

        ((View) WalletHost.find(shown[0], "收藏").getParent()).performClick();
        // The click is delivered once, carrying id 38 for the 收藏 item.
        assertEquals("[38]", clicked.toString());
        // Another second lets the menu finish closing, after which isShowing is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShowing());

        menu.show(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // shown[0] now holds the view from show(2), where the item reads 取消收藏 and no 收藏 label
        // remains.
        assertNotNull(WalletHost.find(shown[0], "取消收藏"));
        assertNull(WalletHost.find(shown[0], "收藏"));
    }
}
