package com.qx.wuji.scheme.utils;

import com.qx.wuji.scheme.CallbackHandler;
import com.qx.wuji.scheme.SchemeEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads a scheme call's arguments and builds its answers. */
public final class SchemeUtils {
    private SchemeUtils() {
    }

    /** The call's "params" JSON, or null when it has none or it does not parse. */
    public static JSONObject getParams(SchemeEntity entity) {
        String params = entity.getUri().getQueryParameter("params");
        if (params == null) {
            return null;
        }
        try {
            return new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Answers the call itself with a status. */
    public static void callbackStatus(CallbackHandler handler, SchemeEntity entity, int status) {
        entity.result = wrapStatus(status, null);
    }

    public static JSONObject wrapStatus(int status, String message) {
        return wrapResult(null, status, message);
    }

    public static JSONObject wrapResult(JSONObject data, int status, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.putOpt("message", message);
            result.putOpt("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
