package com.talderex.artery.utils;

/**
 * 调试开关, 由 ArteryClient.setDebug 通过 ArteryReceiver 设置
 */
public class DebugConfig {

    private static volatile boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
