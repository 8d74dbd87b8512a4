package com.elbebex.core;

/**
 * Stand-in for the host app's account and device info service. Its values are null until the host fills them in.
 */
public class WkServer {
    String uhid;
    String mapProvider;
    String imei;
    String imsi;
    String dhid;
    String androidId;
    String localMac;
    String longitude;
    String latitude;
    String oneId;
    String channelId;

    public String getUHID() {
        return uhid;
    }

    public String getMapProvider() {
        return mapProvider;
    }

    public String getIMEI() {
        return imei;
    }

    public String getIMSI() {
        return imsi;
    }

    public String getDHID() {
        return dhid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getLocalMac() {
        return localMac;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getOneId() {
        return oneId;
    }

    public String getChannelID() {
        return channelId;
    }
}
