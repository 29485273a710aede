/*
 * Adapts a list of channels into rows: the channel's name and info, a follow button, and a
 * horizontal LandscapeListView of the channel's recent contents (LandscapeAdapter, which ends with
 * a tile that opens the whole channel). The list is the caller's own, changed in place by it; a
 * follow or unfollow here flips the channel's followed flag and sends the broadcast that the
 * owning screen answers with notifyDataSetChanged.
 */
package com.pritatix.app.explore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseArrayAdapter;
import com.pritatix.base.BaseHolder;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.util.NeedLoginOnClickListener;
import com.pritatix.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends BaseArrayAdapter<Channel, SubjectAdapter.ChannelHolder> {

    public SubjectAdapter(List<Channel> channelList, BaseActivity activity) {
        super(channelList, activity);
    }

    @Override
    protected ChannelHolder createHolder() {
        return new ChannelHolder(mBaseActivity);
    }

    /**
     * One channel row; its views are looked up in init, which BaseHolder's constructor calls.
     */
    static class ChannelHolder extends BaseHolder<Channel> {
        TextView mChannelName;
        TextView mChannelInfo;
        Button mFollowBtn;
        LandscapeListView mLandscapeList;
        LandscapeAdapter mLandscapeAdapter;

        protected ChannelHolder(BaseActivity activity) {
            super(activity);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_subject_channel;
        }

        @Override
        protected void init() {
            super.init();
            mChannelName = (TextView) mRootView.findViewById(R.id.tv_channelName);
            mChannelInfo = (TextView) mRootView.findViewById(R.id.tv_channelInfo);
            mFollowBtn = (Button) mRootView.findViewById(R.id.follow_btn);
            mLandscapeList = (LandscapeListView) mRootView.findViewById(R.id.lv_landscape);
            mLandscapeAdapter = new LandscapeAdapter(new ArrayList<Content>(), mBaseActivity);
            mLandscapeList.setAdapter(mLandscapeAdapter);

            mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Channel channel = (Channel) v.getTag(R.id.tv_channelName);
                    if (channel != null) {
                        BaseActivity.JUMPER.viewChannel(channel, mBaseActivity);
                    }
                }
            });
            mFollowBtn.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Channel channel = (Channel) v.getTag();
                    final UIUtils.FollowUnFollowTask task = new UIUtils.FollowUnFollowTask(mBaseActivity, channel);
                    if (channel.followed) {
                        new AlertDialog.Builder(mBaseActivity).setTitle(R.string.ensure_unfollow)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        task.execute();
                                    }
                                }).setNegativeButton(R.string.cancel, null)
                                .create().show();
                    } else {
                        task.execute();
                    }
                }
            }));
        }

        @Override
        public void refresh(Channel channel) {
            // The row view's own tag holds this holder (BaseArrayAdapter), so the channel goes
            // under a key.
            mRootView.setTag(R.id.tv_channelName, channel);
            mChannelName.setText(channel.name);
            UIUtils.setChannelInfoSpannable(channel, mChannelInfo);

            mFollowBtn.setTag(channel);
            if (channel.creator != null && channel.creator.id == ChannelApplication.getApp().uid()) {
                mFollowBtn.setVisibility(View.GONE);
            } else {
                mFollowBtn.setVisibility(View.VISIBLE);
                mFollowBtn.setBackgroundResource(channel.followed ? R.drawable.bg_button_gray_rectangle
                        : R.drawable.bg_button_blue_rectangle);
                mFollowBtn.setText(channel.followed ? R.string.action_followed : R.string.action_follow);
            }

            mLandscapeAdapter.setItemList(channel);
        }
    }
}
