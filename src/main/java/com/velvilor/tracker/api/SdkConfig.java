/*
 * Holds the SDK settings handed to TrackFacade.init together with a result code and message;
 * isSuccess treats only code 0 as success.
 */
package com.velvilor.tracker.api;

import java.util.List;

public class SdkConfig {

    /**
     * application
     */
    public String appId;

    /**
     * 签名token
     */
    public String token;

    public String sign;

    public List<String> pendingUrls;

    /**
     * 结果码
     */
    public int code;

    /**
     * 结果消息
     */
    public String message;

    /**
     * 是否响应成功
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
