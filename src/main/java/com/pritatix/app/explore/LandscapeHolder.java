/*
 * Renders one tile of a horizontal channel strip, either a content item or a trailing more entry.
 * refresh picks the view to show, image or text, and stores the Content in that view's tag. The
 * shared ClickListener later reads the tag to open the content, or uses the channel given to
 * setChannel to open the whole channel. The channel's creator is kept alongside so content can be
 * opened with it.
 */
package com.pritatix.app.explore;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseHolder;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.UIUtils;

public class LandscapeHolder extends BaseHolder<Content> {
    @InjectView(R.id.squared_image)
    ImageView mImageView;
    @InjectView(R.id.content_title)
    TextView mTitleView;
    @InjectView(R.id.content_text)
    TextView mContentView;
    @InjectView(R.id.text_layout)
    ViewGroup mTextLayout;
    @InjectView(R.id.more_contents)
    View mMoreView;

    Channel mChannel;
    User mCreator;

    protected LandscapeHolder(BaseActivity baseActivity) {
        // The views are used right after the super call, so they must already be bound when it
        // returns.
        super(baseActivity);
        ClickListener listener = new ClickListener();
        mImageView.setOnClickListener(listener);
        mTextLayout.setOnClickListener(listener);
        mMoreView.setOnClickListener(listener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_channel_landscape;
    }

    public void setChannel(Channel channel) {
        mChannel = channel;
        mCreator = channel.creator;
    }

    @Override
    public void refresh(Content data) {
        // A null item is the adapter's trailing entry, shown as the more view alone.
        if (data == null) {
            mMoreView.setVisibility(View.VISIBLE);
            mTextLayout.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        } else {
            mMoreView.setVisibility(View.GONE);
            // An image block wins over the content type, so a text post with an image is shown as
            // an image.
            ArticleBlock imageBlock = data.getFirstImageBlock();
            if (imageBlock != null) {
                showImage(data, imageBlock.mediumCategory.url);
            } else {
                switch (data.type) {
                    case TEXT:
                        showText(data);
                        break;
                    case IMAGE:
                        showImage(data, data.lastImageUrl());
                        break;
                    // Other types, such as a question, are shown as text.
                    default:
                        showText(data);
                        break;
                }
            }
        }
    }

    void showImage(Content data, String url) {
        mTextLayout.setVisibility(View.GONE);
        mImageView.setVisibility(View.VISIBLE);
        UIUtils.loadImage(url, mImageView);
        // Stored so a click on the image can find the content.
        mImageView.setTag(data);
    }

    void showText(Content data) {
        mTextLayout.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(data.title)) {
            mTitleView.setVisibility(View.GONE);
            // Without a title the body gets 8 lines, and with one it gets 6.
            mContentView.setMaxLines(8);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(data.title);
            mContentView.setMaxLines(6);
        }
        String text = data.getText();
        // Collapse consecutive blank lines
        if (!TextUtils.isEmpty(text)) {
            // One replaceAll can leave a pair behind, so it repeats; e.g. "a\n\n\nb" becomes
            // "a\n\nb" and then "a\nb".
            while (text.contains("\n\n")) {
                text = text.replaceAll("\n\n", "\n");
            }
        }
        mContentView.setText(text);
        mTextLayout.setTag(data);
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_contents:
                    // mChannel is null here if setChannel was never called.
                    BaseActivity.JUMPER.viewChannel(mChannel, mBaseActivity);
                    break;
                case R.id.squared_image:
                case R.id.text_layout:
                    // The tag was set by showImage or showText to the content shown in that view.
                    Content content = (Content) v.getTag();
                    // mCreator comes from the channel given to setChannel.
                    BaseActivity.JUMPER.viewContent(content, mCreator, false, false, mBaseActivity);
                    break;
                default:
                    break;
            }
        }
    }
}
