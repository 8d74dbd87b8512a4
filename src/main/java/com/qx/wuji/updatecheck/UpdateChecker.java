/*
 * Compares the installed versionCode with the one a server returns and answers through the
 * listener. The address is read with System.getProperty. When it is unset or the package info
 * can't be read, the listener runs synchronously on the caller's thread before checkForUpdate
 * returns. Otherwise it runs on a new thread named update-check, so callers must not assume the UI
 * thread.
 */
package com.qx.wuji.updatecheck;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the update server for the latest published version of this package and compares it with the
 * installed one. The server's address is the setting wuji.update.url; without it there is no update.
 */
public class UpdateChecker {

    public static void checkForUpdate(Context context, final UpdateCheckListener listener) {
        final String server = System.getProperty("wuji.update.url");
        if (server == null) {
            listener.onUpdateUnavailable();
            return;
        }
        final String packageName = context.getPackageName();
        final int versionCode;
        try {
            // The code is read before the thread starts so the thread can capture it as a final
            // value; any failure here counts as no update.
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            listener.onUpdateUnavailable();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example, a server value S and installed code 42 request
                    // S?pkg=<package>&versionCode=42.
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + "?pkg=" + packageName
                            + "&versionCode=" + versionCode).openConnection();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try {
                        // getInputStream throws for an error status or a failed connection, which
                        // ends in the catch below as no update.
                        InputStream in = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                body.write(buffer, 0, n);
                            }
                        } finally {
                            // The stream is closed before the connection is disconnected, and both
                            // run even when reading fails.
                            in.close();
                        }
                    } finally {
                        connection.disconnect();
                    }
                    // optInt gives 0 for a missing or non-numeric field. So only a strictly higher
                    // code, such as 43 against 42, is an update; an equal or lower code is not.
                    if (new JSONObject(body.toString("UTF-8")).optInt("versionCode") > versionCode) {
                        listener.onUpdateAvailable();
                    } else {
                        listener.onUpdateUnavailable();
                    }
                } catch (Exception e) {
                    // Network, decoding and JSON errors all report no update.
                    listener.onUpdateUnavailable();
                }
            }
        }, "update-check").start();
    }
}
