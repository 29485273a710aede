/*
 * Builds and fills one channel row. The constructor inflates item_explore_channel, binds its
 * widgets through ButterKnife and stores the holder in the root view's tag so it can be read back
 * from the view. refresh then fills the row from a Channel and chooses what the content area shows
 * from the channel's last content, going through showImage, showText or displayImage. displayImage
 * is the one place that decides the image view's visibility, based on whether the URL is empty.
 */
package com.pritatix.viewholder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ChannelViewHolder {

    @InjectView(R.id.tv_channelName)
    TextView tv_channelName;
    @InjectView(R.id.tv_channelInfo)
    TextView tv_channelInfo;
    @InjectView(R.id.tv_userName)
    public TextView tv_userName;
    @InjectView(R.id.tv_contentText)
    TextView tv_contentText;
    @InjectView(R.id.iv_contentImage)
    ImageView iv_contentImage;

    private BaseActivity activity;
    View rootView;

    /**
     * Inflating with a null parent means the XML root's layout params are not applied until the
     * row is placed in a parent. inject has to run before setScaleType because the fields are null
     * until then. FIT_CENTER is only the starting scale type: displayImage's listener switches it
     * to CENTER_CROP once an image finishes loading.
     */
    public ChannelViewHolder(BaseActivity activity) {
        this.activity = activity;
        this.rootView = activity.getLayoutInflater().inflate(R.layout.item_explore_channel, null);
        ButterKnife.inject(this, rootView);
        rootView.setTag(this);
        iv_contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    public View getView() {
        return rootView;
    }

    /**
     * The click listener is replaced on every call, so a reused row opens the channel passed most
     * recently. The user name is set even when hidden, so channel.creator must be non-null. Order
     * of choice: with no last content, both text and image are hidden. Otherwise a first image
     * block wins whatever the content type is. Only without one does content.type decide between
     * showImage, showText and the question title.
     */
    public void refresh(final Channel channel, boolean showUserName) {
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.JUMPER.viewChannel(channel, activity);
            }
        });
        UIUtils.setChannelInfoSpannable(channel, tv_channelInfo);
        tv_channelName.setText(channel.name);
        if (showUserName) {
            tv_userName.setVisibility(View.VISIBLE);
        } else {
            tv_userName.setVisibility(View.GONE);
        }
        tv_userName.setText(channel.creator.name);
        Content content = channel.lastContent();
        if (content == null) {
            tv_contentText.setVisibility(View.GONE);
            displayImage(null);
        } else {
            ArticleBlock imageBlock = content.getFirstImageBlock();
            if (imageBlock != null) {
                showImage(imageBlock.mediumCategory.url);
            } else {
                switch (content.type) {
                    case IMAGE:
                        showImage(content.lastImageUrl());
                        break;
                    case TEXT:
                        showText(content);
                        break;
                    // A question shows its title as text and hides the image.
                    case QUESTION:
                        tv_contentText.setVisibility(View.VISIBLE);
                        tv_contentText.setText(content.title);
                        displayImage(null);
                        break;
                }
            }

        }
    }

    private void showImage(String url) {
        tv_contentText.setVisibility(View.GONE);
        iv_contentImage.setVisibility(View.VISIBLE);
        displayImage(url);
    }

    /**
     * getText is used only when the title is null or empty. For example, title "" and text "hi"
     * shows "hi", while title "Q" shows "Q".
     */
    private void showText(Content content) {
        tv_contentText.setVisibility(View.VISIBLE);
        displayImage(null);
        if (TextUtils.isEmpty(content.title)) {
            tv_contentText.setText(content.getText());
        } else {
            tv_contentText.setText(content.title);
        }
    }

    /**
     * A null or empty url hides the image view and starts no load. Of the listener callbacks, only
     * onLoadingComplete acts, switching to CENTER_CROP. A failed or cancelled load therefore keeps
     * the view's current scale type, which is FIT_CENTER on a fresh holder and CENTER_CROP after
     * any earlier successful load.
     */
    private void displayImage(String url) {
        if (TextUtils.isEmpty(url)) {
            iv_contentImage.setVisibility(View.GONE);
        } else {
            iv_contentImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(url, iv_contentImage, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    iv_contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }

    }
}
