/*
 * Full-screen dialog prompting the user to open permission settings so desktop shortcuts can be
 * created. The layout depends on the activity's requested orientation, and a note built around the
 * host app's label is shown. Show, dismiss and the settings button each report an event carrying
 * appName through AppPathManager. The settings button also dismisses, so it reports two events.
 */
package com.qx.wuji.apps.res.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.util.PermissionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutDialog extends Dialog {

    private Activity activity;
    /**
     * Name sent in tracking events; the on-screen note uses the host app label from getAppName
     * instead.
     */
    String appName;
    OnCloseListener closeListener;

    public ShortcutDialog(@NonNull Activity activity, String appName, OnCloseListener closeListener) {
        super(activity, R.style.wujiapps_fullscreen_dialog_style);
        this.activity = activity;
        this.appName = appName;
        this.closeListener = closeListener;

        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

        // Only an explicit landscape request picks the horizontal layout; every other orientation
        // value gets the portrait one.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.wujiapp_dialog_shortcut_note_horizontal);
            setCanceledOnTouchOutside(true);
        } else {
            setContentView(R.layout.wujiapps_dialog_shortcut_note);
            setCanceledOnTouchOutside(false);
        }

        Window window = getWindow();

        // The content view already exists from setContentView, so the window can be resized and
        // the buttons found here.
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setCanceledOnTouchOutside(false);
            setCancelable(true);
            findViewById(R.id.goButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens settings, logs the set event, then dismiss logs the close event as
                    // well.
                    PermissionUtils.openPermissionSettings(activity);
                    trackEvent("mini_sendtodesk_set");
                    dismiss();
                }
            });

            findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close listener runs before dismiss, so it fires only for the cancel button,
                    // not for back or the settings button.
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    dismiss();
                }
            });
            TextView noteTv = (TextView) findViewById(R.id.noteTv);
            String appName = getAppName(activity);
            String tip = "若桌面上未出现该小程序，请前往手机设置找到" + "「" + appName + "」的「创建桌面快捷方式」权限并打开";
            noteTv.setText(tip);
        }
    }

    @Override
    public void show() {
        super.show();
        trackEvent("mini_sendtodesk_popwin");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        trackEvent("mini_sendtodesk_close");
    }

    /**
     * On a JSONException the trace is printed and no event is sent.
     */
    private void trackEvent(String eventName) {
        JSONObject event = new JSONObject();
        try {
            event.put("appName", appName);
            AppPathManager.getInstance().onEvent(eventName, event.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface OnCloseListener {
        void onClose();
    }

    public static synchronized String getAppName(Context context) {
        String applicationName;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 0 asks only for basic package info; labelRes comes from its applicationInfo.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int stringId = packageInfo.applicationInfo.labelRes;
            applicationName = context.getResources().getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a label resource id of 0 that getString cannot resolve, falls
            // back to a fixed default name.
            applicationName = "示例应用";
        }
        return applicationName;
    }
}
