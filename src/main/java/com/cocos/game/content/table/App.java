/*
 * Holds the schema of the apps table used through the app content provider, with one row for each
 * user and app pair. It defines the column names, a most-played-first default sort, and the drop
 * and create statements. In the create statement, removed, played and every auth column default to
 * 0, and play_at_time defaults to the current Unix time in seconds through SQLite's
 * strftime('%s','now'). The _ID column comes from BaseColumns and is an autoincrementing primary
 * key.
 */
package com.cocos.game.content.table;

import android.net.Uri;
import android.provider.BaseColumns;

import com.cocos.game.content.AppProvider;

/**
 * 应用表.
 */
public class App implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://" + AppProvider.AUTHORITY + "/" + App.TABLE_NAME);

    /**
     * 表名.
     */
    public static final String TABLE_NAME = "apps";

    /**
     * 用户ID.
     */
    public static final String USERID = "user_id";

    /**
     * 应用ID.
     */
    public static final String APPID = "app_id";

    /**
     * 是否已删除.
     */
    public static final String REMOVED = "removed";

    /**
     * 启动次数.
     */
    public static final String PLAYED = "played";

    /**
     * 扩展字段.
     */
    public static final String EXTEND = "extend";

    /**
     * 保留字段(备用).
     */
    public static final String RESERVE = "reserve";

    /**
     * 上次启动时间.
     */
    public static final String PLAY_AT_TIME = "play_at_time";

    /**
     * 定位权限授权状态.
     */
    public static final String AUTH_LOCATION = "auth_location";

    /**
     * userInfo授权状态.
     */
    public static final String AUTH_USER_INFO = "auth_user_info";

    /**
     * 录音授权状态.
     */
    public static final String AUTH_RECORD = "auth_record";

    /**
     * 写入相册授权状态.
     */
    public static final String AUTH_WRITE_PHOTOS_ALBUM = "auth_write_photos_album";

    /**
     * 摄像头授权状态.
     */
    public static final String AUTH_CAMERA = "auth_camera";

    /**
     * 登录授权状态.
     */
    public static final String AUTH_LOGIN = "auth_login";

    /**
     * 默认排序.
     */
    public static final String DEFAULT_SORT_ORDER = PLAYED + " DESC";

    /**
     * 删除表.
     */
    public static final String DROP_TABLE = "drop table if exists " + TABLE_NAME;

    /**
     * 创建表.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            USERID + " VARCHAR NOT NULL," +
            APPID + " VARCHAR NOT NULL," +
            REMOVED + " INTEGER DEFAULT 0," +
            PLAYED + " INTEGER DEFAULT 0," +
            EXTEND + " VARCHAR ," +
            AUTH_LOCATION + " INTEGER DEFAULT 0," +
            AUTH_USER_INFO + " INTEGER DEFAULT 0," +
            AUTH_RECORD + " INTEGER DEFAULT 0," +
            AUTH_WRITE_PHOTOS_ALBUM + " INTEGER DEFAULT 0," +
            AUTH_CAMERA + " INTEGER DEFAULT 0," +
            AUTH_LOGIN + " INTEGER DEFAULT 0," +
            RESERVE + " VARCHAR ," +
            PLAY_AT_TIME + " INTEGER DEFAULT (strftime('%s','now'))" +
            " );";

    /**
     * The class only carries constants, so it is never instantiated.
     */
    private App() {
    }

}
