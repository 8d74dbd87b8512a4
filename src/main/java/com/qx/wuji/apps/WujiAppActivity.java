/*
 * onCreate builds the root frame, fragment manager, float container and result dispatcher, shows a
 * plain loading view, then asks the server for the app. When the answer is a game with at least
 * one file, startGame records that file's package, swaps in the game loading view and hands the
 * activity to GameCoreRuntime. Activity results go to the dispatcher first and otherwise to the
 * runtime. Permission results go to both the permission manager and the runtime.
 */
package com.qx.wuji.apps;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qx.wuji.apps.core.fragment.AppFragmentManager;
import com.qx.wuji.apps.core.page.PageManager;
import com.qx.wuji.apps.guide.GuideDialogManager;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.privateinfo.PrivateInfoAction;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.runtime.AppContext;
import com.qx.wuji.apps.scheme.SchemeDispatcher;
import com.qx.wuji.apps.view.FloatContainer;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.apps.view.LoadingViewImpl;
import com.qx.wuji.games.download.GameDownloadManager;
import com.qx.wuji.games.launch.GameLoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;
import com.qx.wuji.http.CachedHttpManager;
import com.qx.wuji.http.callback.StringCallback;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.network.UrlResolver;
import com.qx.wuji.pms.response.PkgRequestInfo;
import com.qx.wuji.pms.utils.ResponseParser;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcher;
import com.qx.wuji.process.ipc.activity.result.ActivityResultDispatcherHolder;
import com.qx.wuji.process.ipc.activity.result.IpcHost;
import com.qx.wuji.process.ipc.activity.result.IpcLauncher;

import java.lang.ref.WeakReference;

/**
 * The activity a mini-game runs in, started by games GameLauncher with the game's extras: it shows
 * the loading view, holds the container for float views, and runs activities for a result for
 * the runtime. It asks the game server for the app; a game (category 1) gets the game loading
 * view and is run by GameCoreRuntime, its pages shown as fragments in the root view.
 */
public class WujiAppActivity extends FragmentActivity implements ActivityResultDispatcherHolder, IpcHost {
    /**
     * The request code the result dispatcher uses for the activities it starts.
     */
    private static final int REQUEST_CODE_RESULT_DISPATCHER = 1001;

    private AppInfo appInfo;
    private FrameLayout rootView;
    private FloatContainer floatContainer;
    private LoadingView2 loadingView;
    private ActivityResultDispatcher resultDispatcher;
    private AppFragmentManager appFragmentManager;
    private SchemeDispatcher schemeDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appInfo = new AppInfo(getIntent());
        rootView = new FrameLayout(this);
        // Fragments are placed by container id, so the root frame needs an id before
        // AppFragmentManager is made with it.
        rootView.setId(View.generateViewId());
        setContentView(rootView);
        appFragmentManager = new AppFragmentManager(getSupportFragmentManager(), rootView.getId());
        floatContainer = new FloatContainer(rootView);
        resultDispatcher = new ActivityResultDispatcher(this, REQUEST_CODE_RESULT_DISPATCHER);
        // Paired with detach in onDestroy.
        ActivityTracker.attach(this);
        loadingView = new LoadingViewImpl(this);
        // Shown before the request, so the screen is not blank while the server answers.
        loadingView.showLoading(false, false);
        requestAppInfo();
    }

    /** Asks the game server what the app is; a game then starts. */
    private void requestAppInfo() {
        try {
            CachedHttpManager.getInstance(this).createRequestBuilder()
                    .url(UrlResolver.getUrl("game/" + appInfo.getAppId()))
                    .build()
                    .enqueueCallback(new StringCallback() {
                        @Override
                        public void onFailure(Exception e) {
                        }

                        @Override
                        public void onSuccess(Object response, int status) {
                            // A status other than 200, or a body that does not parse, gives null
                            // and nothing starts.
                            PkgRequestInfo info = status == 200 ? ResponseParser.parsePkgRequestInfo((String) response) : null;
                            // Requires an activity still running, category 1 and at least one
                            // file; any other answer leaves the loading screen up.
                            if (!isFinishing() && info != null && info.appInfo != null && info.appInfo.appCategory == 1
                                    && info.files != null && !info.files.isEmpty()) {
                                startGame(info);
                            }
                        }
                    });
        } catch (IllegalArgumentException e) {
            // no game server is set: the app stays on its loading screen
        }
    }

    private void startGame(PkgRequestInfo info) {
        // Only the first file is used for the package's download URL and md5.
        PackageInfo2 gamePackage = info.files.get(0);
        appInfo.setPackage(info.appInfo, gamePackage.downloadUrl, gamePackage.md5);
        // The first loading view is stopped before the game loading view replaces it in the field,
        // so onDestroy releases whichever view is current.
        loadingView.stopLoading(0);
        loadingView = new GameLoadingView(this, new GameDownloadManager());
        loadingView.showLoading(false, isLandscape());
        GameCoreRuntime.getInstance().init(this, appInfo, appFragmentManager);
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
        // If no guide is due, or showing it returns false, the activity leaves at once. Otherwise
        // it leaves only when the guide is confirmed.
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
        // A result the dispatcher consumes reaches neither the base class nor the runtime.
        if (!resultDispatcher.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            GameCoreRuntime.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both the permission manager and the runtime get every permission result.
        AppContext.getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameCoreRuntime.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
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

    public PageManager getPageManager() {
        return appFragmentManager;
    }

    public AppFragmentManager getAppFragmentManager() {
        return appFragmentManager;
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isFullScreen() {
        // Tests the fullscreen bit among the window's flags.
        return (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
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
        // The same dispatcher serves as holder and launcher.
        return resultDispatcher;
    }

    /** The scheme actions the app's pages call (mini-app host services). */
    public SchemeDispatcher getSchemeDispatcher() {
        // Built on the first call and reused afterwards, with a PrivateInfoAction made for it.
        if (schemeDispatcher == null) {
            schemeDispatcher = new SchemeDispatcher();
            new PrivateInfoAction(schemeDispatcher);
        }
        return schemeDispatcher;
    }
}
