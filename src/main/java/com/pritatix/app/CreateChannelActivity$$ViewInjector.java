/*
 * Copies two required views of the channel form into the activity's fields, and clears them again.
 * inject looks up each id through the ButterKnife finder. It throws IllegalStateException naming
 * the field as soon as a lookup returns null.
 */
package com.pritatix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritatix.R;

public class CreateChannelActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pritatix.app.CreateChannelActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.et_channelName);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230877" + "' for field 'mChannelName' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mChannelName = (EditText) view;
    view = finder.findById(source, R.id.tv_subject);
    if (view == null) {
      throw new IllegalStateException("Required view with id '" + "2131230878" + "' for field 'mSubjectText' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mSubjectText = (TextView) view;
  }

  /**
   * Meant to be called on the same target after inject; afterwards both fields stay null until
   * inject runs again.
   */
  public static void reset(com.pritatix.app.CreateChannelActivity target) {
    target.mChannelName = null;
    target.mSubjectText = null;
  }
}
