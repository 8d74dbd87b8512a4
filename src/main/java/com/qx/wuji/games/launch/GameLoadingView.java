/*
 * Builds and drives the loading screen shown while a game's engine ("core") and package download.
 * showLoading must run first: it inflates the layout, adds it through the activity's view manager,
 * and binds the widgets that the progress, status, icon and release methods use later. Download
 * callbacks go through updateProgress and setStatusText, which pick the engine panel for the names
 * "core" and "core_update" and the package panel for any other name. stopLoading detaches the view
 * and releases the LoadingController, and the exit button moves the task back and kills the
 * process unless keep-alive was enabled.
 */
package com.qx.wuji.games.launch;

import android.graphics.Bitmap;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.loading.LoadingController;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.res.ui.WujiBaseImageView;
import com.qx.wuji.apps.res.widget.ViewConfig;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.util.ImageLoaderCore;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.apps.view.WujiAppRoundedImageView;
import com.qx.wuji.games.download.GameDownloadManager;

import org.json.JSONObject;

public class GameLoadingView implements LoadingView2{
    private WujiAppActivity activity;

    public TextView titleText;
    public WujiAppRoundedImageView iconImage;
    public WujiBaseImageView labelBackground;
    public TextView labelText;
    public RelativeLayout loadingRootLayout;
    private View loadingView;
    public LinearLayout packageInfoLayout;
    /**
     * Created once in showLoading and reused; release() and setLoadingType need it, so they must
     * not run before showLoading.
     */
    private LoadingController loadingHelper;

    //小游戏的引擎下载信息
    public LinearLayout coreInfoLayout;
    private TextView coreRateText;
    private TextView cpkRateText;

    private ImageView loadingImage;
    private View titleBarRightMenu;
    private ImageView titleBarMenuImage;
    private ImageView titleBarExitImage;
    /**
     * False by default, so the exit button ends the process unless enableKeepAlive was called.
     */
    private boolean keepProcessAlive;
    private GameDownloadManager downloadManager;
    /**
     * Set only by showLoading when it is passed true; it selects the landscape background for the
     * engine panel.
     */
    private boolean isLandscape = false;
    /**
     * 小游戏引擎进度条
     */
    private ProgressBar coreProgressBar;


    public GameLoadingView(WujiAppActivity activity, GameDownloadManager gameDownload) {
        this.activity = activity;
        this.downloadManager = gameDownload;
    }

    /**
     * 获得加载动画的对象
     */
    @Override
    public ImageView  getLoadingImage() {
        return loadingImage;
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Kills this app's own process at once; no code after this call runs when keep-alive is off.
     */
    public void killProcessIfNotKept() {
        if (!keepProcessAlive) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 引擎包的下载状态显示
     */
    public void updateCoreProgress(int progress, boolean isUpdate) {
        // Switches to the engine panel, hiding package info, and picks the background drawable by
        // orientation. The text uses the update or download format string with progress as its
        // argument, and the bar shows the same value.
        packageInfoLayout.setVisibility(View.GONE);
        coreInfoLayout.setVisibility(View.VISIBLE);
        if(isLandscape){
            loadingRootLayout.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.wuji_game_core_loading_background_landscape));
        }else {
            loadingRootLayout.setBackground(activity.getBaseContext().getResources().getDrawable(R.drawable.wuji_game_core_loading_background));
        }
        String str = isUpdate ?
                String.format(activity.getResources().getString(R.string.runtime_tip_game_core_update), progress) :
                String.format(activity.getResources().getString(R.string.runtime_tip_game_core_download), progress);
        coreRateText.setText(str);
        coreProgressBar.setProgress(progress);
    }

    /**
     * Cpk包的下载状态显示
     */
    public void updateCpkProgress(int progress) {
        // Switches to the package panel on a white background and shows the package rate text; the
        // engine bar is left as it was.
        coreInfoLayout.setVisibility(View.GONE);
        packageInfoLayout.setVisibility(View.VISIBLE);
        loadingRootLayout.setBackgroundColor(activity.getBaseContext().getResources().getColor(R.color.wujiapps_white));
        String str = String.format(activity.getResources().getString(R.string.runtime_tip_game_cpk_download), progress);
        cpkRateText.setText(str);
        cpkRateText.setVisibility(View.VISIBLE);

    }

    public void disableKeepAlive() {
        keepProcessAlive = false;
    }

    public void enableKeepAlive() {
        keepProcessAlive = true;
    }

    /**
     * Hides the spinner and releases the loading controller, so it needs showLoading to have run.
     */
    public void hideLoadingIcon() {
        loadingImage.setVisibility(View.GONE);
        release();
    }

    /**
     * Shared by onCheckVersionStart, onPackageDownloadStart and onPackageDownloadFinish, which all
     * just show the package info.
     */
    public void showPackageInfo() {
        hideLoadingIcon();
        packageInfoLayout.setVisibility(View.VISIBLE);
    }

    public void updateProgress(String fileName, long current, long total) {

        // Example: current 512 of total 2048 gives 0.25 * 100 = 25. An unknown total (0 or less)
        // shows 0.
        int updateProgress = total > 0 ? (int) (current * 1.0 / total * 100) : 0;
        // "core_update" shows the engine update text, "core" shows the engine download text, and
        // any other name, null included, goes to the package panel.
        if ("core_update".equals(fileName)) {
            updateCoreProgress(updateProgress, true);
        } else if ("core".equals(fileName)) {
            updateCoreProgress(updateProgress, false);
        } else {
            updateCpkProgress(updateProgress);
        }
    }

    public void setStatusText(String fileName, String status) {
        // As in updateProgress, "core" and "core_update" select the engine text.
        if ("core".equals(fileName) || "core_update".equals(fileName)) {
            coreRateText.setText(status);
        } else {
            // Status replaces the package rate text, for example an error from showDownloadError;
            // tapping either rate text starts a retry.
            cpkRateText.setText(status);
        }

    }
    /**
     * 展示Loading界面
     *
     * @param status_padding 是否设置statusbar padding
     */
    @Override
    public void showLoading(boolean status_padding, final boolean isLandscape) {
        // The controller is created only on the first call, but every call inflates and adds a new
        // view and moves loadingView to it.
        if(loadingHelper == null){
            loadingHelper = new LoadingController();
        }
        int layout_id =R.layout.wuji_game_loading_view;
        // Inflated with no parent, so the view manager's addView decides its layout params.
        loadingView = LayoutInflater.from(activity).inflate(layout_id, null);
        activity.getViewManager().addView(loadingView);
        int statusPadding = 0;
        // Padding is applied only when the caller passes false. The status bar height is used only
        // if ViewConfig.SUPPORT_IMMERSION is set; otherwise the top padding is 0.
        if (ViewConfig.SUPPORT_IMMERSION && !status_padding) {
            statusPadding = DisplayUtils.getStatusBarHeight();
        }
        if (!status_padding) {
            loadingView.setPadding(0, statusPadding, 0, 0);
        }
        titleText = (TextView) loadingView.findViewById(R.id.wuji_game_cpk_title);
        iconImage = (WujiAppRoundedImageView)  loadingView.findViewById(R.id.wuji_game_cpk_icon);
        labelBackground = (WujiBaseImageView) loadingView.findViewById(R.id.wujiapps_label_bg);
        labelText = (TextView) loadingView.findViewById(R.id.wujiapps_label_tv);

        loadingRootLayout=(RelativeLayout)loadingView.findViewById(R.id.wuji_game_loading_root);
        packageInfoLayout=(LinearLayout) loadingView.findViewById(R.id.wuji_game_package_info);

        coreInfoLayout = (LinearLayout) loadingView.findViewById(R.id.wuji_game_core_info);
        // The engine panel's top margin is 150 dp in landscape and 480 dp in portrait; the cast
        // requires its parent to be a FrameLayout.
        if(isLandscape){
            this.isLandscape = isLandscape;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)coreInfoLayout.getLayoutParams();
            params.topMargin = DisplayUtils.dp2px(150);
            coreInfoLayout.setLayoutParams(params);
        }else{
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)coreInfoLayout.getLayoutParams();
            params.topMargin = DisplayUtils.dp2px(480);
            coreInfoLayout.setLayoutParams(params);
        }

        cpkRateText = (TextView) loadingView.findViewById(R.id.wuji_game_cpk_dowaload_rate);
        coreRateText = (TextView) loadingView.findViewById(R.id.wuji_game_core_txt_rate);

        loadingImage = (ImageView) loadingView.findViewById(R.id.loadingImageView);

        // A tap on the engine text swaps in the retrying message and asks the download manager to
        // retry; the package text below does the same.
        coreRateText.setOnClickListener(new View.OnClickListener() {
            //点击重试下载时，重置文字显示并重新下载
            @Override
            public void onClick(View v) {
                coreRateText.setText(activity.getResources().getText(R.string.runtime_tip_game_download_retrying));
                downloadManager.retryDownload();
            }
        });
        cpkRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cpkRateText.setText(activity.getResources().getText(R.string.runtime_tip_game_download_retrying));
                downloadManager.retryDownload();
            }
        });

        //引擎版本下载进度条
        coreProgressBar = (ProgressBar) loadingView.findViewById(R.id.wuji_game_core_progressbar);
        //设置标题内容
        titleText.setText(activity.getAppInfo().getAppName());

        // The returned bitmap is set at once. The callback later sets a loaded icon only if the
        // current activity still has a loading view and its app's icon URL matches, so a late load
        // for another app is ignored.
        iconImage.setImageBitmap(ImageLoader.getBitmap(activity.getAppInfo().getIconUrl(), "WujiGameLoadingView", true,  new ImageLoaderCore.ImageLoadCallback() {

            @Override
            public void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                if (bitmap != null && ActivityTracker.getCurrent() != null
                        && ActivityTracker.getCurrent().getActivity() instanceof WujiAppActivity) {
                    WujiAppActivity wujiActivity = ActivityTracker.getCurrent()
                            .getActivity();
                    LoadingView2 loadingView = wujiActivity.getLoadingView();
                    AppInfo appInfo = wujiActivity.getAppInfo();
                    if (loadingView !=null && appInfo != null&& TextUtils.equals(imageUrl, appInfo.getIconUrl())) {
                        loadingView.setIcon(bitmap);
                    }
                }
            }
        }));
        // The app type is shown as a label in decimal form; for example, type 1 gives "1".
        setLoadingType2(activity.getAppInfo().getType());

        titleBarMenuImage = (ImageView) loadingView.findViewById(R.id.titlebar_right_menu_img);
        titleBarExitImage = (ImageView) loadingView.findViewById(R.id.titlebar_right_menu_exit);
        titleBarRightMenu = loadingView.findViewById(R.id.titlebar_right_menu);
        titleBarMenuImage.setImageResource(R.drawable.icon_action_bar_menu_black);
        titleBarExitImage.setImageResource(R.drawable.icon_action_bar_exit_black);
        titleBarRightMenu.setBackgroundResource(R.drawable.wujiapps_action_bar_right_menu_bg);

        // Initialised after all views are bound, followed by the exit button's handler.
        loadingHelper.init(activity);
        setExitClickListener();//悬浮按钮点击事件注册
    }

    // 打开小程序或小游戏过程中，直接退出
    private void setExitClickListener(){
        titleBarExitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("WujiGameLoadingView","setExitClickListener onClick");
                // Moves the task back and reports a cancel event with cancelStatus "2". The
                // process kill below runs even when the activity is null or finishing.
                if (activity != null && !activity.isFinishing()) {
                    activity.moveTaskToBack(true);

                    JSONObject appFrom = new JSONObject();
                    AppInfo appInfo = activity.getAppInfo();
                    try {
                        appFrom.put("appid", appInfo.getAppId());
                        appFrom.put("from", appInfo.getLaunchFrom());
                        appFrom.put("appname", appInfo.getAppName());
                        appFrom.put("scheme", appInfo.getScheme());
                        appFrom.put("cancelStatus","2");// 打开小程序过程中直接退出
                        AppPathManager.get().onEvent("minipro_open_cancel",appFrom.toString());
                    }catch (Exception e){}
                }
                killProcessIfNotKept();
            }
        });
    }


    private void setLoadingType2(int type) {
        String typeString = String.valueOf(type);
        DisplayUtils.showLabel(labelBackground, labelText, typeString);
    }


    @Override
    public void setLoadingType(int type) {
        loadingHelper.setLoadingType(activity, type);
    }

    /**
     * 释放WujiGameLoadingView相关的资源
     */
    @Override
    public void release() {
        loadingHelper.release();
    }

    /**
     * 更换icon
     */
    @Override
    public void setIcon(Bitmap icon) {
        // Ignores a null bitmap, and also any call made before showLoading bound iconImage.
        if (icon != null && iconImage != null) {
            iconImage.setImageBitmap(icon);
        }
    }

    public void onCheckVersionStart() {
        showPackageInfo();
    }

    public void onPackageDownloadStart() {
        showPackageInfo();
    }

    public void updateDownloadProgress(String fileName, long current, long total) {
        // Same as updateProgress: the file name selects the panel and current/total gives the
        // percentage.
        updateProgress(fileName, current, total);
    }

    public void onPackageDownloadFinish() {
        showPackageInfo();
    }

    public void showDownloadError(String fileName, String status) {
        // Error text goes to the panel chosen by the file name, where a tap retries the download.
        setStatusText(fileName, status);
    }

    /**
     * The game runs: the loading screen leaves.
     */
    @Override
    public void stopLoading(int reason) {
        // The view is removed only when its parent is a ViewGroup; the controller is released in
        // every case, and reason is not used.
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        release();
    }
}
