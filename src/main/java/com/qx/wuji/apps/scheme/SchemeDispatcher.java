package com.qx.wuji.apps.scheme;

import android.content.Context;

import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.scheme.actions.SchemeAction;
import com.qx.wuji.scheme.CallbackHandler;
import com.qx.wuji.scheme.SchemeEntity;

import java.util.HashMap;
import java.util.Map;

/** Hands a scheme call to the action registered for its path, in the running app. */
public class SchemeDispatcher {
    private final Map<String, SchemeAction> actions = new HashMap<>();

    public void register(String path, SchemeAction action) {
        actions.put(path, action);
    }

    /** False when no action takes the path or the action refused the call. */
    public boolean dispatch(Context context, SchemeEntity entity, CallbackHandler handler) {
        SchemeAction action = actions.get(entity.getUri().getPath());
        return action != null && action.invoke(context, entity, handler, ActivityTracker.get());
    }
}
