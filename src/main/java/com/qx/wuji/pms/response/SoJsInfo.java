/*
 * Parsed so/js response. An absent URL is read as an empty string and an absent version as 0.
 */
package com.qx.wuji.pms.response;

public class SoJsInfo {
    public String jsUrl;
    public int jsVersion;
    public String soUrl;
    public int soVersion;
}
