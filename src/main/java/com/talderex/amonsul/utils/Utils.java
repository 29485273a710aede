/*
 * Static helpers that make an MD5 hex digest of a string and that round and check map coordinates;
 * each method stands alone and keeps no state.
 */
package com.talderex.amonsul.utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * 字符串的 MD5 (32 位小写十六进制)
     */
    public static String getMD5String(String source) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes() with no charset uses the platform default encoding, so the digest of
        // non-ASCII text depends on that encoding. The MD5 result is always 16 bytes, which gives
        // 32 hex digits.
        byte[] bytes = digest.digest(source.getBytes());
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff maps a negative byte into 0..255, so -1 becomes "ff" and not
            // "ffffffff". Values below 16 give a single digit and get a leading '0'.
            String hex = Integer.toHexString(b & 0xff);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * 纬度保留 6 位小数
     */
    public static double latitudeFormat(double latitude) {
        // Rounds half up at six decimals, e.g. 31.2345678 becomes 31.234568; the longitude method
        // below uses the same rule.
        return new BigDecimal(latitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 经度保留 6 位小数
     */
    public static double longitudeFormat(double longitude) {
        return new BigDecimal(longitude).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 有效的纬度: -90 ~ 90, 0 视为没有设置
     */
    public static boolean validLatitude(double latitude) {
        // Exactly 0 counts as unset and fails. Both bounds are inclusive, and NaN fails every
        // comparison, so it is rejected as well.
        return latitude != 0 && latitude >= -90 && latitude <= 90;
    }

    /**
     * 有效的经度: -180 ~ 180, 0 视为没有设置
     */
    public static boolean validLongitude(double longitude) {
        return longitude != 0 && longitude >= -180 && longitude <= 180;
    }
}
