package com.qx.wuji.ad.cds.utils;

import android.net.Uri;

public class UrlUtils {
    /** The last path segment of a URL, e.g. "app.apk" for http://host/d/app.apk?x=1. */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }
}
