/*
 * Builds the loading screen for a WujiAppActivity. showLoading inflates the layout, adds it
 * through the activity's view manager, fills the title, icon and label from the activity's
 * AppInfo, styles the title-bar menu and hands the activity to a LoadingController. The icon loads
 * asynchronously and is applied later only if a WujiAppActivity is still current and its icon URL
 * still matches. stopLoading detaches the view and releases the controller. setLoadingType and
 * release delegate to the controller, so showLoading must run first.
 */
package com.qx.wuji.apps.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.loading.LoadingController;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.res.ui.WujiBaseImageView;
import com.qx.wuji.apps.res.widget.ViewConfig;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.util.DisplayUtils;
import com.qx.wuji.apps.util.ImageLoader;
import com.qx.wuji.apps.util.ImageLoaderCore;

import org.json.JSONObject;

public class LoadingViewImpl implements LoadingView2 {

    private WujiAppActivity activity;
    private View loadingView;
    private ImageView loadingImageView;

    private ImageView menuImageView;
    private ImageView exitImageView;
    private View rightMenuView;

    /**
     * Created lazily on the first showLoading and kept across later calls; setLoadingType and
     * release dereference it directly.
     */
    private LoadingController loadingController;

    /* header */
    public TextView titleView;

    /* icon */
    public WujiAppRoundedImageView iconView;
    public WujiBaseImageView labelBgView;
    public TextView labelTextView;

    public RelativeLayout iconLayout;

    public LoadingViewImpl(WujiAppActivity activity){
        this.activity = activity;
    }

    @Override
    public ImageView getLoadingImage() {
        return loadingImageView;
    }

    @Override
    public View getLoadingView() {
        return loadingView;
    }

    @Override
    public void showLoading(boolean skipTopPadding, boolean isGameApp) {
        if (loadingController == null) {
            loadingController = new LoadingController();
        }
        // A new view is inflated on every call, replacing loadingView, and it is inflated without
        // a parent because the next line attaches it through the view manager.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.wujiapps_loading_view, null);
        activity.getViewManager().addView(loadingView);

        // Unless the padding is skipped, the top padding becomes the status-bar height when
        // immersion is supported and 0 otherwise, so with immersion off there is no offset either
        // way.
        if (!skipTopPadding) {
            int paddingTop = ViewConfig.SUPPORT_IMMERSION ? DisplayUtils.getStatusBarHeight() : 0;
            loadingView.setPadding(0, paddingTop, 0, 0);
        }

        titleView = loadingView.findViewById(R.id.wujiapps_title);
        iconView = loadingView.findViewById(R.id.wujiapps_icon);
        labelBgView = loadingView.findViewById(R.id.wujiapps_label_bg);
        labelTextView = loadingView.findViewById(R.id.wujiapps_label_tv);
        iconLayout = loadingView.findViewById(R.id.wujiapps_icon_rl);

        titleView.setText(activity.getAppInfo().getAppName());
        // The returned bitmap is shown now, and a null result clears the icon. The callback may
        // deliver a bitmap later.
        iconView.setImageBitmap(ImageLoader.getBitmap(activity.getAppInfo().getIconUrl(), "WujiAppLoadingView", true,
                new ImageLoaderCore.ImageLoadCallback() {
                    @Override
                    public void onBitmapLoaded(String url, Bitmap bitmap) {
                        if (bitmap != null){
                            // The callback can fire after this screen is gone, so it looks up the
                            // current activity from ActivityTracker instead of using the captured
                            // one, and it stops unless that activity is a WujiAppActivity.
                            if (ActivityTracker.getCurrent() == null || !(ActivityTracker.getCurrent().getActivity() instanceof WujiAppActivity)) {
                                return;
                            }

                            WujiAppActivity activity = ActivityTracker.getCurrent().getActivity();
                            LoadingView2 loadingView = activity.getLoadingView();
                            AppInfo appInfo = activity.getAppInfo();

                            // The bitmap is applied only when the current app's icon URL equals
                            // the loaded URL, so a late result for an earlier app is dropped.
                            if(loadingView != null && appInfo != null && TextUtils.equals(url, appInfo.getIconUrl())) {
                                loadingView.setIcon(bitmap);
                            }
                        }
                    }
                }
        ));
        setLabel(activity.getAppInfo().getType());
        loadingImageView = (ImageView) loadingView.findViewById(R.id.loadingImageView);

        menuImageView = loadingView.findViewById(R.id.titlebar_right_menu_img);
        exitImageView = loadingView.findViewById(R.id.titlebar_right_menu_exit);
        rightMenuView = loadingView.findViewById(R.id.titlebar_right_menu);

        menuImageView.setImageResource(R.drawable.icon_action_bar_menu_black);
        exitImageView.setImageResource(R.drawable.icon_action_bar_exit_black);
        rightMenuView.setBackgroundResource(R.drawable.wujiapps_action_bar_right_menu_bg);

        // The controller init and the exit listener come last; setExitListener needs
        // exitImageView, which is looked up above.
        loadingController.init(activity);
        setExitListener();
    }

    private void setExitListener() {
        exitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks once the activity is gone or finishing.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Exit sends the whole task to the background rather than finishing the activity,
                // then logs a cancel event with the app id, launch source, name, scheme and
                // cancelStatus "2".
                activity.moveTaskToBack(true);
                JSONObject paramsJson = new JSONObject();
                WujiAppActivity activity = LoadingViewImpl.this.activity;
                AppInfo appInfo = activity.getAppInfo();
                try {
                    paramsJson.put("appid", appInfo.getAppId())
                            .put("from", appInfo.getLaunchFrom())
                            .put("appname", appInfo.getAppName())
                            .put("scheme", appInfo.getScheme())
                            .put("cancelStatus", "2");
                    AppPathManager.get().onEvent("minipro_open_cancel", paramsJson.toString());
                } catch (Exception e) {
                }

            }
        });
    }

    private void setLabel(int value) {
        // The type integer is shown as its decimal text, so type 1 gives the label "1".
        String label = String.valueOf(value);
        DisplayUtils.showLabel(labelBgView, labelTextView, label);
    }

    @Override
    public void setLoadingType(int type) {
        loadingController.setLoadingType(activity, type);
    }

    @Override
    public void release() {
        loadingController.release();
    }

    @Override
    public void stopLoading(int reason) {
        // Removes the view from whatever parent holds it. A view never shown or already removed is
        // skipped, and the controller is released either way.
        if (loadingView != null && loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        release();
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        // Ignored for a null bitmap or when called before showLoading has found iconView.
        if (bitmap != null && iconView != null) {
            iconView.setImageBitmap(bitmap);
        }
    }
}
