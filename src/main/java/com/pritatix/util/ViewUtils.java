/*
 * View and text helpers: circular avatar loading, user and action-bar item views, relative time
 * strings, and share texts, titles and image URLs for contents and channels. A static block builds
 * a circular default avatar from application resources at class load. It must run before OPTIONS
 * is built, because OPTIONS uses that drawable for empty URLs, failures and the loading
 * placeholder; static initializers run in textual order, which keeps that sequence.
 * ChannelApplication.sApplication must be set before the class is first used.
 */
package com.pritatix.util;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewUtils {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
    static Drawable sDefaultDrawable;
    static {
        Resources resources = ChannelApplication.sApplication.getResources();
        BitmapDrawable bitmap = (BitmapDrawable) resources.getDrawable(R.drawable.default_avatar);
        sDefaultDrawable = new BitmapDrawable(resources, BitmapUtils.getCircularBitmap(bitmap.getBitmap()));
    }

    private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new CircleBitmapDisplayer())
            .showImageForEmptyUri(sDefaultDrawable)
            .showImageOnFail(sDefaultDrawable)
            .showImageOnLoading(sDefaultDrawable)
            .build();

    /**
     * 显示圆形用户头像
     * @param iv_userAvatar ImageView
     * @param avatar Avatar http URL
     */
    public static void displayUserAvatar(ImageView iv_userAvatar, String avatar) {
        // Strings of ten characters or fewer are skipped, so the view keeps whatever image it had.
        // Longer ones load with memory and disk caching and the circular displayer.
        if(null != avatar && avatar.length() > 10){
            ImageLoader.getInstance().displayImage(avatar, iv_userAvatar, OPTIONS);
        }
    }


    /**
     * 构建 用户 item_view
     */
    public static View buildUserItemView(User user,BaseActivity activity) {
        // Inflated with a null parent, so the item's root layout attributes are not applied; the
        // container it is added to decides its size.
        View v = activity.getLayoutInflater().inflate(R.layout.item_user,null);
        ImageView iv_userAvatar = (ImageView) v.findViewById(R.id.iv_userAvatar);
        TextView tv_userName = (TextView) v.findViewById(R.id.tv_userName);

        displayUserAvatar(iv_userAvatar, user.avatarLarge);
        tv_userName.setText(user.name);

        return v;
    }

    /**
     * Elapsed seconds pick the bucket: under 10 gives "刚刚", under a minute gives seconds, under an
     * hour whole minutes, and under a day whole hours (7200 s gives 2 hours). Older times use
     * sdf's month-day-time form. A future time gives a negative span and falls into the first
     * bucket.
     */
    public static String getTime(long time) {
        long timeSpace = (System.currentTimeMillis() - time) / 1000;
        if (timeSpace < 10) return "刚刚";
        if (timeSpace < 60) return timeSpace + "秒前";
        if (timeSpace < 3600) return ((int) (timeSpace / 60)) + "分钟前";
        if (timeSpace < 3600 * 24) return (int) (timeSpace / 60 / 60) + "小时前";
        return sdf.format(new Date(time));
    }

    /**
     * Pattern for times at least a day old. It is initialized at class load, so its position after
     * getTime does not matter.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("M月d日 HH:mm");

    /**
     * 时间转换为自定义格式.
     */
    public static String timeString(Date datetime) {
        return getTime(datetime.getTime());
    }

    public static View buildActionView(BaseActivity activity, int stringId) {
        View view = activity.getLayoutInflater().inflate(R.layout.v_actionbar_btn, null);
        ((TextView) view.findViewById(android.R.id.text1)).setText(stringId);
        return view;
    }

    /**
     * The body text is cut to 50 characters plus an ellipsis. A title wins as the prefix, the text
     * is used only when there is no title, and if both are empty there is no prefix. The template
     * then depends on whether the current user wrote the content and whether a prefix exists, four
     * cases in all. Each is formatted with the channel name and the partner-specific web URL.
     */
    public static String getContentShareText(Content content, Partner partner) {
        ChannelApplication app = ChannelApplication.getApp();
        //分享文本.
        String text = content.getText();
        if (text.length() > 50) {
            text = text.substring(0, 50) + "……";
        }
        String prefix;
        if (TextUtils.isEmpty(content.title) && !text.isEmpty()) {
            prefix = app.getString(R.string.share_content_text_prefix, text);
        } else if (!TextUtils.isEmpty(content.title)){
            prefix = app.getString(R.string.share_content_title_prefix, content.title);
        } else {
            prefix = "";
        }
        int strId;
        if (content.userId == app.uid() && TextUtils.isEmpty(prefix)) {
            strId = R.string.share_my_content_without_prefix;
        } else if (content.userId == app.uid() && !TextUtils.isEmpty(prefix)) {
            strId = R.string.share_my_content;
        } else if (TextUtils.isEmpty(prefix)) {
            strId = R.string.share_content_without_prefix;
        } else {
            strId = R.string.share_content;
        }
        return prefix + app.getString(strId, content.channelName, content.getWebUrl(partner));
    }

    /**
     * Only "medium" and "small" are recognised. Any other size, or content without an image block,
     * yields null.
     */
    public static String getContentShareImageUrl(Content content, String size) {
        String imageUrl = null;
        ArticleBlock imageBlock = content.getFirstImageBlock();
        if(null != imageBlock){
            if("medium".equals(size)){
                imageUrl =  imageBlock.mediumCategory.url;
            }
            else if("small".equals(size)){
                imageUrl = imageBlock.smallCategory.url;
            }
        }
        return imageUrl;
    }

    /**
     * The title is used whole. Without one, the body text is cut to 25 characters plus an
     * ellipsis.
     */
    public static String getContentShareTitle(Content content) {
        String text;
        if (!TextUtils.isEmpty(content.title)) {
            text = content.title;
        } else {
            text = content.getText();
            if (text.length() > 25) {
                text = text.substring(0, 25) + "……";
            }
        }
        return text;
    }

    /**
     * The current user's own channels use a template with the channel name and URL; other channels
     * also name the creator.
     */
    public static String getChannelShareText(Channel channel, Partner partner) {
        ChannelApplication app = ChannelApplication.getApp();
        String url = channel.getShareUrl(partner);
        return channel.creator.id == app.uid() ? app.getString(R.string.share_my_channel, channel.name, url) :
                app.getString(R.string.share_channel, channel.creator.name, channel.name, url);
    }

    /**
     * Uses the same ownership test as getChannelShareText to choose between the own-channel and
     * creator-named title templates.
     */
    public static String getChannelShareTitle(Channel channel) {
        ChannelApplication app = ChannelApplication.getApp();
        return channel.creator.id == app.uid() ? app.getString(R.string.share_my_channel_wechat_title, channel.name) :
                app.getString(R.string.share_channel_wechat_title, channel.creator.name, channel.name);
    }

    /**
     * Same as buildActionView but with the gray layout, which must contain a TextView with id
     * android.R.id.text1.
     */
    public static View buildActionViewGray(BaseActivity activity, int stringId) {
        View view = activity.getLayoutInflater().inflate(R.layout.v_actionbar_btn_gray, null);
        assert view != null;
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setText(stringId);
        return view;
    }
}
