/*
 * Shows the user's notifications with pull-to-refresh at the top and a footer RefreshView that
 * loads more when tapped. Each LoadTask fetches JSON from the API off the UI thread and parses
 * each entry with Gson, attaching a typed target chosen by action type. It then merges the result
 * on the UI thread into the notifications list that both the adapter and the click handler read.
 * Opening the screen zeroes the app-wide notification count and cancels the matching system
 * notification.
 */
package com.pritatix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pritatix.MessageReceiver;
import com.pritatix.R;
import com.pritatix.api.ApiInvokeHandler;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Comment;
import com.pritatix.data.Content;
import com.pritatix.data.Notification;
import com.pritatix.util.SafeOnItemClickListener;
import com.pritatix.util.UIUtils;
import com.pritatix.view.RefreshView;
import com.pritatix.viewholder.NotificationViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NotificationsActivity extends BaseActivity implements OnRefreshListener {

	private PullToRefreshLayout mPullToRefreshLayout;
	private RefreshView mRefreshView;
	public BaseAdapter adapter;

	private List<Notification> notifications = new ArrayList<Notification>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		setContentView(R.layout.act_list);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.notification);

		ListView lv_notifications = (ListView) findViewById(android.R.id.list);
		lv_notifications.setOnItemClickListener(new SafeOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Rows map straight to indexes in notifications. FOLLOW opens the target channel,
				// while LIKE, COMMENT and REPLY open target_content with the creator of the
				// notification's channel.
				Notification notification = notifications.get(position);
				NotificationsActivity activity = NotificationsActivity.this;

				switch (notification.action_type) {
				case FOLLOW:
					JUMPER.viewChannel(notification.target_channel, activity);
					break;
				case LIKE:
				case COMMENT:
				case REPLY:
					JUMPER.viewContent(notification.target_content, notification.channel.creator, false, false, activity);
					break;
				}
			}
		}));

		mRefreshView = new RefreshView(getApplicationContext());
		mRefreshView.setEmptyView(UIUtils.createEmptyView(R.string.title_empty_notification));
		lv_notifications.addFooterView(mRefreshView);

		// A footer tap loads the next page, appending after the items already listed.
		mRefreshView.setOnClickHandler(new Runnable() {
			@Override
			public void run() {
				new LoadTask().execute(false);
			}
		});

		adapter = new NotificationAdapter();
		lv_notifications.setAdapter(adapter);

		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.root);
		ActionBarPullToRefresh.from(this) //
				.allChildrenArePullable() //
				.listener(this) //
				.setup(mPullToRefreshLayout);

		// Zeroing the shared count makes MainActivity hide its notification badge on its next
		// resume.
		app.notificationCount = 0;
		notificationManager.cancel(MessageReceiver.NOTIFY_OTHER);

		new LoadTask().execute(false);
	}

	@Override
	public void onRefreshStarted(View view) {
		new LoadTask().execute(true);
	}

	private class NotificationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notifications.size();
		}

		@Override
		public Object getItem(int position) {
			// Clicks read the notifications list directly, so nothing looks items up through
			// getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			NotificationViewHolder viewHolder = null;

			if (view == null) {
				viewHolder = new NotificationViewHolder(NotificationsActivity.this);
				view = viewHolder.getView();
			}
			else {
				// Relies on the recycled row's tag holding its NotificationViewHolder.
				viewHolder = (NotificationViewHolder) view.getTag();
			}

			Notification notification = notifications.get(position);
			viewHolder.refresh(notification);
			return view;
		}
	}

	class LoadTask extends AsyncTask<Boolean, Void, List<Notification>> {

		boolean refresh = false;

		@Override
		protected void onPreExecute() {
			mRefreshView.startLoading();
		}

		@Override
		protected List<Notification> doInBackground(Boolean... params) {
			List<Notification> _notifications = null;

			// Stored for onPostExecute, which AsyncTask runs on the UI thread after this method
			// returns, to choose between replacing and appending.
			refresh = params[0];

			try {
				// A refresh asks from offset 0, while a page load asks from the current list size;
				// with 40 items shown, the request starts at 40.
				int start = 0;
				if (!refresh)
					start = notifications.size();

				List<JSONObject> jsonList = app.api.getNotifications(start);
				_notifications = new ArrayList<Notification>(jsonList.size());

				for (JSONObject json : jsonList) {
					Notification notification = ApiInvokeHandler.GSON.fromJson(json.toString(), Notification.class);
					// The base fields come from the whole object; then the nested target is parsed
					// again as the class its action type implies.
					String target = json.getJSONObject("target").toString();
					switch (notification.action_type) {
					case FOLLOW:
						notification.target_channel = ApiInvokeHandler.GSON.fromJson(target, Channel.class);
						break;
					case LIKE:
					case COMMENT:
						notification.target_content = ApiInvokeHandler.GSON.fromJson(target, Content.class);
						break;
					case REPLY:
						notification.target_comment = ApiInvokeHandler.GSON.fromJson(target, Comment.class);
						break;
					}
					_notifications.add(notification);
				}
			} catch (Exception e) {
				// A failure before the list exists returns null, while a failure mid-loop returns
				// the entries parsed so far.
				handleException(e);
			}

			return _notifications;
		}

		@Override
		protected void onPostExecute(List<Notification> _notifications) {
			if (mPullToRefreshLayout != null) {
				mPullToRefreshLayout.setRefreshComplete();
			}

			if (_notifications != null) {

				// A refresh replaces the list with the first page; a page load appends to it.
				if (refresh)
					notifications.clear();
				notifications.addAll(_notifications);

				if (notifications.size() == 0) {
					mRefreshView.empty();
				}
				else {
					// A page shorter than 20 is taken as the last one: 12 items passes false to
					// finishLoading, 20 passes true.
					mRefreshView.finishLoading(_notifications.size() < 20 ? false : true);
				}
			}
			else {
				// A null result passes true, the same as a full page.
				mRefreshView.finishLoading(true);
			}

			adapter.notifyDataSetChanged();
		}
	}

}
