/*
 * Builds and binds the header shown for a channel: creator name and avatar, channel name and info,
 * a follow toggle and a chat button. The constructor inflates the layout, binds the fields and
 * installs the button listeners once. refresh fills in a Channel and stores it as the tag of both
 * buttons, and the listeners read that tag on click, so refresh must run before either button is
 * tapped. A successful follow or unfollow calls refresh again with the returned channel.
 */
package com.pritatix.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.util.NeedLoginOnClickListener;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;

public class ChannelHeaderViewHolder {

    BaseActivity mActivity;

    @InjectView(R.id.channel_name)
    public TextView mChannelName;

    @InjectView(R.id.tv_userName)
    TextView mUserName;

    @InjectView(R.id.channel_info)
    TextView mChannelInfo;

    @InjectView(R.id.iv_userAvatar)
    ImageView mUserAvatar;

    @InjectView(R.id.follow_btn)
    Button mFollowBtn;

    @InjectView(R.id.message)
    View mChatBtn;

    View mRootView;

    /**
     * Loaded once and reused as the follow button background: gray when the channel is already
     * followed, blue otherwise.
     */
    Drawable mBlueFollowBg, mGrayFollowBg;

    public ChannelHeaderViewHolder(BaseActivity activity) {
        mActivity = activity;
        mRootView = activity.getLayoutInflater().inflate(R.layout.view_channel_header, null);
        ButterKnife.inject(this, mRootView);
        // The root carries this holder as its tag, so code holding only the view can get the
        // holder back.
        mRootView.setTag(this);
        mBlueFollowBg = activity.getResources().getDrawable(R.drawable.bg_button_blue_rectangle);
        mGrayFollowBg = activity.getResources().getDrawable(R.drawable.bg_button_gray_rectangle);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Channel channel = (Channel) v.getTag();
                // The task's result re-renders the header; a null result leaves the header as it
                // was.
                final UIUtils.FollowUnFollowTask task = new UIUtils.FollowUnFollowTask(mActivity, channel) {
                    @Override
                    protected void onPostExecute(Channel result) {
                        super.onPostExecute(result);
                        if (result != null) {
                            ChannelHeaderViewHolder.this.refresh(result);
                        }
                    }
                };
                // Unfollowing first asks for confirmation and runs only on the positive button;
                // following runs at once.
                if (channel.followed) {
                    new AlertDialog.Builder(mActivity).setTitle(R.string.ensure_unfollow)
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
        };
        // Both buttons go through NeedLoginOnClickListener, which wraps the handlers given here.
        mFollowBtn.setOnClickListener(new NeedLoginOnClickListener(onClickListener));
        mChatBtn.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel channel = (Channel) v.getTag();
                // The tag is null until refresh has run, so a chat tap before that is ignored.
                if (channel != null) {
                    BaseActivity.JUMPER.chatWith(channel.creator, mActivity);
                }
            }
        }));
    }

    public View getView() {
        return mRootView;
    }

    public void refresh(final Channel channel) {
        mUserName.setText(channel.creator.name);
        mChannelName.setText(channel.name);
        UIUtils.setChannelInfoSpannable(channel, mChannelInfo);
        // LinkMovementMethod lets the clickable spans set by setChannelInfoSpannable respond to
        // taps.
        mChannelInfo.setMovementMethod(LinkMovementMethod.getInstance());
        ViewUtils.displayUserAvatar(mUserAvatar, channel.creator.avatarLarge);
        final View.OnClickListener viewUserListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.JUMPER.viewUser(channel.creator, mActivity);
            }
        };
        mUserName.setOnClickListener(viewUserListener);
        mUserAvatar.setOnClickListener(viewUserListener);

        mFollowBtn.setTag(channel);
        mChatBtn.setTag(channel);
        // When the creator's id equals the current app user's uid, both buttons are hidden.
        // Otherwise the follow button's background and label follow channel.followed.
        if (channel.creator.id == ChannelApplication.getApp().uid()) {
            mFollowBtn.setVisibility(View.GONE);
            mChatBtn.setVisibility(View.GONE);
        } else {
            mFollowBtn.setBackgroundDrawable(channel.followed ? mGrayFollowBg : mBlueFollowBg);
            mFollowBtn.setText(channel.followed ? R.string.action_followed : R.string.action_follow);
        }
    }
}
