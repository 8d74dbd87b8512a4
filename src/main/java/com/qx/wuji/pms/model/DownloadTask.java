package com.qx.wuji.pms.model;

import android.text.TextUtils;

/**
 * One package the server offers: the fields the mappers store, plus the URL it downloads from.
 */
public class DownloadTask {
    public long id;
    public String taskId;
    public int category;
    public String versionName;
    public int versionCode;
    public long size;
    public String md5;
    public String sign;
    public String downloadUrl;
    public String filePath;
    public long currentSize;
    public long createTime;
    public long updateTime;
    public int state;

    /**
     * A task needs an id, which keys its row, and a URL to download from.
     */
    public boolean checkValid() {
        return !TextUtils.isEmpty(taskId) && !TextUtils.isEmpty(downloadUrl);
    }
}
