/*
 * Writes log lines tagged with the calling file, line and method, but only after setup has enabled
 * logging. Each message goes to standard output, a java.util.logging Logger or a stream, depending
 * on mode; level filters errors and info messages.
 */
package com.example.analysis.tool;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Log工具类
 */
public class AppLog {
    private static boolean enabled;
    private static Logger logger = Logger.getLogger("analytics");
    /**
     * Threshold: once logging is enabled, errors print while level is 3 or less and info while it
     * is 1 or less, so the default 0 lets both through.
     */
    public static int level = 0;
    private static OutputStream outputStream;
    /**
     * 0 prints to System.out, 1 uses the Logger, 2 writes to outputStream when it is set, and any
     * other value drops the message.
     */
    public static int mode = 1;

    public static void setup(String tag, boolean isDebug) {
        setTag(tag);
        enabled = isDebug;
    }


    /**
     * 打印Error信息
     *
     * @param str 信息
     */
    public static void logError(String str) {
        if (3 >= level && enabled) {
            emit(str);
        }
    }

    /**
     * 打印Info信息
     *
     * @param format 格式
     * @param args 参数
     */
    public static void logInfo(String format, Object... args) {
        if (1 >= level && enabled) {
            if (args.length == 0) {
                emit(format);
            } else {
                emit(String.format(format, args));
            }
        }
    }

    /**
     * 整理打印内容
     *
     * @param msg 信息
     */
    private static void emit(String msg) {
        // Index 2 skips the emit frame and the logError or logInfo frame, landing on their caller.
        // A caller that reaches emit by another path would be tagged with the wrong frame.
        StackTraceElement localStackTraceElement = new Throwable().fillInStackTrace().getStackTrace()[2];
        msg = String.format(Locale.CHINA, "[%s,%d,%s] %s", new Object[]{localStackTraceElement.getFileName(), Integer.valueOf(localStackTraceElement.getLineNumber()), localStackTraceElement.getMethodName(), msg});
        switch (mode) {
            case 0:
                System.out.println(msg);
                return;
            case 1:
                logger.info(msg);
                return;
            case 2:
                if (outputStream != null) {
                    try {
                        byte[] buf = msg.getBytes("utf-8");
                        outputStream.write(buf, 0, buf.length);
                        // Adds a newline only when the message lacks one, so each entry ends on
                        // its own line.
                        if (!msg.endsWith("\n")) {
                            outputStream.write("\n".getBytes());
                        }
                    } catch (IOException ex) {
                        logger.warning(ex.getMessage());
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * 设置Logger
     *
     * @param name Logger名称
     */
    public static void setTag(String name) {
        // A null or empty name keeps the current Logger.
        if ((name != null) && (name.length() > 0)) {
            logger = Logger.getLogger(name);
        }
    }
}
