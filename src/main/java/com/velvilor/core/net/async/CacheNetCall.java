/*
 * Loads a cached response from a file in an AsyncTask on the shared thread pool. The background
 * step reads the file and passes its text to the callback's parse. The main-thread step then calls
 * onSuccess for a successful SPINetResponse, or onError with code 9999 otherwise. One CacheNetCall
 * holds at most one task, and the tag given at construction is handed back with every callback.
 */
package com.velvilor.core.net.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.SPINetResponse;
import com.velvilor.core.net.callback.ResponseParser;
import com.velvilor.core.util.FileUtils;

/** 读取Cache请求 */
public final class CacheNetCall implements CacheExecutor {
    /**
     * Current load; execute replaces it, cancelling it first if it has not already been cancelled.
     */
    private CacheLoadTask<?, ?> task;
    private String cacheKey;
    private Object mTag;

    public CacheNetCall(String cacheKey, Object tag) {
        this.cacheKey = cacheKey;
        this.mTag = tag;
    }

    @Override
    public <T, E extends ResultCallback<T> & ResponseParser<T>> void execute(E callback) {
        // A second execute is flagged by the assertion. If execution goes on, a still-running
        // earlier task is cancelled, so its result is never delivered.
        Asserts.assertTrue("Async Task should only be executed once!", task == null);
        if (task != null && !task.isCancelled()) {
            //当开启多个请求时，停止之前的
            task.cancel(true);
            task = null;
        }
        task = new CacheLoadTask<>(callback, cacheKey, mTag);
        task.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    /**
     * 在后台读取缓存文件并解析，结果回调给主线程
     */
     static class CacheLoadTask<T, E extends ResultCallback<T> & ResponseParser<T>>
            extends AsyncTask<Void, Void, Object> {
        private String cacheName;
        private E callback;
        private String errorMessage;
        private Object mTag;

        public CacheLoadTask(E callback, String cacheName, Object tag) {
            this.callback = callback;
            this.cacheName = cacheName;
            this.mTag = tag;
        }

        @Override
        protected void onPostExecute(Object obj) {
            if (!isCancelled()) {
                if ((obj instanceof SPINetResponse) && ((SPINetResponse) obj).isSuccessful()) {
                    callback.onSuccess((T) obj, mTag);
                } else {
                    // When parse returns, without throwing, a value that is not a successful
                    // SPINetResponse, errorMessage is empty. The raw cache file text, read again
                    // here on the main thread, then becomes the error message.
                    String error = TextUtils.isEmpty(errorMessage)
                            ? FileUtils.readFile(cacheName)
                            : errorMessage;
                    ErrorInfo info = new ErrorInfo("9999",error);
                    callback.onError(info, mTag);
                }
            }
        }

        @Override
        protected Object doInBackground(Void... v) {
            Object response = null;
            if(!isCancelled()){
                String fileData = FileUtils.readFile(cacheName);
                try {
                    // Checked again after the file read, so a cancel during reading skips parsing;
                    // the task then returns null, which onPostExecute ignores because the task is
                    // cancelled.
                    if (!isCancelled()) {
                        if (TextUtils.isEmpty(fileData)) {
                            errorMessage = "Cache file content is empty!";
                            response = null;
                        } else {
                            response = (callback).parse(fileData);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMessage = e.getLocalizedMessage();
                    Logger2.error(e.getLocalizedMessage());
                }
            }
            return response;
        }
    }
}
