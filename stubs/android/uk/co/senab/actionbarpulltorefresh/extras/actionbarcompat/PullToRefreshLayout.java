/*
 * Stand-in for Chris Banes' ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh),
 * written for this project (the library is not served by a registry). A FrameLayout whose
 * pullable children, once scrolled to their top, can be pulled down: a bar across the top shows
 * how far, and letting go past the threshold starts refreshing (the bar turns indeterminate) and
 * calls the OnRefreshListener, until setRefreshComplete.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final List<View> mPullableViews = new ArrayList<View>();
    private final int mTouchSlop;
    private final float mThreshold;
    private ProgressBar mHeader;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownX, mDownY;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The real library's refresh distance is a fraction of the layout's height, half of it by
        // default; this stub uses a fixed 120dp whatever the height.
        mThreshold = 120 * getResources().getDisplayMetrics().density;
    }

    /**
     * Called by ActionBarPullToRefresh once the children are in place.
     */
    public void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mListener = listener;
        mPullableViews.clear();
        if (allChildrenArePullable) {
            for (int i = 0; i < getChildCount(); i++) {
                mPullableViews.add(getChildAt(i));
            }
        }
        if (mHeader == null) {
            // The real library shows its header over the activity's action bar, not inside the
            // layout; this stub's header is a horizontal ProgressBar added as the layout's top
            // child.
            mHeader = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            mHeader.setVisibility(GONE);
            addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mPulling = false;
        if (mHeader != null) {
            mHeader.setIndeterminate(refreshing);
            mHeader.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    /**
     * True when the touch went down on a visible pullable view that cannot scroll further up.
     */
    private boolean canPull() {
        for (View view : mPullableViews) {
            if (view.getVisibility() == VISIBLE && mDownX >= view.getLeft() && mDownX < view.getRight()
                    && mDownY >= view.getTop() && mDownY < view.getBottom()) {
                return !view.canScrollVertically(-1);
            }
        }
        return false;
    }

    private void startPullIfMoved(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        if (!mPulling && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX) && canPull()) {
            mPulling = true;
            mHeader.setIndeterminate(false);
            mHeader.setProgress(0);
            mHeader.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startPullIfMoved(ev);
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null || mRefreshing) {
            return false;
        }
        float pulled = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                startPullIfMoved(ev);
                if (mPulling) {
                    mHeader.setProgress((int) (mHeader.getMax() * Math.min(1f, pulled / mThreshold)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                // The real library, by default, starts refreshing as soon as the pull passes the
                // threshold while the finger is still down; this stub starts only when the finger
                // is lifted past the threshold.
                if (mPulling && pulled >= mThreshold) {
                    setRefreshing(true);
                    mListener.onRefreshStarted(this);
                } else {
                    setRefreshing(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setRefreshing(false);
                return true;
            default:
                return true;
        }
    }
}
