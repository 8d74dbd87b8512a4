/*
 * A process-wide singleton that drives a mini-game through the Cocos runtime. init creates the
 * runtime; then the core package is checked or installed, and the game package is checked,
 * downloaded, installed and run. Each step gives the runtime a callback, and those callbacks call
 * back into this singleton (installCore, downloadGamePackage, installGamePackage, runGame), so the
 * sequence moves forward through asynchronous results. init and the runtime's success callback
 * fill the shared state: runtime, appInfo, gamePackageBundle, the core version fields and the weak
 * activity reference. This state must exist before later steps run. release clears it and kills
 * the process.
 */
package com.qx.wuji.games.runtime2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.cocos.game.CocosGame;
import com.cocos.game.CocosGameHandle;
import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.core.fragment.AppFragmentManager;
import com.qx.wuji.apps.core.pms.PMSDownloadType;
import com.qx.wuji.apps.core.pms.PmsDownloadCallback;
import com.qx.wuji.apps.core.pms.path.PmsPathUtils;
import com.qx.wuji.apps.error.ErrorInfo;
import com.qx.wuji.apps.launch.model.AppInfo;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.storage.sp.GlobalPrefs;
import com.qx.wuji.util.AppUtils;
import com.qx.wuji.games.action.GameListenerBinder;
import com.qx.wuji.games.action.exit.ExitAction;
import com.qx.wuji.games.callback.CorePackageDownloadCallback;
import com.qx.wuji.games.callback.CorePackageInstallCallback;
import com.qx.wuji.games.callback.CoreVersionCheckCallback;
import com.qx.wuji.games.callback.GamePackageCheckCallback;
import com.qx.wuji.games.callback.GamePackageDownloadCallback;
import com.qx.wuji.games.callback.GamePackageInstallCallback;
import com.qx.wuji.games.launch.GameFragment;
import com.qx.wuji.games.runtime.DebugFlags;
import com.qx.wuji.games.runtime.RuntimeParams;
import com.qx.wuji.games.stats.GameStatistics;
import com.qx.wuji.games.view.GameViewContainer;
import com.qx.wuji.pms.AdResultHandler;
import com.qx.wuji.pms.download.PackageDownloadInfo;
import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.PmsError;
import com.qx.wuji.pms.request.ExtraRequest;

import java.io.File;
import java.lang.ref.WeakReference;

public class GameCoreRuntime {

    /**
     * volatile lets the double-checked locking in getInstance safely publish the constructed
     * instance to other threads.
     */
    private static volatile GameCoreRuntime sInstance;
    public final String TAG = "WujiGameCoreRuntime";
    private CocosGameRuntime runtime;
    private CocosGameHandle gameHandle;
    /**
     * A weak reference keeps the singleton from holding the activity alive, so getActivity can
     * return null once the activity is collected.
     */
    private WeakReference<WujiAppActivity> activityRef;
    private AppInfo appInfo;
    private AppFragmentManager fragmentManager;
    /**
     * The core version sent to the runtime. init replaces it from the package info or saved
     * preferences, and updateCorePackage replaces it with the downloaded component's versionName.
     */
    private String coreVersion = "1.0.0";
    /**
     * installCore saves these version codes only when they are non-zero; updateCorePackage sets
     * both from the same componentTask.versionCode.
     */
    private int jsCoreVersion = 0;
    private int soCoreVersion = 0;
    /**
     * Set to true when the runtime creates the game handle, and reset by release.
     */
    public boolean gameRunning = false;
    private Bundle gamePackageBundle;
    private String gamePackagePath;
    private GameListenerBinder gameActionHandler;

    private GameCoreRuntime() {
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check inside the lock
     * stops two racing threads from each creating an instance.
     */
    public static GameCoreRuntime getInstance() {
        if (sInstance == null) {
            synchronized (GameCoreRuntime.class) {
                if (sInstance == null) {
                    sInstance = new GameCoreRuntime();
                }
            }
        }
        return sInstance;
    }

    public CocosGameHandle getGameHandle() {
        return gameHandle;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void init(WujiAppActivity activity, AppInfo appInfo, AppFragmentManager fragmentManager) {
        this.activityRef = new WeakReference<>(activity);
        this.appInfo = appInfo;
        this.fragmentManager = fragmentManager;
        // The bundle holds the app key, version code, package URL and hash, and checkGameVersion,
        // downloadGamePackage and installGamePackage reuse it.
        this.gamePackageBundle = RuntimeParams.buildPackageBundle(appInfo.getAppKey(), String.valueOf(appInfo.getPackageInfo().versionCode), appInfo.getPackageUrl(), appInfo.getPackageHash());
        String corePackageInstallDir = AppPathManager.getPathProvider().getCoreInstallDir(activity);
        this.coreVersion = appInfo.getPackageInfo().baseCoreVersion;
        // Fallback order: the package info's baseCoreVersion, then the last version saved by
        // installCore, then "1.0.0".
        if (TextUtils.isEmpty(this.coreVersion)) {
            this.coreVersion = GlobalPrefs.getInstance().getString("wuji_game_core_version", "1.0.0");
        }
        // Runtime creation is asynchronous, so runtime stays null until onSuccess;
        // checkOrInstallCore and updateCorePackage return early while it is null.
        CocosGame.initRuntime(
                activity,// Activity
                corePackageInstallDir,// core包的安装路径
                RuntimeParams.buildStorageBundle(activity, DebugFlags.debugBuildEnabled),// 配置模块需要使用到的存储参数
                new CocosGameRuntime.RuntimeInitializeListener() {// 初始化时的结果监听
                    @Override
                    public void onSuccess(CocosGameRuntime runtime) {
                        GameCoreRuntime.this.runtime = runtime;
                        Log.d(TAG, "initRuntime onSuccess");
                        GameCoreRuntime.this.runtime.setGameQueryExitListener(new ExitAction());
                        // Core handling starts here because checkOrInstallCore needs the runtime
                        // that was just stored.
                        checkOrInstallCore();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        Log.e(TAG, "initRuntime onFailure:", throwable);
                        reportError("10001");
                    }
                });
    }

    public CocosGameRuntime getRuntime() {
        return runtime;
    }

    public WujiAppActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * For a dynamic core, sends the current coreVersion for a version check, and that check's
     * callback decides the next step. For a static core, installs directly with the fixed version
     * "1.0.0". Does nothing if init has not yet produced a runtime.
     */
    public void checkOrInstallCore() {
        if (runtime == null) {
            return;
        }
        Bundle coreBundle = new Bundle();
        // 查询
        if (runtime.isCoreDynamic()) {// 动态core
            coreBundle.putString("rt_core_package_version", coreVersion);
            runtime.checkCoreVersion(
                    coreBundle,// Core版本号参数
                    new CoreVersionCheckCallback(getActivity().getLoadingView(), appInfo));
        } else {// 静态core
            coreBundle.putString("rt_core_package_version", "1.0.0");
            runtime.installCorePackage(
                    coreBundle,// Core版本号参数
                    new CorePackageInstallCallback());
        }
    }

    /**
     * Works only for a dynamic core. It requests a core update through AdResultHandler; each
     * ComponentTask offered is downloaded through the runtime, and the download callback later
     * calls installCore.
     */
    public void updateCorePackage() {
        if (runtime == null) {
            return;
        }
        if (runtime.isCoreDynamic()) {
            AdResultHandler.request(new ExtraRequest(1), new PmsDownloadCallback() {
                @Override
                protected int getCategory() {
                    Log.d(TAG, "getCategory");
                    return 1;
                }

                @Override
                protected PMSDownloadType getDownloadType() {
                    Log.d(TAG, "getDownloadType");
                    return PMSDownloadType.WUJI_GAME_UPDATE_CORE;
                }

                @Override
                protected String getFrameworkDownloadPath() {
                    Log.d(TAG, "getFrameworkDownloadPath");
                    return PmsPathUtils.getFrameworkDownloadPath();
                }

                @Override
                public void onFetchError(PmsError error) {
                    super.onFetchError(error);
                    Log.d(TAG, "onFetchError:" + error.toString());
                    // A fetch error is reported with an error code, and no download starts.
                    reportError("10003");
                }

                @Override
                public void onPrepareDownload(PackageDownloadInfo downloadInfo) {
                    Log.d(TAG, "onPrepareDownload");
                    // Only ComponentTask items are used; null items and other package types are
                    // skipped.
                    if (downloadInfo.hasPackages()) {
                        for (PackageDownloadInfo.PackageItem item : downloadInfo.getPackageItems()) {
                            if (item != null) {
                                if (item.getPackage() instanceof ComponentTask) {
                                    ComponentTask componentTask = (ComponentTask) item.getPackage();
                                    Bundle coreBundle = new Bundle();
                                    coreBundle.putString("rt_core_package_url", componentTask.downloadUrl);
                                    Log.d(TAG, "onPrepareDownload:" + componentTask.toString());
                                    // The version fields are set before the download starts, so
                                    // installCore, called later by the download callback, saves
                                    // and installs this version. For example, a task with
                                    // versionName "2.1" and versionCode 21 sets coreVersion to
                                    // "2.1" and both version codes to 21.
                                    coreVersion = componentTask.versionName;
                                    jsCoreVersion = componentTask.versionCode;
                                    soCoreVersion = componentTask.versionCode;
                                    coreBundle.putString("rt_core_package_version", coreVersion);
                                    runtime.downloadCorePackage(coreBundle,
                                            new CorePackageDownloadCallback(GameCoreRuntime.this.getActivity().getLoadingView(), appInfo));
                                }
                            }
                        }
                    }
                }

                @Override
                protected ErrorInfo onPackageDownloaded(ComponentTask componentTask) {
                    return null;
                }
            });
        }
    }

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setJsCoreVersion(int version) {
        jsCoreVersion = version;
    }

    public void setSoCoreVersion(int version) {
        soCoreVersion = version;
    }

    /**
     * Saves coreVersion, the non-zero version codes and the current date to GlobalPrefs before
     * installing, so a later init can fall back to this version. It then installs from detail.json
     * inside directory s: for s "/data/core" the path is "/data/core/detail.json". Requires a
     * non-null runtime.
     */
    public void installCore(String s) {
        GlobalPrefs.getInstance().putString("wuji_game_core_version", coreVersion);
        if (jsCoreVersion != 0) {
            GlobalPrefs.getInstance().putInt("wuji_game_js_core_version", jsCoreVersion);
        }
        if (soCoreVersion != 0) {
            GlobalPrefs.getInstance().putInt("wuji_game_so_core_version", soCoreVersion);
        }
        GlobalPrefs.getInstance().putString("wuji_last_update_time", AppUtils.getCurrentDate());
        Log.d(TAG, "installCore:" + coreVersion + ","
                + jsCoreVersion + "," + soCoreVersion);
        Bundle coreBundle = new Bundle();
        coreBundle.putString("rt_core_package_path", s + File.separator + "detail.json");
        coreBundle.putString("rt_core_package_version", coreVersion);
        runtime.installCorePackage(
                coreBundle,
                new CorePackageInstallCallback());
    }

    /**
     * Requires init to have finished, because runtime and gamePackageBundle are used without null
     * checks. The check's callback either runs the game or starts a download.
     */
    public void checkGameVersion() {
        // 查询更新
        runtime.checkGameVersion(
                gamePackageBundle,// 包相关的基本信息，String类型
                new GamePackageCheckCallback(getActivity().getLoadingView()));
    }

    public void downloadGamePackage() {
        // 下载小游戏包
        runtime.downloadGamePackage(
                gamePackageBundle,// 包相关的基本信息，String类型
                new GamePackageDownloadCallback(getActivity().getLoadingView(), appInfo));
    }

    /**
     * Copies the app id, hash and version from gamePackageBundle, then adds the app name and the
     * path saved by setGamePackagePath, which must be called first.
     */
    public void installGamePackage() {
        Bundle gameBundle = new Bundle();
        gameBundle.putString("rt_game_package_app_id",
                gamePackageBundle.getString("rt_game_package_app_id"));
        gameBundle.putString("rt_game_package_extend_data", appInfo.getPackageInfo().appName);
        gameBundle.putString("rt_game_package_hash",
                gamePackageBundle.getString("rt_game_package_hash"));
        gameBundle.putString("rt_game_package_path", gamePackagePath);
        gameBundle.putString("rt_game_package_version",
                gamePackageBundle.getString("rt_game_package_version"));
        runtime.installGamePackage(
                gameBundle,
                new GamePackageInstallCallback());
    }

    /**
     * Starts the game with the run bundle from GameRunOptions. When the handle is created, it is
     * stored, game listeners are registered, its view goes into GameViewContainer, GameFragment is
     * shown, the start is recorded and GameFragment's handler is signalled. onSuccess stops the
     * loading view, and onFailure reports an error and writes a console message.
     */
    public void runGame() {
        runtime.runGame(
                getActivity(),// Activity
                appInfo.getAppKey(), //小游戏appkey
                GameRunOptions.buildRunBundle(getActivity().getApplicationContext(), appInfo),// 小游戏的一些启动参数配置
                new CocosGameRuntime.GameRunListener() { // 启动小游戏时的结果监听
                    @Override
                    public void onGameHandleCreated(CocosGameHandle cocosGameHandle) {
                        gameRunning = true;
                        gameHandle = cocosGameHandle;
                        // The game view is cast to RelativeLayout, so the runtime must return a
                        // view of that type.
                        RelativeLayout content = (RelativeLayout) gameHandle.getGameView();
                        gameActionHandler = new GameListenerBinder(gameHandle);
                        gameActionHandler.registerListeners();
                        GameViewContainer.getInstance()
                                .setGameView(content);
                        attachGameView();
                        notifyGameStarted();
                        GameFragment.handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(TAG, "runGame onSuccess!");
                        WujiAppActivity activity = GameCoreRuntime.this.getActivity();
                        if (activity != null) {
                            if (activity.getLoadingView() != null) {
                                activity.getLoadingView().stopLoading(1);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        reportError("1007");
                        Log.e(TAG, "runGame onFailure:", throwable);
                        WujiAppActivity activity = GameCoreRuntime.this.getActivity();
                        if (activity == null) {
                            return;
                        }
                        String errorMsg = String.format(activity.getString(R.string.runtime_tip_run_game_fail),
                                throwable.getMessage());
                        log(errorMsg);
                    }
                });
    }


    /**
     * Replaces all fragments with a new GameFragment, without animation. Returns false and does
     * nothing if init received no fragment manager.
     */
    private boolean attachGameView() {
        if (fragmentManager == null) {
            Log.d(TAG, "fragmentManager is null");
            return false;
        }
        fragmentManager.createTransaction().setCustomAnimations(0, 0).clearFragments()
                .showFragment(GameFragment.newInstance()).commit();

        return true;
    }

    protected void notifyGameStarted() {
        GameStatistics.getInstance().onGameStarted(appInfo);
    }

    public void reportError(String code) {
        GameStatistics.getInstance().reportError(appInfo, code);
    }

    private void log(String data) {
        ConsoleLogger.d("WujiGameCoreRuntime", data);
    }

    public void setGamePackagePath(String s) {
        this.gamePackagePath = s;
    }

    /**
     * Clears the singleton reference and the state it holds, then kills the app's own process.
     */
    public void release() {
        sInstance = null;
        fragmentManager = null;
        appInfo = null;
        activityRef = null;
        runtime = null;
        gameHandle = null;
        gameRunning = false;
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Forwards activity results to the game only once a game handle exists; results that arrive
     * earlier are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gameHandle != null) {
            gameHandle.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Permission results follow the same rule and reach the game only after its handle has been
     * created.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (gameHandle != null) {
            gameHandle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
