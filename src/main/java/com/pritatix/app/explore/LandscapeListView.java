/*
 * Horizontal TwoDirectionListView set up for a strip of tiles; every constructor runs the same
 * init, so the look does not depend on how the view is created.
 */
package com.pritatix.app.explore;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.talderex.ui.view.TwoDirectionListView;

public class LandscapeListView extends TwoDirectionListView {

    public LandscapeListView(Context context) {
        super(context);
        init();
    }

    public LandscapeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LandscapeListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        // Color 0 is fully transparent, so pressed items show no highlight.
        setSelector(new ColorDrawable(0));
        setOrientation(Orientation.HORIZONTAL);
        // Padding is cleared so tiles start at the very edge.
        setPadding(0, 0, 0, 0);
        
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setItemMargin(-3);
    }
}
