/*
 * Shows up to three comment previews under a feed item and makes the whole block open the
 * content's page. init gathers the three bound TextViews into mTextViews so refresh can fill them
 * by index. setData stores the content and its author as a Pair in the root view's tag, and the
 * click listener reads that Pair back. setData therefore has to run before the block is clicked.
 */
package com.pritatix.viewholder;

import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseHolder;
import com.pritatix.data.Comment;
import com.pritatix.data.Content;
import com.pritatix.data.User;

import java.util.List;

public class CommentsHolder extends BaseHolder<List<Comment>> {
    /**
     * A single static span instance, applied to every comment line, that colors the author's name
     * black.
     */
    static final ForegroundColorSpan AUTHOR_COLOR_SPAN = new ForegroundColorSpan(ChannelApplication.getApp().getResources().getColor(R.color.black));
    @InjectView(R.id.comment_1)
    TextView mComment1;
    @InjectView(R.id.comment_2)
    TextView mComment2;
    @InjectView(R.id.comment_3)
    TextView mComment3;
    @InjectView(R.id.more_comments)
    public View mMore;

    TextView[] mTextViews;

    protected CommentsHolder(View rootView, BaseActivity baseActivity) {
        super(rootView, baseActivity);

    }

    @Override
    protected void init() {
        super.init();
        mTextViews = new TextView[3];
        mTextViews[0] = mComment1;
        mTextViews[1] = mComment2;
        mTextViews[2] = mComment3;
        getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pair<Content, User> data = (Pair<Content, User>) v.getTag();
                BaseActivity.JUMPER.viewContent(data.first, data.second, true, false, mBaseActivity);
            }
        });

    }

    public void setData(Content content, User author) {
        getRootView().setTag(Pair.create(content, author));
    }

    /**
     * A null or empty list hides the whole block. Otherwise slot i shows comment i as "author :
     * text", with newline characters removed and the author part colored. Slots past the list size
     * are hidden. For example, two comments fill mComment1 and mComment2 and hide mComment3. A
     * fourth comment or any later one is never shown. comment.author and its name must be
     * non-null, because the span length comes from author.length().
     */
    @Override
    public void refresh(List<Comment> data) {
        if (data == null || data.isEmpty()) {
            getRootView().setVisibility(View.GONE);
            return;
        }
        getRootView().setVisibility(View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            if (i < data.size()) {
                Comment comment = data.get(i);
                String author = comment.author.name;
                TextView textView = mTextViews[i];
                // A null text is treated as empty, so the line reads "name : ".
                String commentText = comment.text != null ? comment.text : "";
                if (!TextUtils.isEmpty(commentText)) {
                    commentText = commentText.replaceAll("\n", "");
                }
                SpannableString text = new SpannableString(author + " : " + commentText);
                text.setSpan(AUTHOR_COLOR_SPAN, 0, author.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
            } else {
                mTextViews[i].setVisibility(View.GONE);
            }
        }
    }
}
