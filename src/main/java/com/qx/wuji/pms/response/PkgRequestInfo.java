/*
 * Parsed package response. Any of its four parts may be null, and files may be empty.
 */
package com.qx.wuji.pms.response;

import com.qx.wuji.pms.model.ComponentTask;
import com.qx.wuji.pms.model.PMSAppInfo;
import com.qx.wuji.pms.model.PackageInfo2;
import com.qx.wuji.pms.model.PluginInfo;

import java.util.List;

public class PkgRequestInfo {
    public PMSAppInfo appInfo;
    public PluginInfo checkInfo;
    public List<PackageInfo2> files;
    public ComponentTask versionInfo;
}
