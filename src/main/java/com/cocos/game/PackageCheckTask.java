/*
 * Checks on a background thread whether a core package version named in the request Bundle is
 * already installed, and reports the result to a version-check listener on the main thread.
 * checkPackage returns null when the runtime's directory for that version holds a classes.dex
 * file, or else the first Throwable it finds. onPostExecute turns that single value into onSuccess
 * or onFailure.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Locale;

@SuppressLint("StaticFieldLeak")
class PackageCheckTask extends AsyncTask<Bundle, Object, Throwable> {

    private final CocosGameRuntime.PackageCheckVersionListener checkListener;

    PackageCheckTask(CocosGameRuntime.PackageCheckVersionListener listener) {
        checkListener = listener;
    }

    @Override
    protected Throwable doInBackground(Bundle... params) {
        return checkPackage(params);
    }

    /**
     * Only the first Bundle is read, and it must not be null.
     */
    protected Throwable checkPackage(Bundle... params) {
        Bundle bundle = params[0];
        String version = bundle.getString("rt_core_package_version", null);
        bundle.getString("rt_core_package_version_desc", null);
        bundle.getString("rt_core_package_hash", null);

        Throwable error = null;
        // An empty or missing version ends the check before the runtime is touched, so no
        // directory lookup is ever made from a blank name.
        if (TextUtils.isEmpty(version)) {
            error = new InvalidParameterException("missing info: KEY_CORE_PACKAGE_VERSION");
            return error;
        }

        CocosGameRuntimeImpl runtime;
        // A failing getInstance means the runtime is not loaded; whatever it throws is replaced by
        // one fixed message.
        try {
            runtime = CocosGameRuntimeImpl.getInstance();
        } catch (Exception e) {
            error = new RuntimeException("cocos runtime hasn't been loaded");
            return error;
        }

        // A missing version directory and a directory without classes.dex both give an IOException
        // naming the absent path. Only a present dex file counts as installed.
        File versionDir = runtime.getCoreFile(version);
        if (!versionDir.exists()) {
            error = new IOException(String.format(Locale.US, "Error:%s not exists", versionDir.getAbsolutePath()));
        } else {
            File engineFile = new File(versionDir.getAbsolutePath() + "/classes.dex");
            if (!engineFile.exists()) {
                error = new IOException(String.format(Locale.US, "Error:%s not exists", engineFile.getAbsolutePath()));
            }
        }

        return error;
    }

    @Override
    protected void onPostExecute(Throwable error) {
        // Runs on the main thread. With a null listener the result is dropped.
        if (error == null) {
            if (checkListener != null) {
                checkListener.onSuccess();
            }
        } else {
            if (checkListener != null) {
                checkListener.onFailure(error);
            }
        }
    }
}
