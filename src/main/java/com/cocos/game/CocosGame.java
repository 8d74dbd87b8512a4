/*
 * Keeps one current runtime. initRuntime calls done on the previous runtime if it is still
 * reachable, then creates and initializes a new one and reports the result to the listener.
 * Because only a weak reference is kept, getRuntime returns null once that runtime has been
 * collected.
 */
package com.cocos.game;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public final class CocosGame {
    private static WeakReference<CocosGameRuntime> runtimeRef;

    public static void initRuntime(@NonNull Context context,
                                   @NonNull String packageUri,
                                   Bundle localOptions,
                                   @NonNull CocosGameRuntime.RuntimeInitializeListener listener) {
        if (runtimeRef != null) {
            CocosGameRuntime runtime = runtimeRef.get();
            if (runtime != null) {
                runtime.done();
            }
        }
        CocosGameRuntimeImpl runtime = new CocosGameRuntimeImpl();
        runtimeRef = new WeakReference<>(runtime);
        // The weak reference is set before initialize runs, so getRuntime can return a runtime
        // whose initialize threw. An exception thrown by onSuccess is also caught and passed to
        // onFailure.
        try {
            runtime.initialize(context, packageUri, localOptions, listener);
            listener.onSuccess(runtime);
        } catch (Exception e) {
            listener.onFailure(e);
        }
    }

    public static CocosGameRuntime getRuntime() {
        if (runtimeRef != null) {
            return runtimeRef.get();
        } else {
            return null;
        }
    }
}
