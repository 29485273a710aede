/*
 * Adapts a channel's recent contents into landscape tiles and adds one trailing tile that leads to
 * the whole channel. getCount reports one more than the stored contents, and getItem returns null
 * for that extra position, which LandscapeHolder shows as its more view. The channel set through
 * setItemList(Channel) is passed to each holder so its clicks can open the channel or credit its
 * creator.
 */
package com.pritatix.app.explore;

import android.view.View;
import android.view.ViewGroup;

import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseArrayAdapter;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;

import java.util.List;

public class LandscapeAdapter extends BaseArrayAdapter<Content, LandscapeHolder> {
    Channel mChannel = null;

    public LandscapeAdapter(List<Content> contentList, BaseActivity activity) {
        super(contentList, activity);
    }

    @Override
    protected LandscapeHolder createHolder() {

        return new LandscapeHolder(mBaseActivity);
    }

    // One extra trailing item for the "more contents" entry
    @Override
    public int getCount() {
        // E.g. 3 contents give a count of 4, the fourth being the more tile.
        return super.getCount() + 1;
    }

    @Override
    public Content getItem(int i) {
        return i < super.getCount() ? super.getItem(i) : null;
    }

    /**
     * Keeps the channel for the holders, then shows its lastContents.
     */
    public void setItemList(Channel channel) {
        mChannel = channel;
        setItemList(channel.lastContents);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs an event whenever position 3 is drawn inside SubjectActivity, including on later
        // redraws.
        if (position == 3 && mBaseActivity instanceof SubjectActivity) {
            mBaseActivity.onEvent("on_subject_view_third_item");
        }
        return super.getView(position, convertView, parent);
    }

    @Override
    public void onBeginRefresh(int position, LandscapeHolder holder) {
        // Before setItemList(Channel) is called mChannel is null and the holder keeps whatever
        // channel it had.
        if (mChannel != null) {
            holder.setChannel(mChannel);
        }

    }
}
