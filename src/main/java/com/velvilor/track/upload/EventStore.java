package com.velvilor.track.upload;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Entry of the event store. Callers are on the main thread, where Room refuses queries, so each
 * event is handed to TrackUploader on one worker thread, in arrival order. The first use starts
 * the TaskDispatcher that runs the queued uploads.
 */
public class EventStore {
    private static EventStore instance;
    private final TrackUploader uploader;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private EventStore(Context context) {
        uploader = TrackUploader.getInstance(context);
    }

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore(context);
            Thread dispatcher = new Thread(new TaskDispatcher(), "TrackDispatcher");
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
        return instance;
    }

    public void addEvent(final int level, final JSONObject event) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                uploader.enqueueEvent(level, event);
            }
        });
    }

    /** Starts the upload of the events stored at this level. */
    public void uploadEvents(final int level) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                uploader.onNetworkChanged(level);
            }
        });
    }
}
