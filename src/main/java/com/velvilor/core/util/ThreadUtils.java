/*
 * Tells whether the caller runs on the main Looper and shares one Handler that posts work to it.
 */
package com.velvilor.core.util;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static Handler getMainHandler() { return mainHandler; }
}
