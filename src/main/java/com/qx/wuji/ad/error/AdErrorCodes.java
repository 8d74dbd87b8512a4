/*
 * Maps an ad error code string to the message a game is given.
 */
package com.qx.wuji.ad.error;

/** The message a game is given with an ad error code. */
public class AdErrorCodes {
    public static String getErrorCode(String code) {
        // String.valueOf turns null into "null", which falls to "unknown error" like any unlisted
        // code, such as "3010006".
        switch (String.valueOf(code)) {
            case "3010001": return "video player error";
            case "3010002": return "ad load failed";
            case "3010003": return "no network";
            case "3010004": return "no ad to show";
            case "3010005": return "ad request already running";
            case "3010007": return "missing app key or ad unit id";
            case "201000": return "no ad returned";
            default: return "unknown error";
        }
    }
}
