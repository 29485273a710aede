/*
 * Binds the five widgets of a ChannelViewHolder by looking each id up in source through the
 * ButterKnife finder and assigning it to the matching field, and reset clears those fields again.
 * inject stops at the first id the finder cannot find and throws IllegalStateException, so fields
 * bound before it keep their views and later ones stay unassigned. reset nulls all five fields so
 * the holder no longer references the layout's views.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class ChannelViewHolder$$ViewInjector {
  /**
   * One view variable is reused for every lookup. The casts to TextView or ImageView throw
   * ClassCastException if the layout holds a different widget type under that id.
   */
  public static void inject(ButterKnife.Finder finder, final ChannelViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.tv_channelName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230818' for field 'tv_channelName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_channelName = (TextView) view;
    view = finder.findById(source, R.id.tv_channelInfo);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230817' for field 'tv_channelInfo' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_channelInfo = (TextView) view;
    view = finder.findById(source, R.id.tv_userName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230833' for field 'tv_userName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_userName = (TextView) view;
    view = finder.findById(source, R.id.tv_contentText);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230823' for field 'tv_contentText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_contentText = (TextView) view;
    view = finder.findById(source, R.id.iv_contentImage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230782' for field 'iv_contentImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.iv_contentImage = (ImageView) view;
  }

  /**
   * Mirror of inject: every field inject assigns is set back to null here.
   */
  public static void reset(ChannelViewHolder target) {
    target.tv_channelName = null;
    target.tv_channelInfo = null;
    target.tv_userName = null;
    target.tv_contentText = null;
    target.iv_contentImage = null;
  }
}
