package com.qx.wuji.apps.runtime.config;

public class ColorUtils {

    /** "#abc" to "#aabbcc"; any other text is returned as it is. */
    public static String expandShortHex(String color) {
        if (color == null || color.length() != 4 || color.charAt(0) != '#') {
            return color;
        }
        StringBuilder full = new StringBuilder("#");
        for (int i = 1; i < 4; i++) {
            full.append(color.charAt(i)).append(color.charAt(i));
        }
        return full.toString();
    }
}
