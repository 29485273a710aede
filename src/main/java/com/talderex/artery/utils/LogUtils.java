/*
 * Writes to logcat when DebugConfig's debug flag is set. Separately, it appends timestamped lines
 * to a service log file when FILE_DEBUG is true, and readLog returns a file's text for
 * DebugActivity. getLogFile caches the file path in sLogFile. e() depends on that cache, because
 * it has no Context with which to find the file.
 */
package com.talderex.artery.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LogUtils {

    private static final String TAG = "Artery";

    /** 日志文件超过这个大小时重新开始写 */
    private static final long MAX_FILE_SIZE = 512 * 1024;

    /** 是否把日志写入文件(DebugActivity 里的 service log) */
    public static boolean FILE_DEBUG = false;

    public static void d(String msg) {
        if (DebugConfig.isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
        // Errors reach the file only after getLogFile has run once with a context; before that
        // they go to logcat only.
        if (FILE_DEBUG && sLogFile != null) {
            write(sLogFile, "E " + msg + " : " + throwable);
        }
    }

    /**
     * 写入服务日志文件
     */
    public static void d2f(Context context, String msg) {
        // The logcat output follows DebugConfig, while the file write depends only on FILE_DEBUG,
        // so either can happen without the other.
        d(msg);
        if (FILE_DEBUG && context != null) {
            write(getLogFile(context), msg);
        }
    }

    private static File sLogFile;

    public static File getLogFile(Context context) {
        // The path is built from the first context passed and then reused for every later call.
        if (sLogFile == null) {
            sLogFile = new File(new File(context.getFilesDir(), "artery"), "service.log");
        }
        return sLogFile;
    }

    public static String readLog(File file) {
        if (file == null || !file.exists()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            char[] buffer = new char[4096];
            int read;
            // Reads until the end of the stream. On an IOException, the text read so far is still
            // returned.
            while ((read = reader.read(buffer)) > 0) {
                builder.append(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "read log failed", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return builder.toString();
    }

    /**
     * Synchronized so that lines written from different threads through this class are not
     * interleaved.
     */
    static synchronized void write(File file, String msg) {
        FileWriter writer = null;
        try {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Appends while the file is under the size limit; otherwise it opens without append,
            // which empties the file.
            boolean append = file.length() < MAX_FILE_SIZE;
            writer = new FileWriter(file, append);
            writer.write(TimeUtils.fromTimestampToString(System.currentTimeMillis()) + " " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
