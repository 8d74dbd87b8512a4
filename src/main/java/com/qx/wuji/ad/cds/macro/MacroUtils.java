/*
 * Fills a URL's macro placeholders from a provider and its data.
 */
package com.qx.wuji.ad.cds.macro;

import java.util.List;

public class MacroUtils {

    public static String replaceMacros(String url, MacroProvider stub, Object data) {
        // Null provider or data leaves the url unchanged.
        if (stub == null || data == null) {
            return url;
        }
        List<String> keys = stub.getKeys();
        if (keys != null) {
            for (String key : keys) {
                String value = stub.getValue(key, data);
                if (value != null) {
                    // Replaces every occurrence of the key.
                    url = url.replace(key, value);
                }
            }
        }
        return url;
    }

}
