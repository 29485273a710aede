/*
 * Stand-in for Andreas Stuetz's PagerSlidingTabStrip (com.astuetz), written for this project: the
 * served 1.0.1 lacks OnTabClickListener. One text tab per page of the ViewPager's adapter, titled
 * by getPageTitle and sharing the strip's width; an indicator under the tabs follows the pager's
 * scrolling. A tab click selects its page and then tells the OnTabClickListener; the pager's page
 * changes are passed on to the listener given to setOnPageChangeListener.
 */
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(View tab, int position);
    }

    private static final int TEXT_COLOR = 0xFF666666;
    private static final int INDICATOR_COLOR = 0xFF666666;
    private static final int UNDERLINE_COLOR = 0x1A000000;

    private final LinearLayout mTabsContainer;
    private final Paint mPaint = new Paint();
    private final float mDensity;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabClickListener mTabClickListener;
    private int mCurrentPosition;
    private float mCurrentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The real PagerSlidingTabStrip reads its colours, sizes and other styling from the pstsXxx
     * attributes in attrs; this stub ignores attrs and defStyle and always uses the fixed colours
     * and dp sizes below.
     */
    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The real 1.0.1 strip calls pager.setOnPageChangeListener, replacing any listener already
        // set on the pager; this stub adds its listener and leaves the others in place.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                View tab = mTabsContainer.getChildAt(position);
                if (tab != null) {
                    // Keeps the current tab in view, a little in from the left edge.
                    scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (int) (52 * mDensity), 0);
                }
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        mCurrentPosition = pager.getCurrentItem();
        mTabsContainer.removeAllViews();
        // The real strip throws IllegalStateException when the pager has no adapter; this stub has
        // no such check and fails with a NullPointerException here.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.setTextColor(TEXT_COLOR);
        int padding = (int) (24 * mDensity);
        tab.setPadding(padding, 0, padding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(position);
                if (mTabClickListener != null) {
                    mTabClickListener.onTabClick(v, position);
                }
            }
        });
        // Every tab gets weight 1 and so an equal share of the strip's width; in the real strip
        // tabs wrap their text unless shouldExpand is set, and adapters that provide icons get
        // icon tabs.
        mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mTabClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        mPaint.setColor(UNDERLINE_COLOR);
        canvas.drawRect(0, height - 2 * mDensity, mTabsContainer.getWidth(), height, mPaint);
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        if (next != null && mCurrentOffset > 0f) {
            left += mCurrentOffset * (next.getLeft() - left);
            right += mCurrentOffset * (next.getRight() - right);
        }
        mPaint.setColor(INDICATOR_COLOR);
        canvas.drawRect(left, height - 8 * mDensity, right, height, mPaint);
    }
}
