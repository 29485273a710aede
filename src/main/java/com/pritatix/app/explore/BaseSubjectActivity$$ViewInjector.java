/*
 * Binds BaseSubjectActivity's list view and pull-to-refresh layout by looking each id up in the
 * given source, casting it and assigning it to its field, and throws IllegalStateException naming
 * the field when a view is absent. reset sets both fields back to null so the activity stops
 * holding those views.
 */
package com.pritatix.app.explore;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.pritatix.R;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

public class BaseSubjectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BaseSubjectActivity target, Object source) {
    View view;
    view = finder.findById(source, android.R.id.list);
    // Lookups stop at the first missing view, so mPullToRefreshLayout stays unset if the list is
    // absent.
    if (view == null) {
      throw new IllegalStateException("Required view with id '16908298' for field 'mContentListView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContentListView = (ListView) view;
    view = finder.findById(source, R.id.root);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230808' for field 'mPullToRefreshLayout' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPullToRefreshLayout = (PullToRefreshLayout) view;
  }

  public static void reset(BaseSubjectActivity target) {
    target.mContentListView = null;
    target.mPullToRefreshLayout = null;
  }
}
