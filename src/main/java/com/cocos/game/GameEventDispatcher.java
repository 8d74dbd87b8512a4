/*
 * Relays runtime lifecycle steps to a list of EventInterceptor objects as numbered events: 0 at
 * initialize, 1 before a game runs, 2 after a run succeeds and 5 at release. The first interceptor
 * that returns an exception stops the chain, and that exception either goes to the caller's
 * failure callback or is printed. runGame then loads the handle through GameHandleLoader, and
 * wrapRunListener adds the success event around a caller's CoreRunListener.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import java.security.InvalidParameterException;
import java.util.ArrayList;

class GameEventDispatcher {
    interface EventInterceptor {
        Exception handleEvent(int eid, Bundle bundle);
    }

    private ArrayList<EventInterceptor> interceptors = new ArrayList<>();
    private EventInterceptor pluginManager;

    /**
     * Only a failure reaches the callback here; when every interceptor passes, _callback is not
     * called at all.
     */
    void initialize(@NonNull Context context, @NonNull String runtimeDir, Bundle initOptions, @NonNull CocosGameRuntime.RuntimeInitializeListener _callback) {
        Exception ex = dispatchEvent(0, initOptions);
        if (ex != null) {
            _callback.onFailure(ex);
            return;
        }
    }

    void release(CocosGameHandle handle) {
        Exception ex = dispatchEvent(5, null);
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    CocosGameHandle runGame(@NonNull Activity activity, @NonNull Bundle runOptions, @NonNull CocosGameRuntime.GameRunListener _callback) {
        CocosGameHandle app = null;
        Exception ex = dispatchEvent(1, runOptions);
        if (ex != null) {
            _callback.onFailure(ex);
            return null;
        }
        // The run is refused without a core version; the secret key is optional and defaults to
        // null.
        String coreConf = runOptions.getString("rt_run_opt_core_version");
        if (coreConf == null) {
            _callback.onFailure(new InvalidParameterException("missing options: KEY_RUN_OPT_CORE_VERSION"));
            return null;
        }
        String secretKey = runOptions.getString("rt_run_opt_core_secret_key", null);
        // Any Throwable from loading, Errors included, goes to onFailure and the method then
        // returns null.
        try {
            app = GameHandleLoader.loadHandle(coreConf, secretKey);
        } catch (Throwable throwable) {
            _callback.onFailure(throwable);
        }
        return app;
    }

    /**
     * Only the "plugin_manager" id is recognized; any other id yields null, and options are not
     * read.
     */
    Object getManager(@NonNull String mid, Bundle options) {
        if("plugin_manager".equals(mid)) {
            return pluginManager;
        }

        return null;
    }

    GameHandleInternal.CoreRunListener wrapRunListener(CocosGameHandle handle, GameHandleInternal.CoreRunListener runListener) {
        return new GameHandleInternal.CoreRunListener() {
            @Override
            public void onGameViewCreated(RelativeLayout gameView) {
                runListener.onGameViewCreated(gameView);
            }

            // The caller's listener hears success first; event 2 then carries the handle's app id
            // under "rt_game_package_app_id", and an interceptor failure is only printed, never
            // sent back.
            @Override
            public void onSuccess() {
                runListener.onSuccess();
                Bundle detail = new Bundle();
                detail.putString("rt_game_package_app_id", handle.getAppID());
                Exception ex = GameEventDispatcher.this.dispatchEvent(2, detail);
                if (ex != null) {
                    ex.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                runListener.onFailure(throwable);
            }
        };
    }

    /**
     * Interceptors run in list order; with an empty list, or when all return null, the result is
     * null.
     */
    private Exception dispatchEvent(int eid, Bundle bundle) {
        Exception result = null;
        for (EventInterceptor i : interceptors) {
            result = i.handleEvent(eid, bundle);
            if (result != null) {
                return result;
            }
        }

        return result;
    }
}
