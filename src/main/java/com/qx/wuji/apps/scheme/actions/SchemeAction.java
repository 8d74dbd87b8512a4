package com.qx.wuji.apps.scheme.actions;

import android.content.Context;

import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.scheme.SchemeDispatcher;
import com.qx.wuji.scheme.CallbackHandler;
import com.qx.wuji.scheme.SchemeEntity;

/** An action that pages call by its path; it registers itself on the dispatcher. */
public abstract class SchemeAction {
    protected SchemeAction(SchemeDispatcher dispatcher, String path) {
        dispatcher.register(path, this);
    }

    public abstract boolean invoke(Context context, SchemeEntity request, CallbackHandler resultHandler, ActivityTracker attach);
}
