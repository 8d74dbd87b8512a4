package com.cocos.game;

import android.text.TextUtils;

import com.cocos.game.storage.FileScanner;
import com.cocos.game.storage.FileUtils;

import java.util.ArrayList;

/**
 * Removes files under a directory that have no link to the records FileUtils reads for it,
 * optionally reporting each deleted path to a CheckFileAvailabilityListener. If there are no
 * records at all, every listed file is deleted. Otherwise only files for which
 * FileScanner.hasLinkTo finds no record are removed.
 */
class FileChecker {
    private CocosGameRuntime.CheckFileAvailabilityListener checkListener = null;

    void setCheckListener(CocosGameRuntime.CheckFileAvailabilityListener listener) {
        checkListener = listener;
    }

    void cleanInvalidFiles(String dirPath) {
        ArrayList<String> fileList = new ArrayList<>();
        FileScanner.listFiles2(dirPath, fileList, false);
        if(fileList.size() > 0) {
            ArrayList<String> recordList = new ArrayList<>();
            FileUtils.readFileRecords(dirPath, recordList);

            // without any record every file is removed, otherwise only unrecorded ones
            if(recordList.size() <= 0) {
                deleteFiles(fileList);
            } else {
                for(String path:fileList) {
                    if(!FileScanner.hasLinkTo(path, recordList)) {
                        FileUtils.deleteFile(path);
                        if(checkListener != null) {
                            checkListener.onCheckProgress(path);
                        }
                    }
                }
            }
        }
    }

    /**
     * Used in the no-record case; empty paths are skipped and not reported.
     */
    private void deleteFiles(ArrayList<String> fileList) {
        if(fileList == null) {
            return;
        }

        for(String path: fileList) {
            if(!TextUtils.isEmpty(path)) {
                FileUtils.deleteFile(path);
                if(checkListener != null) {
                    checkListener.onCheckProgress(path);
                }
            }
        }
    }
}
