package com.qx.wuji.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {

    /** Creates the file and its folders when missing; false when it cannot. */
    public static boolean ensureFile(File file) {
        try {
            file.getParentFile().mkdirs();
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
