/*
 * Wraps one list item that shows either a regular content view or a question view, chosen by the
 * content type on each refresh. The constructor inflates the item and creates a sub-holder for
 * each part. refresh shows one part, passes the data to that part's holder, and rebinds the root
 * click so it reports the current content.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Content;
import com.pritatix.data.User;

public class ChannelContentViewHolder {

    public interface OnItemClickListener {
        public void onClick(View v, Content content);
    }

    @InjectView(R.id.v_content)
    View contentView;

    private ContentViewHolder contentViewHolder;

    @InjectView(R.id.v_question)
    View questionView;

    private QuestionViewHolder questionViewHolder;

    @InjectView(R.id.root)
    View rootView;
    private View mView;
    private OnItemClickListener mOnItemClickListener;

    public ChannelContentViewHolder(BaseActivity activity, ViewGroup parent) {
        // Inflated with the parent only for layout params and not attached to it; getView returns
        // this root.
        mView = activity.getLayoutInflater().inflate(R.layout.item_content, parent, false);
        ButterKnife.inject(this, mView);
        contentView = mView.findViewById(R.id.v_content);
        contentViewHolder = new ContentViewHolder(activity, contentView);
        contentViewHolder.setCommentDarkBg();
        questionView = mView.findViewById(R.id.v_question);
        questionViewHolder = new QuestionViewHolder(questionView);
    }

    public View getView() {
        return mView;
    }

    public void refresh(final Content content, final User creator) {

        // A new listener is set on every refresh, so a click reports the content bound last.
        // mOnItemClickListener is read at click time, so a listener set later still applies.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) mOnItemClickListener.onClick(v, content);
            }
        });

        // Types other than TEXT, IMAGE and QUESTION change nothing, so the item keeps whichever
        // part it showed before.
        switch (content.type) {
            case TEXT:
            case IMAGE:
                questionView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentViewHolder.refresh(content, creator);
                break;
            case QUESTION:
                questionView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                questionViewHolder.refresh(content);
                break;
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
