/*
 * Query-string helpers: appendQuery adds a query to a URL, getQuery takes the part after the
 * question mark, and parseParams fills a Bundle from either a JSON object or an ampersand list,
 * choosing the format with isJsonObject.
 */
package com.velvilor.wallet.bizbase.hybrid.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlBundles {

    /**
     * 将queryString追加到url上
     *
     * @param url         URL字符串
     * @param queryString 可以?开头，多个参数以&符号拼接
     * @return 如果URL为空，返回""；参数为空返回原URL；否者返回拼接后的URL
     */
    public static String appendQuery(String url, String queryString) {
        String u = "";
        if (TextUtils.isEmpty(url)) {
            return u;
        }
        u = url;
        if (!TextUtils.isEmpty(queryString)) {
            // Joins with an ampersand unless the URL already ends in ? or &: "a?x=1" plus "y=2"
            // gives "a?x=1&y=2", and "a?" plus "y=2" gives "a?y=2". Without a ?, one is added only
            // if queryString lacks it, so "a" with "y=2" or "?y=2" gives "a?y=2".
            if (url.contains("?")) {
                if (!url.endsWith("&") && !url.endsWith("?")) {
                    u = url + "&" + queryString;
                } else {
                    u = url + queryString;
                }
            } else {
                if (queryString.startsWith("?")) {
                    u = url + queryString;
                } else {
                    u = url + "?" + queryString;
                }
            }
        }
        return u;
    }

    /**
     * 获取URL中的参数部分
     *
     * @param url URL字符串
     * @return 返回URL参数部分，不包含路径部分
     */
    public static String getQuery(String url) {
        String queryStr = "";
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            // Cuts at the first question mark and keeps everything after it, fragment included:
            // "p?a=1#f" gives "a=1#f".
            queryStr = url.endsWith("?") ? "" : url.substring(url.indexOf("?") + 1);
        }
        return queryStr;
    }

    /**
     * 解析由&拼接的URL参数串或json字符串
     *
     * @param bundle 目标Bundle对象
     * @param params 参数串，如&参数串或json字符串
     * @return Bundle对象
     */
    public static Bundle parseParams(Bundle bundle, String params) {
        if (!TextUtils.isEmpty(params)) {
            // A bundle is created when none is passed, so callers must use the return value; empty
            // params return the argument unchanged, possibly null.
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (isJsonObject(params)) { // is JSONObject
                try {
                    JSONObject jo = new JSONObject(params);
                    @SuppressWarnings("unchecked")
                    Iterator<String> ite = jo.keys();
                    String key = null;
                    while (ite.hasNext()) {
                        key = ite.next();
                        bundle.putString(key, jo.getString(key));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                String[] temps = params.split("&");
                if (temps.length > 0) {
                    for (String str : temps) {
                        // A pair without = gets an empty value, and both sides are URL-decoded as
                        // UTF-8: "a%20b=1&c" gives "a b"="1" and "c"="".
                        String[] entry = str.split("=", -1);
                        try {
                            bundle.putString(URLDecoder.decode(entry[0], "UTF-8"),
                                    entry.length > 1 ? URLDecoder.decode(entry[1], "UTF-8") : "");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Gson decides the format: a JSON array or unparsable text counts as not an object and falls
     * through to the ampersand parser.
     */
    private static boolean isJsonObject(String string) {
        boolean result = false;
        try {
            JsonElement element = JsonParser.parseString(string);
            if (element == null) {
                return result;
            }
            result = element.isJsonObject();
        } catch (Exception e) {
            // 解析失败视为非json对象
        }
        return result;
    }

}
