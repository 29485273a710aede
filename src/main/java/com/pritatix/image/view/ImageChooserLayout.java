/*
 * A checkable grid cell that inflates image_chooser_layout into itself, exposes the squared image
 * child, and mirrors its checked state onto a checkbox icon and an overlay. Checking shows the
 * overlay and checkbox, and unchecking hides both. A later setChecked therefore overrides whatever
 * visibility setShowCheckbox chose.
 */
package com.pritatix.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pritatix.R;
import com.talderex.ui.view.checkable.CheckableFrameLayout;
import com.talderex.ui.view.checkable.CheckableImageView;

public class ImageChooserLayout extends CheckableFrameLayout {

    private final SquaredCheckableImage mImageView;
    private final CheckableImageView mCheckBox;
    private final View mOverlay;

    public ImageChooserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this as root attaches the layout's children directly to this frame, which
        // the findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(R.layout.image_chooser_layout, this);

        mImageView = (SquaredCheckableImage) findViewById(R.id.item_image);
        mCheckBox = (CheckableImageView) findViewById(R.id.item_button);
        mOverlay = findViewById(R.id.item_overlay);
    }

    public SquaredCheckableImage getImageView() {
        return mImageView;
    }

    public void setShowCheckbox(boolean value) {
        if (value) {
            mCheckBox.setVisibility(VISIBLE);
        } else {
            mCheckBox.setVisibility(GONE);
            mCheckBox.setOnClickListener(null);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        mOverlay.setVisibility(checked ? VISIBLE : GONE);
        mCheckBox.setChecked(checked);
        mCheckBox.setVisibility(checked ? VISIBLE : GONE);
    }

}
