/*
 * Shows one content item inside a supplied root view: title, text, first image, creation time,
 * like and comment counts, and an optional list of comments. The constructor binds the fields,
 * tags the root view with the holder, and wraps the comments view in a CommentsHolder when the
 * layout has one. refresh redraws everything from a Content and its creator. Clicking like sends a
 * like or unlike request on a background thread, then calls refresh again with the same objects.
 * displayImage sizes, loads and links the first image block.
 */
package com.pritatix.viewholder;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.NeedLoginOnClickListener;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;

public class ContentViewHolder {

    View rootView;

    private BaseActivity activity;

    public ContentViewHolder(BaseActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // Injection must come before the commentView test below, because the field stays null
        // until it is bound.
        ButterKnife.inject(this, this.rootView);
        // Tagging the root view lets code that only holds the view get this holder back with
        // getTag.
        this.rootView.setTag(this);
        if (commentView != null) {
            mCommentsHolder = new CommentsHolder(commentView, activity);
        }
    }

    @InjectView(R.id.content_title)
    TextView contentTitle;//，预留title布局

    @InjectView(R.id.content_text)
    TextView contentText;//文字内容

    @InjectView(R.id.iv_contentImage)
    ImageView iv_contentImage;//图片内容

    @InjectView(R.id.tv_contentCreateTime)
    TextView tv_contentCreateTime;//内容创建时间

    @InjectView(R.id.tv_like)
    TextView like;

    @InjectView(R.id.tv_comment)
    TextView comment;

    @InjectView(R.id.line)
    View divider;

    @InjectView(R.id.comments)
    @Optional
    View commentView;

    /**
     * Stays null when the layout has no comments view. Every use in refresh is guarded by a null
     * check.
     */
    CommentsHolder mCommentsHolder = null;

    /**
     * Does nothing without a comments view. The padding is set after the background because
     * applying a background drawable can change a view's padding.
     */
    public void setCommentDarkBg() {
        if (commentView != null) {
            commentView.setBackgroundResource(R.drawable.bg_dark_comment_layout);
            Resources res = activity.getResources();
            commentView.setPadding(res.getDimensionPixelOffset(R.dimen.comment_margin), res.getDimensionPixelOffset(R.dimen.comment_marginTop), res
                    .getDimensionPixelOffset(R.dimen.comment_margin), res
                    .getDimensionPixelOffset(R.dimen.comment_marginBottom));
        }
    }

    /**
     * Read once, when the class loads, from the application's resources.
     * ChannelApplication.getApp() must therefore return a ready instance before this class is
     * first touched.
     */
    static final int DRAWING_PADDING = ChannelApplication.getApp().getResources().getDimensionPixelOffset(R.dimen.feed_action_button_word_padding);

    public static int getDrawableResourceByLikeStatus(boolean liked) {
        return liked ? R.drawable.ic_liked : R.drawable.ic_like;
    }

    public View getView() {
        return rootView;
    }

    /**
     * A null content hides the whole root view and returns at once, leaving every child view as
     * the last refresh set it.
     */
    public void refresh(final Content content, final User creator) {
        if (content == null) {
            rootView.setVisibility(View.GONE);
            return;
        }
        rootView.setVisibility(View.VISIBLE);
        iv_contentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        tv_contentCreateTime.setText(ViewUtils.timeString(content.createTime));
        like.setCompoundDrawablesWithIntrinsicBounds(getDrawableResourceByLikeStatus(content.liked), 0, 0, 0);
        // A zero count shows no number and no gap next to the icon. For example, countLikers 3
        // gives "3" with DRAWING_PADDING, while 0 gives "" with padding 0. The comment count below
        // follows the same rule.
        like.setText(content.countLikers > 0 ? String.valueOf(content.countLikers) : "");
        like.setCompoundDrawablePadding(content.countLikers > 0 ? DRAWING_PADDING : 0);
        comment.setText(content.countComments > 0 ? String.valueOf(content.countComments) : "");
        comment.setCompoundDrawablePadding(content.countComments > 0 ? DRAWING_PADDING : 0);
        // Click listeners are rebuilt on each refresh and replace the previous ones, so a click
        // always acts on the content bound most recently.
        comment.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BaseActivity.JUMPER.viewContent(content, creator, false, true, activity);
            }
        }));
        // These views are made visible again first because an earlier refresh may have hidden
        // them. The branches below may hide them again.
        divider.setVisibility(View.VISIBLE);
        contentText.setVisibility(View.VISIBLE);
        like.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The API call runs in doInBackground, off the UI thread. onPostExecute runs on
                // the UI thread and redraws with the same content and creator.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            // The request direction is chosen from content.liked as read when the
                            // background task runs.
                            if (content.liked) {
                                activity.app.api.unlikeContent(content.channelId, content.type, content.id);
                                activity.onEvent("on_unlike");
                                BaseActivity.JUMPER.broadcastUnlikeContent(content);
                            } else {
                                activity.app.api.likeContent(content.channelId, content.type, content.id);
                                activity.onEvent("on_like");
                                BaseActivity.JUMPER.broadcastLikeContent(content);
                            }
                        }
                        catch (Exception e) {
                            // On failure the exception goes to the activity, and onPostExecute
                            // still calls refresh.
                            activity.handleException(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        refresh(content, creator);
                    }
                }.execute();
            }
        }));

        if (mCommentsHolder != null) {
            mCommentsHolder.setData(content, creator);
            // setData is called before refresh, so the comments holder has its content and creator
            // before it draws the list.
            mCommentsHolder.refresh(content.commentList);

            // "More" is hidden only when the comment list is visible and already holds every
            // comment. For example, countComments 5 with 5 loaded hides it; 5 with 3 loaded shows
            // it.
            if (mCommentsHolder.getRootView().getVisibility() == View.VISIBLE && content.countComments == content.commentList.size()) {
                mCommentsHolder.mMore.setVisibility(View.GONE);
            } else {
                mCommentsHolder.mMore.setVisibility(View.VISIBLE);
            }
            // The divider is hidden while the comment list is shown.
            if (mCommentsHolder.getRootView().getVisibility() == View.VISIBLE) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
        ArticleBlock textBlock;
        String text;
        // Only TEXT and IMAGE change the text and title views. Any other type leaves both as they
        // were set above.
        switch (content.type) {
        case TEXT:
            textBlock = content.getTextBlock();
            text = content.getText();
            // Link formatting needs both a text block and non-empty text. Empty text hides the
            // view whether or not a block exists.
            if (textBlock != null && !TextUtils.isEmpty(text)) {
                UIUtils.setLinkText(contentText, text, textBlock.links, false);
            } else if (TextUtils.isEmpty(text)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(text);
            }
            if (TextUtils.isEmpty(content.title)) {
                contentTitle.setVisibility(View.GONE);
            } else {
                contentTitle.setVisibility(View.VISIBLE);
                contentTitle.setText(content.title);
            }
            break;
        // An IMAGE item with no caption hides both the text and the divider. Its title is always
        // hidden.
        case IMAGE:
            if (TextUtils.isEmpty(content.getText())) {
                contentText.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                contentText.setText(content.getText());
            }
            contentTitle.setVisibility(View.GONE);
            break;
        default:
            break;
        }

        displayImage(content, creator);
        like.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the image when there is no first image block or its medium URL is empty. Otherwise the
     * layout params are sized from the medium width and height before loading starts. A click
     * opens the photo viewer with that same URL.
     */
    private void displayImage(final Content content, final User user) {
        ArticleBlock ib = content.getFirstImageBlock();
        if (ib == null || ib.mediumCategory.url.length() == 0) {
            iv_contentImage.setVisibility(View.GONE);
        } else {
            iv_contentImage.setLayoutParams(UIUtils.getImageLayoutParams(activity, ib.mediumCategory.width, ib.mediumCategory.height));
            iv_contentImage.setVisibility(View.VISIBLE);
            UIUtils.loadImage(ib.mediumCategory.url, iv_contentImage);
            iv_contentImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    BaseActivity.JUMPER.viewPhoto(ib.mediumCategory.url, content, user, activity);
                }
            });
        }
    }

}
