package com.qx.wuji.apps.setting.oauth;

/** The answer of a sign-in request: ok with its data, or the error code. */
public class OAuthResult<T> {
    public T mData;
    private int errorCode;

    public OAuthResult(T data, int errorCode) {
        this.mData = data;
        this.errorCode = errorCode;
    }

    public boolean isOk() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
