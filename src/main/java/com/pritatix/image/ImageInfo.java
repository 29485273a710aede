/*
 * One image the chooser can pick: its file path and its state flag (1 while selected, 0
 * otherwise, set by ImageChooser).
 * getUri gives the path as a scheme-less Uri, which callers prefix with "file://" for loaders.
 * Parcelable, as the chosen list travels in intents under ImageChooser.EXTRA_RESULT.
 */
package com.pritatix.image;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore.Images.Media;

public class ImageInfo implements Parcelable {

    public String path;
    public int state;

    /**
     * Reads the DATA column of a media-store row; throws when it is missing.
     */
    public ImageInfo(Cursor cursor) {
        path = ImageChooser.parseString(cursor, Media.DATA);
    }

    /**
     * For an image outside the media store; the uri is the one the path was read from.
     */
    public ImageInfo(String path, Uri uri) {
        this.path = path;
    }

    private ImageInfo(Parcel in) {
        path = in.readString();
        state = in.readInt();
    }

    public Uri getUri() {
        return Uri.parse(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(state);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
