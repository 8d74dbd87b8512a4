package utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Megvii demo screen helper: keeps the screen size.
 */
public class Screen {
    public static int mWidth;
    public static int mHeight;

    public static void initialize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
    }
}
