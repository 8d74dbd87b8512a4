package com.qx.wuji.pms.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.qx.wuji.pms.response.MaxAgeInfo;
import com.qx.wuji.pms.response.PkgRequestInfo;

/**
 * Reads the PMS server's JSON answers, whose keys are the field names of the response beans.
 * An answer that does not parse gives null, which the handlers' checks refuse.
 */
public class ResponseParser {
    private static final Gson GSON = new Gson();

    public static Boolean parseBooleanResponse(String str) {
        return parse(str, Boolean.class);
    }

    public static MaxAgeInfo parseMaxAgeInfo(String str) {
        return parse(str, MaxAgeInfo.class);
    }

    public static PkgRequestInfo parsePkgRequestInfo(String str) {
        return parse(str, PkgRequestInfo.class);
    }

    private static <T> T parse(String str, Class<T> type) {
        try {
            return GSON.fromJson(str, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
