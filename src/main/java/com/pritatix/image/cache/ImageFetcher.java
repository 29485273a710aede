/*
 * Loads chooser thumbnails from image file paths through the app's Universal Image Loader,
 * decoded down to the cell size given by setImageSize (before that, to the loader's default
 * size) and kept in its memory cache. Loading into a recycled view replaces the earlier load.
 */
package com.pritatix.image.cache;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ImageFetcher {

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .considerExifParams(true)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private int mImageSize;

    public ImageFetcher(int imageSize) {
        mImageSize = imageSize;
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    /**
     * The uri is an image file path without scheme, as ImageInfo.getUri gives it.
     */
    public void loadImage(Uri uri, ImageView imageView) {
        final int size = mImageSize;
        ImageLoader.getInstance().displayImage("file://" + uri, new ImageViewAware(imageView) {
            @Override
            public int getWidth() {
                return size;
            }

            @Override
            public int getHeight() {
                return size;
            }
        }, OPTIONS);
    }
}
