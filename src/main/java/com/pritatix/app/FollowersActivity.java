package com.pritatix.app;

import android.os.Bundle;
import android.view.View;

import com.pritatix.R;
import com.pritatix.data.Channel;
import com.pritatix.data.User;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;
import com.pritatix.view.RefreshView;

import java.util.List;

/**
 * 频道的关注者列表
 */
public class FollowersActivity extends BaseListActivity<User> {

    private Channel mChannel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChannel = (Channel) getIntent().getSerializableExtra("c");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_followers);
        loadData();
    }

    @Override
    protected void onItemClick(User user, View v) {
        JUMPER.viewUser(user, this);
    }

    @Override
    boolean setUpRefreshView(RefreshView refreshView) {
        refreshView.setEmptyView(UIUtils.createEmptyView(R.string.title_empty_followers));
        return true;
    }

    @Override
    View onGetView(User user, View convertView) {
        return ViewUtils.buildUserItemView(user, this);
    }

    @Override
    List<User> onLoad() {
        return app.api.getChannelFollowers(mChannel.id, mContentList.size());
    }
}
