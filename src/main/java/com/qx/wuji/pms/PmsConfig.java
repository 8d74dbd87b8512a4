package com.qx.wuji.pms;

/**
 * PMS settings. The key and IV that decrypt the server's so/js answer are not part of the program:
 * the host supplies them through the system properties wuji.pms.key and wuji.pms.iv.
 */
public class PmsConfig {
    public static boolean DEBUG = false;

    private static final PmsConfig INSTANCE = new PmsConfig();

    public static PmsConfig getInstance() {
        return INSTANCE;
    }

    public String getDecryptKey() {
        return System.getProperty("wuji.pms.key");
    }

    public String getDecryptIv() {
        return System.getProperty("wuji.pms.iv");
    }
}
