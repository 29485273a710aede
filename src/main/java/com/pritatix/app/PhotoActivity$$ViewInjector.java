/*
 * Binds PhotoActivity's four view fields from a view source and clears them again. inject looks up
 * each id through the ButterKnife finder and throws IllegalStateException naming the field if a
 * view is missing; otherwise it casts the view and assigns it. It must run after the layout is
 * set, as PhotoActivity does by calling ButterKnife.inject after setContentView.
 */
package com.pritatix.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class PhotoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.iv_contentImage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230782' for field 'mPhotoView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPhotoView = (ImageView) view;
    view = finder.findById(source, R.id.like);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230888' for field 'mLikeCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mLikeCount = (TextView) view;
    view = finder.findById(source, R.id.comment);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230889' for field 'mCommentCount' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mCommentCount = (TextView) view;
    view = finder.findById(source, R.id.action_area);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230887' for field 'mActionArea' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mActionArea = (ViewGroup) view;
  }

  /**
   * Nulls the same four fields so the target no longer holds its views.
   */
  public static void reset(PhotoActivity target) {
    target.mPhotoView = null;
    target.mLikeCount = null;
    target.mCommentCount = null;
    target.mActionArea = null;
  }
}
