package com.velvilor.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * param format
 */
public class ParamUtils {

    /**
     * ascending order
     *
     * @param linker  usually "=" or ":"
     * @param divider usually "&" or ","
     */
    public static String joinSorted(Map<String, Object> params, String linker, String divider) {
        List<String> params2 = new ArrayList<>(params.keySet());
        // Keys are sorted in natural String order, which is case-sensitive. This makes output
        // independent of the map's iteration order.
        Collections.sort(params2);

        String p = "";
        for (int i = 0; i < params2.size(); i++) {
            String key = params2.get(i);
            Object value = params.get(key);
            // The divider goes after every pair but the last. For example, {b:2, a:1} with "=" and
            // "&" gives "a=1&b=2", and an empty map gives "". A null value prints "null".
            if (i == params2.size() - 1)
            {
                p += key + linker + value;
            }
            else
            {
                p +=  key + linker + value + divider;
            }
        }
        return p;
    }

    /**
     * Encode parameter by "UTF-8"
     *
     * @param params parameter map
     * @return query string
     */
    public static String toQueryString(Map<String, Object> params) {

        String queryString = "";

        if (params != null) {
            StringBuilder sb = new StringBuilder();

            Set<String> keys = params.keySet();
            Iterator<String> itKeys = keys.iterator();
            int i = 0;
            while (itKeys.hasNext()) {
                // Separator before every pair but the first.
                if (i > 0) {
                    sb.append("&");
                }

                String key = itKeys.next();

                Object rawValue = params.get(key);
                String value = rawValue != null ? rawValue.toString() : null;

                try {
                    // UTF-8 is a charset every Java runtime must support.
                    key = URLEncoder.encode(key, "UTF-8");
                    value = URLEncoder.encode(value != null ? value : "", "UTF-8");
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                } catch (UnsupportedEncodingException e) {
                }
                i++;
            }

            queryString = sb.toString();
        }

        return queryString;
    }
}
