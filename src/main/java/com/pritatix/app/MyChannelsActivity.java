/*
 * Lists the channels the signed-in user follows; BaseListActivity calls onLoad for each page and
 * onGetView for each row, and loading starts right after the action bar is set.
 */
package com.pritatix.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.pritatix.R;
import com.pritatix.data.Channel;
import com.pritatix.view.RefreshView;
import com.pritatix.viewholder.ChannelViewHolder;

import java.util.List;

public class MyChannelsActivity extends BaseListActivity<Channel>{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.my_followed_channel);

		loadData();
	}

	@Override
	boolean setUpRefreshView(RefreshView refreshView) {
		return true;
	}

	@Override
	View onGetView(Channel data, View view) {
		ChannelViewHolder viewHolder = null;

		if (view == null) {
			viewHolder = new ChannelViewHolder(this);
			view = viewHolder.getView();
		}
		else {
			viewHolder = (ChannelViewHolder) view.getTag();
		}

		viewHolder.refresh(data, true);
		return view;
	}

	@Override
	List<Channel> onLoad() {
		// The offset is the number of channels already held, so each load appends the next page;
		// with 20 loaded, the request starts at 20.
		return app.api.getFollowedChannels(app.uid() , mContentList.size());
	}
}
