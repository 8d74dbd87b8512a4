package com.qx.wuji.apps.core.pms.path;

import com.qx.wuji.ApplicationHolder;

import java.io.File;

public class PmsPathUtils {

    /**
     * Where framework packages, such as the game core, are downloaded to.
     */
    public static String getFrameworkDownloadPath() {
        return new File(ApplicationHolder.getContext().getFilesDir(), "wuji_framework").getPath();
    }
}
