/*
 * The chooser cell's thumbnail: a checkable image view that is always as tall as it is wide.
 */
package com.pritatix.image.view;

import android.content.Context;
import android.util.AttributeSet;

import com.talderex.ui.view.checkable.CheckableImageView;

public class SquaredCheckableImage extends CheckableImageView {

    public SquaredCheckableImage(Context context) {
        super(context);
    }

    public SquaredCheckableImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
