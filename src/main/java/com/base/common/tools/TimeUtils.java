/*
 * Splits millisecond durations into hour, minute and second parts and formats them, and formats
 * timestamps as date and time strings with the China locale and the default time zone.
 */
package com.base.common.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String[] splitDuration(long duration) {
        // For example, 3,725,000 ms gives hour 1, min 2 and sec 5, returned as 01, 02 and 05;
        // hours are not capped at 24, and 100 or more are shown unpadded.
        int hour = (int) (duration / (60 * 60 * 1000));
        int min = (int) (duration / (60 * 1000) % 60);
        int sed = (int) (duration / 1000) % 60;

        return new String[]{"" + (hour < 10 ? "0" + hour : hour), "" + (min < 10 ? "0" + min : min),
                "" + (sed < 10 ? "0" + sed : sed)};
    }

    /**
     * 时分秒的各位数字和十分之一秒: {时十位, 时个位, 分十位, 分个位, 秒十位, 秒个位, 十分之一秒}
     */
    public static int[] splitTime(long duration) {
        int hour = (int) (duration / (60 * 60 * 1000));
        int min = (int) (duration / (60 * 1000) % 60);
        int sed = (int) (duration / 1000 % 60);
        // For example, 3,725,400 ms gives {0, 1, 0, 2, 0, 5, 4}; at 100 hours or more the first
        // element exceeds 9.
        return new int[]{hour / 10, hour % 10, min / 10, min % 10, sed / 10, sed % 10, (int) (duration % 1000 / 100)};
    }

    /**
     * HH:mm:ss
     */
    public static String formatDuration(long duration) {
        String[] time = splitDuration(duration);
        return time[0] + ":" + time[1] + ":" + time[2];
    }

    /**
     * 倒计时HH:mm:ss，已过时以"-"开头
     */
    public static String formatCountdown(long duration) {
        // The value is made positive first because the split would otherwise give negative parts,
        // so -65,000 gives -00:01:05.
        return (duration < 0 ? "-" : "") + formatDuration(Math.abs(duration));
    }

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
    }

}
