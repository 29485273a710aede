/*
 * Binds the name, gender, avatar, intro and settings views of a UserHeaderViewHolder layout, and
 * clears them again. inject fetches each id through the Finder on the source, casts it to TextView
 * or ImageView and stores it on the target. Every view is required, so the first missing one
 * throws an IllegalStateException naming its field.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

/**
 * View injector for {@link com.pritatix.viewholder.UserHeaderViewHolder}
 */
public class UserHeaderViewHolder$$ViewInjector {
    /**
     * Fields assigned before a failing lookup remain set. A view of the wrong class fails at the
     * cast.
     */
    public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.UserHeaderViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.tv_userName);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230833' for field 'tv_userName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_userName = (android.widget.TextView) view;
        view = finder.findById(source, R.id.gender);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230779' for field 'gender' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.gender = (android.widget.TextView) view;
        view = finder.findById(source, R.id.iv_userAvatar);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230789' for field 'iv_userAvatar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iv_userAvatar = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.tv_userIntro);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230958' for field 'tv_userIntro' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_userIntro = (android.widget.TextView) view;
        view = finder.findById(source, R.id.iv_settings);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230787' for field 'iv_settings' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iv_settings = (android.widget.ImageView) view;
    }

    /**
     * reset nulls the same five fields that inject assigns.
     */
    public static void reset(com.pritatix.viewholder.UserHeaderViewHolder target) {
        target.tv_userName = null;
        target.gender = null;
        target.iv_userAvatar = null;
        target.tv_userIntro = null;
        target.iv_settings = null;
    }
}
