/*
 * Lets a consumer receive the activity's dispatcher directly: the inherited consume casts the
 * dispatcher it gets and forwards it to the typed overload.
 */
package com.qx.wuji.process.ipc.activity.result;

import android.content.Intent;

/** A ResultConsumer that receives the activity's dispatcher. */
public interface ActivityResultConsumer extends ResultConsumer {
    boolean consume(ActivityResultDispatcher dispatcher, int resultCode, Intent data);

    @Override
    default boolean consume(ResultDispatcher dispatcher, int resultCode, Intent data) {
        // A dispatcher of any other type throws ClassCastException here.
        return consume((ActivityResultDispatcher) dispatcher, resultCode, data);
    }
}
