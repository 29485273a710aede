/*
 * Binds the five views of LandscapeHolder by id from the given source: the squared image, title,
 * body text, text layout and more entry. A lookup that finds nothing throws IllegalStateException
 * naming the field. Lookups stop at the first missing view, which leaves the later fields unset.
 * reset sets all five fields back to null.
 */
package com.pritatix.app.explore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class LandscapeHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LandscapeHolder target, Object source) {
    View view;
    view = finder.findById(source, R.id.squared_image);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230918' for field 'mImageView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mImageView = (ImageView) view;
    view = finder.findById(source, R.id.content_title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230767' for field 'mTitleView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitleView = (TextView) view;
    view = finder.findById(source, R.id.content_text);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230766' for field 'mContentView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContentView = (TextView) view;
    view = finder.findById(source, R.id.text_layout);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230919' for field 'mTextLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Cast to ViewGroup, so the text_layout view must be a container.
    target.mTextLayout = (ViewGroup) view;
    view = finder.findById(source, R.id.more_contents);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230916' for field 'mMoreView' was not found. If this view is optional add '@Optional' annotation.");
    }
    // Kept as a plain View, so any view type works for more_contents.
    target.mMoreView = view;
  }

  public static void reset(LandscapeHolder target) {
    target.mImageView = null;
    target.mTitleView = null;
    target.mContentView = null;
    target.mTextLayout = null;
    target.mMoreView = null;
  }
}
