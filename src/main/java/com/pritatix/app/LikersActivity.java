package com.pritatix.app;

import android.os.Bundle;
import android.view.View;

import com.pritatix.R;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;
import com.pritatix.view.RefreshView;

import java.util.List;

/**
 * 喜欢某条内容的用户列表
 */
public class LikersActivity extends BaseListActivity<User> {

    private Content mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = (Content) getIntent().getSerializableExtra("con");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_likers);
        loadData();
    }

    @Override
    protected void onItemClick(User user, View v) {
        JUMPER.viewUser(user, this);
    }

    @Override
    boolean setUpRefreshView(RefreshView refreshView) {
        refreshView.setEmptyView(UIUtils.createEmptyView(R.string.title_empty_likers));
        return true;
    }

    @Override
    View onGetView(User user, View convertView) {
        return ViewUtils.buildUserItemView(user, this);
    }

    @Override
    List<User> onLoad() {
        return app.api.getContentLikers(mContent.channelId, mContent.type, mContent.id, mContentList.size());
    }
}
