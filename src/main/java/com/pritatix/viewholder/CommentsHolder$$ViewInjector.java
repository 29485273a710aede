/*
 * Binds the three comment TextViews and the more-comments view of a CommentsHolder from source
 * through the ButterKnife finder, and reset nulls them again. Lookups run in field order, and the
 * first missing id throws IllegalStateException, leaving the later fields unassigned.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class CommentsHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentsHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.comment_1);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230924' for field 'mComment1' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mComment1 = (TextView) view;
    view = finder.findById(source, R.id.comment_2);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230925' for field 'mComment2' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mComment2 = (TextView) view;
    view = finder.findById(source, R.id.comment_3);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230926' for field 'mComment3' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mComment3 = (TextView) view;
    view = finder.findById(source, R.id.more_comments);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230927' for field 'mMore' was not found. If this view is optional add '@Optional' annotation.");
    }
    // mMore is kept as a plain View, so any widget type under more_comments is accepted without a
    // cast.
    target.mMore = view;
  }

  public static void reset(CommentsHolder target) {
    target.mComment1 = null;
    target.mComment2 = null;
    target.mComment3 = null;
    target.mMore = null;
  }
}
