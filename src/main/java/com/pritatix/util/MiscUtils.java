/*
 * Static helpers for saving camera images under the DCIM folder, asking the media scanner to index
 * them, showing short and long toasts, checking the device model and copying files through
 * channels.
 */
package com.pritatix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.pritatix.ChannelApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MiscUtils {

    public static final String DOUBAN_MEDIA = "Douban";

    public static final String IMAGE_PREFIX = "IMG_";

    public static final String IMAGE_SUFFIX = ".jpg";

    /**
     * Shared format giving a 15-character timestamp (eight date digits, an underscore, six time
     * digits), so generated names sort by creation time.
     */
    public static final DateFormat IMG_FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyyMMdd_HHmmss", Locale.US);

    public static final String NO_MEDIA = ".nomedia";

    /**
     * Returns a path only and creates no file. Two calls within the same second yield the same
     * name, IMG_ plus the timestamp plus .jpg.
     */
    public static File createMediaFile() {
        String timeStamp = IMG_FILE_NAME_FORMAT.format(new Date());
        String imageFileName = IMAGE_PREFIX + timeStamp + IMAGE_SUFFIX;
        return new File(getMediaDoubanDir(), imageFileName);
    }

    public static File getMediaDoubanDir() {
        File rootDir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM);
        File doubanDir = new File(rootDir, DOUBAN_MEDIA);
        // The mkdirs result is not checked, so the directory path is returned even if it could not
        // be created.
        if (!doubanDir.exists()) {
            doubanDir.mkdirs();
        }
        return doubanDir;
    }

    /**
     * The scanner broadcast makes the image at the given URI visible to gallery apps.
     */
    public static void mediaScan(Context context, Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static boolean isMotoDefy() {
        return Build.MODEL.contains("MB525");
    }


    /**
     * Both showToast overloads use the application context, so they work without an activity.
     */
    public static void showToast(int resId) {
        Toast.makeText(ChannelApplication.getApp(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(CharSequence str) {
        Toast.makeText(ChannelApplication.getApp(), str, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(int resId) {
        Toast.makeText(ChannelApplication.getApp(), resId, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(Context context, CharSequence str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Copies all of src from offset zero into dst, creating or truncating dst. IOExceptions from
     * opening either file propagate to the caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        outChannel.close();
        inChannel.close();
        outStream.close();
        inStream.close();
    }
}
