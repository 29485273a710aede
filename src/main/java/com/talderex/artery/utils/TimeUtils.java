/*
 * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss in the device's default time zone.
 */
package com.talderex.artery.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String fromTimestampToString(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(timestamp));
    }
}
