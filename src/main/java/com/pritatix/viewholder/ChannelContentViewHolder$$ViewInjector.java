/*
 * Binds the contentView, questionView and rootView fields of ChannelContentViewHolder to views
 * found by id in source through the supplied ButterKnife finder, and reset clears them again.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

public class ChannelContentViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.ChannelContentViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.v_content);
    // Each required view is checked before assignment. A missing id stops binding with an
    // IllegalStateException and leaves the later fields unset.
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230835' for field 'contentView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contentView = view;

    view = finder.findById(source, R.id.v_question);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230836' for field 'questionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.questionView = view;

    view = finder.findById(source, R.id.root);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230808' for field 'rootView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.rootView = view;
  }

  /**
   * Nulls the three bound fields so the holder no longer refers to the views.
   */
  public static void reset(com.pritatix.viewholder.ChannelContentViewHolder target) {
    target.contentView = null;
    target.questionView = null;
    target.rootView = null;
  }
}
