/*
 * Handles an alert request by reading the title, the message and up to two button labels, then
 * asking the host to show the alert. A successful call returns without answering the callback; a
 * missing or unreadable request, or a JSON error, gets a failure response.
 */
package com.velvilor.browser.bridge.action;

import com.velvilor.browser.BridgeWebViewClient;
import com.velvilor.browser.bridge.BridgeHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertAction extends BridgeAction {

    public AlertAction(BridgeHost bridge) {
        super(bridge);
    }

    @Override
    public void handle(Object param, BridgeWebViewClient.ResponseCallback callback) {
        super.handle(param, callback);

        if (requestJson != null) {
            
            String title = requestJson.optString("title");
            String message = requestJson.optString("message");

            JSONArray array = requestJson.optJSONArray("buttons");

            try {
                String btn1 = "", btn2 = "";
                // A missing button array, or one of any length other than 1 or 2, leaves both
                // labels empty; three buttons, for example, give no labels at all.
                if (array != null && array.length() == 1) {
                    btn1 = buttonText(array.getJSONObject(0));
                } else if (array != null && array.length() == 2) {
                    btn1 = buttonText(array.getJSONObject(0));
                    btn2 = buttonText(array.getJSONObject(1));
                }
                bridge.showAlert(title, message, btn1, btn2);

                return;
            }catch (JSONException e) {

            }

        }

        sendFailure();
    }

    /**
     * A button object without "text" yields an empty label through optString.
     */
    private String buttonText(JSONObject jsonObject){
        if (jsonObject != null) {
            return  jsonObject.optString("text");
        }
        return "";
    }
}
