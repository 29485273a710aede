/*
 * Implements the Paho Logger contract by sending every record straight to Android's Log, with no
 * level filtering. Each logging method builds its line as sourceMethod + " : " +
 * formatMessage(...), using sourceClass as the Android tag. The Android priority comes from the
 * method's name, not from any level argument. formatMessage looks msg up as a key in the bundle
 * stored by initialise, so initialise must run before any logging call. When a Throwable is
 * passed, its stack frames follow as separate debug lines.
 */
package org.eclipse.paho.client.mqttv3.logging;

import android.util.Log;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AndroidLogger implements Logger {

    /**
     * ResourceBundle that contains the translatable message text
     */
    private ResourceBundle mMessageCatalog = null;

    @Override
    public void initialise(ResourceBundle messageCatalog, String loggerID, String resourceName) {
        // The logger ID and resource name are dropped; only the bundle affects output.
        this.mMessageCatalog = messageCatalog;
    }

    @Override
    public void setResourceName(String logContext) {
        // Do nothing
    }

    @Override
    public boolean isLoggable(int level) {
        // Always true, so callers that guard on isLoggable will build and send every message, down
        // to finest.
        return true;
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg) {
        // severe maps to Log.e; with null inserts the catalog text is used as-is, without
        // MessageFormat parsing.
        Log.e(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.e(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void severe(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        // The message line is written before the stack frames, so in logcat the frames follow it;
        // a null thrown adds nothing.
        Log.e(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(thrown);
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg) {
        // warning maps to Log.w.
        Log.w(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.w(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void warning(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        Log.w(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(thrown);
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg) {
        // info maps to Log.i.
        Log.i(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.i(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void info(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        Log.i(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(thrown);
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg) {
        // config, fine, finer and finest all map to Log.v, so Android output cannot tell these
        // four levels apart.
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void config(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(thrown);
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(ex);
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void finer(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(ex);
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, null));
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
    }

    @Override
    public void finest(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        Log.v(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(ex);
    }

    @Override
    public void log(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown) {
        // The level argument is ignored; every log call is written at debug priority.
        Log.d(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(thrown);
    }

    @Override
    public void trace(int level, String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable ex) {
        // As with log, the level is ignored and output goes to Log.d.
        Log.d(sourceClass, sourceMethod + " : " + formatMessage(msg, inserts));
        dumpTrace(ex);
    }

    @Override
    public String formatMessage(String msg, Object[] inserts) {
        String message;

        try {
            // A key absent from the bundle throws MissingResourceException, and the key itself
            // then serves as the pattern; no other exception is caught here.
            message = mMessageCatalog.getString(msg);
        } catch (MissingResourceException e) {
            message = msg; // Can't find the message text, so use the key
        }

        // Handle any inserts
        if (inserts != null) {
            // Example: catalog text "Connected to {0}" with inserts {"srv"} gives "Connected to
            // srv"; single quotes in the pattern act as MessageFormat quoting.
            message = MessageFormat.format(message, inserts);
        }

        // Every formatted message gets the "mqtt:" prefix, including ones returned to outside
        // callers, e.g. "mqtt:Connected to srv".
        return "mqtt:" + message;
    }

    @Override
    public void dumpTrace() {
        // Dumps the calling thread's own stack rather than an exception's, through the same
        // per-frame output.
        dumpTrace(Thread.currentThread().getStackTrace());
    }

    private void dumpTrace(Throwable thrown) {
        // A null throwable is skipped, so callers can pass whatever argument they received.
        if (thrown != null) {
            dumpTrace(thrown.getStackTrace());
        }
    }

    private void dumpTrace(StackTraceElement[] traces){
        if(traces != null) {
            for (StackTraceElement trace : traces) {
                // Each frame becomes one debug line with an empty tag, in the form
                // Class.method:line, e.g. "Worker.run:42"; getLineNumber is negative when the line
                // is unknown.
                Log.d("", trace.getClassName() + "." + trace.getMethodName() + ":" + trace.getLineNumber());
            }
        }
    }
}
