package com.velvilor.wallet.bizbase.net.okhttp;

/**
 * Encrypted request body, sent as JSON in the form field "param".
 */
public class SPEncParam {
    private String enData;
    private String enKey;
    private String mac;

    public void setEnData(String enData) {
        this.enData = enData;
    }

    public void setEnKey(String enKey) {
        this.enKey = enKey;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
