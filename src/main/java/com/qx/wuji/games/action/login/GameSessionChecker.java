/*
 * Asks the account backend whether the current session is still valid and tells the game engine's
 * session handle yes or no. The check request comes from the session-request factory in the
 * runtime's account config, built from the host activity and the app key. It is given a callback
 * and then executed, and the reply is an OAuthResult wrapping a JSON object.
 */
package com.qx.wuji.games.action.login;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.runtime.WujiRuntime;
import com.qx.wuji.apps.setting.oauth.OAuthResult;
import com.qx.wuji.apps.callback.MessageHandler;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import org.json.JSONObject;

public class GameSessionChecker implements CocosGameHandle.GameSessionListener {
    @Override
    public void checkSession(final CocosGameHandle.GameSessionHandle sessionHandle) {
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        // With no tracker or host activity the check is never sent and the handle fails straight
        // away.
        if (activityTracker == null || GameCoreRuntime.getInstance().getActivity() == null) {
            sessionHandle.onFail();
        } else {
            String appKey = activityTracker.getAppKey();
            WujiRuntime.getInstance().configProvider.get().getAccountConfig().getSessionRequestFactory()
                    .createCheckSessionRequest(GameCoreRuntime.getInstance().getActivity(), appKey)
                    .setCallback(new MessageHandler() {
                        @Override
                        public void handle(Object data) {
                            onSessionResult((OAuthResult<JSONObject>) data);
                        }

                        public void onSessionResult(OAuthResult<JSONObject> resp) {
                            // Success needs both a good OAuth result and an errno of zero in the
                            // JSON body; anything else, including a null body, calls onFail.
                            if (resp.isOk() && isSuccessResponse(resp.mData)) {
                                sessionHandle.onSuccess();
                            } else {
                                sessionHandle.onFail();
                            }
                        }
                    })
                    .execute();
        }
    }
    /**
     * errno counts as zero if it reads as the string "0" or as the int 0. A missing errno yields
     * an empty string and the default -1, so it fails.
     */
    private boolean isSuccessResponse(JSONObject errorJson) {
        return errorJson != null
                && (TextUtils.equals(errorJson.optString("errno"),
                "0") || errorJson.optInt("errno", -1) == 0);
    }
}
