/*
 * Binds the views of a ContentViewHolder layout to the holder's fields, and clears those fields
 * again. inject looks up each id through the supplied Finder on the source object, casts the
 * result to the field's type and stores it on the target. reset nulls the same eight fields. Every
 * lookup except the comments container must succeed, or an IllegalStateException names the missing
 * field.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

/**
 * View injector for {@link com.pritatix.viewholder.ContentViewHolder}
 */
public class ContentViewHolder$$ViewInjector {
    /**
     * Lookups run in field order and stop at the first missing view. Fields assigned before the
     * throw stay set on the target. A view whose class does not match its field fails at the cast
     * with a ClassCastException, not with the IllegalStateException.
     */
    public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.ContentViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.content_title);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230767' for field 'contentTitle' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.contentTitle = (android.widget.TextView) view;
        view = finder.findById(source, R.id.content_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230766' for field 'contentText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.contentText = (android.widget.TextView) view;
        view = finder.findById(source, R.id.iv_contentImage);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230782' for field 'iv_contentImage' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.iv_contentImage = (android.widget.ImageView) view;
        view = finder.findById(source, R.id.tv_contentCreateTime);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230822' for field 'tv_contentCreateTime' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.tv_contentCreateTime = (android.widget.TextView) view;
        view = finder.findById(source, R.id.tv_like);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230826' for field 'like' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.like = (android.widget.TextView) view;
        view = finder.findById(source, R.id.tv_comment);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230819' for field 'comment' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.comment = (android.widget.TextView) view;
        // The layout id "line" is stored in the field named divider. The message reports the field
        // name, not the id name.
        view = finder.findById(source, R.id.line);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230949' for field 'divider' was not found. If this view is optional add '@Optional' annotation.");
        }
        // divider is declared as a plain View, so no cast is needed here.
        target.divider = view;
        // The comments container carries @Optional, so there is no null check. A layout without it
        // leaves commentView null, and ContentViewHolder tests for that before using it.
        view = finder.findById(source, R.id.comments);
        target.commentView = view;
    }

    /**
     * reset sets every field that inject assigns back to null, including the optional one.
     */
    public static void reset(com.pritatix.viewholder.ContentViewHolder target) {
        target.contentTitle = null;
        target.contentText = null;
        target.iv_contentImage = null;
        target.tv_contentCreateTime = null;
        target.like = null;
        target.comment = null;
        target.divider = null;
        target.commentView = null;
    }
}
