/*
 * Builds a vertical stack of image and text views from a Content object and rebuilds it on each
 * refresh call. refresh clears the children and adds each content.images entry as an image block.
 * It then adds each content.blocks entry as its image followed by its linked text, and last the
 * plain content.text without links. Colours, the usable width and two shared LayoutParams are
 * prepared once in init and reused by every child added later.
 */
package com.pritatix.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.CategoryImage;
import com.pritatix.data.Content;
import com.pritatix.data.Link;
import com.pritatix.data.User;
import com.pritatix.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleView extends LinearLayout {

    /**
     * Shared by every text block, so a change to it affects all of them at once; init gives it
     * 15px top and bottom margins.
     */
    LinearLayout.LayoutParams mTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        init(context);
    }

    public ArticleView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        init(context);
    }

    int mGrey, mDeepGrey;
    int mScreenWidth;

    private void init(Context context) {
        mTextViewLayoutParams.setMargins(0, 15, 0, 15);
        Resources resources = context.getResources();
        mDeepGrey = resources.getColor(R.color.deep_gray);
        // Usable width for full-size images: the screen width minus 16px, e.g. 1080 gives 1064.
        mScreenWidth = resources.getDisplayMetrics().widthPixels - 16;
        mGrey = resources.getColor(R.color.gray);

        // lpCaption's field initializer runs before the constructor body, so it already exists
        // here although it is declared further down.
        lpCaption.setMargins(0, 0, 0, 15);
        lpCaption.gravity = Gravity.CENTER_HORIZONTAL;
    }

    /**
     * Blocks without a medium image add nothing. The click handler casts the context to Activity
     * to open the photo viewer, so this view must be created with an Activity context.
     */
    @SuppressWarnings("ConstantConditions")
    private void addImageBlock(final ArticleBlock block, final Content content, final User creator) {
        final ImageView iv = new ImageView(getContext());
        final CategoryImage image = block.mediumCategory;
        if(image == null) return;
        int width = ViewGroup.LayoutParams.MATCH_PARENT,
                height = mScreenWidth;
        // narrower images are shown at their own size instead of stretched
        final int MIN_FULL_IMG_WIDTH = 300;
        // With an unknown size the image gets full width and a square height. Under 300px wide it
        // keeps its own pixel size. Otherwise the height follows the aspect ratio, e.g. 800x600 on
        // a 1064px width gives 1064*600/800 = 798, and CENTER_CROP fills the box.
        if(image.width > 0 && image.height > 0) {
            if(image.width < MIN_FULL_IMG_WIDTH) {
                width = image.width;
                height = image.height;
            } else {
                height = mScreenWidth * image.height / image.width;
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
        ImageLoader.getInstance().displayImage(image.url, iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity.JUMPER.viewPhoto(image.url, content, creator, (Activity) getContext());
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // With a caption, the 15px bottom gap moves below the caption through lpCaption instead of
        // sitting between image and caption.
        if(!TextUtils.isEmpty(block.caption)) {
            lp.setMargins(0, 15, 0, 0);
        } else {
            lp.setMargins(0, 15, 0, 15);
        }
        iv.setLayoutParams(lp);
        addView(iv);

        if(!TextUtils.isEmpty(block.caption)) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(mGrey);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(0, 1.2F);
            textView.setText(block.caption);
            textView.setLayoutParams(lpCaption);
            addView(textView);
        }
    }
    LinearLayout.LayoutParams lpCaption = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    private void addTextBlock(String text, List<Link> links) {
        if(!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(mTextViewLayoutParams);
            textView.setTextColor(mDeepGrey);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setLineSpacing(0, 1.2F);
            // links may be null, as it is for the trailing content.text.
            UIUtils.setLinkText(textView, text, links, true);
            addView(textView);
        }
    }

    public void refresh(final Content content, final User creator) {
        removeAllViews();
        final Context context = getContext();
        assert context != null;
        for (ArticleBlock block : content.images) {
            addImageBlock(block, content, creator);
        }
        for (ArticleBlock block : content.blocks) {
            // Text-only blocks add just their text, because addImageBlock returns early when there
            // is no image.
            addImageBlock(block, content, creator);
            addTextBlock(block.content, block.links);
        }
        if(!TextUtils.isEmpty(content.text)) {
            addTextBlock(content.text, null);
        }
    }
}
