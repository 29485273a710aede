package priberix.log;

import android.util.Log;

/**
 * The project's debug log: a thin front of android.util.Log.
 */
public class NLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
