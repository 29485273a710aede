/*
 * Wraps an item-click listener and forwards a click only when the adapter is non-empty and the
 * position lies inside its count. For a HeaderViewListAdapter the id must also not be negative,
 * which excludes header and footer rows.
 */
package com.pritatix.util;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

/**
 * OnItemClickListener，处理 IndexOutOfBoundsException
 *
 */
public class SafeOnItemClickListener implements AdapterView.OnItemClickListener {

    AdapterView.OnItemClickListener mOriginListener;

    public SafeOnItemClickListener(AdapterView.OnItemClickListener originListener) {
        this.mOriginListener = originListener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        if (adapter.getCount() <= 0)
            return;

        if ((adapter instanceof HeaderViewListAdapter) && id < 0)
            return;

        if (position < 0 || position >= parent.getAdapter().getCount())
            return;

        mOriginListener.onItemClick(parent, view, position, id);
    }
}
