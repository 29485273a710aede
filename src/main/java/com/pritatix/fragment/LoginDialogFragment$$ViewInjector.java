/*
 * Binds three TextViews of a LoginDialogFragment by looking each id up in source through the
 * finder and assigning the result to the matching field. A missing view stops binding with an
 * IllegalStateException that names the id and the field. reset undoes the binding by nulling the
 * same three fields.
 */
package com.pritatix.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

/**
 * LoginDialogFragment 的视图注入类。
 */
public class LoginDialogFragment$$ViewInjector {
    /**
     * Lookups run in field order; if one fails, the fields assigned before it stay set.
     */
    public static void inject(ButterKnife.Finder finder, final com.pritatix.fragment.LoginDialogFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.tv_login);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.tv_login + "' for field 'tv_login' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_login = (android.widget.TextView) view;
        view = finder.findById(source, R.id.tv_signup);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.tv_signup + "' for field 'tv_signup' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_signup = (android.widget.TextView) view;
        view = finder.findById(source, R.id.tv_loginUseWeibo);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" +
                    R.id.tv_loginUseWeibo + "' for field 'tv_loginUseWeibo' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_loginUseWeibo = (android.widget.TextView) view;
    }

    /**
     * Drops all three view references so the fragment no longer holds them.
     */
    public static void reset(LoginDialogFragment target) {
        target.tv_login = null;
        target.tv_signup = null;
        target.tv_loginUseWeibo = null;
    }
}
