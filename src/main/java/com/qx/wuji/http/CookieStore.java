/*
 * Stores, checks and removes cookie strings, keyed by URL.
 */
package com.qx.wuji.http;

import java.util.List;

public interface CookieStore {

    boolean removeCookie(String url, String singleCookie);

    boolean containsCookie(String url, String singleCookie);

    void putCookies(String url, List<String> cookies);

    String getCookie(String url);

}
