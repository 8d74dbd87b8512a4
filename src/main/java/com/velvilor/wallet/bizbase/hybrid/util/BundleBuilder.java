/*
 * Builds a Bundle from a URL's query string plus extra parameters.
 */
package com.velvilor.wallet.bizbase.hybrid.util;

import android.os.Bundle;
import android.text.TextUtils;

public class BundleBuilder {

    /**
     * 将URL以及特定格式的字符串参数组织成Bundle
     *
     * @param url    URL字符串
     * @param params 参数串，即Json对象串或?参数串或&参数串
     * @return Bundle对象，URL为空时返回null
     */
    public static Bundle buildBundle(String url, String params) {
        Bundle bundle = null;
        if (!TextUtils.isEmpty(url)) {
            bundle = new Bundle();

            String queryKey = UrlBundles.getQuery(url);
            if (!TextUtils.isEmpty(queryKey)) {
                UrlBundles.parseParams(bundle, queryKey);
            }

            // Parsed after the URL query, so a key present in both keeps the params value: url
            // "p?a=1&b=2" with params "a=9" gives a="9", b="2". An empty URL returns null even
            // when params is set.
            if (!TextUtils.isEmpty(params)) {
                UrlBundles.parseParams(bundle, params);
            }
        }
        return bundle;
    }

}
