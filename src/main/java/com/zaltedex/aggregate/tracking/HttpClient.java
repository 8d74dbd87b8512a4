package com.zaltedex.aggregate.tracking;

import com.example.analysis.net.HttpSender;

/**
 * 同步 POST 打点数据
 */
public class HttpClient {

    /**
     * Returns the answer's body, or null when the request fails or the status is not 2xx; the
     * analytics uploader's sender does the same work.
     */
    public static String post(String url, String json) {
        return HttpSender.post(url, json);
    }
}
