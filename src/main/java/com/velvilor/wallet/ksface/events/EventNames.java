/*
 * Holds the event-name strings that EventReporter passes to the analytics reporter. Four of them
 * pair a request name with a result name ending in _res or _result.
 */
package com.velvilor.wallet.ksface.events;

public class EventNames {
    public static String catDialogFace = "catDialog_face";
    public static String dialogFaceAuth = "dialog_faceauth";
    public static String faceAuthNext = "faceauth_next";
    public static String bioassayAuthentication = "bioassay_authentication";
    public static String bioassayAuthenticationResult = "bioassay_authentication_res";
    public static String bioassayDiscern = "bioassay_discern";
    public static String bioassayDiscernResult = "bioassay_discern_res";
    public static String faceLiveRealName = "face_live_real_name";
    public static String faceLiveRealNameResult = "face_live_real_name_result";
    public static String faceQueryFaceAuth = "face_query_face_auth";
    public static String faceQueryFaceAuthResult = "face_query_face_auth_result";
}
