/*
 * Shared base for screens that show a paged list of channels, with pull-to-refresh and a footer
 * that loads more. One mChannelList is owned here and handed to SubjectAdapter, so LoadSubjectTask
 * changes that list in place and then tells the adapter to redraw. Pulling down runs a load from
 * offset 0 that replaces the list. A tap on the footer RefreshView calls run(), which loads from
 * the current list size and appends. Follow and unfollow broadcasts flip the followed flag of
 * matching channels in the same list, and subclasses supply only loadChannel, which the task calls
 * from its background step.
 */
package com.pritatix.app.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseArrayTask;
import com.pritatix.data.Channel;
import com.pritatix.util.BroadcastUtils;
import com.pritatix.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class BaseSubjectActivity extends BaseActivity implements OnRefreshListener, Runnable {
    /**
     * Backing list shared with mAdapter; it is only changed in place, never replaced, so the
     * adapter always sees the current items.
     */
    List<Channel> mChannelList = new ArrayList<>();
    SubjectAdapter mAdapter;
    @InjectView(android.R.id.list)
    ListView mContentListView;
    @InjectView(R.id.root)
    PullToRefreshLayout mPullToRefreshLayout;
    RefreshView mRefreshView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new SubjectAdapter(mChannelList, this);

        setContentView(R.layout.act_list);
        // Binds mContentListView and mPullToRefreshLayout, which are null until now, so this must
        // follow setContentView and precede the lines below.
        ButterKnife.inject(this);
        ActionBarPullToRefresh.from(this).listener(this).setup(mPullToRefreshLayout);
        mRefreshView = new RefreshView(this);
        // A tap on the footer calls run(), which asks for the next page.
        mRefreshView.setOnClickHandler(this);

        // The footer is added before setAdapter, the order older ListView versions require for
        // footers.
        mContentListView.addFooterView(mRefreshView);
        mContentListView.setAdapter(mAdapter);
    }

    @Override
    protected void handleReceiver(Intent intent) {
        super.handleReceiver(intent);
        int action = BroadcastUtils.getIntAction(intent.getAction());
        switch (action) {
            // 7: followed, 8: unfollowed
            case 7:
            case 8:
                // A missing c_id extra gives 0, which then matches only a channel whose id is 0.
                modifyAffectedChannel(intent.getIntExtra("c_id", 0), new IContentChanged() {

                    @Override
                    public void onChanged(Channel channel) {
                        channel.followed = action == 7;
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Applies the callback to every channel with this id, so duplicates are all updated, and
     * redraws once, only if at least one matched.
     */
    private void modifyAffectedChannel(int id, IContentChanged changedCallback) {
        boolean changed = false;
        for (Channel channel : mChannelList) {
            if (channel.id == id) {
                changedCallback.onChanged(channel);
                changed = true;
            }
        }
        if (changed) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void run() {
        // The offset is the number of channels already held; e.g. with 20 loaded it asks for the
        // page starting at 20, and the result is appended.
        new LoadSubjectTask().execute(mChannelList.size());
    }


    @Override
    public void onRefreshStarted(View view) {
        // No argument means offset 0, so the result replaces the list.
        new LoadSubjectTask().execute();
    }


    protected abstract List<Channel> loadChannel(int offset);

    private interface IContentChanged {
        void onChanged(Channel channel);
    }

    /**
     * Loads one page through loadChannel and merges it into mChannelList when done; the refresh
     * view is handed to BaseArrayTask together with the activity.
     */
    class LoadSubjectTask extends BaseArrayTask<Integer, Channel> {
        // 标示从第几个地方开始获取。
        int mOffset = 0;

        public LoadSubjectTask() {
            super(BaseSubjectActivity.this, BaseSubjectActivity.this.mRefreshView);
        }

        @Override
        protected List<Channel> background(Integer... params) {
            // A null or empty varargs array falls back to offset 0.
            mOffset = (params == null || params.length <= 0) ? 0 : params[0];
            return loadChannel(mOffset);
        }

        @Override
        protected void onPostExecute(List<Channel> channelList) {
            super.onPostExecute(channelList);
            mPullToRefreshLayout.setRefreshComplete();
            // A null or empty page leaves the list as it was, so a refresh that returns nothing
            // keeps the old items.
            if (channelList != null && !channelList.isEmpty()) {
                if (mOffset == 0) {
                    // Offset 0 means a fresh load, so old items are dropped before the new ones
                    // are added.
                    mChannelList.clear();
                }
                mChannelList.addAll(channelList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
