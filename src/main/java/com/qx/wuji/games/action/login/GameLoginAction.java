/*
 * Runs a login for the game engine through the app's account manager and reports the outcome to
 * the engine's login handle. It first needs both an ActivityTracker instance and a current
 * activity from GameCoreRuntime. The result then arrives asynchronously in a MessageHandler, which
 * turns it into either loginSuccess with a code or loginFail with an error code and message.
 */
package com.qx.wuji.games.action.login;

import android.text.TextUtils;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.setting.oauth.HttpClientManager;
import com.qx.wuji.apps.setting.oauth.OAuthResult;
import com.qx.wuji.apps.setting.oauth.request.LoginRequest;
import com.qx.wuji.apps.callback.MessageHandler;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

public class GameLoginAction implements CocosGameHandle.GameLoginListener {
    private final String TAG = "WujiGameLoginAction";
    @Override
    public void login(final CocosGameHandle.GameLoginHandle loginHandle) {
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        // Without a tracker or a host activity there is nothing to log in from, so the handle
        // fails at once with "-1".
        if (activityTracker == null || GameCoreRuntime.getInstance().getActivity() == null) {
            loginHandle.loginFail("-1", "app not exists");
        } else {
            activityTracker.getAccountManager().login(GameCoreRuntime.getInstance().getActivity(), null, null, new MessageHandler() {
                @Override
                public void handle(Object data) {
                    // The handler receives untyped data and casts it to an OAuthResult of
                    // LoginResult, so data of any other type would throw ClassCastException here.
                    onLoginResult((OAuthResult<LoginRequest.LoginResult>) data);
                }

                public void onLoginResult(OAuthResult<LoginRequest.LoginResult> result) {
                    if (!result.isOk()) {
                        //error
                        ConsoleLogger.w(TAG, "" + result.getErrorCode());
                        String errorMsg = HttpClientManager.getErrorMessage(result.getErrorCode());
                        // A null or empty looked-up message is replaced, so loginFail always gets
                        // readable text.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "unknown error";
                        }
                        loginHandle.loginFail(String.valueOf(result.getErrorCode()), errorMsg);
                    } else {
                        // A successful OAuth result still counts as a failure, with code "100010",
                        // when it carries no login code.
                        if (TextUtils.isEmpty(result.mData.code)) {
                            loginHandle.loginFail("100010", "code is empty");
                        } else {
                            loginHandle.loginSuccess(result.mData.code);
                        }
                    }
                }
            });
        }
    }
}
