/*
 * Binds the GridView with id v_subjects found in source to ChooseSubjectActivity.v_subjects,
 * throwing IllegalStateException when it is missing. reset sets the field back to null.
 */
package com.pritatix.app;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.pritatix.R;

// Generated code from Butter Knife. Do not modify!
public class ChooseSubjectActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.pritatix.app.ChooseSubjectActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.v_subjects);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131230875' for field 'v_subjects' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.v_subjects = (GridView) view;
  }

  public static void reset(com.pritatix.app.ChooseSubjectActivity target) {
    target.v_subjects = null;
  }
}
