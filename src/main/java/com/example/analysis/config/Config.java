/*
 * Mutable static settings read by the upload and storage code; PageTracker.configure overwrites
 * most of them.
 */
package com.example.analysis.config;

public class Config {

    /**
     * 上传地址
     */
    public static String serverUrl = System.getProperty("analytics.upload.url", "https://upload.example") + "/rdt-gateway/rest/message";

    /**
     * 终端标识
     */
    public static String clientId = "clientId";

    /**
     * 终端类型
     */
    public static String clientType = "native";

    public static String APPID = "appId";

    public static String msgType = "msgType";

    public static int maxArrayLength = 100;

    public static int wifiSizeThreshold = 20;

    /**
     * Cleared while a level-3 batch upload runs and set again when it ends; while false, report
     * gives events no level.
     */
    public static boolean uploadEnabled = true;


    /**
     * 本地数据加密key
     */
    public static String dataKeyPrefKey = "KEY_DATA_ENC";
    public static boolean debugEnabled = false;
}
