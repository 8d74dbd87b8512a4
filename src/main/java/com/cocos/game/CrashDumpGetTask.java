/*
 * Collects a crash dump and any companion files into one zip, loads the zip into memory and hands
 * the bytes to a CrashDumpGetListener. doInBackground validates the path, zips the dump together
 * with any existing path + ".js" and path + ".java" files, reads the zip back, deletes it, and
 * stores the bytes and file names in dumpData. onPostExecute then passes either dumpData or the
 * first error to the listener on the UI thread.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.storage.FileUtils;
import com.cocos.game.storage.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;

public class CrashDumpGetTask extends AsyncTask<String, Bundle, Throwable> {
    private final CocosGameRuntime.CrashDumpGetListener callback;
    private final Bundle dumpData = new Bundle();

    CrashDumpGetTask(CocosGameRuntime.CrashDumpGetListener callback) {
        this.callback = callback;
    }

    @Override
    protected Throwable doInBackground(String... arg) {
        String path = arg[0];
        if(TextUtils.isEmpty(path)) {
            return new InvalidParameterException("the path of crash dump is null");
        } else if(!path.endsWith(".dmp")) {
            return new InvalidParameterException("suffix name does not exist");
        }

        File dumpFile = new File(path);
        if(!dumpFile.exists()) {
            return new InvalidParameterException("dump file does not exist");
        }

        ArrayList<String> nameArr = new ArrayList<>();
        ArrayList<String> pathArr = new ArrayList<>();

        File jsFile = new File(String.format("%s.js", path));
        File javaFile = new File(String.format("%s.java", path));
        pathArr.add(path);
        // nameArr and pathArr grow in step. For a dump "rt-crash-a.dmp" with only a JS companion,
        // the names are "rt-crash-a.dmp" and "rt-crash-a.dmp.js".
        nameArr.add(dumpFile.getName());
        if(jsFile.exists()) {
            pathArr.add(jsFile.getAbsolutePath());
            nameArr.add(jsFile.getName());
        }
        if(javaFile.exists()) {
            pathArr.add(javaFile.getAbsolutePath());
            nameArr.add(javaFile.getName());
        }

        // String.replace swaps every ".dmp" occurrence in the path. For example, /x/rt-crash-a.dmp
        // becomes /x/rt-crash-a.zip.
        String zipPath = path.replace(".dmp", ".zip");
        boolean zipResult = ZipUtils.zip(zipPath, pathArr.toArray(new String[pathArr.size()]), null, null);
        if(!zipResult) {
            // Any partial archive is removed before the error is returned.
            FileUtils.deleteFile(zipPath);
            return new IOException(String.format("zip file %s failed", zipPath));
        }

        byte[] buf = readFileBytes(new File(zipPath));
        // The zip is deleted before buf is checked, so no archive is left behind whether or not
        // the read succeeded.
        FileUtils.deleteFile(zipPath);
        if(buf == null) {
            return new IOException(String.format("get data from %s failed", zipPath));
        }

        // Written here on the background thread and delivered in onPostExecute; the keys are
        // "rt_crash_dump_data" for the zip bytes and "rt_crash_dump_list" for the file names.
        Bundle temp = dumpData;
        temp.putByteArray("rt_crash_dump_data", buf);
        temp.putStringArray("rt_crash_dump_list", nameArr.toArray(new String[nameArr.size()]));

        return null;
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        if(throwable == null) {
            if(callback != null) {
                callback.onSuccess(dumpData);
            }
        } else {
            if(callback != null) {
                callback.onFailure(throwable);
            }
        }
    }

    private byte[] readFileBytes(File file) {
        FileInputStream fis = null;
        byte[] result = null;

        try {
            if(file.exists()) {
                int length;
                fis = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read. A read of zero
                // or fewer bytes yields null, so an empty zip is reported as a read failure.
                byte[] buf = new byte[fis.available()];
                length = fis.read(buf);
                fis.close();
                result = length > 0 ? buf:null;
            }
        } catch (IOException e) {
            Log.e("CrashDumpGetTask", e.toString());
        } finally {
            // The stream may already be closed inside the try; closing a FileInputStream again has
            // no effect.
            if(fis != null) {
                try {
                    fis.close();
                } catch ( Exception e) {
                    Log.e("CrashDumpGetTask", e.toString());
                }
            }
        }
        return result;
    }
}
