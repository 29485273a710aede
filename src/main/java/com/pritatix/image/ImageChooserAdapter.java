/*
 * Binds media-store image rows to chooser grid cells. Each row is converted through ImageChooser's
 * cache, its checked state comes from the shared selection, and its thumbnail is loaded by the
 * ImageFetcher. Cell height is set from outside through setItemHeight, which also resizes fetched
 * images and redraws; the column count is only stored for callers.
 */
package com.pritatix.image;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.pritatix.R;
import com.pritatix.image.cache.ImageFetcher;
import com.pritatix.image.view.ImageChooserLayout;
import com.pritatix.image.view.SquaredCheckableImage;

public class ImageChooserAdapter extends CursorAdapter {
	public static final boolean DEBUG = false;
	public static final String TAG = ImageChooserAdapter.class.getSimpleName();

	private final Context mContext;
	private ImageChooser mSelectionsController;
	private ImageFetcher mImageFetcher;

	private LayoutInflater mInflater;

	private AbsListView.LayoutParams mImageViewLayoutParams;
	private int mItemHeight = 0;
	private int mNumColumns = 0;

	public ImageChooserAdapter(final Context context,
			final ImageFetcher imageFetcher) {
		// Starts with no cursor; the third argument turns on automatic requery.
		super(context, null, true);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSelectionsController = ImageChooser.getInstance();
		mImageFetcher = imageFetcher;
		mImageViewLayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public void bindView(final View view, final Context context,
			final Cursor cursor) {
		final ImageChooserLayout layout = (ImageChooserLayout) view;
		final SquaredCheckableImage imageView = layout.getImageView();
		// A recycled cell takes the height of the latest setItemHeight too
		if (layout.getLayoutParams().height != mItemHeight) {
			layout.setLayoutParams(mImageViewLayoutParams);
		}
		final ImageInfo info = ImageChooser.convertToImageInfo(cursor);
		// Rows without a valid id are skipped, so a recycled cell keeps its earlier image and
		// checked state.
		if (info != null) {
			layout.setChecked(mSelectionsController.isSelected(info));
			mImageFetcher.loadImage(info.getUri(), imageView);
		}
	}

	@Override
	public View newView(final Context context, final Cursor cursor,
			final ViewGroup parent) {
		final ImageChooserLayout layout = (ImageChooserLayout) mInflater
				.inflate(R.layout.list_item_image_chooser, parent, false);

		layout.setId(R.id.list_item);
		// Each new cell takes the current params, so its height matches the latest setItemHeight;
		// before any call it is MATCH_PARENT.
		layout.setLayoutParams(mImageViewLayoutParams);

		// Check the height matches our calculated column width
		if (layout.getLayoutParams().height != mItemHeight) {
			layout.setLayoutParams(mImageViewLayoutParams);
		}

		final SquaredCheckableImage imageView = layout.getImageView();
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		return layout;
	}

	public void setItemHeight(final int height) {
		// The same height is ignored. Otherwise new params are built, the fetcher gets the size
		// and notifyDataSetChanged rebinds the cells.
		if (height == mItemHeight) {
			return;
		}
		mItemHeight = height;
		mImageViewLayoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, mItemHeight);
		mImageFetcher.setImageSize(height);
		notifyDataSetChanged();
	}

	public void setNumColumns(final int numColumns) {
		mNumColumns = numColumns;
	}

	public int getNumColumns() {
		return mNumColumns;
	}

}
