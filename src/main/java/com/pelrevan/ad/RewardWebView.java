/*
 * WebView whose load and script calls are forwarded to the main thread and dropped once the view
 * has been destroyed. Callers on any thread go through runOnUiThread, which runs the work at once
 * on the main looper or posts it to a main-looper Handler. destroy detaches the view from its
 * parent first and sets the flag only after the platform destroy returns.
 */
package com.pelrevan.ad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class RewardWebView extends WebView {
    /**
     * Set by destroy; while it is true, loads and scripts are skipped.
     */
    private boolean destroyed;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void loadUrl(final String url) {
        try {
            if (!destroyed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RewardWebView.super.loadUrl(url);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void loadDataWithBaseURL(final String baseUrl, final String data, final String mimeType, final String encoding, final String historyUrl) {
        if (!destroyed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RewardWebView.super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
                }
            });
        }
    }

    @Override
    public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
        if (!destroyed) {
            runOnUiThread(new Runnable() {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                public void run() {
                    RewardWebView.super.evaluateJavascript(script, resultCallback);
                }
            });
        }
    }

    @Override
    public void destroy() {
        try {
            // Repeat calls do nothing. Any exception is swallowed, which leaves the flag false if
            // super.destroy threw.
            if (!destroyed) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                super.destroy();
                destroyed = true;
            }
        } catch (Exception e) {

        }
    }

    private void runOnUiThread(Runnable runnable) {
        // Runs the work inline when already on the main thread, and otherwise queues it for the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    protected RewardWebView(Context context) {
        super(context);
    }
}
