/*
 * Keeps the current environment in three static flags and lets setEnv switch them at run time. The
 * getters read the flags directly, and getEnvName maps them to a display name.
 */
package com.velvilor.wallet.bizbase.config;

import com.velvilor.wallet.bizbase.other.AppInfo;

public class EnvConfig {

    /**
     * Each flag compares the fixed literal "product" with its own name, so only productEnv starts
     * true.
     */
    private static boolean devEnv = "product".equalsIgnoreCase("dev");

    private static boolean preEnv = "product".equalsIgnoreCase("pre");

    private static boolean productEnv = "product".equalsIgnoreCase("product");

    /**
     * Answers from AppInfo's theme-wallet setting, not from the environment flags.
     */
    public static boolean isOtherEnabled() {
        return AppInfo.isThemeWalletConfig();
    }

    // 判断环境
    public static boolean isProduct() {
        return productEnv;
    }

    public static boolean isPre() {
        return preEnv;
    }

    // 判断环境
    public static boolean isProductOrPre() {
        return productEnv || preEnv;
    }

    public static boolean isDev() {
        return devEnv;
    }

    // 设置环境
    public static void setEnv(int env) {
        // 1 selects dev and 2 selects pre-production; any other value, including 0 or a negative,
        // selects production. Each case sets all three flags, so exactly one stays true.
        switch (env) {
            case 1:
                productEnv = false;
                preEnv = false;
                devEnv = true;
                break;
            case 2:
                productEnv = false;
                preEnv = true;
                devEnv = false;
                break;
            default:
                productEnv = true;
                preEnv = false;
                devEnv = false;
                break;
        }
    }

    //获取环境名
    public static String getEnvName() {
        // Checks production first, then dev, then pre-production.
        if (isProduct()) {
            return "生产";
        } else if (isDev()) {
            return "集测";
        } else if (isPre()) {
            return "预生产";
        } else {
            return "未知环境";
        }
    }

}
