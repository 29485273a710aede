/*
 * Shows a question's title and creation time in a supplied root view, which is bound with
 * ButterKnife and tagged with the holder.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.data.Content;
import com.pritatix.util.ViewUtils;

public class QuestionViewHolder {

    View rootView;

    public QuestionViewHolder(View rootView) {
        this.rootView = rootView;
        ButterKnife.inject(this, this.rootView);
        this.rootView.setTag(this);
    }

    @InjectView(R.id.content_question_text)
    TextView contentQuestionText;

    @InjectView(R.id.tv_contentCreateTime)
    TextView contentCreateTimeText;

    @InjectView(R.id.line)
    View divider;

    public View getView() {
        return rootView;
    }

    /**
     * A null content hides the root view; otherwise the view is shown again and the title and time
     * are filled in.
     */
    public void refresh(Content content) {

        if (content != null) {
            rootView.setVisibility(View.VISIBLE);
            contentQuestionText.setText(content.title);
            contentCreateTimeText.setText(ViewUtils.timeString(content.createTime));
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

}
