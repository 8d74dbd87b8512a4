/*
 * Starts, controls and inspects APK downloads for ad entries held in DownloadInfo, creating a
 * fresh download manager from the shared ad context on each call. startDownload queues a request
 * whose description is DownloadInfo.getDesc() and returns the task id. The pause, resume, cancel
 * and delete methods pass the id stored on the DownloadInfo back to the manager.
 * refreshDownloadStatus turns an installed package or the task's row into a status code on the
 * DownloadInfo, finding the task by id or, while no id is known, by that same description.
 */
package com.qx.wuji.ad.cds.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.base.log.Logger;
import com.elbebex.core.download.DownloadManager;
import com.elbebex.core.download.model.DownloadQuery;
import com.elbebex.core.download.model.DownloadRequest;
import com.elbebex.core.model.DownloadContract;
import com.elbebex.apk.install.ApkInstaller;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;
import com.qx.wuji.ad.cds.utils.UrlUtils;

import java.io.File;

public class DownloadHelper {
    private static String userAgent;

    /**
     * Returns the manager's task id, or -1 when info is null, the URL is empty or lacks the "http"
     * prefix, or the URL cannot be turned into a request; the id is not written back to info here,
     * but refreshDownloadStatus can recover it through the description.
     */
    public static long startDownload(DownloadInfo info) {
        long id = -1;
        if (info == null) {
            return id;
        }
        String dlUrl = info.getDlUrl();
        // The prefix test accepts both http and https URLs; any other scheme returns -1 before a
        // request is built.
        if (TextUtils.isEmpty(dlUrl) || !(dlUrl.startsWith("http") || dlUrl.startsWith("https"))) {
            return id;
        }
        String appName = info.getAppName();
        String iconUrl = info.getIconUrl();
        // Without an app name the file name comes from the URL; separators are then replaced so
        // the name stays one file in the destination folder, e.g. "Foo/Bar" becomes "Foo_Bar.apk".
        String apkName = appName;
        if (TextUtils.isEmpty(appName)) {
            apkName = UrlUtils.getFileName(dlUrl);
        }
        apkName = apkName.replace('/', '_').replace('\\', '_');
        if (!apkName.endsWith(".apk")) {
            apkName += ".apk";
        }
        Context mContext = AdConfigUtils.getContext();
        // Registers the progress observer and removal receiver before any task exists; after the
        // first call in the process this does nothing.
        DownloadMonitor.getInstance().init(mContext);
        DownloadRequest request;
        try {
            request = new DownloadRequest(Uri.parse(dlUrl));
        } catch (Exception e) {
            return id;
        }
        request.setIconUrl(iconUrl);
        // The APK is saved under a folder named after this app's package plus "apk", e.g.
        // "com.example.host/apk/Foo_Bar.apk".
        request.setDestination(mContext.getPackageName() + File.separator + "apk", apkName);
        // This JSON of dlUrl and appMd5 is what refreshDownloadStatus matches exactly when it has
        // no id.
        request.setDescription(info.getDesc());
        if (!TextUtils.isEmpty(getUserAgent())) {
            request.setUserAgent(getUserAgent());
        }
        id = new DownloadManager(mContext).enqueue(request);
        return id;
    }

    /**
     * This method and the three after it use the id on the DownloadInfo as is, so that id must be
     * set, for example by refreshDownloadStatus, before they are called.
     */
    public static void deleteDownload(DownloadInfo downloadItem) {
        new DownloadManager(AdConfigUtils.getContext()).remove(downloadItem.getDownloadId());
    }

    public static void cancelDownload(DownloadInfo downloadItem) {
        new DownloadManager(AdConfigUtils.getContext()).cancel(downloadItem.getDownloadId());
    }

    public static void pauseDownload(DownloadInfo downloadItem) {
        new DownloadManager(AdConfigUtils.getContext()).pauseDownload(downloadItem.getDownloadId());
    }

    public static void resumeDownload(DownloadInfo downloadItem) {
        new DownloadManager(AdConfigUtils.getContext()).resumeDownload(downloadItem.getDownloadId());
    }

    /**
     * Returns true once an existing file at the URI's path is handed to the installer; that
     * reports the hand-off, not a finished install, and a null URI or missing file gives false.
     */
    public static boolean installApk(Uri aPath) {
        boolean result = false;
        if (aPath != null) {
            Logger.debug("installApp aPath:" + aPath.getPath());
            String pAth = aPath.getPath();
            File apkFile = new File(pAth);
            if (apkFile.exists()) {
                ApkInstaller.install(AdConfigUtils.getContext(), apkFile);
                result = true;
            }
        }
        return result;
    }

    /**
     * Any exception from looking up or starting the launch activity is logged rather than thrown.
     */
    public static void launchApp(String packageName) {
        Context mContext = AdConfigUtils.getContext();
        try {
            mContext.startActivity(mContext.getPackageManager().getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static boolean isAppInstalled(String packageName) {
        return AdConfigUtils.isAppInstalled(AdConfigUtils.getContext(), packageName);
    }

    /**
     * Stores one status code on downloadInfo: 6 if its package is installed, otherwise a code read
     * from the task, with 1 kept when no row, no usable file or an unmatched status is found; null
     * input is ignored.
     */
    public static void refreshDownloadStatus(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            int downloadStatus = 1;
            if (isAppInstalled(downloadInfo.getPackageName())) {
                downloadStatus = 6;
            } else {
                Cursor cursor = null;
                // A positive id is queried directly; the default -1 falls through to the
                // description search.
                if (downloadInfo.getDownloadId() > 0) {
                    DownloadQuery query = new DownloadQuery();
                    query.setFilterById(downloadInfo.getDownloadId());
                    cursor = new DownloadManager(AdConfigUtils.getContext()).query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Manager codes map as 1 or 2 to 2, 4 to 3, 16 to 4, and 8 to 5 only if
                        // the finished file still exists; e.g. a finished task whose APK was
                        // deleted stays at 1.
                        switch (cursor.getInt(cursor.getColumnIndex("status"))) {
                            case 1:
                            case 2:
                                downloadStatus = 2;
                                break;
                            case 4:
                                downloadStatus = 3;
                                break;
                            case 8:
                                // A missing column, an empty URI or a parse error all leave the
                                // status at 1; each break here leaves the switch.
                                int path = cursor.getColumnIndex("local_uri");
                                if (path != -1) {
                                    try {
                                        String str = cursor.getString(path);
                                        if (!TextUtils.isEmpty(str)) {
                                            Uri localUri = Uri.parse(str);
                                            if (new File(localUri.getPath()).exists()) {
                                                downloadInfo.setDownloadPath(localUri);
                                                downloadStatus = 5;
                                                break;
                                            }
                                        }
                                        downloadStatus = 1;
                                        break;
                                    } catch (Exception e) {
                                        Logger.error(e);
                                        break;
                                    }
                                }
                                break;
                            case 16:
                                downloadStatus = 4;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // No known id yet: look the task up by its description
                    int columnIndex;
                    cursor = AdConfigUtils.getContext().getContentResolver().query(DownloadContract.CONTENT_URI, null, "description=?", new String[]{downloadInfo.getDesc()}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Saving the found id sends later refreshes and the control methods
                        // through the direct id query; only the first matching row is read.
                        downloadInfo.setDownloadId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // Raw provider codes are converted first so the same mapping as the id
                        // branch applies; e.g. raw 200 becomes 8, then 5 if the file in "_data"
                        // exists.
                        int mapDownloadStatus = mapDownloadStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        switch (mapDownloadStatus) {
                            case 1:
                            case 2:
                                downloadStatus = 2;
                                break;
                            case 4:
                                downloadStatus = 3;
                                break;
                            case 8:
                                columnIndex = cursor.getColumnIndex("_data");
                                if (columnIndex != -1) {
                                    String path2 = cursor.getString(columnIndex);
                                    if (!TextUtils.isEmpty(path2)) {
                                        try {
                                            // "_data" holds a plain path, wrapped here as a file
                                            // URI so downloadPath has the same form as in the id
                                            // branch.
                                            Uri localUri2 = Uri.parse(Uri.fromFile(new File(path2)).toString());
                                            if (new File(localUri2.getPath()).exists()) {
                                                downloadInfo.setDownloadPath(localUri2);
                                                downloadStatus = 5;
                                                break;
                                            }
                                        } catch (Exception e2) {
                                            Logger.error(e2);
                                            break;
                                        }
                                    }
                                }
                                break;
                            case 16:
                                downloadStatus = 4;
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            downloadInfo.setDownloadStatus(downloadStatus);
        }
    }

    // Maps a raw provider task status to the manager's status codes
    private static int mapDownloadStatus(int taskStatus) {
        int downloadStatus;
        // 190 gives 1, 192 gives 2, 193 to 196 all give 4, 200 gives 8, and any other code gives
        // 16; e.g. 194 becomes 4, which refreshDownloadStatus reports as 3.
        switch (taskStatus) {
            case 190:
                downloadStatus = 1;
                break;
            case 192:
                downloadStatus = 2;
                break;
            case 193:
            case 194:
                downloadStatus = 4;
                break;
            case 195:
            case 196:
                downloadStatus = 4;
                break;
            case 200:
                downloadStatus = 8;
                break;
            default:
                downloadStatus = 16;
                break;
        }
        return downloadStatus;
    }

    // Non-printable characters are escaped so the value is a valid header
    private static String getUserAgent() {
        // The escaped agent is cached for the process; an empty result is not cached and is
        // rebuilt on the next call.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String defaultUa;
        // WebSettings.getDefaultUserAgent exists from API 17; below that, or if it throws, the
        // "http.agent" system property is used.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                defaultUa = WebSettings.getDefaultUserAgent(AdConfigUtils.getContext());
            } catch (Exception e) {
                defaultUa = System.getProperty("http.agent");
            }
        } else {
            defaultUa = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int length = defaultUa.length();
        for (int i = 0; i < length; i++) {
            char c = defaultUa.charAt(i);
            if (c <= 31 || c >= 127) {
                sb.append(String.format("\\u%04x", new Object[]{Integer.valueOf(c)}));
            } else {
                sb.append(c);
            }
        }
        userAgent = sb.toString();
        return userAgent;
    }
}
