package com.qx.wuji.scheme;

/** The calling page: runs its callback named cb with the result JSON. */
public interface CallbackHandler {
    void invokeCallback(String cb, String json);
}
