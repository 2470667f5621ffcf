/*
 * Formats server timestamps as a relative age for display.
 */
package com.belriro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** "yyyy-MM-dd HH:mm:ss" as 刚刚, N分钟前, N小时前, N天前, or the date after a week. */
    public static String friendly_time(String time) {
        Date date;
        try {
            // Parsed in the device's time zone. Text that does not parse is returned unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (Exception e) {
            return time;
        }
        // Whole minutes, truncated: 59 s gives 0 and shows 刚刚, 150 min gives 2小时前, and 3000 min
        // gives 2天前. A time in the future gives a negative count and also shows 刚刚.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        // Keeps the first ten characters, the yyyy-MM-dd part.
        return time.substring(0, 10);
    }
}
