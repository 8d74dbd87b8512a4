/*
 * Removes stale cache entries under a directory: checkFiles validates its options, walks each path
 * that FileScanner.listAllFiles returns, and sends directories to the "core_" rule and plain files
 * to the extension rule. Both rules share isFileRecent's age test and, after each deletion, report
 * the deleted path to the listener if one was set through setListener first.
 */
package com.cocos.game;

import android.text.TextUtils;

import com.cocos.game.storage.FileScanner;
import com.cocos.game.storage.FileUtils;

import java.io.File;
import java.security.InvalidParameterException;

class CacheFileChecker {
    private CocosGameRuntime.CheckFileAvailabilityListener listener = null;

    /**
     * Returns an InvalidParameterException for missing extensions or a non-positive keep time, and
     * null otherwise, including when the directory lists nothing; deletions are not reported
     * through the return value.
     */
    public Exception checkFiles(File dir, String[] exts, long expiredDuration) {
        Exception ex = null;
        if (exts == null || exts.length <= 0) {
            ex = new InvalidParameterException("missing options: KEY_CHECK_FILE_EXTENSION_NAME_ARRAY");
            return ex;
        }
        if (expiredDuration <= 0) {
            ex = new InvalidParameterException("missing options: KEY_CHECK_FILE_KEEP_TIME");
            return ex;
        }

        String[] appDirs = FileScanner.listAllFiles(dir);
        if (appDirs == null || appDirs.length <= 0) {
            return ex;
        }

        for (String path : appDirs) {
            File candidate = new File(path);
            if (candidate.isDirectory()) {
                deleteExpiredCoreFile(candidate, expiredDuration);
            } else {
                deleteExpiredFile(candidate, exts, expiredDuration);
            }
        }
        return ex;
    }

    void setListener(CocosGameRuntime.CheckFileAvailabilityListener listener) {
        this.listener = listener;
    }

    private void deleteExpiredCoreFile(File file, long expiredDuration) {
        String name = file.getName();
        // A directory is deleted only if its name starts with "core_" and it is older than the
        // keep time, so an aged "core_x" goes but "mycore_x" never does.
        if (name.indexOf("core_") == 0 && !isFileRecent(file, expiredDuration)) {
            FileUtils.deleteFile(file.getAbsolutePath());
            if (listener != null) {
                listener.onCheckProgress(file.getAbsolutePath());
            }
        }
    }

    private void deleteExpiredFile(File file, String[] exts, long expiredDuration) {
        String fileExt = getFileExtension(file.getAbsolutePath());
        // The extension must equal an entry exactly, case included; a path ending in "." yields an
        // empty extension and is kept.
        if (!TextUtils.isEmpty(fileExt) && containsExtension(exts, fileExt) && !isFileRecent(file, expiredDuration)) {
            FileUtils.deleteFile(file.getAbsolutePath());
            if (listener != null) {
                listener.onCheckProgress(file.getAbsolutePath());
            }
        }
    }

    private String getFileExtension(String filename) {
        String ext = null;
        if (!TextUtils.isEmpty(filename)) {
            int i = filename.lastIndexOf(".");
            if (i >= 0) {
                ext = filename.substring(i + 1);
            }
        }
        return ext;
    }

    private boolean containsExtension(String[] exts, String ext) {
        boolean result = false;
        for (String need : exts) {
            if (ext.equals(need)) {
                result = true;
                break;
            }
        }
        return result;
    }

    // expiredDuration is given in minutes
    private boolean isFileRecent(File file, long expiredDuration) {
        // With a keep time of 60 minutes the limit is 1000 * 60 * 60 = 3,600,000 ms, so a file
        // modified two hours ago (7,200,000 ms) is not recent and may be deleted.
        long lastModified = file.lastModified();
        long timeDiff = System.currentTimeMillis() - lastModified;
        return timeDiff < 1000L * expiredDuration * 60L;
    }
}
