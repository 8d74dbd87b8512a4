/*
 * Deletes crash dumps listed in Bundles, each carrying "rt_crash_dump_path", together with their
 * .js, .java and .zip companions. Each entry publishes a start bundle, deletes the files that
 * exist, records the path, and publishes a finish bundle. onProgressUpdate maps these bundles to
 * onRemoveStart and onRemoveFinish. onPostExecute reports either all removed paths or the first
 * error.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.cocos.game.storage.FileUtils;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class CrashDumpRemoveTask extends AsyncTask<Bundle[], Bundle, Throwable> {
    private final CocosGameRuntime.CrashDumpRemoveListener callback;
    private final ArrayList<String> removedPaths = new ArrayList<>();

    CrashDumpRemoveTask(CocosGameRuntime.CrashDumpRemoveListener callback) {
        this.callback = callback;
    }

    @Override
    protected Throwable doInBackground(Bundle[]... arg) {
        Bundle[] bundles = arg[0];
        if(bundles == null) {
            return new InvalidParameterException("list is null");
        }

        Bundle param;
        String dumpPath, jsPath, javaPath, zipPath;
        for(Bundle bundle:bundles) {
            dumpPath = bundle.getString("rt_crash_dump_path");
            // Entries without a path are skipped silently, with no progress events.
            if(TextUtils.isEmpty(dumpPath)) {
                continue;
            }

            param = new Bundle();
            param.putString("rt_crash_dump_path", dumpPath);
            // This key is reused as the start/finish flag: true means start and false means
            // finish, matching the default in onProgressUpdate.
            param.putBoolean("rt_enable_crash_capture", true);
            publishProgress(param);

            jsPath = String.format("%s.js", dumpPath);
            javaPath = String.format("%s.java", dumpPath);
            // Matches the name CrashDumpGetTask gives its temporary zip.
            zipPath = dumpPath.replace(".dmp", ".zip");

            // A file is deleted only if it exists, so missing companions are not errors. The first
            // failed deletion aborts all remaining entries, and that entry gets no finish event.
            if(FileUtils.exists(dumpPath) && !FileUtils.deleteFile(dumpPath)) {
                return new IOException(String.format("delete file %s failed", dumpPath));
            }
            if(FileUtils.exists(jsPath) && !FileUtils.deleteFile(jsPath)) {
                return new IOException(String.format("delete file %s failed", jsPath));
            }
            if(FileUtils.exists(javaPath) && !FileUtils.deleteFile(javaPath)) {
                return new IOException(String.format("delete file %s failed", javaPath));
            }
            if(FileUtils.exists(zipPath) && !FileUtils.deleteFile(zipPath)) {
                return new IOException(String.format("delete file %s failed", zipPath));
            }

            removedPaths.add(dumpPath);
            // A copy, so the start bundle already queued for the UI thread keeps its true flag.
            param = new Bundle(param);
            param.putBoolean("rt_enable_crash_capture", false);
            publishProgress(param);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        if(throwable == null) {
            if(callback != null) {
                callback.onSuccess(removedPaths.toArray(new String[removedPaths.size()]));
            }
        } else {
            if(callback != null) {
                callback.onFailure(throwable);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Bundle... arg) {
        Bundle param = arg[0];
        String path = param.getString("rt_crash_dump_path", null);
        boolean isStart = param.getBoolean("rt_enable_crash_capture", true);
        if(!TextUtils.isEmpty(path) && callback != null) {
            if(isStart) {
                callback.onRemoveStart(path);
            } else {
                callback.onRemoveFinish(path);
            }
        }
    }
}
