/*
 * Checks the entries that FileScanner lists under a directory and deletes each one that fails
 * validation, telling the optional listener about every deletion. An entry is dropped when its
 * name is empty, when its detail.json fails verifyDetailJson, when that file gives no version, or
 * when verifyPackage rejects it for the runtime's native ABI. Entries that pass are neither
 * touched nor reported.
 */
package com.cocos.game;

import android.text.TextUtils;

import com.cocos.game.storage.FileScanner;
import com.cocos.game.storage.FileUtils;

import java.io.File;
import java.util.Locale;

class FileAvailabilityChecker {
    private CocosGameRuntime.CheckFileAvailabilityListener listener = null;

    /**
     * Returns without doing anything when the listing is null or the runtime instance cannot be
     * obtained.
     */
    void checkAvailability(File cacheDirectory) {

        String[] fileNames = FileScanner.listFilesWithLinks(cacheDirectory);

        if (fileNames != null) {

            CocosGameRuntimeImpl runtimeReal;
            try {
                runtimeReal = CocosGameRuntimeImpl.getInstance();
            } catch (Exception e) {
                return;
            }

            for (String cachePackagePath : fileNames) {

                if (TextUtils.isEmpty(cachePackagePath)) {
                    FileUtils.deleteFile(cachePackagePath);
                    if (listener != null)
                        listener.onCheckProgress(cachePackagePath);
                } else {
                    // Each entry is used as a directory path, so for example an entry pkg gives
                    // pkg/detail.json, joined with the platform separator.
                    String detailPath = String.format(Locale.US, "%s%s%s", cachePackagePath,
                            File.separator, "detail.json");

                    if (TextUtils.isEmpty(detailPath)) {
                        FileUtils.deleteFile(cachePackagePath);
                        if (listener != null)
                            listener.onCheckProgress(cachePackagePath);
                    } else {

                        // A non-null Throwable from either verify call marks the package invalid,
                        // and the Throwable itself is discarded.
                        Throwable result = FileScanner.verifyDetailJson(null, detailPath);
                        if (result != null) {
                            FileUtils.deleteFile(cachePackagePath);
                            if (listener != null)
                                listener.onCheckProgress(cachePackagePath);
                        } else {

                            PackageDetail detail = new PackageDetail(detailPath);
                            String datailJsonVersion = detail.getVersion();

                            if (TextUtils.isEmpty(datailJsonVersion)) {
                                FileUtils.deleteFile(cachePackagePath);
                                if (listener != null)
                                    listener.onCheckProgress(cachePackagePath);
                            } else {
                                result = detail.verifyPackage(datailJsonVersion, detailPath, runtimeReal.nativeAbi);
                                if (result != null) {
                                    FileUtils.deleteFile(cachePackagePath);
                                    if (listener != null)
                                        listener.onCheckProgress(cachePackagePath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a listener, deletions still happen but nothing is reported.
     */
    void setListener(CocosGameRuntime.CheckFileAvailabilityListener listener) {
        this.listener = listener;
    }
}
