package org.eclipse.paho.client.mqttv3.logging.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs of the Paho client (AndroidOfflineLogger) to logcat and to a file, shown by the push debug screen.
 * The file is set with {@link #setLogFile(File)}; before that the logs only reach logcat.
 */
public class LogUtils {

    /** the file starts anew past this size */
    private static final long MAX_FILE_SIZE = 512 * 1024;

    private static File sLogFile;

    public static synchronized void setLogFile(File file) {
        sLogFile = file;
    }

    public static synchronized File getLogFile() {
        return sLogFile;
    }

    public static void e2f(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void w2f(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void d2f(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (sLogFile == null) {
            return;
        }
        FileWriter writer = null;
        try {
            File dir = sLogFile.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            boolean append = sLogFile.length() < MAX_FILE_SIZE;
            writer = new FileWriter(sLogFile, append);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e("LogUtils", "write paho log failed", e);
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
