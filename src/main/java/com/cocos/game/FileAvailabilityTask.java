/*
 * Runs three cleanup passes off the main thread and reports the outcome to the listener on the
 * main thread. The first Bundle passed to execute supplies the extension list and keep time for
 * the cache check. FileAvailabilityChecker and FileChecker first check the core directory, and
 * then CacheFileChecker checks the cache directory.
 */
package com.cocos.game;

import android.os.AsyncTask;
import android.os.Bundle;

class FileAvailabilityTask extends AsyncTask<Bundle, Integer, Throwable> {

    private final CocosGameRuntime.CheckFileAvailabilityListener listener;

    FileAvailabilityTask(CocosGameRuntime.CheckFileAvailabilityListener l) {
        this.listener = l;
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        // execute must be given at least one Bundle, or this indexing throws. A missing keep-time
        // key reads as 0, and a missing extension array reads as null.
        Bundle bundle = bundles[0];
        String[] extensions = bundle.getStringArray("rt_check_file_extension_name_array");
        long availability = bundle.getLong("rt_check_file_keep_time");

        CocosGameRuntimeImpl runtimeReal;
        try {
            runtimeReal = CocosGameRuntimeImpl.getInstance();
        } catch (Exception e) {
            String message = "cocos runtime hasn't been loaded";
            return new RuntimeException(message);
        }

        Exception result = null;

        // An exception in any pass skips the passes after it and becomes the result. Otherwise
        // only CacheFileChecker's return value decides success.
        try {
            FileAvailabilityChecker availabilityChecker = new FileAvailabilityChecker();
            // Progress callbacks from the checkers therefore run on the worker thread, unlike
            // onSuccess and onFailure.
            availabilityChecker.setListener(listener);
            availabilityChecker.checkAvailability(runtimeReal.getCoreDirectory());
            FileChecker fileChecker = new FileChecker();
            fileChecker.setCheckListener(listener);
            fileChecker.cleanInvalidFiles(runtimeReal.getCoreDirectory().getAbsolutePath());
            CacheFileChecker cacheFileChecker = new CacheFileChecker();
            cacheFileChecker.setListener(listener);
            result = cacheFileChecker.checkFiles(runtimeReal.getCacheDirectory(), extensions, availability);
        } catch (Exception e) {
            result = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Throwable error) {
        if (error == null) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (listener != null) {
                listener.onFailure(error);
            }
        }
    }
}
