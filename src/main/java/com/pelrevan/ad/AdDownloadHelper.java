/*
 * Queues APK downloads for ad entries through the download manager, steers them later by the
 * stored download id, and hands finished files to the installer. The request description carries a
 * JSON string of newsId and appMd5, which serves as the key to find a download again when the info
 * holds no id yet. refreshDownloadStatus turns the download record into a small status code on the
 * info: 1 means nothing usable, 2 means queued or running, 3 means stopped, 4 means the file is on
 * disk and 5 means the package is installed. getUserAgent builds the request user agent once and
 * keeps it in a static field.
 */
package com.pelrevan.ad;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.common.log.AdLogUtils;
import com.elbebex.apk.install.ApkInstaller;
import com.elbebex.core.download.DownloadManager;
import com.elbebex.core.model.DownloadContract;
import com.qx.wuji.ad.cds.utils.AdConfigUtils;
import com.qx.wuji.ad.cds.utils.UrlUtils;
import com.qx.wuji.apps.runtime.AppPathManager;

import java.io.File;

import org.json.JSONObject;

public class AdDownloadHelper {

    /**
     * Escaped user agent cached by getUserAgent; it stays unset until a non-empty value is first
     * computed.
     */
    private static String userAgent;

    public static void startDownload(WujiAdElementInfo info) {
        if (info == null) {
            return;
        }
        String dlUrl = info.getDlUrl();
        // Only URLs that begin with "http" are queued; anything else returns and leaves the info's
        // id and status as they were.
        if (TextUtils.isEmpty(dlUrl)
                || !(dlUrl.startsWith("http") || dlUrl.startsWith("https"))) {
            return;
        }
        String iconUrl = info.getIconUrl();
        String appName = info.getAppName();
        // With no app name, the URL's file name is used, and ".apk" is added when missing: for
        // example "Game" becomes "Game.apk", while "game.apk" is kept.
        if (TextUtils.isEmpty(appName)) {
            appName = UrlUtils.getFileName(dlUrl);
        }
        if (!appName.endsWith(".apk")) {
            appName = appName + ".apk";
        }
        DownloadProgressTracker.getInstance().init(AppPathManager.getContext());
        DownloadManager.Request request;
        // If the URL cannot be turned into a request, the method gives up silently and the info is
        // left untouched.
        try {
            request = new DownloadManager.Request(Uri.parse(dlUrl));
        } catch (Exception e) {
            return;
        }
        request.setIconUrl(iconUrl);
        // The file lands under "<host package>/apk/<appName>".
        request.setDestinationDir(AdConfigUtils.getAppContext().getPackageName() + File.separator + "apk", appName);
        try {
            // This JSON text is the lookup key refreshDownloadStatus matches by exact string
            // equality, so the keys, their order and their values must stay identical in both
            // places.
            JSONObject des = new JSONObject();
            des.put("newsId", info.getAdId());
            des.put("appMd5", info.getAppMd5());
            request.setDescription(des.toString());
        } catch (Exception e) {
            AdLogUtils.logException(e);
        }
        // A user agent header is set only when one could be built.
        if (!TextUtils.isEmpty(getUserAgent())) {
            request.setUserAgent(getUserAgent());
        }
        DownloadManager dm = new DownloadManager(AppPathManager.getContext());
        long id = dm.enqueue(request);
        // Only a positive id counts as queued; the info then takes status 2, the same code
        // refreshDownloadStatus gives a running download.
        if (id > 0) {
            info.setDownloadId(id);
            info.setDownloadStatus(2);
        }
    }

    /**
     * Cancel, pause and resume each build a fresh manager and act only on the id stored by
     * startDownload or by refreshDownloadStatus.
     */
    public static void cancelDownload(WujiAdElementInfo info) {
        DownloadManager dm = new DownloadManager(AppPathManager.getContext());
        dm.cancel(info.getDownloadId());
    }

    public static void pauseDownload(WujiAdElementInfo info) {
        DownloadManager dm = new DownloadManager(AppPathManager.getContext());
        dm.pause(info.getDownloadId());
    }

    public static void resumeDownload(WujiAdElementInfo info) {
        DownloadManager dm = new DownloadManager(AppPathManager.getContext());
        dm.resumeDownload(info.getDownloadId());
    }

    /**
     * Returns true once the file exists and the installer has been called, which does not mean the
     * install finished; a null Uri or a missing file gives false.
     */
    public static boolean installApk(Uri aPath) {
        boolean result = false;
        if (aPath != null) {
            AdLogUtils.log("installApp aPath:" + aPath.getPath());
            String path = aPath.getPath();
            File file = new File(path);
            if (file.exists()) {
                ApkInstaller.install(AppPathManager.getContext(), file);
                result = true;
            }
        }
        return result;
    }

    public static void refreshDownloadStatus(WujiAdElementInfo info) {
        if (info != null) {
            // Starts at 1, so an empty cursor, an unknown raw status, or a success whose file is
            // gone all leave 1, and the next click starts a fresh download.
            int downloadStatus = 1;
            Cursor cursor = null;
            if (info.getDownloadId() > 0) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(info.getDownloadId());
                DownloadManager dm = new DownloadManager(AppPathManager.getContext());
                cursor = dm.query(query);
                // With a stored id, the manager's raw codes are read directly: 1 or 2 become 2, 4
                // or 16 become 3, and 8 is checked against the disk.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    switch (status) {
                        case 1:
                        case 2:
                            downloadStatus = 2;
                            break;
                        case 4:
                        case 16:
                            downloadStatus = 3;
                            break;
                        case 8:
                            // A success counts as 4 only when the local_uri column exists, holds a
                            // value and points to a file that still exists; any parse failure is
                            // ignored.
                            int pos = cursor.getColumnIndex("local_uri");
                            if (pos != -1) {
                                try {
                                    String path = cursor.getString(pos);
                                    if (!TextUtils.isEmpty(path)) {
                                        Uri uri = Uri.parse(path);
                                        File file = new File(uri.getPath());
                                        if (file.exists()) {
                                            info.setDownloadPath(uri);
                                            downloadStatus = 4;
                                        }
                                    }
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                            break;
                        default:
                            downloadStatus = 1;
                            break;
                    }
                }
            } else {
                // With no id, the same description string as in startDownload is rebuilt to find
                // an earlier download of this ad.
                String des = "";
                try {
                    JSONObject description = new JSONObject();
                    description.put("newsId", info.getAdId());
                    description.put("appMd5", info.getAppMd5());
                    des = description.toString();
                } catch (Exception e) {
                    AdLogUtils.logException(e);
                }
                String selection = "description=?";
                Context appContext = AppPathManager.getContext();
                ContentResolver contentResolver = appContext.getContentResolver();
                String[] args = {
                        des
                };
                // Matches rows whose description equals that JSON text exactly; the first matching
                // row is used.
                cursor = contentResolver.query(DownloadContract.CONTENT_URI, null, selection, args, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Storing the found id means later refreshes take the id branch instead of
                    // this search.
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    info.setDownloadId(id);
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    // Provider codes are first turned into the query codes, for example 192 gives
                    // 2 and then status 2, while 200 gives 8 and then the file check.
                    status = mapDownloadStatus(status);
                    switch (status) {
                        case 1:
                        case 2:
                            downloadStatus = 2;
                            break;
                        case 4:
                        case 16:
                            downloadStatus = 3;
                            break;
                        case 8:
                            int pos = cursor.getColumnIndex("_data");
                            if (pos != -1) {
                                String data = cursor.getString(pos);
                                if (!TextUtils.isEmpty(data)) {
                                    Uri uri = null;
                                    try {
                                        File file = new File(data);
                                        uri = Uri.fromFile(file);
                                        uri = Uri.parse(uri.toString());
                                        file = new File(uri.getPath());
                                        if (file.exists()) {
                                            info.setDownloadPath(uri);
                                            downloadStatus = 4;
                                        }
                                    } catch (Exception e) {
                                        AdLogUtils.logException(e);
                                    }
                                }
                            }
                            break;
                        default:
                            downloadStatus = 1;
                            break;
                    }
                }
            }
            // The cursor from either branch is closed here before the installed check.
            if (cursor != null) {
                cursor.close();
            }
            // The installed check runs last and overrides every download result, even when no
            // download record exists.
            if (AdConfigUtils.isAppInstalled(AppPathManager.getContext(), info.getPackageName())) {
                downloadStatus = 5;
            }
            info.setDownloadStatus(downloadStatus);
        }
    }

    // Maps the provider's raw status onto the codes returned by a download query
    private static int mapDownloadStatus(int status) {
        // For example, 190 gives 1, 192 gives 2, 193 to 196 give 4 and 200 gives 8; every other
        // value gives 16, which refreshDownloadStatus treats as stopped (3).
        switch (status) {
            case 190:
                return 1;
            case 192:
                return 2;
            case 193:
            case 194:
            case 195:
            case 196:
                return 4;
            case 200:
                return 8;
            default:
                return 16;
        }
    }

    private static String getUserAgent() {
        // A cached non-empty value is reused, and an empty result is computed again on the next
        // call.
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        String userAgentString = "";
        // On API 17 and later the WebView default agent is used, falling back to the http.agent
        // system property if that call throws; older versions use the property directly.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgentString = WebSettings.getDefaultUserAgent(AppPathManager.getContext());
            } catch (Exception e) {
                userAgentString = System.getProperty("http.agent");
            }
        } else {
            userAgentString = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgentString.length(); i < length; i++) {
            char c = userAgentString.charAt(i);
            if (c <= 31 || c >= 127) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        userAgent = sb.toString();
        return userAgent;
    }
}
