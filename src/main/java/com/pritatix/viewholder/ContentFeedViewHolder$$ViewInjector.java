/*
 * Binds the seven views of a ContentFeedViewHolder from source through the ButterKnife finder, and
 * reset nulls them again. Each id is looked up in turn. The first one the finder returns null for
 * throws IllegalStateException, and the fields after it stay unassigned. The two text fields and
 * the avatar are cast to their widget types. The content, question, root and comments views are
 * kept as plain Views, so they accept any widget type.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class ContentFeedViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContentFeedViewHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.tv_userName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230833' for field 'tv_userName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_userName = (TextView) view;
    view = finder.findById(source, R.id.iv_userAvatar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230789' for field 'iv_userAvatar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.iv_userAvatar = (ImageView) view;
    view = finder.findById(source, R.id.tv_channelName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230818' for field 'tv_channelName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.tv_channelName = (TextView) view;
    view = finder.findById(source, R.id.v_content);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230835' for field 'contentView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.contentView = view;
    view = finder.findById(source, R.id.v_question);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230836' for field 'questionView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.questionView = view;
    // rootView is whichever view carries the root id, found by the same lookup as the others.
    // ContentFeedViewHolder keeps the inflated layout separately in mView.
    view = finder.findById(source, R.id.root);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230808' for field 'rootView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.rootView = view;
    // This view is later handed to a CommentsHolder as its root view, so it must contain that
    // holder's comment rows.
    view = finder.findById(source, R.id.comments);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230948' for field 'commentsView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.commentsView = view;
  }

  public static void reset(ContentFeedViewHolder target) {
    target.tv_userName = null;
    target.iv_userAvatar = null;
    target.tv_channelName = null;
    target.contentView = null;
    target.questionView = null;
    target.rootView = null;
    target.commentsView = null;
  }
}
