/*
 * Event names that FaceTracker passes to AnalyticsReporter, one per face-verification request or
 * result event. The fields are public static but not final, so FaceTracker reads whatever value
 * each holds at the moment an event is sent.
 */
package com.velvilor.wallet.face.tracking;

/**
 * 打点用的常量.
 */
public class FacePageNames {

    public static String catDialogFace = "catDialog_face";
    public static String dialogFaceauth = "dialog_faceauth";
    public static String faceauthNext = "faceauth_next";
    // 活体校验页面
    public static String bioassayAuthentication = "bioassay_authentication";
    // 校验结果
    public static String bioassayAuthenticationRes = "bioassay_authentication_res";
    // 人脸识别
    public static String bioassayDiscern = "bioassay_discern";
    // 人脸识别结果
    public static String bioassayDiscernRes = "bioassay_discern_res";

    //一键实名注册
    public static String faceLiveRealName = "face_live_real_name";
    //一键实名注册结果
    public static String faceLiveRealNameResult = "face_live_real_name_result";
    //是否做过活体
    public static String faceQueryFaceAuth = "face_query_face_auth";
    //是否做过活体结果
    public static String faceQueryFaceAuthResult = "face_query_face_auth_result";
}
