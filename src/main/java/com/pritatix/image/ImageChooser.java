/*
 * Tracks the images picked in the chooser as one shared instance used by the chooser activity, its
 * grid adapter and a listener, and turns media-store rows and URIs into ImageInfo objects. The
 * selection is capped at MAX_SELECT_COUNT_ONCE, which is one, so a second add is refused until the
 * first image is removed. Each add or removal sets the image's state flag and tells the one
 * registered listener the new count. Converted ImageInfo objects are cached by media id in a
 * static map, so after a row is converted once, later binds of it return the same instance, and
 * contains checks on the selection list keep matching.
 */
package com.pritatix.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.pritatix.data.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ImageChooser {
	public static final String EXTRA_QUALITY = "ImageChooser.EXTRA_QUALITY";
	public static final String EXTRA_RESULT = "ImageChooser.EXTRA_RESULT";
	public static final String EXTRA_BOOLEAN = "ImageChooser.EXTRA_BOOLEAN";
	public static final String TAG = ImageChooser.class.getSimpleName();

	public static final boolean DEBUG = false;
	public static final int TYPE_COMPOSE = 0; // 选择图片进入发送界面
	public static final int TYPE_UPLOAD = 1; // 选择图片结果返回
	/**
	 * Request code for starting the chooser for a result.
	 */
	public static final int REQUEST_CHOOSE = -9999;

	public static final int MAX_SELECT_COUNT_ONCE = 1;

	/**
	 * Maps a media _ID to its ImageInfo; in this code entries are only ever added.
	 */
	private static final HashMap<Long, ImageInfo> mCache = new HashMap<Long, ImageInfo>();

	/**
	 * Lock used by the methods that change mSelections.
	 */
	private final Object mLock = new Object();

	public static ImageChooser getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The single instance is created when getInstance first runs, and class initialisation makes
	 * that happen only once across threads.
	 */
	static final class SingletonHolder {
		static final ImageChooser INSTANCE = new ImageChooser();
	}

	private final List<ImageInfo> mSelections = new ArrayList<ImageInfo>();

	private OnSelectionChangeListener mOnSelectionChangeListener;
	private boolean mQuality;

	private ImageChooser() {
	}

	public void setOnSelectionChangeListener(
			final OnSelectionChangeListener listener) {
		mOnSelectionChangeListener = listener;

	}

	private void onSelectionChanged(final ImageInfo info) {
		if (mOnSelectionChangeListener != null) {
			mOnSelectionChangeListener.onSelectionChanged(info,
					getSelectionsSize());
		}
	}

	/**
	 * Signals that the limit message should be shown: true only when the cap is reached and the
	 * tapped image is not one already chosen.
	 */
	public boolean isShowEnoughToast(final ImageInfo info) {
		if (isSelectionsEnough() == true && mSelections.contains(info) == false) {
			return true;
		}
		return false;
	}

	public boolean addSelection(final ImageInfo info) {
		boolean result = false;
		// Refuses when the cap is reached or the image is already chosen; otherwise sets state to
		// 1, adds the image and notifies. With the cap of one, a call while one image is chosen
		// returns false.
		if (isSelectionsEnough() == false && mSelections.contains(info) == false) {
			info.state = 1;
			synchronized (mLock) {
				result = mSelections.add(info);
			}
			onSelectionChanged(info);
			result = true;
		}
		return result;
	}

	/**
	 * Tapping a chosen image deselects it; tapping another image while at the cap changes nothing
	 * and returns false.
	 */
	public boolean toggleSelection(final ImageInfo info) {
		boolean result = false;
		if (mSelections.contains(info)) {
			// Deselect
			result = removeSelection(info);
		} else {
			// Select
			result = addSelection(info);
		}

		return result;
	}

	public boolean removeSelection(final ImageInfo info) {
		boolean result;
		synchronized (mLock) {
			result = mSelections.remove(info);
		}
		if (result) {
			info.state = 0;
			onSelectionChanged(info);
		}
		return result;
	}

	public boolean removeSelectionAt(final int index) {
		ImageInfo result;
		synchronized (mLock) {
			// List.remove throws if the index is out of range, so callers must pass a valid
			// position.
			result = mSelections.remove(index);
		}
		if (result != null) {
			result.state = 0;
			onSelectionChanged(result);
		}
		return result != null;
	}

	/**
	 * Returns how many images were actually added; with the cap of one, passing three new images
	 * adds only the first and returns 1.
	 */
	public int addSelections(final Collection<ImageInfo> imageInfos) {
		int i = 0;
		if (imageInfos != null) {
			for (final ImageInfo info : imageInfos) {
				final boolean result = addSelection(info);
				if (result) {
					i++;
				}
			}
		}
		return i;
	}

	public void setQuality(boolean b) {
		mQuality = b;
	}

	/**
	 * Clearing does not reset the images' state flags and does not notify the listener.
	 */
	public void clearSelections() {
		synchronized (mLock) {
			mSelections.clear();
		}
	}

	public synchronized boolean isSelected(final ImageInfo info) {
		return mSelections.contains(info);
	}

	public List<ImageInfo> getSelections() {
		// This is the live list, not a copy; a caller that clears the selection afterwards must
		// copy it first, as copySelections does.
		return mSelections;
	}

	public boolean getQuality() {
		return mQuality;
	}

	public List<ImageInfo> copySelections() {
		return new ArrayList<ImageInfo>(mSelections);
	}

	public int getSelectionsSize() {
		return mSelections.size();
	}

	public boolean isSelectionsEmpty() {
		return mSelections.isEmpty();
	}

	public int getMaxSelectCount() {
		return MAX_SELECT_COUNT_ONCE;
	}

	public boolean isSelectionsEnough() {
		return getSelectionsSize() >= getMaxSelectCount();
	}

	public static ImageInfo convertToImageInfo(Context context, Uri uri) {
		ImageInfo imageInfo = null;
		if (uri != null) {
			// A content URI is queried and its first row converted, and the cursor is closed in
			// finally; any other scheme just wraps the URI's path.
			if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(uri, null, null,
							null, null);
					if (cursor != null && cursor.moveToFirst()) {
						imageInfo = convertToImageInfo(cursor);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			} else {
				imageInfo = new ImageInfo(uri.getPath(), uri);
			}
		}
		return imageInfo;
	}

	/**
	 * Returns null when the _ID column is missing or the id is below 1. Otherwise it returns the
	 * cached instance or builds one from the row; if building fails, the exception is swallowed
	 * and null is returned.
	 */
	public static ImageInfo convertToImageInfo(final Cursor cursor) {
		long id = 0;
		try {
			id = parseLong(cursor, Media._ID);
		} catch (Exception ignore) {

		}
		if (id < 1) {
			return null;
		}

		ImageInfo snapshot = mCache.get(id);

		if (snapshot == null) {
			try {
				snapshot = new ImageInfo(cursor);
				if (cursor != null) {
					mCache.put(id, snapshot);
				}
			} catch (Exception ignore) {
			}

		}
		return snapshot;
	}

	public static long parseLong(final Cursor c, final String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
		return c.getLong(c.getColumnIndexOrThrow(column));
	}

	public static String parseString(final Cursor c, final String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	public static void showImageChooser(Context context, Channel c) {
		Intent intent = new Intent(context, ImageChooserActivity.class);
		// The channel travels under "c", which resultNext passes on to the next screen.
		intent.putExtra("c", c);
		context.startActivity(intent);
	}

	public static List<ImageInfo> getImageChooserData(Intent data) {
		return data.getParcelableArrayListExtra(ImageChooser.EXTRA_RESULT);
	}

	public interface OnSelectionChangeListener {
		void onSelectionChanged(final ImageInfo info, int selectionsSize);
	}
}
