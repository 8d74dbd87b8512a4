package com.qx.wuji.hoststub;

import android.app.Activity;

import com.qx.wuji.apps.callback.MessageHandler;
import com.qx.wuji.apps.setting.oauth.OAuthResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the host app's session request factory (its sign-in service, which this program does not have): a
 * check-session request answers errno 0 while the app's user is signed in through HostAccountManager, else 1.
 */
public class HostSessionRequests {

    public Request createCheckSessionRequest(Activity activity, String appKey) {
        return new Request(appKey);
    }

    public static class Request {
        private final String appKey;
        private MessageHandler<OAuthResult<JSONObject>> callback;

        Request(String appKey) {
            this.appKey = appKey;
        }

        public Request setCallback(MessageHandler<OAuthResult<JSONObject>> callback) {
            this.callback = callback;
            return this;
        }

        public void execute() {
            JSONObject answer = new JSONObject();
            try {
                answer.put("errno", HostAccountManager.sessions.containsKey(appKey) ? 0 : 1);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            callback.handle(new OAuthResult<>(answer, 0));
        }
    }
}
