/*
 * Fills one feed item for a piece of content posted in a channel. The constructor inflates
 * item_feed into container without attaching it, binds the shell views, and wraps three of them in
 * child holders for regular content, questions and comments. refresh writes the header and wires
 * the click targets. It then shows either the content view or the question view according to the
 * content type, and passes the comment list on. A click on the whole item goes to the optional
 * OnItemClickListener, which is read at click time and so can be set before or after refresh.
 */
package com.pritatix.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.ViewUtils;

public class ContentFeedViewHolder {

    @InjectView(R.id.tv_userName)
    TextView tv_userName;
    @InjectView(R.id.iv_userAvatar)
    ImageView iv_userAvatar;
    @InjectView(R.id.tv_channelName)
    TextView tv_channelName;
    @InjectView(R.id.v_content)
    View contentView;
    @InjectView(R.id.v_question)
    View questionView;
    @InjectView(R.id.root)
    View rootView;
    @InjectView(R.id.comments)
    View commentsView;

    private View mView;
    private BaseActivity activity;
    private ContentViewHolder contentViewHolder;
    private QuestionViewHolder questionViewHolder;
    private CommentsHolder commentsHolder;
    private OnItemClickListener mOnItemClickListener;

    /**
     * The child holders are built from the injected views, so inject must come before them.
     * Reordering would hand them null views.
     */
    public ContentFeedViewHolder(BaseActivity activity, ViewGroup container) {
        mView = activity.getLayoutInflater().inflate(R.layout.item_feed, container, false);
        ButterKnife.inject(this, mView);
        this.activity = activity;
        contentViewHolder = new ContentViewHolder(activity, contentView);
        questionViewHolder = new QuestionViewHolder(questionView);
        commentsHolder = new CommentsHolder(commentsView, activity);
    }

    public View getView() {
        return mView;
    }

    /**
     * Listeners are replaced on every call, so a reused item opens the user and channel from the
     * latest refresh. TEXT and IMAGE share the content view and receive the channel's creator,
     * while QUESTION uses the question view. Any other type leaves both views as they were.
     * setData runs before the comment list is refreshed so that tapping the comments opens this
     * content.
     */
    public void refresh(final Channel channel, final User user, Content content) {
        tv_channelName.setText(channel.name);
        tv_userName.setText(user.name);
        ViewUtils.displayUserAvatar(iv_userAvatar, user.avatarLarge);
        iv_userAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BaseActivity.JUMPER.viewUser(user, activity);
            }
        });

        tv_channelName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BaseActivity.JUMPER.viewChannel(channel, activity);
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, item clicks are simply ignored.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, channel);
                }
            }
        });
        switch (content.type) {
            case TEXT:
            case IMAGE:
                questionView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                contentViewHolder.refresh(content, channel.creator);
                break;
            case QUESTION:
                questionView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
                questionViewHolder.refresh(content);
                break;
        }
        commentsHolder.setData(content, user);
        commentsHolder.refresh(content.commentList);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Receives the clicked root view and the channel the item was last refreshed with.
     */
    public interface OnItemClickListener {
        public void onClick(View v, Channel channel);
    }
}
