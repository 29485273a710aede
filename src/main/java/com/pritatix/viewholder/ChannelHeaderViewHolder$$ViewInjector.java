/*
 * Binds the six view fields of ChannelHeaderViewHolder to views looked up by id in source through
 * the ButterKnife finder. reset nulls them all again.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

public class ChannelHeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.ChannelHeaderViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.channel_name);
    // Every lookup is null-checked before use. The first missing id throws IllegalStateException,
    // and the remaining fields stay unbound.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230928' for field 'mChannelName' was not found. If this view is optional add '@Optional' annotation.");
    }
    // The found view is cast to the field's type, so a view of another class at this id fails with
    // ClassCastException.
    target.mChannelName = (android.widget.TextView) view;

    view = finder.findById(source, R.id.tv_userName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230833' for field 'mUserName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserName = (android.widget.TextView) view;

    view = finder.findById(source, R.id.channel_info);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230929' for field 'mChannelInfo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mChannelInfo = (android.widget.TextView) view;

    view = finder.findById(source, R.id.iv_userAvatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230789' for field 'mUserAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mUserAvatar = (android.widget.ImageView) view;

    view = finder.findById(source, R.id.follow_btn);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230930' for field 'mFollowBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mFollowBtn = (android.widget.Button) view;

    view = finder.findById(source, R.id.message);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230954' for field 'mChatBtn' was not found. If this view is optional add '@Optional' annotation.");
    }
    // mChatBtn is typed as a plain View, so any view class is accepted for this id.
    target.mChatBtn = view;
  }

  /**
   * Clears all six fields; inject must run again before the holder uses them.
   */
  public static void reset(com.pritatix.viewholder.ChannelHeaderViewHolder target) {
    target.mChannelName = null;
    target.mUserName = null;
    target.mChannelInfo = null;
    target.mUserAvatar = null;
    target.mFollowBtn = null;
    target.mChatBtn = null;
  }
}
