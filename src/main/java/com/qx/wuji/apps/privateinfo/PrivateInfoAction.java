/*
 * Handles the /wuji/getPrivateInfo scheme call. It asks the authorize manager for the
 * wuji_get_private_info permission and, when that is granted, returns the host's private info JSON
 * through the caller's cb callback. The scheme request itself is answered at once with status 0,
 * and the result arrives later through the callback.
 */
package com.qx.wuji.apps.privateinfo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.console.ConsoleLogger;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.apps.scheme.SchemeDispatcher;
import com.qx.wuji.apps.scheme.actions.SchemeAction;
import com.qx.wuji.apps.callback.MessageHandler;
import com.qx.wuji.scheme.CallbackHandler;
import com.qx.wuji.scheme.SchemeEntity;
import com.qx.wuji.scheme.utils.SchemeUtils;

import org.json.JSONObject;

public class PrivateInfoAction extends SchemeAction {
    private static final String TAG = PrivateInfoAction.class.getSimpleName();

    public PrivateInfoAction(SchemeDispatcher scheme) {
        super(scheme, "/wuji/getPrivateInfo");
    }

    @Override
    public boolean invoke(Context context, SchemeEntity request, CallbackHandler resultHandler, ActivityTracker attach) {
        JSONObject jsonObject = SchemeUtils.getParams(request);
        if (jsonObject == null) {
            SchemeUtils.callbackStatus(resultHandler, request, 202);
            return false;
        }

        final String cb = jsonObject.optString("cb");
        if (TextUtils.isEmpty(cb)) {
            SchemeUtils.callbackStatus(resultHandler, request, 202);
            return false;
        }
        ConsoleLogger.d(TAG, "/wuji/getPrivateInfo小程序能力扩展成功");

        if (attach == null || attach.getAuthorizeManager() == null) {
            SchemeUtils.callbackStatus(resultHandler, request, 202);
            return false;
        }
        attach.getAuthorizeManager().authorize((Activity) context, "wuji_get_private_info", new MessageHandler() {
            @Override
            public void handle(Object action) {
                // The handler expects a non-null Boolean; false sends error 90002.
                Boolean accept = (Boolean) action;
                if (!accept) {
                    resultHandler.invokeCallback(cb, SchemeUtils.wrapStatus(90002,
                            "Permission denied").toString());
                } else {

                    try {
                        String content = AppPathManager.getPrivateInfoProvider().getPrivateInfo();
                        // Empty provider content sends code 1001 with no data; otherwise the
                        // content is parsed as a JSON object and sent with code 0. A parse failure
                        // is only printed, and no callback is sent for it.
                        if (TextUtils.isEmpty(content)) {
                            resultHandler.invokeCallback(cb, SchemeUtils.wrapResult(null, 1001, "getPrivateInfo").toString());
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(content);
                        resultHandler.invokeCallback(cb, SchemeUtils.wrapResult(jsonObject, 0, "getPrivateInfo").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        SchemeUtils.callbackStatus(resultHandler, request, 0);
        return true;
    }
}
