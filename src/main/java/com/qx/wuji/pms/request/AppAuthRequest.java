/*
 * Request carrying an app key and a user name, each fixed at construction, along with the base
 * request type.
 */
package com.qx.wuji.pms.request;

public class AppAuthRequest extends BaseRequest {
    private String appKey;
    private String username;

    public AppAuthRequest(String appKey, String userName, int type) {
        super(type);
        this.appKey = appKey;
        this.username = userName;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getUsername() {
        return this.username;
    }
}
