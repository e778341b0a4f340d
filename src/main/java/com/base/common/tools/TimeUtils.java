package com.base.common.tools;

public class TimeUtils {

    public static String[] splitDuration(long duration) {
        int hour = (int) (duration / (60 * 60 * 1000));
        int min = (int) (duration / (60 * 1000) % 60);
        int sed = (int) (duration / 1000) % 60;

        return new String[]{"" + (hour < 10 ? "0" + hour : hour), "" + (min < 10 ? "0" + min : min),
                "" + (sed < 10 ? "0" + sed : sed)};
    }

}
