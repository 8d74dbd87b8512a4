/*
 * Holds an error code, an optional message and an optional map of extras that is created lazily.
 * The getters handle missing values: getCode turns a null code into an empty string, and getExtra
 * returns null when there is no map or the key is empty.
 */
package com.velvilor.core.assertion;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 用于用户自行创建的错误信息、异常理由、原因等
 */
public class ErrorInfo {
    //自定义错误码
    private String code;
    //错误描述
    private String mMessage;
    //键值对
    private Map<String, Object> mExtras;


    public ErrorInfo(String code) {
        this(code, null, null);
    }

    public ErrorInfo(String code, String message) {
        this(code, message, null);
    }

    /**
     * The extras map is kept as the same reference, so later changes made by the caller show
     * through.
     */
    public ErrorInfo(String code, String message, Map<String, Object> extras) {
        this.code = code;
        mMessage = message;
        mExtras = extras;
    }

    /**
     * @return 自定义错误码
     */
    @NonNull
    public String getCode() {
        return code == null ? "" : code;
    }

    /**
     * 错误信息
     *
     * @return 信息字符串
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * 获取额外附加信息
     */
    public Object getExtra(@NonNull String key) {
        return mExtras != null && !TextUtils.isEmpty(key) ? mExtras.get(key) : null;
    }

    /**
     * 设置额外信息
     */
    public void putExtra(String key, Object value) {
        // Empty or null keys and null values are ignored, so this method never stores a null value
        // in the map.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (mExtras == null) {
                mExtras = new HashMap<>();
            }
            mExtras.put(key, value);
        }
    }

    @Override
    public String toString() {
        // Unlike getCode, a null code prints here as null, while a null message or null extras
        // print as empty.
        return String.format(Locale.getDefault(), "Error code:%s, message:%s, data:%s", code, mMessage == null ? "" : mMessage, mExtras == null ? "" : mExtras.toString());
    }
}
