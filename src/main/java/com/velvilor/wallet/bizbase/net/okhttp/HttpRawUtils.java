package com.velvilor.wallet.bizbase.net.okhttp;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;

public final class HttpRawUtils {
    private static MediaType textMediaType =  MediaType.parse("text/plain;charset=utf-8");;
    public static MediaType jsonMediaType =  MediaType.parse("application/json; charset=utf-8");

    /**
     * Each thread reads and writes only its own value.
     */
    private static ThreadLocal<String> rawTagHolder = new ThreadLocal<>();


    public static ThreadLocal<String> getRawTagHolder() {
        return rawTagHolder;
    }

    /**
     * Judges whether the passed in request is raw HTTP request.
     *
     * @param request HTTP request
     * @return {boolean} {@code true} is raw HTTP request, otherwise is not.
     */
    public static boolean isRawRequest(Request request) {
        // Only a Map tag that holds a Boolean under KEY_HTTP_RAW can mark a raw request; any other
        // tag or value counts as not raw.
        if (request.tag() instanceof Map) {
            Object value = ((Map<String, Object>)request.tag()).get("KEY_HTTP_RAW");
            if (value instanceof Boolean) {
                return (boolean) value;
            }
        }

        return false;
    }

}
