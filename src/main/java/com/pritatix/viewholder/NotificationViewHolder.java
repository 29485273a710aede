/*
 * Renders one notification row inflated from item_notification. The constructor binds the views,
 * tags the root with the holder, and makes the avatar open the profile of the User stored in the
 * avatar's tag. refresh writes that tag and builds the title and detail from string resources
 * according to the action type. For LIKE, COMMENT and REPLY it also shows the target content as
 * text or a thumbnail through refreshNotificationTargetContent.
 */
package com.pritatix.viewholder;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Content;
import com.pritatix.data.Notification;
import com.pritatix.data.User;
import com.pritatix.util.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NotificationViewHolder {

    View rootView;

    private BaseActivity activity;

    public NotificationViewHolder(BaseActivity activity) {
        this.activity = activity;
        // Inflated with no parent, so the row has no parent until the caller attaches it.
        this.rootView = activity.getLayoutInflater().inflate(R.layout.item_notification, null);
        ButterKnife.inject(this, rootView);
        rootView.setTag(this);

        iv_userAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag is written by refresh, so a click before the first refresh passes a null
                // user.
                User user = (User)v.getTag();
                BaseActivity.JUMPER.viewUser(user, activity);
            }
        });
    }

    @InjectView(R.id.iv_userAvatar)
    ImageView iv_userAvatar;

    @InjectView(R.id.tv_userName)
    TextView tv_userName;

    @InjectView(R.id.tv_messageContent)
    TextView tv_messageContent;

    @InjectView(R.id.iv_contentImage)
    ImageView iv_contentImage;

    @InjectView(R.id.tv_contentText)
    TextView tv_contentText;

    /**
     * Shows either text or an image for the target content. TEXT uses getText(), while QUESTION
     * reads the text field directly. Any other type leaves both views as they were.
     */
    private void refreshNotificationTargetContent(Content content) {
        switch (content.type) {
        case TEXT:
            tv_contentText.setText(content.getText());
            tv_contentText.setVisibility(View.VISIBLE);
            iv_contentImage.setVisibility(View.GONE);
            break;
        case IMAGE:
            ImageLoader.getInstance().displayImage(content.lastImageUrl(), iv_contentImage);
            tv_contentText.setVisibility(View.GONE);
            iv_contentImage.setVisibility(View.VISIBLE);
            break;
        case QUESTION:
            tv_contentText.setText(content.text);
            tv_contentText.setVisibility(View.VISIBLE);
            iv_contentImage.setVisibility(View.GONE);
            break;
        }
    }

    public View getView() {
        return rootView;
    }

    public void refresh(Notification notification) {
        ViewUtils.displayUserAvatar(iv_userAvatar, notification.sender.avatarLarge);
        iv_userAvatar.setTag(notification.sender);
        String title = null;
        String detail = null;

        Resources res = activity.getResources();

        switch (notification.action_type) {
        case FOLLOW:
            // More than one sender selects the plural string, which includes the count. For
            // example, senders_count 3 uses the "many" string with 3, while 1 or 0 uses the
            // single-sender string.
            if (notification.senders_count > 1) {
                title = res.getString(R.string.notification_follow_title_many, notification.sender.name, notification.senders_count,
                        notification.channel.name);
            } else {
                title = res.getString(R.string.notification_follow_title_one, notification.sender.name, notification.channel.name);
            }
            // An empty detail hides the message line further down.
            detail = "";
            iv_contentImage.setVisibility(View.GONE);
            tv_contentText.setVisibility(View.GONE);
            break;
        case LIKE:
            if (notification.senders_count > 1) {
                title = res.getString(R.string.notification_like_title_many, notification.sender.name, notification.senders_count);
            } else {
                title = res.getString(R.string.notification_like_title_one, notification.sender.name);
            }
            detail = "";
            tv_contentText.setVisibility(View.VISIBLE);
            iv_contentImage.setVisibility(View.GONE);
            // The channel name is shown first. refreshNotificationTargetContent then replaces it
            // for TEXT, IMAGE and QUESTION targets.
            tv_contentText.setText(notification.channel.name);
            refreshNotificationTargetContent(notification.target_content);
            break;
        case COMMENT:
            title = activity.getString(R.string.notification_comment_title, notification.sender.name);
            // For COMMENT and REPLY, the detail line is the comment's own text.
            detail = notification.comment.text;
            refreshNotificationTargetContent(notification.target_content);
            break;
        case REPLY:
            title = activity.getString(R.string.notification_reply_title, notification.sender.name);
            detail = notification.comment.text;
            refreshNotificationTargetContent(notification.target_content);
            break;
        }

        tv_userName.setText(title);
        // Detail stays null for any action type not handled above. Both null and empty hide the
        // message line.
        if (TextUtils.isEmpty(detail)) {
            tv_messageContent.setVisibility(View.GONE);
        } else {
            tv_messageContent.setText(detail);
            tv_messageContent.setVisibility(View.VISIBLE);
        }
    }
}
