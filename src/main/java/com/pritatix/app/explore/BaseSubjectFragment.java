/*
 * Fragment form of the channel list screen: a paged channel list with pull-to-refresh and a footer
 * that loads more. One mChannelList is shared with SubjectAdapter and changed in place by
 * LoadSubjectTask, which clears it for offset 0 and appends otherwise. Views are bound in
 * onViewCreated, so the adapter, pull-to-refresh setup and footer exist only after the view is
 * created. Follow and unfollow broadcasts update the followed flag of matching channels, and
 * subclasses provide loadChannel.
 */
package com.pritatix.app.explore;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseArrayTask;
import com.pritatix.base.BaseFragment;
import com.pritatix.data.Channel;
import com.pritatix.util.BroadcastUtils;
import com.pritatix.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class BaseSubjectFragment extends BaseFragment implements OnRefreshListener, Runnable {
    List<Channel> mChannelList = new ArrayList<>();
    SubjectAdapter mAdapter;
    @InjectView(android.R.id.list)
    ListView mContentListView;
    @InjectView(R.id.root)
    PullToRefreshLayout mPullToRefreshLayout;
    RefreshView mRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so layout_ attributes on the layout's root are ignored.
        return inflater.inflate(R.layout.act_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the list and pull-to-refresh layout from the inflated view; every step after this
        // uses them.
        ButterKnife.inject(this, view);
        mAdapter = new SubjectAdapter(mChannelList, getBaseActivity());
        ActionBarPullToRefresh.from(getActivity()).listener(this).setup(mPullToRefreshLayout);
        mRefreshView = new RefreshView(getActivity());
        // A tap on the footer calls run() to load the next page.
        mRefreshView.setOnClickHandler(this);

        // The footer is added before setAdapter, as older ListView versions require.
        mContentListView.addFooterView(mRefreshView);
        mContentListView.setAdapter(mAdapter);
    }

    @Override
    public void handleReceiver(Intent intent) {
        super.handleReceiver(intent);
        int action = BroadcastUtils.getIntAction(intent.getAction());
        switch (action) {
            // 7: followed, 8: unfollowed
            case 7:
            case 8:
                // Without a c_id extra the id is 0.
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
     * Updates every channel whose id matches, then redraws once if any did.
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
        // The offset equals the count already shown, so with 20 items the page starting at 20 is
        // requested and appended.
        new LoadSubjectTask().execute(mChannelList.size());
    }


    @Override
    public void onRefreshStarted(View view) {
        // No argument gives offset 0, so the result replaces the list.
        new LoadSubjectTask().execute();
    }


    protected abstract List<Channel> loadChannel(int offset);

    private interface IContentChanged {
        void onChanged(Channel channel);
    }

    class LoadSubjectTask extends BaseArrayTask<Integer, Channel> {
        // 标示从第几个地方开始获取。
        int mOffset = 0;

        public LoadSubjectTask() {
            // Uses getBaseActivity() and mRefreshView, and mRefreshView is set only in
            // onViewCreated, so tasks should be created after that.
            super(BaseSubjectFragment.this.getBaseActivity(), BaseSubjectFragment.this.mRefreshView);
        }

        @Override
        protected List<Channel> background(Integer... params) {
            // Null or empty params fall back to offset 0.
            mOffset = (params == null || params.length <= 0) ? 0 : params[0];
            return loadChannel(mOffset);
        }

        @Override
        protected void onPostExecute(List<Channel> channelList) {
            super.onPostExecute(channelList);
            // Ends the pull-to-refresh indicator whatever the page held.
            mPullToRefreshLayout.setRefreshComplete();
            // A null or empty page changes nothing in the list.
            if (channelList != null && !channelList.isEmpty()) {
                if (mOffset == 0) {
                    mChannelList.clear();
                }
                mChannelList.addAll(channelList);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
