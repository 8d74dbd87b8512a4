/*
 * Plain fields for one app version as read from the server answer. Only appId is checked: any
 * other field may be left at its default, null for strings and zero for numbers.
 */
package com.qx.wuji.pms.model;

import android.text.TextUtils;

/**
 * An app's description as the server gives it; AppInfoMapper stores it by appId.
 */
public class PMSAppInfo {
    public String appId;
    public String appKey;
    public long appSign;
    public int versionCode;
    public String versionName;
    public String description;
    public int appStatus;
    public String statusDetail;
    public String statusDesc;
    public String resumeDate;
    public String iconUrl;
    public String appName;
    public String serviceCategory;
    public String subjectInfo;
    public int type;
    public long pkgSize;
    public int pendingErrCode;
    public int appCategory;
    public int orientation;
    public long maxAge;
    public long createTime;
    public String webViewDomains;
    public String webAction;
    public String domains;
    public String serverExt;
    public String baseCoreVersion;

    /**
     * TextUtils.isEmpty treats both null and an empty string as missing, so either fails the
     * check.
     */
    public boolean checkValid() {
        return !TextUtils.isEmpty(appId);
    }
}
