/*
 * Lists the core package versions installed under the runtime's core directory, on a background
 * thread, and hands them to a game-list listener as Bundles carrying version and description.
 * scanPackages looks for a detail.json in each subdirectory. It keeps only entries that pass the
 * JSON check, carry a version and pass PackageDetail.verifyPackage, and quietly skips the rest.
 * The list is filled on the worker thread and read in onPostExecute after the task finishes.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.storage.FileScanner;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
class PackageListTask extends AsyncTask<Bundle, Object, Throwable> {
    /**
     * Filled only by scanPackages. AsyncTask runs each instance once, so results never carry over
     * between scans.
     */
    private final ArrayList<Bundle> packageBundles = new ArrayList<>();

    private final CocosGameRuntime.GameListListener gameListListener;

    PackageListTask(CocosGameRuntime.GameListListener listener) {
        gameListListener = listener;
    }

    @Override
    protected Throwable doInBackground(Bundle... params) {
        return scanPackages(params);
    }

    protected Throwable scanPackages(Bundle... params) {
        Throwable error = null;

        CocosGameRuntimeImpl runtime;
        try {
            runtime = CocosGameRuntimeImpl.getInstance();
        } catch (Exception e) {
            error = new RuntimeException("cocos runtime hasn't been loaded");
            return error;
        }

        File coreDir = runtime.getCoreDirectory();
        String[] dirArray = FileScanner.listSubDirectories(coreDir);
        // A null directory listing fails the whole scan, while an empty listing succeeds with no
        // packages.
        if (dirArray == null) {
            error = new InvalidParameterException("Parameter is empty");
            return error;
        }
        for (String tempStr : dirArray) {
            if (TextUtils.isEmpty(tempStr)) {
                continue;
            }

            String detailFile = String.format(Locale.US, "%s%s%s", tempStr, File.separator, "detail.json");
            if (TextUtils.isEmpty(detailFile)) {
                continue;
            }

            Exception scanError = FileScanner.verifyDetailJson(null, detailFile);
            if (scanError != null) {
                continue;
            }

            PackageDetail packageDetail = new PackageDetail(detailFile);
            String version = packageDetail.getVersion();
            if (TextUtils.isEmpty(version)) {
                continue;
            }

            // The version passed in was read from the same file, so this call comes down to the
            // file list and hash checks; one bad file drops that version from the result.
            if (packageDetail.verifyPackage(version, detailFile, runtime.nativeAbi) == null) {
                Bundle bundle = new Bundle();
                bundle.putString("rt_core_package_version", version);
                bundle.putString("rt_core_package_version_desc", packageDetail.getVersionDesc());
                packageBundles.add(bundle);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            if (gameListListener != null) {
                // Copies the collected Bundles into an array sized to the list, so with no valid
                // versions the listener receives an empty array.
                gameListListener.onSuccess(packageBundles.toArray(new Bundle[packageBundles.size()]));
            }
        } else {
            if (gameListListener != null) {
                gameListListener.onFailure(error);
            }
        }
    }
}
