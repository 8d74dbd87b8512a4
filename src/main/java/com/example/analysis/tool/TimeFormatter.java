/*
 * Formats epoch timestamps as text in the default time zone, accepting either seconds or
 * milliseconds.
 */
package com.example.analysis.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具类
 */
public class TimeFormatter {

    /**
     * 格式化时间
     *
     * @param time 时间戳(毫秒或秒)
     */
    public static String formatTime(long time) {
        return formatTimeWithPattern(time, "yyyy-MM-dd HH:mm:ss:SSS");
    }


    /**
     * 时间格式化
     *
     * @param time 时间戳(毫秒或秒)
     * @param pattern 格式
     */
    public static String formatTimeWithPattern(long time, String pattern) {
        Date localDate = new Date();
        SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(pattern);
        // 小于13位视为秒级时间戳
        if (time < 1000000000000L) {
            time *= 1000L;
        }
        localDate.setTime(time);
        return localSimpleDateFormat.format(localDate);
    }
}
