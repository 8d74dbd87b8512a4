/*
 * Wraps a package's detail.json, parsed once at construction into a JSONArray whose slots hold the
 * version (1), the file name list (2), the matching hash list (3) and a version description (5).
 * Each getter returns null instead of throwing when the array is absent or its slot is missing or
 * of the wrong type; JSON errors are only logged. verifyPackage combines these getters with
 * FileScanner and FileUtils to confirm that the listed files sit under the detail file's directory
 * and match their hashes.
 */
package com.cocos.game;

import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.storage.FileScanner;
import com.cocos.game.storage.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.InvalidParameterException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

class PackageDetail {

    private static final String TAG = PackageDetail.class.getSimpleName();

    /**
     * Stays null for an empty path, and every getter then returns null.
     */
    private JSONArray detailArray = null;

    PackageDetail(String detailPath) {
        if (!TextUtils.isEmpty(detailPath)) {
            detailArray = FileUtils.parseJsonArray(detailPath);
        }
    }

    String getVersion() {
        String version = null;
        if (detailArray != null) {
            try {
                version = detailArray.getString(1);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return version;
    }

    String getVersionDesc() {
        String versionDesc = null;
        if (detailArray != null) {
            try {
                versionDesc = detailArray.getString(5);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return versionDesc;
    }

    /**
     * Index 2 holds paths relative to the detail file's directory; entries under jni/ are split by
     * ABI.
     */
    JSONArray getFileNames() {
        JSONArray fileNames = null;
        if (detailArray != null) {
            try {
                fileNames = detailArray.getJSONArray(2);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return fileNames;
    }

    /**
     * Index 3 holds hashes that line up by position with the names from getFileNames.
     */
    JSONArray getFileHashes() {
        JSONArray fileHashes = null;
        if (detailArray != null) {
            try {
                fileHashes = detailArray.getJSONArray(3);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
        return fileHashes;
    }

    /**
     * Version and file lists come from the array parsed in the constructor, not from detailPath.
     * detailPath only supplies the JSON check and the base directory, so the result describes
     * detailPath only when this object was built from that same path. Returns null on success or
     * the first error found; JSON errors raised in the loop are returned as they are.
     */
    Exception verifyPackage(String version, String detailPath, String nativeAbi) {
        Exception error;
        if (TextUtils.isEmpty(detailPath) ||
                TextUtils.isEmpty(version)) {
            error = new InvalidParameterException("missing info: KEY_CORE_PACKAGE_VERSION");
            return error;
        }

        File detailFile = new File(detailPath);
        error = FileScanner.verifyDetailJson(null, detailPath);
        if (error != null) {
            return error;
        }

        try {
            String realVersion = getVersion();
            // equalsIgnoreCase treats a null realVersion as unequal, so a detail file without a
            // version slot fails here.
            if (!version.equalsIgnoreCase(realVersion)) {
                error = new InvalidObjectException("detail.json: Inconsistent version number");
                return error;
            }

            JSONArray fileNames = getFileNames();
            if (fileNames == null) {
                error = new IOException("detail.json: wrong format");
                return error;
            }

            // check file list
            error = FileScanner.verifyPathArray(fileNames, detailFile.getParent(), nativeAbi);
            if (error != null) {
                return error;
            }

            // check file hash list
            JSONArray fileHashes = getFileHashes();
            // Names and hashes must pair one to one, because hash i is checked against file i
            // below.
            if (fileHashes == null || fileNames.length() != fileHashes.length()) {
                error = new IOException("detail.json: wrong format");
                return error;
            }
            for (int i = 0; i < fileNames.length(); i++) {
                String line = fileNames.getString(i);
                String fileName = null;
                // jni/ entries count only when they contain the runtime's ABI string, and their
                // last four characters are dropped: with ABI "x86", "jni/x86/libgame.so.zip" is
                // checked as "jni/x86/libgame.so". Entries for other ABIs leave fileName null and
                // are skipped.
                if (line.startsWith("jni/")) {
                    if (line.contains(nativeAbi)) {
                        fileName = line.substring(0, line.length() - 4);
                    }
                } else {
                    fileName = line;
                }

                if (!TextUtils.isEmpty(fileName)) {
                    String filePath = String.format(Locale.US, "%s%s%s", detailFile.getParent(), File.separator, fileName);
                    String hash = fileHashes.getString(i);
                    if (!FileUtils.checkHash(filePath, hash)) {
                        error = new IOException(String.format(Locale.US, "%s hash error", filePath));
                        return error;
                    }
                }
            }
        } catch (JSONException e) {
            error = e;
        }

        return error;
    }
}
