/*
 * Decides whether to show a mini-program exit guide dialog, and shows it. shouldShowPopup checks
 * for a live activity, the launch source, a session flag, a remote "minipro" config and stored
 * counters. showExitGuideDialog builds the dialog, raises the show count and last-show time in
 * GlobalPrefs, sends a statistics event and records first-in state in a private preference file.
 * The two methods share state through the same GlobalPrefs keys: the counters that
 * showExitGuideDialog writes are the ones later shouldShowPopup calls read. The confirm button can
 * also set a lasting opt-out flag that shouldShowPopup checks.
 */
package com.qx.wuji.apps.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qx.wuji.apps.AppConfig;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.host.spi.JsonProvider;
import com.qx.wuji.apps.network.WujiAppNetworkUtils;
import com.qx.wuji.apps.res.widget.dialog.WujiDialog;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.storage.sp.GlobalPrefs;
import com.qx.wuji.apps.storage.sp.WujiSharedPrefs;
import com.qx.wuji.apps.utils.ButtonTouchListener;
import com.qx.wuji.apps.utils.DialogUtils;
import com.qx.wuji.apps.util.ImageLoader;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class GuideDialogManager {
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static final class SingletonHolder {
        private static final GuideDialogManager instance = new GuideDialogManager();
    }

    /**
     * 展示引导弹窗的展示次数，累加
     */
    final String showTimesKey = "wifikey_minishop_exit_popwin_show_times";

    /**
     * 上次展示弹窗引导的时间
     */
    final String showLastTimeKey = "wifikey_minishop_exit_popwin_show_last_time";

    /**
     * Called only after the dialog's bottom button dismisses it; no other way of closing the
     * dialog reaches this listener.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Private preference file that holds first-in state, separate from the GlobalPrefs counters;
     * the editor is created once and reused, and each write goes through apply().
     */
    private WujiSharedPrefs prefs;
    private SharedPreferences.Editor editor;

    public static GuideDialogManager getInstance() {
        return SingletonHolder.instance;
    }

    private GuideDialogManager() {
        prefs = new WujiSharedPrefs("wujiapps_guide_dialog_sp");
        editor = prefs.edit();
    }


    /**
     * Returns -1 when package info cannot be obtained, and that -1 is then stored as the
     * up_first_in version.
     */
    private int getVersionCode(@NonNull Context context) {
        PackageInfo pi = ImageLoader.getPackageInfo(context, context.getPackageName());
        return pi != null ? pi.versionCode : -1;
    }

    /**
     * Returns true only when every check passes; a missing activity, tracker, launch info, JSON
     * provider or config gives false rather than an error. The network is not checked here, only
     * in showExitGuideDialog.
     */
    public boolean shouldShowPopup(@NonNull WeakReference<Activity> activityWR) {
        if (activityWR == null || activityWR.get() == null || activityWR.get().isFinishing()) {
            return false;
        }

        ActivityTracker tracker = ActivityTracker.get();
        if (tracker == null || tracker.getLaunchInfo() == null) {
            return false;
        }


        String from = tracker.getLaunchInfo().getLaunchFrom();
        if (TextUtils.isEmpty(from) || from.contains("tab")) {
            return false;
        }

        // A true value for this flag in the tracker's variable storage blocks the popup for that
        // tracker.
        if (tracker.getVarStorage().getBoolean("boolean_var_key_fav_guide_show", false)) {
            return false;
        }


        JsonProvider json = AppPathManager.getJsonProvider();
        if (json == null) {
            return false;
        }

        JSONObject exitGuideMap = json.fetchJson("minipro");
        if (exitGuideMap == null) {
            return false;
        }

        GlobalPrefs mPreferences = GlobalPrefs.getInstance();
        // The confirm button sets this flag when the reminder box is ticked; once it is true the
        // popup stays suppressed from then on.
        if (mPreferences.getBoolean("wifikey_minishop_exit_popwin_checkbox_value", false)) {
            return false;
        }
        boolean isShow;
        long current = System.currentTimeMillis();
        // A config without minishop_popwin_time gives 0, and since times is never below 0 the
        // popup then never shows; a limit of 3 allows shows at stored counts 0, 1 and 2.
        int showCounts = exitGuideMap.optInt("minishop_popwin_time", 0);
        int times = mPreferences.getInt(showTimesKey, 0);
        if (times >= showCounts) {
            isShow = false;
        } else {
            // The interval is in hours, default 24: 24 * 3,600,000 = 86,400,000 ms. If the last
            // show was 10 hours ago, 36,000,000 ms have passed, which is below the interval, so
            // there is no popup.
            long aLong = 60 * 60 * 1000L;
            long interval = exitGuideMap.optInt("minishop_popwin_interval", 24) * aLong;
            long lastShowTime = mPreferences.getLong(showLastTimeKey, 0);
            long timestamp = current - lastShowTime;
            isShow = timestamp >= interval;
        }
        if (!isShow) {
            return false;
        }

        return true;
    }

    /**
     * Marks first-in as done and stores the app's current version code, both in the private
     * preference file.
     */
    private void updateFirstInState(@NonNull Activity activity) {
        setNewFirstIn(false);
        setUpFirstInVersion(getVersionCode(activity));
    }

    private void setNewFirstIn(boolean newFirstIn) {
        editor.putBoolean("new_first_in", newFirstIn).apply();
    }

    private void setUpFirstInVersion(int code) {
        if (DEBUG) {
            Log.e("WujiAppGuideDialogMan", "versionCode " + code);
        }
        editor.putInt("up_first_in", code).apply();
    }

    /**
     * Returns an empty string when no url has been stored.
     */
    public String getGuideUrl() {
        return prefs.getString("url", "");
    }

    /**
     * Returns false without showing anything when the activity is finishing or the network is
     * down.
     */
    public boolean showExitGuideDialog(@NonNull final Activity activity,
                                       String url, final OnConfirmListener listener) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        boolean isConnected = WujiAppNetworkUtils.isNetworkConnected(activity);
        if (!isConnected) {
            return false;
        }

        final WujiDialog dialog;

        dialog = new WujiDialog(activity, R.style.WujiFavoriteGuideDialog);
        DialogUtils.prepareDialog(activity, dialog);
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value selects the horizontal layout; other
        // landscape values, such as sensor landscape, get the portrait layout.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            dialog.setContentView(R.layout.wujiapps_entry_guide_layout_exit_horizontal);
        } else {
            dialog.setContentView(R.layout.wujiapps_entry_guide_layout_exit);
        }
        dialog.findViewById(R.id.root).setBackground(activity.getResources().getDrawable(R.drawable.wujiapps_entry_guide_bg));

        final CheckBox reminderCheckBox = (CheckBox) dialog.findViewById(R.id.wujiapps_entry_guide_reminder_tip);
        reminderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        View nightModeMask = dialog.findViewById(R.id.nightmode_mask);
        // The night-mode mask is hidden whatever the current theme is.
        nightModeMask.setVisibility(View.GONE);

        // A/B test: variant "B" hides the reminder checkbox and uses the v2 image, while any other
        // value, including the default "A", keeps the checkbox visible. In variant "B" the user
        // has no visible box to tick, so the opt-out flag is not set from this dialog.
        boolean isVControl = "B".equals(AppPathManager.getAbTestProvider().get("V1_LSKEY_59579", "A"));
        if (isVControl) {
            reminderCheckBox.setVisibility(View.GONE);
            ((ImageView) dialog.findViewById(R.id.wujiapps_guide_image)).setImageResource(R.drawable.wuji_app_exit_guide_v2);
        } else {
            reminderCheckBox.setVisibility(View.VISIBLE);
            ((ImageView) dialog.findViewById(R.id.wujiapps_guide_image)).setImageResource(R.drawable.wuji_app_exit_guide);
        }

        dialog.findViewById(R.id.wujiapps_split_line).setBackgroundColor(
                activity.getResources().getColor(R.color.wujiapps_entry_guide_split_line3));


        TextView check = (TextView) dialog.findViewById(R.id.wujiapps_bottom_button);
        check.setOnTouchListener(new ButtonTouchListener());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The opt-out is written before the listener runs, so code inside onConfirm
                // already sees it.
                if (reminderCheckBox.isChecked()) {
                    GlobalPrefs mPreferences = GlobalPrefs.getInstance();
                    mPreferences.putBoolean("wifikey_minishop_exit_popwin_checkbox_value", true);
                }

                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }

            }
        });
        dialog.show();

        // The count is raised right after show(), not on confirm, so every display uses up one
        // allowed show and restarts the interval.
        GlobalPrefs mPreferences = GlobalPrefs.getInstance();
        int times = mPreferences.getInt(showTimesKey, 0);
        mPreferences.putInt(showTimesKey, times + 1);
        mPreferences.putLong(showLastTimeKey, System.currentTimeMillis());

        ActivityTracker tracker = ActivityTracker.get();
        if (tracker == null) {
            return false;
        }
        // Exceptions while building or sending the statistics event are swallowed, so
        // updateFirstInState still runs.
        try {
            JSONObject ext = new JSONObject();
            ext.put("appkey", tracker.getAppKey());
            ext.put("name", tracker.getName());
            ext.put("source", tracker.getLaunchInfo().getLaunchFrom());
            AppPathManager.getStatisticProvider().onEvent("minishop_popwin_apr", ext.toString());
        } catch (Exception e) {
        }
        updateFirstInState(activity);
        if (DEBUG) {
            Log.e("WujiAppGuideDialogMan", "dialog has shown");
        }
        return true;
    }
}
