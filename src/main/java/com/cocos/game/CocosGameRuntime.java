/*
 * Declares every runtime operation and, nested inside it, one callback interface per kind of
 * result. Apart from the version queries, getGameConfig and getManager, methods return void and
 * report through a listener. Every listener except GameQueryExitListener has onFailure(Throwable).
 * Core and game operations share listener types: both version checks take
 * PackageCheckVersionListener, both downloads PackageDownloadListener, both installs
 * PackageInstallListener, and both listings GameListListener, so one listener class can serve
 * either side.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * The game runtime: core and game packages (check, download, install, list, remove), running a
 * game, and its crash dumps. CocosGame.initRuntime hands out the one implementation.
 */
public interface CocosGameRuntime {

    String getVersionInfo();

    String getVersionDesc();

    boolean isCoreDynamic();

    void done();

    void setGameQueryExitListener(GameQueryExitListener listener);

    void checkCoreVersion(@NonNull Bundle options, @NonNull PackageCheckVersionListener callback);

    void downloadCorePackage(@NonNull Bundle options, @NonNull PackageDownloadListener callback);

    void cancelCorePackageRequest();

    void installCorePackage(@NonNull Bundle options, @NonNull PackageInstallListener callback);

    /**
     * Uses the same GameListListener as listGame, so each core arrives as one Bundle of the array.
     */
    void listCore(@NonNull GameListListener callback);

    /**
     * Progress comes through CoreRemoveListener, whose start and finish callbacks each carry one
     * version string.
     */
    void removeCoreList(@NonNull String[] coreList, @NonNull CoreRemoveListener callback);

    void checkFileAvailability(@NonNull Bundle options, @NonNull CheckFileAvailabilityListener listener);

    void checkGameVersion(@NonNull Bundle options, @NonNull PackageCheckVersionListener callback);

    void downloadGamePackage(@NonNull Bundle options, @NonNull PackageDownloadListener callback);

    void installGamePackage(@NonNull Bundle options, @NonNull PackageInstallListener callback);

    void cancelGamePackageRequest();

    CocosGameConfig getGameConfig(@NonNull Bundle options);

    void runGame(@NonNull Activity parent, @NonNull String appID, Bundle options, @NonNull GameRunListener listener);

    /**
     * Same as the overload above, with a Resources object passed as well; GameHandleInternal has
     * the same pair of overloads.
     */
    void runGame(@NonNull Activity parent, Resources resources, @NonNull String appID, Bundle options, @NonNull GameRunListener listener);

    void exitGame(@NonNull String appID, @NonNull GameExitListener exitListener);

    void listGame(@NonNull GameListListener callback);

    void setGameData(@NonNull String appID, @NonNull Bundle options, @NonNull GameDataSetListener callback);

    void removeGameList(@NonNull String[] appIDList, @NonNull GameRemoveListener callback);

    void removeGameAll(@NonNull GameRemoveListener callback);

    void listCrashDump(@NonNull CrashDumpListListener callback);

    void getCrashDump(@NonNull String name, @NonNull CrashDumpGetListener callback);

    /**
     * Dumps to remove go in as Bundles, while CrashDumpRemoveListener reports each one back as a
     * path string.
     */
    void removeCrashDumpList(@NonNull Bundle[] crashList, @NonNull CrashDumpRemoveListener callback);

    /**
     * Returns a plain Object looked up by name, so the caller must cast it to the type it expects.
     */
    Object getManager(@NonNull String name, Bundle bundle);

    interface RuntimeInitializeListener {
        void onSuccess(CocosGameRuntime runtime);

        void onFailure(Throwable e);
    }

    interface GameQueryExitListener {
        void onQueryExit(String appID, String reason);
    }

    interface PackageCheckVersionListener {
        void onCheckVersionStart(Bundle options);

        void onSuccess();

        void onFailure(Throwable e);
    }

    /**
     * onDownloadProgress carries the amount downloaded so far and the total as longs, and
     * onSuccess carries a path string.
     */
    interface PackageDownloadListener {
        void onDownloadStart();

        void onDownloadProgress(long downloaded, long total);

        void onDownloadRetry(int retryCount);

        void onSuccess(String path);

        void onFailure(Throwable e);
    }

    /**
     * GamePackageInstallTask calls onFailure with the error that stopped the install, or onSuccess
     * after it has deleted the package file and stored the extra data; it never calls
     * onInstallStart.
     */
    interface PackageInstallListener {
        void onInstallStart();

        void onSuccess();

        void onFailure(Throwable e);
    }

    interface GameListListener {
        void onSuccess(Bundle[] list);

        void onFailure(Throwable e);
    }

    interface CrashDumpListListener {
        void onSuccess(Bundle[] list);

        void onFailure(Throwable e);
    }

    interface CrashDumpGetListener {
        void onSuccess(Bundle dump);

        void onFailure(Throwable e);
    }

    /**
     * onSuccess receives the removed entries as a string array once the per-version start and
     * finish callbacks are done.
     */
    interface CoreRemoveListener {
        void onRemoveStart(String version);

        void onRemoveFinish(String version);

        void onSuccess(String[] removed);

        void onFailure(Throwable e);
    }

    interface CrashDumpRemoveListener {
        void onRemoveStart(String path);

        void onRemoveFinish(String path);

        void onSuccess(String[] removed);

        void onFailure(Throwable e);
    }

    interface GameRemoveListener {
        void onRemoveStart(String userID, String appID);

        void onRemoveFinish(String userID, String appID);

        void onSuccess(String[] removed);

        void onFailure(Throwable e);
    }

    /**
     * CacheFileChecker calls only onCheckProgress, once with the absolute path of each file or
     * "core_" directory it has just deleted.
     */
    interface CheckFileAvailabilityListener {
        void onCheckStart();

        void onCheckProgress(String path);

        void onSuccess();

        void onFailure(Throwable e);
    }

    interface GameRunListener {
        void onGameHandleCreated(CocosGameHandle handle);

        void onSuccess();

        void onFailure(Throwable e);
    }

    interface GameExitListener {
        void onSuccess();

        void onFailure(Throwable e);
    }

    interface GameDataSetListener {
        void onSuccess();

        void onFailure(Throwable e);
    }
}
