package com.cocos.game.content.model;

/**
 * Every field is a boxed type or a String, so null can mean a value that was not read or not set.
 * The fields line up with the columns declared in App.
 */
public class AppRow {

    /**
     * The User ID.
     */
    public String userID;

    /**
     * the User Defined AppID.
     */
    public String appID;

    /**
     * the App is hidden.
     */
    public Boolean isRemoved;

    /**
     * the number of played the application.
     */
    public Integer played;

    /**
     * the last play app timestamp.
     */
    public Long playAtTime;

    /**
     * Extend Info.
     */
    public String extend;

    /**
     * the geolocation authorization state.
     */
    public Integer authLocation;

    /**
     * the userinfo authorization state.
     */
    public Integer authUserInfo;

    /**
     * the record-audio authorization state.
     */
    public Integer authRecord;

    /**
     * the write to photosalbum authorization state.
     */
    public Integer authWritePhotosAlbum;

    /**
     * the camera authorization state.
     */
    public Integer authCamera;

    /**
     * the login authorization state.
     */
    public Integer authLogin;

    /**
     * Reserve field.
     */
    public String reserve;
}
