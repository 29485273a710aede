/*
 * Shows a user's profile: a header with the user's details above a list of the channels that user
 * created, with pull-down refresh. The user id comes from the constructor, or from the signed-in
 * user when none is given, and is kept in the saved state across recreation. Loading runs two
 * independent background tasks: one fetches the user for the header, the other fills mChannels,
 * which the inner adapter reads directly. Broadcasts received later edit mChannels in place, so
 * the list stays current without a reload. The footer view shows the loading, empty or failed
 * state.
 */
package com.pritatix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseFragment;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.BroadcastUtils;
import com.pritatix.util.SafeOnItemClickListener;
import com.pritatix.util.UIUtils;
import com.pritatix.view.RefreshView;
import com.pritatix.viewholder.ChannelViewHolder;
import com.pritatix.viewholder.UserHeaderViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class UserFragment extends BaseFragment implements OnRefreshListener {

    /**
     * Backing list for ProfileAdapter. It is changed by the load task's result and by
     * handleReceiver, and each change is followed by notifyDataSetChanged.
     */
    public List<Channel> mChannels = new ArrayList<Channel>();
    public ProfileAdapter mAdapter;
    /**
     * Id of the profile shown; comparing it with activity.app.uid() decides whether this is the
     * signed-in user's own profile.
     */
    private int mUserId;
    /**
     * Latest known user for the header. It is null until fetched, except on one's own profile,
     * where onViewCreated takes it from the store at once.
     */
    private User mUser;
    /**
     * Created in onViewCreated; the null checks in other callbacks cover calls that arrive before
     * the view exists.
     */
    private UserHeaderViewHolder mHolder;

    /*
     * PullToRefresh
     */
    private RefreshView mRefreshView;// show loading
    private ListView mListView;
    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * On first creation this argument is the only source of the id; after recreation, onCreate
     * overwrites it from the "uid" saved-state key.
     */
    public UserFragment(int userId) {
        mUserId = userId;
    }

    /**
     * The no-argument form opens the signed-in user's own profile; if saved state exists, onCreate
     * then replaces the id with the stored one.
     */
    public UserFragment() {
        this(ChannelApplication.getApp().uid());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The footer is built here, before any view exists, so that onViewCreated and load() can
        // both drive it.
        mRefreshView = new RefreshView(getActivity());
        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getInt("uid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uid", mUserId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the header whenever visibility changes, so changes made elsewhere show when
        // the page returns; this is skipped until both the holder and the user exist.
        if (mHolder != null && mUser != null) {
            mHolder.refresh(mUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mPullToRefreshLayout = (PullToRefreshLayout) view
                .findViewById(R.id.root);

        // For another user, logs the "on_profile" event and leaves mUser null so load() fetches
        // it; one's own profile shows the stored current user immediately.
        if (mUserId != activity.app.uid()) {
            activity.onEvent("on_profile");
        } else {
            mUser = activity.app.store.getCurrentUser();
        }

        mHolder = new UserHeaderViewHolder(activity);
        if (mUser != null) {
            mHolder.refresh(mUser);
        }

        // header
        mListView.addHeaderView(mHolder.getView(), null, false);
        // Adds a spacer 6 dp high below the header; the height is scaled by density, so at density
        // 2.0 it is 12 pixels.
        View dividerView = new View(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dividerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (6 * dm.density)));
        mListView.addHeaderView(dividerView);
        // footer
        mListView.addFooterView(mRefreshView);
        // load
        mRefreshView.startLoading();

        // The adapter is set after the headers and footer, and ListView wraps it, so click
        // positions count the headers; this is why items are read through parent.getAdapter()
        // rather than mChannels.
        mAdapter = new ProfileAdapter();
        mListView.setAdapter(mAdapter);

        mListView
                .setOnItemClickListener(new SafeOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                                // Header, spacer and footer rows get id -1 from the wrapping
                                // adapter, while channel rows get 0 from ProfileAdapter.getItemId,
                                // so only channel rows get past this check.
                                if (id == -1) {
                                    return;
                                }

                                Channel channel = (Channel) parent.getAdapter()
                                        .getItem(position);
                                BaseActivity.JUMPER.viewChannel(channel, activity);
                            }
                        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Sends pull gestures to onRefreshStarted, which forces a fresh fetch of the user as well
        // as of the channels.
        ActionBarPullToRefresh.from(getActivity())
                // Mark All Children as pullable
                .allChildrenArePullable()
                        // Set the OnRefreshListener
                .listener(this)
                        // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must contain the list android.R.id.list and the PullToRefreshLayout with id
        // root, which onViewCreated looks up.
        return inflater.inflate(R.layout.act_list, container, false);
    }

    @Override
    public void onFirstVisible() {
        // Data is loaded on first display, not when the fragment is created.
        load();
    }

    @Override
    public void onScrollToTop() {
        scrollToTop(mListView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders the header on resume to pick up changes to the stored user.
        if (mUser != null) {
            mHolder.refresh(mUser);
        }
    }

    private void load() {
        load(false);
    }

    /**
     * When refresh is false, the user is fetched only if none is known yet; a pull passes true and
     * always refetches. The channel list is fetched on every call, and the two tasks may finish in
     * either order.
     */
    private void load(boolean refresh) {
        if (refresh || mUser == null) {
            new LoadUserTask().execute();
        }

        new AsyncTask<Void, Void, List<Channel>>() {

            @Override
            protected void onPreExecute() {
                mRefreshView.startLoading();
            }

            @Override
            protected List<Channel> doInBackground(Void... params) {
                List<Channel> channels = null;
                try {
                    // A failure goes to activity.handleException and leaves null, which
                    // onPostExecute treats as a failed load.
                    channels = activity.app.api.getCreatedChannels(mUserId);
                } catch (Exception e) {
                    activity.handleException(e);
                }
                return channels;
            }

            @Override
            protected void onPostExecute(List<Channel> result) {
                // Ends the pull animation whether the load worked or failed.
                if (mPullToRefreshLayout != null) {
                    mPullToRefreshLayout.setRefreshComplete();
                }
                if (result != null) {

                    // Replaces the list rather than appending to it, so a refresh never duplicates
                    // channels.
                    mChannels.clear();
                    mChannels.addAll(result);
                    // On one's own profile, the footer always becomes a create-channel view with
                    // links to create a channel and to list one's own channels, even when channels
                    // exist. On another profile, an empty message appears only when there are no
                    // channels; otherwise the footer is hidden.
                    if (mUserId == activity.app.uid()) {
                        View view = activity.getLayoutInflater().inflate(
                                R.layout.view_footer_create_channel, null);
                        assert (view != null);
                        mRefreshView.setEmptyView(view);
                        mRefreshView.empty();
                        view.findViewById(android.R.id.text1)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BaseActivity.JUMPER.createChannel(null, activity);
                                    }
                                });

                        view.findViewById(R.id.my_channels).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BaseActivity.JUMPER.viewMyChannels(activity);
                                    }
                                });

                    } else {
                        if (mChannels.isEmpty()) {
                            mRefreshView.setEmptyView(UIUtils
                                    .createEmptyView(R.string.title_empty_user_created_channel));
                            mRefreshView.empty();
                        } else {
                            mRefreshView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A null result puts the footer into its failed state and leaves the old
                    // channels in place.
                    mRefreshView.finishLoading(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void handleReceiver(Intent intent) {
        super.handleReceiver(intent);
        // BroadcastUtils maps the broadcast action to an int; actions with no case here are
        // ignored.
        int action = BroadcastUtils.getIntAction(intent.getAction());
        switch (action) {
        case 1: // content created
            Content createdContent = (Content) intent.getSerializableExtra("con");
            // Moves the channel that received content to the top, adds one to its count and puts
            // the content first in its preview list; only the first matching channel is changed.
            for (int i = 0; i < mChannels.size(); i++) {
                if (mChannels.get(i).id == createdContent.channelId) {
                    Channel channel = mChannels.remove(i);
                    channel.countOfContent++;
                    channel.lastContents.add(0, createdContent);
                    mChannels.add(0, channel);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
            break;
        case 9: // channel created
            Channel channel = (Channel) intent.getSerializableExtra("c");
            // Only its creator's profile lists it. The new channel goes first and the list scrolls
            // to it; the null checks cover a broadcast that arrives before the view exists.
            if (channel.creator.id != mUserId) {
                break;
            }
            mChannels.add(0, channel);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            if (mListView != null) {
                mListView.setSelection(0);
            }
            break;
        case 12: // profile updated
            // Only one's own profile reacts, by reading the current user from the store again; before
            // its view exists there is nothing to show, and onViewCreated reads the store itself.
            if (mHolder != null && mUserId == activity.app.uid()) {
                mUser = activity.app.store.getCurrentUser();
                mHolder.refresh(mUser);
            }
            break;
        case 2: // content deleted
            Content deletedContent = (Content) intent
                    .getSerializableExtra("con");
            if (deletedContent != null) {
                // Removes the deleted content, matched by equals, from its channel's preview list.
                // The iterator's remove is needed because removing from the list during a for-each
                // loop would throw ConcurrentModificationException. The break leaves only the
                // inner loop.
                for (Channel c : mChannels) {
                    if (c.id == deletedContent.channelId) {
                        Iterator<Content> contentIterator = c.lastContents
                                .iterator();
                        while (contentIterator.hasNext()) {
                            Content content = contentIterator.next();
                            if (content.equals(deletedContent)) {
                                contentIterator.remove();
                                mAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            }
            break;
        case 16: // channel updated
            Channel newChannel = (Channel) intent.getSerializableExtra("c");
            // Replaces the matching channel in place, so it keeps its position.
            for (int i = 0; i < mChannels.size(); i++) {
                if (mChannels.get(i).id == newChannel.id) {
                    mChannels.set(i, newChannel);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
            break;
        case 10: // channel deleted
            // A missing "c_id" extra gives 0, so only a channel whose id is 0 would be removed.
            int channelId = intent.getIntExtra("c_id", 0);
            for (int i = 0; i < mChannels.size(); i++) {
                if (mChannels.get(i).id == channelId) {
                    mChannels.remove(i);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
            break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        load(true);
    }

    /**
     * Serves mChannels directly, so its positions start after the headers that ListView adds.
     */
    private class ProfileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Channel getItem(int position) {
            return mChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every channel row shares id 0; the click listener depends only on this being
            // different from -1.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder;
            // A new row creates a ChannelViewHolder, while a recycled row reads its holder from
            // the view's tag, so getView of the holder must return a view tagged with that holder.
            if (convertView == null) {
                holder = new ChannelViewHolder((BaseActivity) getActivity());
                convertView = holder.getView();
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            holder.refresh(getItem(position), false);
            return convertView;
        }
    }

    /**
     * Fetches the profile's user. When it is the signed-in user, it also writes the user to the
     * store, so screens that read the store see the fresh data.
     */
    private class LoadUserTask extends AsyncTask<Void, Void, User> {

        @Override
        protected User doInBackground(Void... params) {
            User user = null;
            try {
                user = activity.app.api.getUser(mUserId);
                if (user != null && user.id == activity.app.uid()) {
                    activity.app.store.setCurrentUser(user);
                }
            } catch (Exception e) {
                activity.handleException(e);
            }
            return user;
        }

        @Override
        protected void onPostExecute(User user) {
            // A failed fetch leaves the header showing the previous user.
            if (user != null) {
                mUser = user;
                mHolder.refresh(mUser);
            }
        }
    }
}
