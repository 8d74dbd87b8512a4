/*
 * Implements the game runtime entry point. initialize() picks the app, user, cache, core and crash
 * directories from option keys, falling back to folders under the context's files and cache
 * directories, chooses a native ABI, then hands setup to a GameEventDispatcher. Core and game
 * package operations (version check, download, install, list, remove) store their background task
 * in a field, and most cancel the previous task before starting a new one. runGame() checks its
 * options, writes per-app paths into the options Bundle and passes them to the internal handle
 * that GameHandleLoader provides. Per-user game records go through ProviderAppHelper, keyed by
 * userId. A static weak reference lets other classes reach the live instance.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.cocos.game.task.LocalPackageTask;
import com.cocos.game.storage.AbiUtils;
import com.cocos.game.storage.FileUtils;
import com.cocos.game.content.ProviderAppHelper;
import com.cocos.game.content.model.AppRow;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CocosGameRuntimeImpl implements CocosGameRuntime, GameHandleInternal.OnGameQueryExitListener {
    private static final String TAG = CocosGameRuntimeImpl.class.getSimpleName();

    // app
    private File appDir;
    /**
     * Per-user, per-app data lives under this directory in folders named "<userId>_<appID>" (see
     * getUserDirPath).
     */
    private File userDir;
    /**
     * Holds downloaded game package files and the per-user, per-app temp folders.
     */
    private File cacheDir;
    private File crashDir;
    /**
     * Each core version gets its own subdirectory here (see getCoreFile); runGame reads native
     * libraries and assets from it.
     */
    private File coreDir;
    /**
     * Resolved once in initialize(); runGame uses it to build the jni/<abi> library path for
     * dynamic cores.
     */
    String nativeAbi;
    /**
     * nextRequestId() returns this value and then increments it, so ids start at 0 and grow by one
     * per install request.
     */
    private int requestCounter;
    private int currentRequestId;
    /**
     * Set to a fresh id by installGamePackage and reset to 0 by cancelGamePackageRequest, which
     * done() also calls.
     */
    private int installRequestId;
    // app

    private Context mContext;

    // plugin
    private String mPackageName;
    // plugin

    private String userId;


    /**
     * Set per run from an option; when false, logTiming prints nothing.
     */
    private boolean showLoadingTime = false;
    private long startTime = 0;

    /**
     * Static and rewritten by each runGame call, so it reflects the most recent launch only.
     */
    public static boolean useLocalCpk = true;

    private GamePermissionManager permissionHandler;

    /**
     * Only when true does runGame pass crashDir to the core as the crash dump save path.
     */
    private boolean crashCaptureEnabled = false;

    /**
     * Holds the Activity of the current run and is cleared when exitGame completes, whether it
     * succeeds or fails.
     */
    private Activity mActivity;

    /**
     * Weak, so the runtime can still be garbage collected; it is set by the constructor and
     * cleared by done().
     */
    private static WeakReference<CocosGameRuntimeImpl> instance = null;

    /**
     * Throws if no instance was constructed or done() has cleared it; it can also return null if
     * the referent has already been collected.
     */
    static CocosGameRuntimeImpl getInstance() {
        if (instance == null) {
            throw new IllegalStateException("uninitialized CocosGameRuntime");
        }
        return instance.get();
    }

    /**
     * The dispatcher is created here rather than in initialize() because initialize() and later
     * calls use it unconditionally.
     */
    CocosGameRuntimeImpl() {
        instance = new WeakReference<>(this);
        coreManager = new GameEventDispatcher();
    }

    /**
     * options may be null and is then treated as empty. Each directory comes from its option key
     * when that key is present, otherwise from a default. A FileNotFoundException from
     * ensureDirectory ends initialization before the dispatcher is initialized.
     */
    void initialize(@NonNull Context context, @NonNull String userId,
                    Bundle options, @NonNull RuntimeInitializeListener initializeListener) throws FileNotFoundException {
        mContext = context;
        this.userId = userId;

        permissionHandler = new GamePermissionManager(this.userId);

        if (options == null) {
            options = new Bundle();
        }

        // May be null; it is given to ProviderAppHelper as-is and added to run options only when
        // it is non-empty.
        mPackageName = options.getString("rt_plugin_pkg_name");
        ProviderAppHelper.setPackageName(mPackageName);

        appDir = null;
        String appDirPath = options.getString("rt_storage_path_app");
        if (appDirPath != null) {
            appDir = new File(appDirPath);
        } else {
            appDir = new File(mContext.getFilesDir(), "app");
        }
        FileUtils.ensureDirectory(appDir);

        userDir = null;
        String userDirPath = options.getString("rt_storage_path_user");
        if (userDirPath != null) {
            userDir = new File(userDirPath);
        } else {
            userDir = new File(mContext.getFilesDir(), "user");
        }
        FileUtils.ensureDirectory(userDir);

        cacheDir = null;
        String cacheDirPath = options.getString("rt_storage_path_cache");
        if (cacheDirPath != null) {
            cacheDir = new File(cacheDirPath);
        } else {
            cacheDir = mContext.getCacheDir();
        }
        FileUtils.ensureDirectory(cacheDir);

        coreDir = null;
        String coreDirPath = options.getString("rt_storage_path_core");
        if (coreDirPath != null) {
            coreDir = new File(coreDirPath);
        } else {
            coreDir = new File(mContext.getFilesDir(), "core");
        }
        FileUtils.ensureDirectory(coreDir);

        // Defaults to false. crashDir below is created whatever this flag is.
        crashCaptureEnabled = options.getBoolean("rt_enable_crash_capture", false);

        crashDir = null;
        String crashDirPath = options.getString("rt_storage_path_crash");
        if (crashDirPath != null) {
            crashDir = new File(crashDirPath);
        } else {
            // Without an explicit path, crash dumps share the context cache directory with
            // cacheDir's default.
            crashDir = mContext.getCacheDir();
        }
        FileUtils.ensureDirectory(crashDir);

        // ABI fallback chain: the option first, then the device's primary ABI from AbiUtils, then
        // "armeabi" as a last resort.
        nativeAbi = options.getString("rt_native_abi");
        if(nativeAbi == null) {
            nativeAbi = AbiUtils.getPrimaryAbi();
        }
        if (nativeAbi == null) {
            nativeAbi = "armeabi";
        }

        // Runs last, so all storage directories already exist when the dispatcher starts.
        coreManager.initialize(context, userId, options, initializeListener);
    }

    @Override
    public String getVersionInfo() {
        // A fixed string; Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%d.%d.%d", 1, 4, 0);
    }

    @Override
    public String getVersionDesc() {
        return "release";
    }

    @Override
    public boolean isCoreDynamic() {
        return GameHandleLoader.isCoreDynamic();
    }

    /**
     * Order matters: it resets the request id, cancels the game tasks (which also cancel most core
     * tasks), releases the handle in the dispatcher and finishes the internal handle. Only then
     * does it clear the static reference, so getInstance() throws afterwards.
     */
    @Override
    public void done() {
        currentRequestId = 0;
        cancelGamePackageRequest();
        coreManager.release(GameHandleLoader.getHandle());
        GameHandleInternal handleInternal = GameHandleLoader.getInternalHandle();
        if (handleInternal != null) {
            handleInternal.done();
        }
        instance = null;
    }

    /**
     * Re-creates the directory on every call in case it was deleted after initialize(). A failure
     * is only logged and the File is still returned.
     */
    File getCacheDirectory() {
        File res = cacheDir;
        try {
            FileUtils.ensureDirectory(res);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return res;
    }

    // game

    private GameEventDispatcher coreManager;
    private GameQueryExitListener queryExitListener;

    /**
     * Only builds the path; unlike ensureAppDirectory it creates nothing on disk.
     */
    private File getAppDirectory(String appID) {
        return new File(appDir, appID);
    }

    private File ensureAppDirectory(String appID) {
        File res = getAppDirectory(appID);
        try {
            FileUtils.ensureDirectory(res);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return res;
    }

    /**
     * Creates the app directory as a side effect. getGameConfig depends on that before it reads
     * the file.
     */
    private File getAppDetailFile(String appID) {
        return new File(ensureAppDirectory(appID), "detail.json");
    }

    /**
     * For appID "g1" and version "2.0" this gives <cacheDir>/g1.2.0.cpk.
     */
    private File getGamePackageFile(String appID, String version) {
        String name = String.format(Locale.US, "%s.%s.cpk", appID, version);
        return new File(getCacheDirectory(), name);
    }

    /**
     * Creates both <appDir>/<appID> and its version subfolder. A failure is logged and the path is
     * returned anyway.
     */
    private File ensureVersionDirectory(String appID, String version) {
        File file = new File(ensureAppDirectory(appID), version);
        try {
            FileUtils.ensureDirectory(file);
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.toString());
        }

        return file;
    }

    /**
     * For userId "u" and appID "a" this gives <userDir>/u_a. getCacheDirPath uses the same naming
     * under cacheDir.
     */
    private String getUserDirPath(String appID) {
        return userDir.getAbsolutePath() + File.separator + String.format("%s_%s", userId, appID);
    }
    /**
     * Gives <cacheDir>/<userId>_<appID>/temp, so temp files are removed along with the cache path
     * in removeGameList.
     */
    private String getTempPath(String appID) {
        return getCacheDirPath(appID) + File.separator + "temp";
    }

    private String getCacheDirPath(String appID) {
        return cacheDir.getAbsolutePath() + File.separator + String.format("%s_%s", userId, appID);
    }
    private String getDataPath(String appID) {
        return getUserDirPath(appID) + File.separator + "data";
    }

    private String getLocalStoragePath(String appID) {
        return  getUserDirPath(appID) + File.separator + "local_storage.db";
    }

    private String getRuntimeStoragePath(String appID) {
        return  getUserDirPath(appID) + File.separator + "rt_local_storage.db";
    }

    File getCoreDirectory() {
        return coreDir;
    }

    File getCoreFile(String version) {
        return new File(coreDir, version);
    }

    private String getUserId() {
        return userId;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * Post-increment: the first call returns 0 and the second returns 1. Each call also records
     * the id as currentRequestId.
     */
    private int nextRequestId() {
        currentRequestId = requestCounter++;
        return currentRequestId;
    }

    @Override
    public void setGameQueryExitListener(GameQueryExitListener listener) {
        queryExitListener = listener;
    }

    /**
     * A statically linked core is checked synchronously by plain string equality with the loaded
     * handle's version, e.g. "1.4.0" against "1.4.0". A dynamic core runs PackageCheckTask on the
     * thread pool, and onCheckVersionStart fires on the caller's thread before that task starts.
     */
    @Override
    public void checkCoreVersion(@NonNull Bundle options, @NonNull PackageCheckVersionListener callback) {
        if (!GameHandleLoader.isCoreDynamic()) {
            final CocosGameHandle handle = GameHandleLoader.getHandle();
            if (handle == null) {
                callback.onFailure(new RuntimeException("cocos runtime core hasn't been loaded for static linked core?"));
            } else {
                String version = options.getString("rt_core_package_version");
                if (TextUtils.isEmpty(version)) {
                    callback.onFailure(new InvalidParameterException("missing info: KEY_CORE_PACKAGE_VERSION"));
                } else {
                    if (!version.equals(handle.getVersionInfo()))
                        callback.onFailure(new Throwable("Error:Version is not the same as local version"));
                    else
                        callback.onSuccess();
                }
            }
            return;
        }

        final String coreVersion = options.getString("rt_core_package_version");
        if (TextUtils.isEmpty(coreVersion)) {
            callback.onFailure(new InvalidParameterException("missing info: KEY_CORE_PACKAGE_VERSION"));
            return;
        }
        // At most one dynamic core check is in flight; a new request cancels the old one with
        // interruption.
        if (checkCoreVersionTask != null) {
            checkCoreVersionTask.cancel(true);
            checkCoreVersionTask = null;
        }
        callback.onCheckVersionStart(options);
        checkCoreVersionTask = new PackageCheckTask(callback);
        checkCoreVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    /**
     * Version and url are not validated here. Null values are passed on to PackageDownloader,
     * which then starts at once.
     */
    @Override
    public void downloadCorePackage(@NonNull Bundle options, @NonNull PackageDownloadListener callback) {
        final String version = options.getString("rt_core_package_version", null);
        final String url = options.getString("rt_core_package_url", null);

        if (downloadCoreTask != null) {
            downloadCoreTask.cancel();
            downloadCoreTask = null;
        }
        downloadCoreTask = new PackageDownloader(callback, version, url);
        downloadCoreTask.execute();
    }

    /**
     * Covers the core tasks and the file availability check only; game tasks and crash dump tasks
     * keep running.
     */
    @Override
    public void cancelCorePackageRequest() {
        if (downloadCoreTask != null) {
            downloadCoreTask.cancel();
            downloadCoreTask = null;
        }
        if (installCoreTask != null) {
            installCoreTask.cancel(true);
            installCoreTask = null;
        }
        if (checkCoreVersionTask != null) {
            checkCoreVersionTask.cancel(true);
            checkCoreVersionTask = null;
        }
        if (listCoreTask != null) {
            listCoreTask.cancel(true);
            listCoreTask = null;
        }
        if (removeCoreTask != null) {
            removeCoreTask.cancel(true);
            removeCoreTask = null;
        }
        if (checkFileTask != null) {
            checkFileTask.cancel(true);
            checkFileTask = null;
        }
    }

    private PackageInstallTask installCoreTask;

    /**
     * The version is required even for a static core, which then succeeds at once. For a dynamic
     * core a package path is also required; any pending install task is cancelled and success is
     * reported directly. No new task is started here, so installCoreTask stays null afterwards.
     */
    @Override
    public void installCorePackage(@NonNull Bundle options, @NonNull PackageInstallListener callback) {
        String version = options.getString("rt_core_package_version");
        String pathToApk = options.getString("rt_core_package_path");
        if (TextUtils.isEmpty(version)) {
            callback.onFailure(new InvalidParameterException("missing options: KEY_RUN_OPT_CORE_VERSION"));
            return;
        }
        if (!GameHandleLoader.isCoreDynamic()) {
            callback.onSuccess();
            return;
        }

        if (TextUtils.isEmpty(pathToApk)) {
            callback.onFailure(new InvalidParameterException("missing options: KEY_CORE_PACKAGE_PATH"));
            return;
        }
        if (installCoreTask != null) {
            installCoreTask.cancel(true);
            installCoreTask = null;
        }
        callback.onSuccess();
    }

    private PackageListTask listCoreTask;

    @Override
    public void listCore(@NonNull GameListListener callback) {
        if (listCoreTask != null) {
            listCoreTask.cancel(true);
            listCoreTask = null;
        }
        listCoreTask = new PackageListTask(callback);
        listCoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private CoreRemoveTask removeCoreTask;

    /**
     * The list is wrapped in a String[][] so the varargs execute call receives the whole array as
     * its single parameter rather than one parameter per core name.
     */
    @Override
    public void removeCoreList(@NonNull String[] coreList, @NonNull CoreRemoveListener callback) {
        if (removeCoreTask != null) {
            removeCoreTask.cancel(true);
            removeCoreTask = null;
        }
        removeCoreTask = new CoreRemoveTask(callback);
        removeCoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{coreList});
    }

    private FileAvailabilityTask checkFileTask;

    /**
     * onCheckStart is called on the caller's thread before the background task is created.
     */
    @Override
    public void checkFileAvailability(@NonNull Bundle options, @NonNull CheckFileAvailabilityListener listener) {
        if (checkFileTask != null) {
            checkFileTask.cancel(true);
            checkFileTask = null;
        }
        listener.onCheckStart();
        checkFileTask = new FileAvailabilityTask(listener);
        checkFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    private PackageVersionChecker checkGameVersionTask = null;
    private PackageCheckTask checkCoreVersionTask = null;
    private PackageDownloadTask downloadGameTask = null;
    private PackageDownloader downloadCoreTask;

    private GamePackageInstallTask installGameTask = null;

    private LocalPackageTask localTask;

    /**
     * The detail.json path is built without creating the app directory, so a version check leaves
     * the disk unchanged. A null appID gives a folder literally named "null".
     */
    @Override
    public void checkGameVersion(@NonNull Bundle options, @NonNull PackageCheckVersionListener callback) {
        if (checkGameVersionTask != null) {
            checkGameVersionTask.cancel(true);
            checkGameVersionTask = null;
        }
        String appID = options.getString("rt_game_package_app_id");
        String detailPath = getAppDirectory(appID).getAbsolutePath() + File.separator + "detail.json";

        callback.onCheckVersionStart(options);
        checkGameVersionTask = new PackageVersionChecker(callback, detailPath);
        checkGameVersionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    /**
     * Saves to <cacheDir>/<appID>.<version>.cpk. Unlike the other tasks, this one is started by
     * startDownload(options), not by an executor.
     */
    @Override
    public void downloadGamePackage(@NonNull Bundle options, @NonNull PackageDownloadListener callback) {
        if (downloadGameTask != null) {
            downloadGameTask.cancel();
            downloadGameTask = null;
        }

        String appID = options.getString("rt_game_package_app_id");
        String version = options.getString("rt_game_package_version");
        String filePath = getGamePackageFile(appID, version).getAbsolutePath();
        String url = options.getString("rt_game_package_url");
        downloadGameTask = new PackageDownloadTask(callback, filePath, url);
        downloadGameTask.startDownload(options);
    }

    /**
     * Takes a new request id first and creates the app and version directories before the task
     * runs. onInstallStart is called synchronously, and the task receives the id, both directory
     * paths and the detail.json file.
     */
    @Override
    public void installGamePackage(@NonNull Bundle options, @NonNull PackageInstallListener callback) {
        installRequestId = nextRequestId();
        String appDir = ensureAppDirectory(options.getString("rt_game_package_app_id")).getAbsolutePath();
        String versionDir = ensureVersionDirectory(options.getString("rt_game_package_app_id"), options.getString("rt_game_package_version")).getAbsolutePath();
        File detail = getAppDetailFile(options.getString("rt_game_package_app_id"));

        if (installGameTask != null) {
            installGameTask.cancel(true);
            installGameTask = null;
        }
        callback.onInstallStart();
        installGameTask = new GamePackageInstallTask(callback, userId, installRequestId, appDir, versionDir, detail);
        installGameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    /**
     * Resetting installRequestId to 0 comes first. Besides the game tasks it cancels the core
     * check, download, install, list and remove tasks, but not checkFileTask or the crash dump
     * tasks.
     */
    @Override
    public void cancelGamePackageRequest() {
        installRequestId = 0;

        if (checkGameVersionTask != null) {
            checkGameVersionTask.cancel(true);
            checkGameVersionTask = null;
        }
        if (localTask != null) {
            localTask.cancel();
            localTask = null;
        }
        if (installGameTask != null) {
            installGameTask.cancel(true);
            installGameTask = null;
        }
        if (checkCoreVersionTask != null) {
            checkCoreVersionTask.cancel(true);
            checkCoreVersionTask = null;
        }
        if (downloadCoreTask != null) {
            downloadCoreTask.cancel();
            downloadCoreTask = null;
        }
        if (downloadGameTask != null) {
            downloadGameTask.cancel();
            downloadGameTask = null;
        }
        if (installCoreTask != null) {
            installCoreTask.cancel(true);
            installCoreTask = null;
        }
        if (installGameTask != null) {
            installGameTask.cancel(true);
            installGameTask = null;
        }
        if (listCoreTask != null) {
            listCoreTask.cancel(true);
            listCoreTask = null;
        }
        if (removeCoreTask != null) {
            removeCoreTask.cancel(true);
            removeCoreTask = null;
        }
    }

    /**
     * A missing appID throws. A missing version is read from detail.json, and null is returned
     * when that file is absent or cannot be parsed. ensureVersionDirectory creates the version
     * folder even though this call only reads.
     */
    @Override
    public CocosGameConfig getGameConfig(@NonNull Bundle options) {
        String appID = options.getString("rt_game_package_app_id");
        String version = options.getString("rt_game_package_version");
        if (appID == null || appID.isEmpty()) {
            throw new InvalidParameterException("getGameConfig: KEY_GAME_PACKAGE_APP_ID not found");
        }
        if (version == null || version.isEmpty()) {
            File detail = getAppDetailFile(appID);
            if (!detail.exists()) {
                return null;
            }

            try {
                PackageManifest manifest = new PackageManifest(detail.getAbsolutePath());
                version = manifest.getVersion();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        File configFile = new File(ensureVersionDirectory(appID, version), "game.config.json");
        Log.e("gameconfig:",configFile.getAbsolutePath().toString());
        // A missing config file yields a default JsonGameConfig, while a file that fails to parse
        // yields null; callers must handle both.
        if (!configFile.exists()) {
            return new JsonGameConfig();
        }
        JsonGameConfig config = null;
        try {
            config = new JsonGameConfig(configFile.getAbsolutePath());
            Log.e("gameconfig2:",config.deviceOrientation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * Uses the Activity's own resources and goes to the full overload.
     */
    @Override
    public void runGame(@NonNull Activity parent, @NonNull String appID, Bundle options, @NonNull final GameRunListener listener) {
        runGame(parent, parent.getResources(), appID, options, listener);
    }

    /**
     * options must be non-null, as it is read before any check. Every failure is reported through
     * listener.onFailure and the method returns. On success the derived paths are written back
     * into options before the core receives them.
     */
    @Override
    public void runGame(@NonNull final Activity parent, final Resources resources, @NonNull final String appID, final Bundle options, @NonNull final GameRunListener listener) {
        startTime = System.currentTimeMillis();
        Log.i("RT_LAUNCH_GAME", "[runGame] begin ...");

        mActivity = parent;

        String coreVersion = options.getString("rt_run_opt_core_version");
        if (coreVersion == null) {
            listener.onFailure(new InvalidParameterException("missing options: KEY_RUN_OPT_CORE_VERSION"));
            return;
        }
        String coreKey = options.getString("rt_run_opt_core_secret_key", null);
        // A null handle ends the call here; this method issues no further callbacks in that case.
        final CocosGameHandle handle = coreManager.runGame(parent, options, listener);

        if (handle == null) {
            return;
        }
        final GameHandleInternal handleInternal = GameHandleLoader.getInternalHandle();
        if (handleInternal == null) {
            String msg = String.format("init runtime core failure(dynamic: %b, coreVersion: %s, coreKey: %s", GameHandleLoader.isCoreDynamic(), coreVersion, coreKey);
            listener.onFailure(new RuntimeException(msg));
            return;
        }

        // The timing log is enabled only from here on, so the first logged step is the core
        // initialisation.
        showLoadingTime = options.getBoolean("rt_run_debug_show_game_loading_time_log", false);
        logTiming("[runGame] initRuntimeCore ");

        String gameVersion = options.getString("rt_run_opt_version");
        if (gameVersion == null) {
            listener.onFailure(new InvalidParameterException("missing run option: KEY_RUN_OPT_VERSION"));
            return;
        }

        // Gives <coreDir>/<coreVersion>. For a dynamic core, libraries are read from
        // <coreSource>/jni/<nativeAbi>, for example .../1.4.0/jni/arm64-v8a.
        String coreSource = getCoreFile(coreVersion).getAbsolutePath();
        String sp = File.separator;
        if (GameHandleLoader.isCoreDynamic()) {
            // apply so dir/file path
            options.putString("_rt_core_so_dir_path", String.format("%s%s%s", coreSource, sp, String.format("jni%s%s", sp, this.nativeAbi)));
        } else {
            String soDir = options.getString("_rt_core_so_dir_path", null);
            if (!TextUtils.isEmpty(soDir)) {
                options.putString("_rt_core_so_dir_path", soDir);
            }
        }

        if (GameHandleLoader.isCoreDynamic()) {
            options.putString("_rt_core_dir_path", coreSource);
        }
        // The launch start time is passed as a decimal string of epoch milliseconds.
        options.putString("_rt_game_loading_start_time", String.valueOf(startTime));

        if (GameHandleLoader.isCoreDynamic()) {
            // For dynamic cores the core package path points at the assets folder inside the core
            // version directory.
            String corePackagePath = String.format("assets%s", sp);
            options.putString("_rt_file_core_package_path", new File(
                    coreSource, corePackagePath
            ).getAbsolutePath());
        }


        // A non-empty local package option makes the detail and package paths point to a folder on
        // external storage named by that option, not to the installed copy.
        String localApp = options.getString("rt_run_opt_app_launch_local_cpk");
        if (TextUtils.isEmpty(localApp)) {
            useLocalCpk = false;
        } else {
            useLocalCpk = true;
        }

        String detailPath = null;
        if (useLocalCpk == false) {
            detailPath = getAppDetailFile(appID).getAbsolutePath();
        } else {
            detailPath = "/sdcard/cocos/" + localApp + "/detail.json";
        }
        options.putString("_rt_file_app_detail_path", detailPath);

        String appPackagePath = null;
        if (useLocalCpk == false) {
            appPackagePath = ensureVersionDirectory(appID, gameVersion).getAbsolutePath();
        } else {
            appPackagePath = "/sdcard/cocos/" + localApp + "/" + gameVersion;
        }
        String tempPath = getTempPath(appID);
        String dataPath = getDataPath(appID);

        // Both the package directory and detail.json must already exist; otherwise the game counts
        // as not installed.
        if (!(FileUtils.exists(appPackagePath) && FileUtils.exists(detailPath))) {
            listener.onFailure(new FileNotFoundException("game not installed"));
            return;
        }

        // Temp and data directories are created per launch, and a failure is reported with the
        // path that could not be created.
        if (!FileUtils.createDirectory(tempPath)) {
            listener.onFailure(new FileNotFoundException(tempPath));
            return;
        }
        if (!FileUtils.createDirectory(dataPath)) {
            listener.onFailure(new FileNotFoundException(dataPath));
            return;
        }

        options.putString("_rt_file_app_package_path", appPackagePath);
        options.putString("_rt_file_user_temp_path", tempPath);
        options.putString("_rt_file_user_data_path", dataPath);
        options.putString("_rt_local_storage_path", getLocalStoragePath(appID));
        options.putString("rt_runtime_local_storage_path", getRuntimeStoragePath(appID));
        options.putString("rt_user_id", userId);
        // The crash path is added only when capture was enabled at initialize() time.
        if (crashCaptureEnabled) {
            options.putString("rt_crash_dump_save_path", crashDir.getAbsolutePath());
        }
        if (!TextUtils.isEmpty(mPackageName)) {
            options.putString("_rt_package_name", mPackageName);
        }

        // These must be set before runGame below so the core can route exit queries to
        // onCoreQueryExit and permission requests to permissionHandler.
        handleInternal.setOnGameQueryExitListener(this);
        handleInternal.setOnGamePermissionListener(permissionHandler);

        // Adapts core callbacks to the public listener. Once the view is created the handle is
        // exposed, and on success the extend option and a played mark are written to the provider
        // before listener.onSuccess runs.
        final GameHandleInternal.CoreRunListener handleInternalListener = new GameHandleInternal.CoreRunListener() {
            @Override
            public void onGameViewCreated(RelativeLayout gameView) {
                logTiming("[runGame] onGameViewCreated");
                listener.onGameHandleCreated(handle);
            }

            @Override
            public void onSuccess() {
                logTiming("[runGame] onSuccess");
                String extend = options.getString("rt_run_opt_extend");
                ProviderAppHelper.insertOrUpdateExtraAndPlay(getUserId(), appID, extend);

                listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                listener.onFailure(e);
            }
        };

        // The core receives the dispatcher's wrapped listener, not the adapter directly.
        GameHandleInternal.CoreRunListener listenerWrapped = coreManager.wrapRunListener(handle, handleInternalListener);

        // Dynamic cores at version 1.3.1 or below get the overload without Resources. For "1.3.0",
        // compareVersion returns -1, so that path is taken; "1.4.0" returns 1 and passes
        // resources.
        if (GameHandleLoader.isCoreDynamic() && compareVersion(coreVersion, "1.3.1") <= 0) {
            handleInternal.runGame(parent, appID, options, listenerWrapped);
        } else {
            handleInternal.runGame(parent, resources, appID, options, listenerWrapped);
        }
    }

    /**
     * Compares parts as numbers and treats missing parts as 0. "1.3.1" against "1.3" compares 1
     * with 0 in the third part and returns 1, while "1.3" against "1.3.0" returns 0. Only the sign
     * of the result is meaningful.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int diff = Long.compare(versionPart(pa, i), versionPart(pb, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        // Keeps the leading digits only: "2-beta" becomes "2" and "beta" becomes "" (counted as
        // 0).
        String digits = parts[i].replaceAll("\\D.*$", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            // Digit runs too long for a long compare as the largest possible value rather than
            // throwing.
            return Long.MAX_VALUE;
        }
    }

    private void logTiming(String pos) {
        if (showLoadingTime) {
            // Elapsed time is in seconds; for example 1500 ms logs as "[runGame] onSuccess
            // 1.500000s".
            Log.i("RT_LAUNCH_GAME", String.format("%s %fs", pos, (System.currentTimeMillis() - startTime) / 1000.0f));
        }
    }

    /**
     * Needs a loaded internal handle, otherwise it fails at once. mActivity is cleared on both
     * outcomes so the finished run's Activity is not held.
     */
    @Override
    public void exitGame(@NonNull String appID, @NonNull GameExitListener exitListener) {
        final GameHandleInternal handleInternal = GameHandleLoader.getInternalHandle();
        if (handleInternal == null) {
            exitListener.onFailure(new IllegalStateException("no game running"));
            return;
        }
        handleInternal.exitGame(appID, new GameHandleInternal.CoreExitListener() {
            @Override
            public void onSuccess() {
                mActivity = null;
                exitListener.onSuccess();
            }

            @Override
            public void onFailure(Throwable e) {
                mActivity = null;
                exitListener.onFailure(e);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. An IllegalStateException from the provider
     * becomes onFailure, and a null row list yields an empty array through onSuccess.
     */
    @Override
    public void listGame(@NonNull GameListListener callback) {
        List<AppRow> appRowList = null;
        try {
            appRowList = ProviderAppHelper.getAppidListByUserID(getUserId());
        } catch (IllegalStateException e) {
            callback.onFailure(e);
            return;
        }

        List<Bundle> items = new ArrayList<>();
        if (appRowList != null) {
            for (int i = 0, l = appRowList.size(); i < l; i++) {
                Bundle bundle = new Bundle();

                AppRow obj = appRowList.get(i);
                bundle.putString("rt_game_item_app_id", obj.appID);

                bundle.putString("rt_game_item_extend", obj.extend);
                bundle.putInt("auth_camera", obj.authCamera);
                bundle.putInt("auth_login", obj.authLogin);
                bundle.putInt("auth_location", obj.authLocation);
                bundle.putInt("auth_record", obj.authRecord);
                bundle.putInt("auth_user_info", obj.authUserInfo);
                bundle.putInt("auth_write_photos_album", obj.authWritePhotosAlbum);
                bundle.putString("reserve", obj.reserve);
                bundle.putInt("played", obj.played);
                items.add(bundle);
            }
        }
        callback.onSuccess(items.toArray(new Bundle[items.size()]));
    }

    /**
     * Only keys present in options are copied, so absent fields keep AppRow's defaults. Presence
     * is tested with get(), so a key holding a value of the wrong type still counts as present,
     * and getInt/getString then return their defaults.
     */
    @Override
    public void setGameData(@NonNull String appID, @NonNull Bundle options, @NonNull GameDataSetListener callback) {
        AppRow app = new AppRow();
        app.appID = appID;
        app.userID = getUserId();
        if (options.get("extend") != null)
            app.extend = options.getString("extend");
        if (options.get("auth_write_photos_album") != null)
            app.authWritePhotosAlbum = options.getInt("auth_write_photos_album");
        if (options.get("auth_user_info") != null)
            app.authUserInfo = options.getInt("auth_user_info");
        if (options.get("auth_record") != null)
            app.authRecord = options.getInt("auth_record");
        if (options.get("auth_location") != null)
            app.authLocation = options.getInt("auth_location");
        if (options.get("auth_camera") != null)
            app.authCamera = options.getInt("auth_camera");
        if (options.get("auth_login") != null)
            app.authLogin = options.getInt("auth_login");
        if (options.get("reserve") != null)
            app.reserve = options.getString("reserve");
        if (options.get("played") != null)
            app.played = options.getInt("played");
        try {
            ProviderAppHelper.updateAppRow(app);
        } catch (Exception e) {
            callback.onFailure(e);
            return;
        }
        callback.onSuccess();
    }

    /**
     * Each app contributes three paths: its app directory, its per-user cache folder (stored in
     * apkPaths) and its per-user data folder. An empty list reports success at once with the same
     * empty array and starts no task.
     */
    @Override
    public void removeGameList(@NonNull String[] appIDList, @NonNull GameRemoveListener callback) {
        if (appIDList.length > 0) {
            final RemoveParams params = new RemoveParams();
            params.appIDs = appIDList;
            params.userID = getUserId();
            params.appDirs = new String[appIDList.length];
            params.apkPaths = new String[appIDList.length];
            params.dataPaths = new String[appIDList.length];
            for (int i = 0, l = appIDList.length; i < l; i++) {
                params.appDirs[i] = getAppDirectory(appIDList[i]).getAbsolutePath();
                params.apkPaths[i] = getCacheDirPath(appIDList[i]);
                params.dataPaths[i] = getUserDirPath(appIDList[i]);
            }
            final GameRemoveTask task = new GameRemoveTask(callback);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            callback.onSuccess(appIDList);
        }
    }

    /**
     * Because listGame completes synchronously, the removal task is started before this method
     * returns.
     */
    @Override
    public void removeGameAll(@NonNull final GameRemoveListener callback) {
        listGame(new GameListListener() {
            @Override
            public void onSuccess(Bundle[] list) {
                String[] appIDList = new String[list.length];
                for (int i = 0; i < list.length; i++) {
                    appIDList[i] = list[i].getString("rt_game_item_app_id");
                }
                removeGameList(appIDList, callback);
            }

            @Override
            public void onFailure(Throwable e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Does nothing when no handle is loaded. A registered listener decides what to do, and its
     * exceptions are printed and swallowed. Without one, the game is exited and, on success, the
     * whole process is killed.
     */
    @Override
    public void onCoreQueryExit(String reason) {
        final CocosGameHandle handle = GameHandleLoader.getHandle();
        if (handle != null) {
            final String appID = handle.getAppID();
            if (queryExitListener != null) {
                try {
                    queryExitListener.onQueryExit(appID, reason);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                exitGame(appID, new GameExitListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, String.format(Locale.US, "exit game (appID: %s) when game query exit", appID));
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        Log.d(TAG, String.format(Locale.US, "exit game (appID: %s) fail: %s", appID, e.toString()));
                    }
                });
            }
        }
    }

    private CrashDumpListTask listCrashTask;
    private CrashDumpGetTask getCrashTask;
    private CrashDumpRemoveTask removeCrashTask;

    /**
     * Lists entries from crashDir, which is the default cache directory unless initialize() set a
     * path.
     */
    @Override
    public void listCrashDump(@NonNull CrashDumpListListener callback) {
        if (listCrashTask != null) {
            listCrashTask.cancel(true);
            listCrashTask = null;
        }
        listCrashTask = new CrashDumpListTask(callback);
        listCrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, crashDir.getAbsolutePath());
    }

    @Override
    public void getCrashDump(@NonNull String name, @NonNull CrashDumpGetListener callback) {
        if (getCrashTask != null) {
            getCrashTask.cancel(true);
            getCrashTask = null;
        }
        getCrashTask = new CrashDumpGetTask(callback);
        getCrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
    }

    /**
     * The Bundle[][] wrapper makes the varargs execute call receive the whole crash list as one
     * parameter.
     */
    @Override
    public void removeCrashDumpList(@NonNull Bundle[] crashList, @NonNull CrashDumpRemoveListener callback) {
        if (removeCrashTask != null) {
            removeCrashTask.cancel(true);
            removeCrashTask = null;
        }
        removeCrashTask = new CrashDumpRemoveTask(callback);
        removeCrashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[][]{crashList});
    }

    /**
     * Manager lookup is handed to the dispatcher unchanged, with name and bundle as given.
     */
    @Override
    public Object getManager(@NonNull String name, Bundle bundle) {
        return coreManager.getManager(name, bundle);
    }
}
