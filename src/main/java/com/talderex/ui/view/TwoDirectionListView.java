/*
 * A list that lays out every item of its ListAdapter in one row (HORIZONTAL) or one column
 * (VERTICAL), item after item with setItemMargin pixels between them (a negative margin makes
 * neighbours overlap), and scrolls along that direction by drag and fling. A tap on an item that
 * does not handle it itself goes to the OnItemClickListener; the selector is drawn behind the
 * pressed item. android:orientation and android:listSelector come from the layout.
 */
package com.talderex.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import com.talderex.ui.R;

public class TwoDirectionListView extends AdapterView<ListAdapter> {

    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    private ListAdapter mAdapter;
    /**
     * Changes only mark the data stale and ask for layout; the children are rebuilt in the next
     * onMeasure.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };
    private boolean mDataChanged;
    /**
     * View type of each position from the last populate, compared against the new types to decide
     * which old child can be reused.
     */
    private int[] mViewTypes = new int[0];
    private Orientation mOrientation = Orientation.VERTICAL;
    private int mItemMargin;
    private Drawable mSelector;
    private View mPressedChild;

    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private VelocityTracker mVelocityTracker;
    /**
     * mLast is the finger's last coordinate along the list direction, used as the reference for
     * the next drag step.
     */
    private float mDownX, mDownY, mLast;
    private boolean mDragging;

    public TwoDirectionListView(Context context) {
        this(context, null);
    }

    public TwoDirectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoDirectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TwoDirectionListView, defStyle, 0);
        // android:orientation is 0 for horizontal and 1 for vertical.
        if (a.getInt(R.styleable.TwoDirectionListView_android_orientation, 1) == 0) {
            mOrientation = Orientation.HORIZONTAL;
        }
        setSelector(a.getDrawable(R.styleable.TwoDirectionListView_android_listSelector));
        a.recycle();
        setWillNotDraw(false);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFling = vc.getScaledMinimumFlingVelocity();
        mMaxFling = vc.getScaledMaximumFlingVelocity();
    }

    public void setOrientation(Orientation orientation) {
        mOrientation = orientation;
        // The old offset belongs to the other axis, so scrolling starts over at 0.
        scrollTo(0, 0);
        requestLayout();
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public void setItemMargin(int margin) {
        mItemMargin = margin;
        requestLayout();
    }

    public void setSelector(Drawable selector) {
        if (mSelector != null) {
            // Detaching the old drawable's callback and attaching the new one lets selector
            // invalidations redraw this view; verifyDrawable accepts only the current selector.
            mSelector.setCallback(null);
        }
        mSelector = selector;
        if (selector != null) {
            selector.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mSelector || super.verifyDrawable(who);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Old children are dropped here so the new adapter is never handed another adapter's views
        // as convert views.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        // Marks the data stale and requests layout, so populate runs on the next measure.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // No selection is tracked; setSelection only scrolls.
        return null;
    }

    /**
     * Scrolls so that the item at the position starts the visible part.
     */
    @Override
    public void setSelection(int position) {
        // Each adapter position has exactly one child at the same index, so the position is also
        // the child index.
        View child = getChildAt(position);
        if (child != null) {
            mScroller.forceFinished(true);
            // The offset is the child's start less padding, clamped so the last items never scroll
            // past the end.
            scrollToClamped(isHorizontal() ? child.getLeft() - getPaddingLeft() : child.getTop() - getPaddingTop());
        }
    }

    private boolean isHorizontal() {
        return mOrientation == Orientation.HORIZONTAL;
    }

    /**
     * Asks the adapter for every item again; a child of the same view type at the same position
     * is handed back as the convert view.
     */
    private void populate() {
        mDataChanged = false;
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        int[] oldTypes = mViewTypes;
        mViewTypes = new int[count];
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            mViewTypes[i] = mAdapter.getItemViewType(i);
            // A child is reused only when the new position count still covers it and its type is
            // unchanged; a negative type is never reused.
            View convert = i < old.length && mViewTypes[i] >= 0 && oldTypes[i] == mViewTypes[i] ? old[i] : null;
            View child = mAdapter.getView(i, convert, this);
            LayoutParams lp = child.getLayoutParams();
            addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        // The pressed child may be one of the removed views, so the press is forgotten.
        mPressedChild = null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Items wrap along the list direction and fill across it.
        return isHorizontal() ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDataChanged) {
            populate();
        }
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        int along = 0;
        int across = 0;
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (isHorizontal()) {
                // A WRAP_CONTENT item gets an UNSPECIFIED spec along the list, so it takes its
                // natural size instead of being limited to the list's own size.
                child.measure(lp.width == LayoutParams.WRAP_CONTENT ? free
                                : getChildMeasureSpec(widthMeasureSpec, padW, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, padH, lp.height));
                along += child.getMeasuredWidth();
                across = Math.max(across, child.getMeasuredHeight());
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, padW, lp.width),
                        lp.height == LayoutParams.WRAP_CONTENT ? free
                                : getChildMeasureSpec(heightMeasureSpec, padH, lp.height));
                along += child.getMeasuredHeight();
                across = Math.max(across, child.getMeasuredWidth());
            }
        }
        // Margins come between items only: three items 100 px long with margin 10 give 320; with
        // margin -20 they give 260.
        along += Math.max(0, getChildCount() - 1) * mItemMargin;
        if (isHorizontal()) {
            setMeasuredDimension(resolveSize(along + padW, widthMeasureSpec),
                    resolveSize(across + padH, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across + padW, widthMeasureSpec),
                    resolveSize(along + padH, heightMeasureSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Children are laid out in content coordinates; scrolling moves the canvas, not the
            // children.
            child.layout(x, y, x + w, y + h);
            if (isHorizontal()) {
                x += w + mItemMargin;
            } else {
                y += h + mItemMargin;
            }
        }
        // Re-clamps the current offset, so a shorter list after a data or size change doesn't
        // leave empty space at the end.
        scrollToClamped(isHorizontal() ? getScrollX() : getScrollY());
    }

    /**
     * How far the content reaches past the visible part along the list direction.
     */
    private int maxScroll() {
        int n = getChildCount();
        if (n == 0) {
            return 0;
        }
        View last = getChildAt(n - 1);
        // For a last child ending at 500 with right padding 10 in a view 300 wide, the maximum is
        // 210; content shorter than the view gives 0.
        return isHorizontal() ? Math.max(0, last.getRight() + getPaddingRight() - getWidth())
                : Math.max(0, last.getBottom() + getPaddingBottom() - getHeight());
    }

    private void scrollToClamped(int offset) {
        offset = Math.max(0, Math.min(offset, maxScroll()));
        if (isHorizontal()) {
            scrollTo(offset, 0);
        } else {
            scrollTo(0, offset);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Fling positions are clamped to the scroll range like drags are.
            scrollToClamped(isHorizontal() ? mScroller.getCurrX() : mScroller.getCurrY());
            // Keeps computeScroll running each frame until the scroller finishes.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLast = isHorizontal() ? mDownX : mDownY;
                // A touch that lands during a fling stops it and is taken as a drag at once, so
                // the press doesn't reach a child.
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                break;
            default:
                break;
        }
        // Returning false lets the children get the events until a drag begins.
        return mDragging;
    }

    private void startDragIfMoved(MotionEvent ev) {
        float along = isHorizontal() ? ev.getX() - mDownX : ev.getY() - mDownY;
        float across = isHorizontal() ? ev.getY() - mDownY : ev.getX() - mDownX;
        // A drag starts only when the movement along the list exceeds the touch slop and the
        // movement across it.
        if (!mDragging && Math.abs(along) > mTouchSlop && Math.abs(along) > Math.abs(across)) {
            mDragging = true;
            // Restarting from the current point keeps the content from jumping by the slop
            // distance.
            mLast = isHorizontal() ? ev.getX() : ev.getY();
            setPressedChild(null);
            if (getParent() != null) {
                // Keeps a scrolling parent from taking over the gesture once this list is
                // dragging.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        float pos = isHorizontal() ? ev.getX() : ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When no child consumed the down, it arrives here directly, so the start point is
                // recorded the same way as in onInterceptTouchEvent.
                onInterceptTouchEvent(ev);
                setPressedChild(childAt(ev.getX(), ev.getY()));
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev);
                if (mDragging) {
                    // The offset grows as the finger moves back: scroll 50, mLast 200 and pos 180
                    // give 70.
                    scrollToClamped((int) ((isHorizontal() ? getScrollX() : getScrollY()) + mLast - pos));
                    mLast = pos;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Velocity is in pixels per second, capped at the system maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                    // Negated because a finger moving left or up moves the content forward.
                    int v = (int) -(isHorizontal() ? mVelocityTracker.getXVelocity() : mVelocityTracker.getYVelocity());
                    if (Math.abs(v) > mMinFling) {
                        if (isHorizontal()) {
                            mScroller.fling(getScrollX(), 0, v, 0, 0, maxScroll(), 0, 0);
                        } else {
                            mScroller.fling(0, getScrollY(), 0, v, 0, 0, 0, maxScroll());
                        }
                        postInvalidateOnAnimation();
                    }
                } else if (mPressedChild != null && mPressedChild == childAt(ev.getX(), ev.getY())) {
                    int position = indexOfChild(mPressedChild);
                    if (mAdapter.isEnabled(position)) {
                        performItemClick(mPressedChild, position, mAdapter.getItemId(position));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
            default:
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        setPressedChild(null);
        // The tracker is released after each gesture; the next touch obtains a new one.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private View childAt(float x, float y) {
        // Adding the scroll turns view coordinates into the content coordinates the children are
        // laid out in.
        int cx = (int) x + getScrollX();
        int cy = (int) y + getScrollY();
        // Searching from the last child picks the one drawn on top where negative margins make
        // items overlap.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (cx >= child.getLeft() && cx < child.getRight() && cy >= child.getTop() && cy < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void setPressedChild(View child) {
        if (mPressedChild != null) {
            mPressedChild.setPressed(false);
        }
        mPressedChild = child;
        if (child != null) {
            child.setPressed(true);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSelector != null && mPressedChild != null) {
            // The bounds are in content coordinates; the canvas is already shifted by the scroll.
            mSelector.setBounds(mPressedChild.getLeft(), mPressedChild.getTop(),
                    mPressedChild.getRight(), mPressedChild.getBottom());
            mSelector.setState(PRESSED_ENABLED_STATE_SET);
            mSelector.draw(canvas);
        }
        // The selector is drawn before the children, so it appears behind the pressed item.
        super.dispatchDraw(canvas);
    }
}
