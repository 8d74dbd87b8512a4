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
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppMenuControllerTest {

    /** The first view under root that is of the type or shows the text. */
    private static View find(View root, Class<?> type, String text) {
        if (type != null ? type.isInstance(root)
                : root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void menuOpensAsBottomSheetPagesItsItemsAndAClickReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
                return true;
            }
        });

        menu.show(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.isShowing());
        ViewPager pager = (ViewPager) find(shown[0], ViewPager.class, null);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(find(shown[0], null, "关于"));

        ((View) find(shown[0], null, "收藏").getParent()).performClick();
        assertEquals("[38]", clicked.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(menu.isShowing());

        menu.show(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(find(shown[0], null, "取消收藏"));
        assertNull(find(shown[0], null, "收藏"));
    }
}
