/*
 * Shared constants for the payment flow: intent actions for the entry points and for result
 * delivery, numeric result codes and an H5 render path.
 */
package com.velvilor.wallet.pay.business;

public class PayActions {
    /**
     * These fields are public static but not final, so any code can reassign them at runtime and
     * later readers see the new value.
     */
    public static boolean enabled = false;
    public static String AUTH_PAY_ACTION = "wifi.intent.action.AUTH_PAY";
    public static String SEND_PAY_REQ_ACTION = "wifi.intent.action.SEND_PAY_REQ";
    public static String IN_APP_PAY_ACTION = "wallet.intent.action.IN_APP_PAY";
    public static String OPENSDK_SEND_PAY_REQ_ACTION = "opensdk.intent.action.SEND_PAY_REQ";
    public static String OPENSDK_SEND_PAY_REQ_H5_ACTION = "opensdk.intent.action.SEND_PAY_REQ_H5";
    /**
     * PayRouter.sendOldVersion2 uses this action for the explicit result intent it sends back to
     * the calling package.
     */
    public static String SDK_RESULT_ACTION = "wifi.intent.action.SDK_RESULT";
    // 接口返回码
    public static int RESULT_OK_CODE = 0; //付款成功
    public static int RESULT_CANCEL_CODE = 1; //付款取消
    public static int RESULT_ERROR_CODE = -1; //付款失败
    public static String RENDER_H5_PATH = "/wifipay/renderH5.htm";

    public static String AUTO_SIGN_PAY_ACTION = "opensdk.intent.action.AUTO.SIGN_PAY";

    public static String SEND_FACE_LIVE_H5_ACTION = "opensdk.intent.action.SEND_FACE_LIVE_H5";


}
