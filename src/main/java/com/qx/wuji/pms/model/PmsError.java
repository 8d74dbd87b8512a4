package com.qx.wuji.pms.model;

/**
 * Why a fetch failed: the HTTP status, or -1 when no usable answer arrived.
 */
public class PmsError {
    public final int code;
    public final String message;

    public PmsError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PmsError{code=" + code + ", message=" + message + "}";
    }
}
