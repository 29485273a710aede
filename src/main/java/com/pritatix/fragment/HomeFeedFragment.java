/*
 * Shows the home timeline as a paged list and keeps it in step with broadcasts from elsewhere in
 * the app. load fetches a page on a background thread, keyed by the last item's indexId, or by 0
 * for a full refresh. It then fills mContentList, updates the footer RefreshView and notifies
 * FeedItemAdapter, which draws its rows from that same list. Broadcasts edit mContentList in place
 * but only set flags, and onResume acts on those flags by redrawing the list or starting a full
 * refresh. Loads start on first visibility, on a pull gesture, on a footer tap and after a follow
 * change.
 */
package com.pritatix.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritatix.R;
import com.pritatix.app.MainActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseFragment;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.TimeLine;
import com.pritatix.util.BroadcastUtils;
import com.pritatix.view.RefreshView;
import com.pritatix.viewholder.ContentFeedViewHolder;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HomeFeedFragment extends BaseFragment implements OnRefreshListener {

	/*--Fields--*/
	public List<Content> mContentList = new ArrayList<Content>();
	public FeedItemAdapter adapter;
	private RefreshView mRefreshView;
	private ListView lv_feeds;
	/**
	 * Set by follow-change broadcasts; onResume clears it and reloads from the start.
	 */
	private boolean needRefreshAfterFollowChanged = false;
	/**
	 * Set when a broadcast edits mContentList; the edits stay undrawn until onResume clears this
	 * and notifies the adapter.
	 */
	private boolean dataSetChanged = false;
	private PullToRefreshLayout mPullToRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate, which runs before onViewCreated adds it as the list footer.
		mRefreshView = new RefreshView(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_feeds = (ListView) view.findViewById(android.R.id.list);
		View empty = activity.getLayoutInflater().inflate(R.layout.view_empty_home, null);
		assert empty != null;
		TypedValue tv = new TypedValue();
		assert activity.getTheme() != null;
		// When the theme defines actionBarSize, the empty view is as tall as the screen minus
		// twice the bar height, e.g. 1920 - 2 × 112 = 1696 px; otherwise it keeps its inflated
		// size.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, screenHeight - actionBarHeight * 2);
			empty.setLayoutParams(lp);
		}
		// The empty view goes to the footer, not the ListView; onPostExecute calls
		// mRefreshView.empty() when the list ends up with no items.
		mRefreshView.setEmptyView(empty);
		mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.root);
		lv_feeds.setDividerHeight(0);
		// The footer is added before setAdapter, which older ListView versions require.
		lv_feeds.addFooterView(mRefreshView);
		// Tapping the footer loads the next page, not a refresh.
		mRefreshView.setOnClickHandler(new Runnable() {
			@Override
			public void run() {
				load();
			}
		});
		adapter = new FeedItemAdapter();
		lv_feeds.setAdapter(adapter);
		// The cast assumes the host activity is a MainActivity; the tap asks it to switch to index
		// 1.
		empty.findViewById(android.R.id.text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).switchTo(1);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Every child of mPullToRefreshLayout can start a pull, and each pull reaches
		// onRefreshStarted; mPullToRefreshLayout was set in onViewCreated, which runs first.
		ActionBarPullToRefresh.from(getActivity())
				.allChildrenArePullable()
				.listener(this)
				.setup(mPullToRefreshLayout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_homefeed, container, false);
	}

	@Override
	public void onFirstVisible() {
		// First visibility loads from the start.
		load(true);
	}

	@Override
	public void onScrollToTop() {
		scrollToTop(lv_feeds);
	}

	/**
	 * 加载更多
	 */
	private void load() {
		load(false);
	}

	/**
	 * 加载首页列表，refresh为true时从头刷新
	 */
	private void load(final boolean refresh) {
		new AsyncTask<Void, Void, TimeLine>() {
			@Override
			protected void onPreExecute() {
				mRefreshView.startLoading();
			}

			@Override
			protected TimeLine doInBackground(Void... params) {
				TimeLine timeLine;
				try {
					// The cursor is the indexId of the last loaded item, e.g. 57 when the list
					// ends with an item whose indexId is 57, so the next page follows it; a
					// refresh or an empty list sends 0.
					int key = 0;
					if (mContentList.size() > 0)
						key = mContentList.get(mContentList.size() - 1).indexId;
					if (refresh) {
						key = 0;
					}
					timeLine = activity.app.api.getHomeTimeLine(activity.app.uid(), key, 20);
				} catch (Exception e) {
					// Any exception goes to the activity and turns into a null result.
					activity.handleException(e);
					timeLine = null;
				}
				return timeLine;
			}

			@Override
			protected void onPostExecute(TimeLine result) {
				// The pull indicator is cleared after every load, whether it succeeds or fails.
				if (mPullToRefreshLayout != null) {
					mPullToRefreshLayout.setRefreshComplete();
				}
				if (result != null) {
					// A refresh replaces the list only after a successful response, so a failed
					// refresh leaves the old items in place.
					if (refresh) {
						mContentList.clear();
					}
					mContentList.addAll(result.contents);
					if (mContentList.size() == 0) {
						mRefreshView.empty();
					} else {
						// The footer receives the page's more flag.
						mRefreshView.finishLoading(result.more);
					}
				} else {
					// On failure the list is unchanged and the footer receives true.
					mRefreshView.finishLoading(true);
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	/**
	 * 根据不同action响应不同的逻辑
	 */
	@Override
	public void handleReceiver(Intent intent) {
		super.handleReceiver(intent);
		Content content;
		// BroadcastUtils maps the intent action to an int code; codes with no case are ignored.
		int action = BroadcastUtils.getIntAction(intent.getAction());
		switch (action) {
			case 1://发布成功
			{
				// The new item goes to the top, with its channel taken from extra "c" and its
				// creator set to the current user.
				Content con = (Content) intent.getSerializableExtra("con");
				assert con != null;
				con.channel = (Channel) intent.getSerializableExtra("c");
				con.creator = activity.app.getCurrentUser();
				mContentList.add(0, con);
				dataSetChanged = true;
			}
			break;
			case 2://删除成功
			{
				content = (Content) intent.getSerializableExtra("con");
				// Matching uses List.indexOf, so it goes by Content.equals; a value of -1 (item
				// not in the list) changes nothing.
				int idx = getContentIndex(content);
				if (idx >= 0) {
					mContentList.remove(idx);
					dataSetChanged = true;
				}
			}
			break;
			case 3://点赞
			{
				content = (Content) intent.getSerializableExtra("con");
				int idx = getContentIndex(content);
				if (idx >= 0) {
					// Counts change on the listed object itself; the row is redrawn at the next
					// onResume.
					mContentList.get(idx).countLikers++;
					mContentList.get(idx).liked = true;
					dataSetChanged = true;
				}
			}
			break;
			case 4://取消点赞
			{
				content = (Content) intent.getSerializableExtra("con");
				int idx = getContentIndex(content);
				if (idx >= 0) {
					mContentList.get(idx).countLikers--;
					mContentList.get(idx).liked = false;
					dataSetChanged = true;
				}
			}
			break;
			case 5://评论成功
			{
				content = (Content) intent.getSerializableExtra("con");
				int idx = getContentIndex(content);
				if (idx >= 0) {
					mContentList.get(idx).countComments++;
					dataSetChanged = true;
				}
			}
			break;
			case 6://删除评论成功
			{
				content = (Content) intent.getSerializableExtra("con");
				int idx = getContentIndex(content);
				if (idx >= 0) {
					mContentList.get(idx).countComments--;
					dataSetChanged = true;
				}
			}
			break;
			case 7://关注变化
			{
				// Follow changes leave the list alone and schedule a full reload instead.
				needRefreshAfterFollowChanged = true;
			}
			break;
			case 8://关注变化
			{
				needRefreshAfterFollowChanged = true;
			}
			break;
		}
	}

	/**
	 * 获取item相对于mContentList的索引
	 */
	private int getContentIndex(Content content) {
		// Returns the position of the first equal element, or -1.
		return mContentList.indexOf(content);
	}

	/**
	 * 关注变化或数据变化后刷新
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Shows the pull indicator and reloads from 0; that load notifies the adapter itself in
		// onPostExecute.
		if (needRefreshAfterFollowChanged) {
			needRefreshAfterFollowChanged = false;
			mPullToRefreshLayout.setRefreshing(true);
			load(true);
		}
		if (dataSetChanged) {
			dataSetChanged = false;
			// Redraws the rows that broadcasts have edited since the last resume.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// A pull gesture reloads from the start.
		load(true);
	}


	/**
	 * 首页动态列表适配器
	 */
	private class FeedItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rows mirror mContentList; ListView counts the footer separately.
			return mContentList.size();
		}

		@Override
		public Object getItem(int i) {
			return mContentList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			//创建或复用缓存view
			ContentFeedViewHolder viewHolder;
			// New rows create a holder and store it in the tag; recycled rows take it back from
			// the tag.
			if (convertView == null) {
				viewHolder = new ContentFeedViewHolder(getBaseActivity(), viewGroup);
				convertView = viewHolder.getView();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ContentFeedViewHolder) convertView.getTag();
			}

			//为convertView填入data
			final Content content = (Content) getItem(i);
			viewHolder.refresh(content.channel, content.creator, content);
			// The listener is set on every bind because a recycled holder may have shown another
			// item; a click opens the item bound at this position.
			viewHolder.setOnItemClickListener(new ContentFeedViewHolder.OnItemClickListener() {
				@Override
				public void onClick(View v, Channel channel) {
					BaseActivity.JUMPER.viewContent(content, content.creator, false, false, activity);
				}
			});
			return convertView;
		}
	}
}
