/*
 * Static, non-final action-name strings for the hybrid bridge's handlers, one per wallet action.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge.handler;

public class HandlerNames {

    public static String WALLET_INFO_ACTION = "GetWalletInfo"; // 获取钱包基本信息
    public static String USER_INFO_ACTION = "GetUserInfo"; // 获取钱包用户信息
    public static String PAY_ACTION = "Pay"; // 支付
    public static String LOGIN_ACTION = "Login";//登录

}
