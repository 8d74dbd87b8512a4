package com.velvilor.wallet.framework.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Adds tint views over translucent system bars. A view is created only for a bar whose translucent
 * flag is set, and the setters do nothing for a bar without one.
 */
public class StatusBarTintHelper {
    private static String mainKeysProp;

    private final SystemBarConfig barConfig;
    private boolean statusBarTranslucent;
    private boolean navBarTranslucent;
    private View statusBarTint;
    private View navBarTint;
    private boolean tintShown;

    static {
        // ReflectUtil.get yields "" when the property cannot be read, so neither override in
        // hasNavigationBar applies.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                mainKeysProp = ReflectUtil.get("qemu.hw.mainkeys");
            } catch (Throwable e) {
                mainKeysProp = null;
            }
        }
    }

    @TargetApi(19)
    public StatusBarTintHelper(Activity activity) {
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();

        // First, check the required flag bits.
        if (Build.VERSION.SDK_INT >= 19) {
            WindowManager.LayoutParams winParams = win.getAttributes();
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                statusBarTranslucent = true;
            }
            if ((winParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                navBarTranslucent = true;
            }
        }

        // The config uses the flags read above. A nav bar that is not available then cancels nav
        // translucency, so no nav tint is created.
        barConfig = new SystemBarConfig(activity, statusBarTranslucent, navBarTranslucent);
        if (!barConfig.isNavBarAvailable()) {
            navBarTranslucent = false;
        }

        if (statusBarTranslucent) {
            // If we use a translucent status bar, we need to populate the inset rect.

            statusBarTint = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, barConfig.getStatusBarHeight());
            params.gravity = Gravity.TOP;
            // isTablet is true when the nav bar sits at the bottom. Otherwise it is on the right,
            // and the status tint is shortened by its width.
            if (navBarTranslucent && !barConfig.isTablet()) {
                // If the nav bar is on the right, we need to inset the status bar to avoid it.
                params.rightMargin = barConfig.getNavBarWidth();
            }
            statusBarTint.setLayoutParams(params);
            // Semi-transparent black (alpha 0x99) until a color is set. The view stays invisible
            // until setTintShown(true).
            statusBarTint.setBackgroundColor(0x99000000);
            statusBarTint.setVisibility(View.INVISIBLE);
            decorView.addView(statusBarTint);
            // From API 20 it fills the status bar's inset as the window reports it: none where there is no status bar.
            if (Build.VERSION.SDK_INT >= 20) {
                decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                    params.height = insets.getSystemWindowInsetTop();
                    return v.onApplyWindowInsets(insets);
                });
            }
        }

        if (navBarTranslucent) {
            // If we use a translucent nav bar, we need to populate the right inset.
            navBarTint = new View(activity);
            FrameLayout.LayoutParams params;
            if (barConfig.isTablet()) {
                params = new FrameLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, barConfig.getNavBarHeight());
                params.gravity = Gravity.BOTTOM;
            } else {
                params = new FrameLayout.LayoutParams(
                        barConfig.getNavBarWidth(), LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.RIGHT;
            }
            navBarTint.setLayoutParams(params);
            navBarTint.setBackgroundColor(0x99000000);
            navBarTint.setVisibility(View.INVISIBLE);
            decorView.addView(navBarTint);
        }
    }

    /**
     * Set whether the tint is visible or not.
     *
     * @param v the visibility to set
     */
    public void setTintShown(boolean v) {
        // statusBarTint exists only when statusBarTranslucent is set, hence the guard.
        tintShown = v;
        if (statusBarTranslucent) {
            statusBarTint.setVisibility(v ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Set the desired color of the status bar tint. Does not affect the nav bar.
     *
     * @param color the color of the status bar tint.
     */
    public void setStatusBarTintColor(int color) {
        if (statusBarTranslucent) {
            statusBarTint.setBackgroundColor(color);
        }
    }

    /**
     * Set the desired color of the status bar tint, from a drawable resource.
     *
     * @param res resource reference to the color for the status bar tint.
     */
    public void setStatusBarTintResource(int res) {
        if (statusBarTranslucent) {
            statusBarTint.setBackgroundResource(res);
        }
    }

    /**
     * Class which describes system bar sizing and other characteristics for the current
     * device configuration.
     *
     */
    public static class SystemBarConfig {

        private final boolean translucentStatus;
        private final boolean translucentNav;
        private final boolean hasNavBar;
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final int navBarHeight;
        private final int navBarWidth;
        private final boolean portrait;
        private final float smallestWidthDp;

        private SystemBarConfig(Activity activity, boolean translucentStatusBar, boolean traslucentNavBar) {
            Resources res = activity.getResources();

            portrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 16) {
                // getRealMetrics includes the system bar area. If the reflective call fails,
                // metrics keeps zero fields, smallestWidthDp becomes NaN, and isTablet reduces to
                // the portrait check.
                ReflectUtil.invokeInstanceMethod(
                        activity.getWindowManager().getDefaultDisplay(),
                        "getRealMetrics", metrics);
            } else {
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            }

            // Smallest screen side in dp: 1080x1920 px at density 3 gives 360.
            smallestWidthDp = Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);

            this.statusBarHeight = getInternalDimen(res, "status_bar_height");

            int tempActionbarHeight = 0;
            if (Build.VERSION.SDK_INT >= 14) {
                TypedValue tv = new TypedValue();
                activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
                tempActionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }
            this.actionBarHeight = tempActionbarHeight;

            Resources r = activity.getResources();
            // The height uses the portrait or landscape resource for the current orientation. Both
            // sizes are 0 when no nav bar is detected or the framework dimension is missing.
            this.navBarHeight = (Build.VERSION.SDK_INT < 14 || !hasNavigationBar(activity)) ? 0 : getInternalDimen(r, portrait ? "navigation_bar_height" : "navigation_bar_height_landscape");
            this.navBarWidth = (Build.VERSION.SDK_INT < 14 || !hasNavigationBar(activity)) ? 0 : getInternalDimen(r, "navigation_bar_width");

            // Availability follows the height alone, so a bar that reports only a width counts as
            // absent.
            this.hasNavBar = (navBarHeight > 0);

            this.translucentStatus = translucentStatusBar;
            this.translucentNav = traslucentNavBar;
        }

        @TargetApi(14)
        private static boolean hasNavigationBar(Context activity) {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
            boolean hasNavBar;
            if (resourceId != 0) {
                // We can check the actual value
                hasNavBar = resources.getBoolean(resourceId);
                // The qemu.hw.mainkeys property overrides the resource value: "1" forces no nav
                // bar and "0" forces one.
                if ("1".equals(mainKeysProp)) {
                    hasNavBar = false;
                } else if ("0".equals(mainKeysProp)) {
                    hasNavBar = true;
                }
            } else {
                // Try the API method
                hasNavBar = !ViewConfiguration.get(activity).hasPermanentMenuKey();
            }
            return hasNavBar;
        }

        private static int getInternalDimen(Resources res, String name) {
            // getIdentifier returns 0 for an unknown name, so such dimensions read as 0.
            int resId = res.getIdentifier(name, "dimen", "android");
            if (resId > 0) {
                return res.getDimensionPixelSize(resId);
            } else {
                return 0;
            }
        }

        /**
         * Should a navigation bar appear at the bottom of the screen in the current
         * device configuration? A navigation bar may appear on the right side of
         * the screen in certain configurations.
         *
         * @return True if navigation should appear at the bottom of the screen, False otherwise.
         */
        public boolean isTablet() {
            // Portrait always counts, so below 600 dp the nav bar is treated as at the bottom in
            // portrait and on the right in landscape.
            return smallestWidthDp >= 600 || portrait;
        }

        /**
         * Get the height of the system status bar.
         *
         * @return The height of the status bar (in pixels).
         */
        public int getStatusBarHeight() {
            return statusBarHeight;
        }


        public boolean isNavBarAvailable() {
            return hasNavBar;
        }

        public int getNavBarHeight() {
            return navBarHeight;
        }

        public int getNavBarWidth() {
            return navBarWidth;
        }
    }

}
