/*
 * The chooser's grid of the device's pictures, newest first, three to a row with square cells.
 * A tap toggles the picture in the shared ImageChooser selection and updates the cell's check; a
 * tap on another picture while the selection is full shows a toast instead.
 */
package com.pritatix.image;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pritatix.R;
import com.pritatix.image.cache.ImageFetcher;
import com.pritatix.image.view.ImageChooserLayout;
import com.pritatix.util.MiscUtils;

public class ImageChooserFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    /**
     * Sets the grid's columns, the adapter's columns and the cell height divisor, so all three
     * change together.
     */
    private static final int NUM_COLUMNS = 3;

    private ImageChooserAdapter mAdapter;

    public static ImageChooserFragment newInstance() {
        return new ImageChooserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final GridView grid = new GridView(getActivity());
        grid.setNumColumns(NUM_COLUMNS);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The size is known once the grid is laid out.
        mAdapter = new ImageChooserAdapter(getActivity(), new ImageFetcher(0));
        mAdapter.setNumColumns(NUM_COLUMNS);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(this);
        // The listener is never removed, so it runs after every layout pass and follows any later
        // width change.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Skips passes where the grid has no width yet, such as before it is first
                // measured.
                if (grid.getWidth() > 0) {
                    // Cells are square: a 1080-pixel-wide grid gives rows 1080 / 3 = 360 high, and
                    // integer division drops any remainder, so 1081 also gives 360.
                    mAdapter.setItemHeight(grid.getWidth() / NUM_COLUMNS);
                }
            }
        });
        return grid;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has made mAdapter, so onLoadFinished always finds an
        // adapter; initLoader reuses a loader that already exists with id 0 instead of querying
        // again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no selection, every image in external storage is listed; DATA is the column
        // ImageInfo reads the file path from.
        return new CursorLoader(getActivity(), Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.DATA}, null, null, Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from reading it after the loader releases it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Relies on getItem giving the cursor for this row; a null result means no image was read,
        // and the tap does nothing.
        ImageInfo info = ImageChooser.convertToImageInfo((Cursor) mAdapter.getItem(position));
        if (info == null) {
            return;
        }
        ImageChooser chooser = ImageChooser.getInstance();
        if (chooser.isShowEnoughToast(info)) {
            MiscUtils.showToast(R.string.image_chooser_enough);
            return;
        }
        // The cast needs the adapter's row views to be ImageChooserLayout; the check is read back
        // from the chooser so the cell matches the selection after the toggle.
        chooser.toggleSelection(info);
        ((ImageChooserLayout) view).setChecked(chooser.isSelected(info));
    }
}
