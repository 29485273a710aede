/*
 * Binds BrowserActivity's two view fields by looking up each id through the Finder in source, and
 * throws IllegalStateException when either view is absent; reset sets both fields back to null.
 */
package com.pritatix.app;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.pritatix.R;

public class BrowserActivity$$ViewInjector{
  public static void inject(ButterKnife.Finder finder, final com.pritatix.app.BrowserActivity target, Object source) {
    View view;
    // Lookups run in field order, so a missing web container is reported before the progress bar
    // is checked.
    view = finder.findById(source, R.id.web_container);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + "2131230839" + "' for field 'mWebView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mWebView = (WebView) view;
    view = finder.findById(source, R.id.web_progressbar);
    if (view == null) {
      throw new IllegalStateException("Required view with id '"
        + "2131230840" + "' for field 'mProgressBar' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mProgressBar = (ProgressBar) view;
  }

  public static void reset(com.pritatix.app.BrowserActivity target) {
    target.mWebView = null;
    target.mProgressBar = null;
  }
}
