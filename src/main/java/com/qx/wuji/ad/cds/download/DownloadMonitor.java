/*
 * Reports byte progress of download tasks to per-id listeners on the main thread. init runs once
 * per process: it registers a content observer on the downloads table and a receiver for removal
 * broadcasts, and creates a main-looper handler. The first table change starts a single-thread
 * scheduler that runs pushProgress every second; it queries each listened id and posts the counts
 * as messages, which the handler passes to that id's listener. A removal broadcast instead calls
 * the listener directly with zero counts.
 */
package com.qx.wuji.ad.cds.download;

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

import com.base.log.Logger;
import com.elbebex.core.download.DownloadManager;
import com.elbebex.core.download.model.DownloadQuery;
import com.elbebex.core.model.DownloadContract;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DownloadMonitor {
    /**
     * volatile so getInstance's double-checked lock publishes a fully initialised monitor to other
     * threads.
     */
    private static volatile DownloadMonitor instance = null;
    /**
     * Static guard, so later init calls, such as the one in DownloadHelper.startDownload, keep the
     * first context and registrations.
     */
    private static boolean initialized = false;
    private final String allbyte = "allbyte";
    private final String downed = "downed";
    private final String downid = "downid";
    private Handler handler;
    /**
     * Accessed only while synchronized on this map, because addListener callers, the scheduler
     * thread and the main thread all use it.
     */
    private WeakHashMap<Long, ProgressListener> listeners;
    private final Set<Long> listenerIds = new HashSet<>();
    private DownloadManager mDownloadManager;
    private Context mContext = null;
    private ProgressObserver mProgressObserver;
    private DownloadRemoveReceiver mReceiver;
    private ScheduledExecutorService scheduler = null;
    /**
     * Set by the first table change and never cleared in this class, so at most one fixed-rate
     * task is scheduled.
     */
    private boolean scheduled;
    private Runnable task;

    public interface ProgressListener {
        /**
         * Removal reports 0 and 0; a task with no row reports -1 for both sizes.
         */
        void onProgress(long downloadId, int totalBytes, int downedBytes);
    }

    class DownloadRemoveReceiver extends BroadcastReceiver {
        DownloadRemoveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                Logger.i("ddd onReceive remove ");
                if ("android.intent.action.DOWNLOAD_REMOVE".equals(action)) {
                    // A missing extra defaults to 0, which the check below ignores.
                    long downId = intent.getLongExtra("extra_download_id", 0);
                    Logger.i("ddd onReceive remove downId " + downId);
                    if (downId > 0) {
                        DownloadMonitor.this.notifyRemoved(downId);
                    }
                }
            }
        }
    }

    private class ProgressObserver extends ContentObserver {
        public ProgressObserver() {
            // The scheduler is created here, so it exists before onChange can schedule the task.
            super(DownloadMonitor.this.handler);
            DownloadMonitor.this.scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // Starts polling progress once, on the first change of the downloads table
        @Override
        public void onChange(boolean selfChange) {
            Logger.debug("updateProgress");
            if (!DownloadMonitor.this.scheduled) {
                DownloadMonitor.this.scheduled = true;
                DownloadMonitor.this.scheduler.scheduleAtFixedRate(DownloadMonitor.this.task, 0, 1, TimeUnit.SECONDS);
            }
        }
    }

    private DownloadMonitor() {
        this.scheduler = null;
        this.mProgressObserver = null;
        this.mDownloadManager = null;
        this.scheduled = false;
        this.mReceiver = null;
        this.handler = null;
        this.listeners = new WeakHashMap<>();
        // RuntimeExceptions are caught because ScheduledExecutorService stops repeating a
        // fixed-rate task once a run throws.
        this.task = new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadMonitor.this.pushProgress();
                } catch (RuntimeException e) {
                    Logger.i("pushProgress failed " + e);
                }
            }
        };
    }

    /**
     * Registering the same id again replaces the earlier listener; each id has one listener.
     */
    public void addListener(long downid, ProgressListener listener) {
        synchronized (this.listeners) {
            Long key = Long.valueOf(downid);
            this.listenerIds.add(key);
            this.listeners.put(key, listener);
        }
    }

    public void init(Context context) {
        if (!initialized) {
            initialized = true;
            this.mContext = context;
            this.mDownloadManager = new DownloadManager(this.mContext);
            this.mProgressObserver = new ProgressObserver();
            this.mReceiver = new DownloadRemoveReceiver();
            registerRemoveReceiver();
            registerObserver();
            this.handler = new Handler(this.mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only what == 1 messages from pushProgress are handled, and these bundle keys
                    // must match the ones written there.
                    if (1 == msg.what) {
                        Bundle bundle = msg.getData();
                        long downid = bundle.getLong("downid");
                        int allbyte = bundle.getInt("allbyte");
                        int downed = bundle.getInt("downed");
                        Logger.debug("HANDLE_DOWNLOAD %d", Integer.valueOf(downed));
                        ProgressListener listener = null;
                        synchronized (DownloadMonitor.this.listeners) {
                            listener = DownloadMonitor.this.listeners.get(Long.valueOf(downid));
                        }
                        if (listener != null) {
                            listener.onProgress(downid, allbyte, downed);
                        }
                    }
                }
            };
        }
    }

    public static DownloadMonitor getInstance() {
        if (instance == null) {
            synchronized (DownloadMonitor.class) {
                if (instance == null) {
                    DownloadMonitor monitor = new DownloadMonitor();
                    // The monitor is initialised before it is published, so every caller sees
                    // registrations already in place.
                    monitor.init(AdConfigUtils.getContext());
                    instance = monitor;
                }
            }
        }
        return instance;
    }

    private void registerObserver() {
        if (this.mProgressObserver != null) {
            this.mContext.getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, false, this.mProgressObserver);
        }
    }

    private void registerRemoveReceiver() {
        if (this.mReceiver != null) {
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.DOWNLOAD_REMOVE");
                // A registration failure is swallowed, and removal callbacks then never arrive.
                this.mContext.registerReceiver(this.mReceiver, filter);
            } catch (Exception e) {
            }
        }
    }

    private void pushProgress() {
        Set<Long> ids;
        synchronized (this.listeners) {
            // Ids are copied under the lock so the queries run without holding it; listeners added
            // meanwhile are picked up on the next tick.
            ids = new HashSet<>(this.listeners.keySet());
        }
        for (Long downid : ids) {
            // One message per id is sent each second even when progress is unchanged or the row is
            // gone, which reports -1, -1.
            int[] bytes = queryProgress(downid.longValue());
            Message message = new Message();
            message.what = 1;
            Bundle bundle = new Bundle();
            bundle.putLong("downid", downid.longValue());
            bundle.putInt("allbyte", bytes[1]);
            bundle.putInt("downed", bytes[0]);
            message.setData(bundle);
            this.handler.sendMessage(message);
        }
    }

    @SuppressLint({"NewApi"})
    private int[] queryProgress(long downid) {
        // The -1 defaults remain when no row is found; [0] gets bytes so far and [1] the total
        // size.
        int[] retBytes = new int[]{-1, -1, 0};
        DownloadQuery query = new DownloadQuery().setFilterById(downid);
        Cursor cursor = null;
        try {
            cursor = this.mDownloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                retBytes[0] = cursor.getInt(cursor.getColumnIndexOrThrow("bytes_so_far"));
                retBytes[1] = cursor.getInt(cursor.getColumnIndexOrThrow("total_size"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retBytes;
    }

    /**
     * Called from onReceive, which Android runs on the main thread for receivers registered
     * without a handler, so the listener is called directly; an id without a listener is ignored.
     */
    private void notifyRemoved(long id) {
        ProgressListener listener = null;
        synchronized (this.listeners) {
            listener = this.listeners.get(Long.valueOf(id));
        }
        if (listener != null) {
            listener.onProgress(id, 0, 0);
        }
    }
}
