/*
 * Places response cache files under the app's cache directory, in a folder named by the app id and
 * "net" with a further "dev" folder in the dev environment, and deletes files there once they are
 * more than five days old.
 */
package com.velvilor.wallet.bizbase.net.cache;

import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.util.FileUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.other.AppInfo;

import java.io.File;

public final class CacheFiles {

    private static final String cacheDirName = AppInfo.getAppId()
            + File.separator
            + "net"
            //判断运行环境，非dev环境不创建额外的文件夹
            + (EnvConfig.isDev() ? File.separator + "dev" : "");


    public static String getCacheFilePath(String filename) {
        File cacheFile = new File(getCacheDir(), filename);
        return cacheFile.getAbsolutePath();
    }

    public static boolean saveCache(String filename, byte[] outBytes) {
        boolean ok = false;
        // A null or empty filename or an empty byte array returns false without touching the disk;
        // bytes are written only after the file was created.
        if (!TextUtils.isEmpty(filename) && outBytes != null && outBytes.length > 0) {
            String filePath = getCacheFilePath(filename);
            if (FileUtils.createFile(new File(filePath))) {
                ok = FileUtils.writeBytes(filePath, outBytes);
            }
        }

        return ok;
    }

    public static void clearExpiredCache() {
        File cacheDir = getCacheDir();
        File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles != null) {
            for (File file : cacheFiles) {
                long now = System.currentTimeMillis();
                // Five days is 432,000,000 ms, so a file last modified six days ago is deleted and
                // one modified yesterday is kept.
                if (now > file.lastModified() + 5 * 24 * 60 * 60 * 1000L) {
                    FileUtils.delete(file.getAbsolutePath());
                }
            }
        }
    }

    private static File getCacheDir() {
        return new File(AppContext.getInstance().getApplication().getCacheDir(), cacheDirName);
    }

}
