/*
 * Decrypts the response with the key and IV from PmsConfig and reads the JSON into a SoJsInfo.
 * check requires at least one non-empty URL, and handle reports a single download task in WAIT
 * status. When both URLs are present, the so package wins, and the js fields are ignored.
 */
package com.qx.wuji.pms.handler;

import android.text.TextUtils;

import com.qx.wuji.pms.PmsConfig;
import com.qx.wuji.pms.callback.PmsCallback;
import com.qx.wuji.pms.model.DownloadTask;
import com.qx.wuji.pms.model.HandleResult;
import com.qx.wuji.pms.model.PMSPkgStatus;
import com.qx.wuji.pms.network.LaunchStatusDelegation;
import com.qx.wuji.pms.request.BaseRequest;
import com.qx.wuji.pms.response.SoJsInfo;
import com.qx.wuji.pms.utils.CipherUtils;
import com.qx.wuji.pms.utils.PkgDownloadList;

import org.json.JSONObject;

public class SoJsPkgHandler extends LaunchStatusDelegation<SoJsInfo> {
    public SoJsPkgHandler(PmsCallback launchStatus, BaseRequest request) {
        super(launchStatus, request);
    }

    @Override
    protected HandleResult handle(SoJsInfo data) {
        this.launchStatus.onFetchSuccess();
        PkgDownloadList download = new PkgDownloadList();
        DownloadTask task = new DownloadTask();
        // versionName marks the package kind: "0" for the so package, "1" for the js package
        if (!TextUtils.isEmpty(data.soUrl)) {
            task.versionName = "0";
            task.versionCode = data.soVersion;
            task.downloadUrl = data.soUrl;
        } else {
            task.versionName = "1";
            task.versionCode = data.jsVersion;
            task.downloadUrl = data.jsUrl;
        }
        download.add(new PkgDownloadList.Item(task, PMSPkgStatus.WAIT));
        this.launchStatus.onPackagesFound(download);
        return null;
    }

    @Override
    protected boolean check(SoJsInfo data) {
        if (data == null) {
            return false;
        }
        // Either URL passes the check; which one is used is decided in handle, which tries soUrl
        // first.
        if (!TextUtils.isEmpty(data.jsUrl)) {
            return true;
        }
        if (!TextUtils.isEmpty(data.soUrl)) {
            return true;
        }
        return false;
    }

    @Override
    protected SoJsInfo parse(String str) {
        if (str == null) {
            return null;
        }
        // A null input returns early, so decrypt is called only on a non-null string.
        String decryptData = CipherUtils.decrypt(str, PmsConfig.getInstance().getDecryptKey(), PmsConfig.getInstance().getDecryptIv());
        JSONObject json = null;
        try {
            json = new JSONObject(decryptData);
        } catch (Exception e) {
            // not valid JSON, handled as no result below
        }
        if (json == null) {
            return null;
        }
        SoJsInfo info = new SoJsInfo();
        // optString gives "" and optInt gives 0 for missing keys, so an absent URL reaches
        // TextUtils.isEmpty as an empty string and not null.
        info.soUrl = json.optString("soUrl");
        info.soVersion = json.optInt("soVer");
        info.jsUrl = json.optString("jsUrl");
        info.jsVersion = json.optInt("jsVer");
        return info;
    }
}
