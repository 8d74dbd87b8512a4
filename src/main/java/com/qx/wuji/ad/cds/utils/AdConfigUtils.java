/*
 * Keeps the ad config and the application context in static fields set by the two init overloads.
 * It also checks installed packages and intents, and runs work on the main thread through one
 * Handler bound to the main looper. getContext and getAppContext return the same field, which
 * stays null until init(Context) has run.
 */
package com.qx.wuji.ad.cds.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qx.wuji.ad.adsdk.AdConfig;

/** The ad code's configuration, its application context and its main-thread helpers. */
public class AdConfigUtils {
    private static AdConfig config;
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(AdConfig adConfig) {
        config = adConfig;
    }

    public static void init(Context ctx) {
        // Only the application context is kept, so an Activity passed in is not held after it
        // ends.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // maps to false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canResolveIntent(Context ctx, Intent intent) {
        // True when at least one activity can handle the intent.
        return !ctx.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void postDelayed(Runnable runnable, long delay) {
        // The delay is in milliseconds, and the runnable runs on the main thread.
        handler.postDelayed(runnable, delay);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this call returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
