/*
 * Binds the question text, creation time and divider views of a QuestionViewHolder layout, and
 * clears them again. inject looks each id up through the Finder, casts where needed and assigns
 * the target's fields, throwing an IllegalStateException on the first missing view. reset nulls
 * all three fields.
 */
package com.pritatix.viewholder;

import android.view.View;

import butterknife.ButterKnife;

import com.pritatix.R;

/**
 * View injector for {@link com.pritatix.viewholder.QuestionViewHolder}
 */
public class QuestionViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.pritatix.viewholder.QuestionViewHolder target, Object source) {
        View view;
        view = finder.findById(source, R.id.content_question_text);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230765' for field 'contentQuestionText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.contentQuestionText = (android.widget.TextView) view;
        // The creation-time id is bound to a field named contentCreateTimeText.
        view = finder.findById(source, R.id.tv_contentCreateTime);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230822' for field 'contentCreateTimeText' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.contentCreateTimeText = (android.widget.TextView) view;
        view = finder.findById(source, R.id.line);
        if (view == null) {
            throw new IllegalStateException("Required view with id '2131230949' for field 'divider' was not found. If this view is optional add '@Optional' annotation.");
        }
        // The "line" id is kept as a plain View in divider.
        target.divider = view;
    }

    public static void reset(com.pritatix.viewholder.QuestionViewHolder target) {
        target.contentQuestionText = null;
        target.contentCreateTimeText = null;
        target.divider = null;
    }
}
