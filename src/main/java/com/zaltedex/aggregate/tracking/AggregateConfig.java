/*
 * Mutable static settings for the aggregate tracking SDK; EventTracker.applyUploadEnv rewrites
 * uploadUrl and APPID at runtime.
 */
package com.zaltedex.aggregate.tracking;

/**
 * Description: 聚合SDK配置项
 */
public class AggregateConfig {
    /**
     * A set aggregate.upload.url system property replaces the default gateway base; the message
     * path is appended either way.
     */
    public static String uploadUrl = System.getProperty("aggregate.upload.url", "https://gateway.example") + "/rdt-gateway/rest/message";// 上报POST地址
    public static String host = "sdk.example";
    public static String APPID = "appId";
    public static String analysisName = "unifysdk_analysis";// 行为日志的日志名,固定为unifysdk_analysis
    public static String channelType = "native";// SDK集成方式
    public static String encryptDataKey = "KEY_DATA_ENC";// 保存加密数据的key
    public static boolean debugMode = false;//是否开启debug

}
