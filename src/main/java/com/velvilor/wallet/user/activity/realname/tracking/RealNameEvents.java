/*
 * Event-name constants that RealNameTracker passes to the analytics reporter for each step of
 * real-name verification. The strings are sent as written, so editing one changes the reported
 * event name.
 */
package com.velvilor.wallet.user.activity.realname.tracking;

public class RealNameEvents {
    public static String eventEnter = "realname_enter";
    public static String eventIdUpload = "realname_IDupload";
    public static String eventIdUploadResult = "realname_IDupload_result";
    public static String eventClick = "realname_click";
    public static String eventNextStep = "realname_nextstep";
    public static String eventFrontClick = "id_upload_front_click";
    public static String eventFrontResult = "Idupload_front_result";
    public static String eventReverseUpload = "Idupload_reverse";
    public static String eventReverseResult = "Idupload_reverse_result";
    public static String eventIdCardPic = "realname_IDCardpic";


}
