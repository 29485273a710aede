package com.pritatix.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of items, each row drawn by a BaseHolder: a row view is made by
 * createHolder once, keeps its holder in its tag, and is refreshed with its item.
 */
public abstract class BaseArrayAdapter<Item, Holder extends BaseHolder<Item>> extends BaseAdapter {

    protected List<Item> mItemList;
    protected BaseActivity mBaseActivity;

    public BaseArrayAdapter(List<Item> itemList, BaseActivity activity) {
        mItemList = itemList;
        mBaseActivity = activity;
    }

    protected abstract Holder createHolder();

    /** Called before the holder shows the item at this position. */
    public void onBeginRefresh(int position, Holder holder) {
    }

    public void setItemList(List<Item> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public Item getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = createHolder();
            convertView = holder.getRootView();
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        onBeginRefresh(position, holder);
        holder.refresh(getItem(position));
        return convertView;
    }
}
