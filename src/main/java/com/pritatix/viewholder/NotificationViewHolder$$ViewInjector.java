/*
 * Binds the five views of a NotificationViewHolder layout to the holder's fields, and clears them
 * again. inject looks up each id through the Finder on the source, casts it and stores it on the
 * target. reset nulls the same fields. None of the views are optional, so any missing one throws
 * an IllegalStateException naming its field.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

/**
 * View injector for {@link com.pritatix.viewholder.NotificationViewHolder}
 */
public class NotificationViewHolder$$ViewInjector {
    /**
     * Lookups stop at the first missing view, and fields assigned before that stay set. A view of
     * the wrong class fails at the cast rather than at the null check.
     */
    public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.NotificationViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.iv_userAvatar);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230789' for field 'iv_userAvatar' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iv_userAvatar = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.tv_userName);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230833' for field 'tv_userName' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_userName = (android.widget.TextView) view;
        view = finder.findById(source, R.id.tv_messageContent);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230827' for field 'tv_messageContent' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_messageContent = (android.widget.TextView) view;
        // The avatar and content image are both cast to ImageView. The other three are cast to
        // TextView.
        view = finder.findById(source, R.id.iv_contentImage);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230782' for field 'iv_contentImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iv_contentImage = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.tv_contentText);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230823' for field 'tv_contentText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_contentText = (android.widget.TextView) view;
    }

    /**
     * reset clears exactly the fields that inject assigns.
     */
    public static void reset(com.pritatix.viewholder.NotificationViewHolder target) {
        target.iv_userAvatar = null;
        target.tv_userName = null;
        target.tv_messageContent = null;
        target.iv_contentImage = null;
        target.tv_contentText = null;
    }
}
