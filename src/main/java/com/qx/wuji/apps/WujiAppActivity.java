package com.qx.wuji.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qx.wuji.apps.guide.GuideDialogManager;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.privateinfo.PrivateInfoAction;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.scheme.SchemeDispatcher;
import com.qx.wuji.apps.view.FloatContainer;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.apps.view.LoadingViewImpl;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcher;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcherHolder;
import com.qx.wuji.process.ipc.activity.result.IpcHost;
import com.qx.wuji.process.ipc.activity.result.IpcLauncher;

import java.lang.ref.WeakReference;

/**
 * The activity a mini-game runs in, started by games GameLauncher with the game's extras: it shows
 * the loading view, holds the container for float views, and runs activities for a result for
 * the runtime. The game runtime joins it in a later step.
 */
public class WujiAppActivity extends FragmentActivity implements ActivityResultDispatcherHolder, IpcHost {
    private static final int REQUEST_CODE_RESULT_DISPATCHER = 1001;

    private AppInfo appInfo;
    private FrameLayout rootView;
    private FloatContainer floatContainer;
    private LoadingView2 loadingView;
    private ActivityResultDispatcher resultDispatcher;
    private SchemeDispatcher schemeDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = new AppInfo(getIntent());
        rootView = new FrameLayout(this);
        setContentView(rootView);
        floatContainer = new FloatContainer(rootView);
        resultDispatcher = new ActivityResultDispatcher(this, REQUEST_CODE_RESULT_DISPATCHER);
        ActivityTracker.attach(this);
        loadingView = new LoadingViewImpl(this);
        loadingView.showLoading(false, false);
    }

    @Override
    protected void onDestroy() {
        loadingView.release();
        ActivityTracker.detach(this);
        super.onDestroy();
    }

    /** Leaving first shows the exit guide when it is due; confirming it leaves. */
    @Override
    public void onBackPressed() {
        GuideDialogManager guide = GuideDialogManager.getInstance();
        if (!guide.shouldShowPopup(new WeakReference<>(this))
                || !guide.showExitGuideDialog(this, guide.getGuideUrl(), new GuideDialogManager.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        WujiAppActivity.super.onBackPressed();
                    }
                })) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!resultDispatcher.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public LoadingView2 getLoadingView() {
        return loadingView;
    }

    /** The layer that the loading view and the app's views are added to. */
    public ViewGroup getViewManager() {
        return rootView;
    }

    public FloatContainer getFloatContainer() {
        return floatContainer;
    }

    @Override
    public ActivityResultDispatcher getResultDispatcher() {
        return resultDispatcher;
    }

    @Override
    public IpcLauncher getLauncher() {
        return resultDispatcher;
    }

    /** The scheme actions the app's pages call (mini-app host services). */
    public SchemeDispatcher getSchemeDispatcher() {
        if (schemeDispatcher == null) {
            schemeDispatcher = new SchemeDispatcher();
            new PrivateInfoAction(schemeDispatcher);
        }
        return schemeDispatcher;
    }
}
