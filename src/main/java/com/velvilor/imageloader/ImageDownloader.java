package com.velvilor.imageloader;

import com.velvilor.core.assertion.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image url over HTTP.
 */
public class ImageDownloader {

    /**
     * @return the body of a 200 answer, or null when the download failed
     */
    public static byte[] downloadBytes(String url) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        return downloadToStream(url, bytes) ? bytes.toByteArray() : null;
    }

    /**
     * Copies the body of a 200 answer into outputStream, then closes it.
     *
     * @return true when the whole body was written
     */
    public static boolean downloadToStream(String url, OutputStream outputStream) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, n);
            }
            in.close();
            return true;
        } catch (IOException e) {
            Logger2.log("IMAGE_LOADER", "下载失败 " + url + " " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
