package com.qx.wuji.process.ipc.activity.result;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity's dispatcher: starts activities for a result under one request code and offers
 * each result to its consumers in the order they were added.
 */
public class ActivityResultDispatcher implements IpcLauncher {
    private final Activity activity;
    private final int requestCode;
    private final List<ResultConsumer> consumers = new ArrayList<>();

    public ActivityResultDispatcher(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void addConsumer(ResultConsumer consumer) {
        if (consumer != null) {
            consumers.add(consumer);
        }
    }

    @Override
    public void startActivityForResult(Intent intent) {
        activity.startActivityForResult(intent, requestCode);
    }

    /** Called from the activity's onActivityResult; false when the result is not this one's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return false;
        }
        for (ResultConsumer consumer : new ArrayList<>(consumers)) {
            if (consumer.consume(this, resultCode, data)) {
                consumers.remove(consumer);
                return true;
            }
        }
        return false;
    }
}
