package com.velvilor.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.velvilor.core.app.AppContext;

public class ScreenUtils {

	/** Applies dp utils to the specified dp value. */
	public static int dp2px(float value) {
		// get display metrics
		Resources resources = AppContext.getInstance().getApplication().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		// Adding 0.5 rounds positive results to nearest, e.g. density 1.5 and 11 dp give 16.5 +
		// 0.5, which truncates to 17.
		return (int) (metrics.density * value + 0.5f);
	}

	public static int getScreenWidth() {
		// get display metrics
		Resources resources = AppContext.getInstance().getApplication().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getScreenHeight() {
		// get display metrics
		Resources resources = AppContext.getInstance().getApplication().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return metrics.heightPixels;
	}

	public static int getDisplayHeight(Context context){  
	    WindowManager wm = (WindowManager) context  
	            .getSystemService(Context.WINDOW_SERVICE);  
	    Point size = new Point();  
	    // The assert runs only when assertions are enabled; otherwise a null manager throws on the
	    // next line.
	    assert wm != null;  
	    wm.getDefaultDisplay().getSize(size);  
	    return size.y;  
	} 
	/**
	 * 按 md/src 的比例换算 to，src 为 0 时返回 0
	 * 
	 * @param src  原始值
	 * @param md   比例的分子
	 * @param to   待换算的值
	 */
	public static int proportionalValue(int src, int md, int to) {
		int ret = 0;
		if (src != 0) {
			// Result truncates toward zero, e.g. src 100, md 50, to 30 gives 15.
			ret = (int) (to * (md * 1.0 / src));
		}
		return ret;
	}
}
