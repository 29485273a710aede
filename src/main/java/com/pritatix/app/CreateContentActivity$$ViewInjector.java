/*
 * Binds an activity's channel list, text-post button and image-post button into its fields. inject
 * resolves each id in turn through the ButterKnife finder. As soon as a lookup returns null it
 * throws IllegalStateException naming that field, and the fields after it stay unset. reset sets
 * all three fields back to null.
 */
package com.pritatix.app;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class CreateContentActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pritatix.app.CreateContentActivity target, Object source) {
    View view;
    // The list is found by the platform id android.R.id.list, not by an app resource id.
    view = finder.findById(source, android.R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "16908298" + "' for field 'listView' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.listView = (ListView) view;
    view = finder.findById(source, R.id.btn_createText);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230758" + "' for field 'buttonText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.buttonText = (TextView) view;
    view = finder.findById(source, R.id.btn_createImage);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230757" + "' for field 'buttonImage' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.buttonImage = (TextView) view;
  }

  public static void reset(com.pritatix.app.CreateContentActivity target) {
    target.listView = null;
    target.buttonText = null;
    target.buttonImage = null;
  }
}
