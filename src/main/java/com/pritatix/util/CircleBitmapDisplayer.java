/*
 * Universal Image Loader displayer that crops each loaded bitmap to a circle with
 * BitmapUtils.getCircularBitmap before setting it on the target; the load source is ignored.
 */
package com.pritatix.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

public class CircleBitmapDisplayer implements BitmapDisplayer {
    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        bitmap = BitmapUtils.getCircularBitmap(bitmap);
        imageAware.setImageBitmap(bitmap);
    }
}
