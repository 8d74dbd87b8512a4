/*
 * Sends a JSON body by POST over HttpURLConnection and returns the response text as UTF-8, or null
 * on any exception or non-2xx status. Once a connection is opened, the finally block disconnects
 * it in every outcome.
 */
package com.example.analysis.net;

import com.example.analysis.tool.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送上报数据
 */
public class HttpSender {

    /**
     * POST a JSON body and return the answer's body; null when the request fails or the status is
     * not 2xx.
     */
    public static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Integer division keeps only the status class. For example, 204 / 100 is 2 and the
            // body is read, while 404 / 100 is 4 and the method logs the status and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                AppLog.logInfo("HttpSender status %s", connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; a read of 0 bytes ends it
            // too.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            // The collected bytes are decoded as UTF-8, matching the charset declared in the
            // request header.
            return answer.toString("UTF-8");
        } catch (Exception e) {
            // A bad URL, a refused connection or an I/O error while writing or reading all end
            // here with a logged message and null, so callers need only a null check.
            AppLog.logError(e.getLocalizedMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
