/*
 * Collects the bridge action names as string constants, one per action kind, such as "Toast",
 * "Alert" and "Push"; they are public and static, so they are read without an instance.
 */
package com.velvilor.browser.bridge.action;

public class ActionNames {

    public static String appActionName = "AppAction";

    public static String setTitleName = "SetTitle";

    public static String setLeftButtonName = "SetLeftBtn";
    public static String setRightButtonName = "SetRightBtn";
    public static String dropDownRefreshName = "DropDownRefresh";
    public static String loadingName = "Loading";
    public static String toastName = "Toast";
    public static String alertName = "Alert";

    public static String pushName = "Push";
    public static String popName = "Pop";
    public static String shortcutName = "Shortcut";

}
