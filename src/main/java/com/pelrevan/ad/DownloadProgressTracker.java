/*
 * Reports byte progress of registered download ids to per-id listeners on the main thread.
 * getInstance lazily builds one tracker whose init registers a content observer on the download
 * table and two broadcast receivers. The first change notification starts a single-thread
 * scheduler that runs pollProgress every second; each poll snapshots the registered ids under the
 * map lock, queries each one and posts a what-1 message that the main-looper handler turns into
 * onProgress. A DOWNLOAD_REMOVE broadcast with a positive id reports 0 and 0 to that id's
 * listener.
 */
package com.pelrevan.ad;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.base.log.LogUtil;
import com.elbebex.core.download.DownloadManager;
import com.elbebex.core.model.DownloadContract;
import com.qx.wuji.apps.runtime.AppPathManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadProgressTracker {
    /**
     * Static, so the init body runs once per process even if init is called again on the instance.
     */
    private static boolean sInitialized = false;
    private static volatile DownloadProgressTracker sInstance = null;

    /**
     * Bundle keys written by pollProgress and read by the main-thread handler.
     */
    private final String allBytesKey = "allbyte";
    private final String downedKey = "downed";
    private final String downIdKey = "downid";

    private Context mContext = null;
    private ScheduledExecutorService scheduler = null;
    private DownloadObserver downloadObserver = null;
    private DownloadManager downloadManager = null;
    /**
     * Set by the first content change so later changes add no further fixed-rate schedules.
     */
    private boolean progressUpdateScheduled = false;
    private PackageRemovedReceiver packageRemovedReceiver = null;
    private DownloadRemoveReceiver downloadRemoveReceiver = null;
    private Handler handler = null;
    /**
     * One listener per download id, a later put replacing the earlier; the map itself is the lock,
     * since polling runs on the scheduler thread.
     */
    private Map<Long, ProgressListener> progressListeners = new HashMap<Long, ProgressListener>();
    /**
     * Catches runtime errors because a periodic task that throws is never run again by a scheduled
     * executor; this keeps polling alive after one failed query.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            try {
                pollProgress();
            } catch (RuntimeException e) {
                LogUtil.info("pollProgress failed " + e);
            }
        }
    };

    private DownloadProgressTracker() {
    }

    public void putProgressListener(long downId, ProgressListener progressListener) {
        synchronized (progressListeners) {
            progressListeners.put(downId, progressListener);
        }
    }

    /**
     * Drops every id mapped to this listener, using the iterator's remove to edit the map while
     * walking it.
     */
    public void removeProgressListener(ProgressListener progressListener) {
        synchronized (progressListeners) {
            Iterator<Map.Entry<Long, ProgressListener>> iterator = progressListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, ProgressListener> entry = iterator.next();
                if (progressListener.equals(entry.getValue())) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Observer and receivers are created before registration because each register method skips a
     * null field.
     */
    public void init(Context context) {
        if (!sInitialized) {
            sInitialized = true;
            mContext = context;
            downloadManager = new DownloadManager(mContext);
            downloadObserver = new DownloadObserver();
            packageRemovedReceiver = new PackageRemovedReceiver();
            downloadRemoveReceiver = new DownloadRemoveReceiver();
            registerPackageRemovedReceiver();
            registerDownloadRemoveReceiver();
            registerContentObserver2();
            // Main-looper handler, so polled progress reaches listeners on the UI thread.
            handler = new Handler(mContext.getMainLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (1 == msg.what) {
                        Bundle bundle = msg.getData();
                        long downId = bundle.getLong(downIdKey);
                        int allBytes = bundle.getInt(allBytesKey);
                        int downed = bundle.getInt(downedKey);
                        LogUtil.debug("HANDLE_DOWNLOAD %d", downed);
                        ProgressListener progressListener=null;
                        // Looked up at delivery time, so a listener removed after the poll gets
                        // nothing.
                        synchronized (progressListeners){
                           progressListener =progressListeners.get(downId);
                        }
                        if (progressListener != null) {
                            progressListener.onProgress(downId, allBytes, downed);
                        }
                    }
                }
            };
        }
    }

    /**
     * Double-checked locking on a volatile field; the instance is initialized before it is
     * published, so callers never see it half set up.
     */
    public static DownloadProgressTracker getInstance() {
        if (sInstance == null) {
            synchronized (DownloadProgressTracker.class) {
                if (sInstance == null) {
                    DownloadProgressTracker instance = new DownloadProgressTracker();
                    instance.init(AppPathManager.getAppContext());
                    sInstance = instance;
                }
            }
        }
        return sInstance;
    }

    class DownloadRemoveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            LogUtil.info("ddd onReceive remove ");
            if ("android.intent.action.DOWNLOAD_REMOVE".equals(action)) {
                // A missing extra defaults to 0 and is ignored by the check below.
                long downId = intent.getLongExtra("extra_download_id", 0);
                LogUtil.info("ddd onReceive remove downId " + downId);
                if (downId > 0) {
                    dispatchRemoved(downId);
                }
            }
        }
    }

    private void registerContentObserver2() {
        if (downloadObserver != null) {
            // With notifyForDescendants false, only changes reported for this exact URI or its
            // ancestors trigger onChange.
            mContext.getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, false, downloadObserver);
        }
    }

    private void registerPackageRemovedReceiver() {
        if (packageRemovedReceiver != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_REMOVED");
                filter.addAction("android.intent.action.DOWNLOAD_REMOVE");
                // With a data scheme set, only intents carrying a package: data URI match this
                // filter; registration errors are swallowed.
                filter.addDataScheme("package");
                mContext.registerReceiver(packageRemovedReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    private void registerDownloadRemoveReceiver() {
        if (downloadRemoveReceiver != null) {
            try {
                IntentFilter filter = new IntentFilter();
                // No data scheme here, so DOWNLOAD_REMOVE intents without data match.
                filter.addAction("android.intent.action.DOWNLOAD_REMOVE");

                mContext.registerReceiver(downloadRemoveReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies the id set under the lock so the queries run without holding it; each registered id
     * gets one message per poll, changed or not.
     */
    private void pollProgress() {
        Set<Long> downIds = null;
        synchronized (progressListeners) {
            downIds = new HashSet<Long>(progressListeners.keySet());
        }
        for (Long downId : downIds) {
            int[] arr = queryProgress(downId);
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong(downIdKey, downId);
            // queryProgress keeps the total at index 1 and the downloaded count at index 0.
            bundle.putInt(allBytesKey, arr[1]);
            bundle.putInt(downedKey, arr[0]);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                String pkgName = intent.getData().getSchemeSpecificPart();
            } else if ("android.intent.action.DOWNLOAD_REMOVE".equals(action)) {
                LogUtil.info("dddddd ACTION_DOWNLOAD_REMOVE");
            }
        }
    }

    private class DownloadObserver extends ContentObserver {
        public DownloadObserver() {
            // handler is still null when init builds this observer, so onChange is delivered
            // without a handler on a binder thread; the scheduler is created here too.
            super(handler);
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.debug("updateProgress");
            if (!progressUpdateScheduled) {
                progressUpdateScheduled = true;
                // No initial delay, then one run per second from that point on.
                scheduler.scheduleAtFixedRate(progressRunnable, 0, 1, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Returns {downloaded, total, 0}, both counts staying -1 when no row matches; a row at 512 of
     * 2048 bytes gives {512, 2048, 0}. A missing column throws IllegalArgumentException, caught by
     * progressRunnable, and the cursor is closed either way.
     */
    @SuppressLint("NewApi")
    private int[] queryProgress(long downId) {
        int[] arr = new int[]{-1, -1, 0};

        DownloadManager.Query query = new DownloadManager.Query().byId(downId);
        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                arr[0] = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                arr[1] = cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arr;
    }

    /**
     * Reports a removed download as 0 total and 0 downloaded, called straight from the receiver
     * rather than through the handler.
     */
    private void dispatchRemoved(long downId) {
        ProgressListener progressListener = null;
        synchronized (progressListeners) {
            progressListener = progressListeners.get(downId);
        }
        if (progressListener != null) {
            progressListener.onProgress(downId, 0, 0);
        }
    }

    /**
     * allBytes is the total size and downed the bytes received so far; both are -1 when the query
     * found no row.
     */
    public interface ProgressListener {
        void onProgress(long downId, int allBytes, int downed);
    }
}
