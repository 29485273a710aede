/*
 * Load-more footer driven by a four-value state. Normal offers to load more, Loading shows a
 * spinner, Finished collapses the view, and Empty shows a view supplied by the caller. Each public
 * state method sets state and then calls refresh. refresh maps the state onto the visibility of
 * the content row, the spinner and the empty container, and logs the new state.
 */
package com.pritatix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatix.R;

import priberix.log.NLog;

public class RefreshView extends LinearLayout {

    private ProgressBar progressBar;

    private TextView textView;

    private ViewGroup mEmptyView;

    private LinearLayout mContentView;

    public RefreshView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_refresh_footer, this, true);

        progressBar = (ProgressBar) findViewById(android.R.id.progress);
        textView = (TextView) findViewById(android.R.id.title);
        mEmptyView = (ViewGroup) findViewById(android.R.id.empty);
        mContentView = (LinearLayout) findViewById(android.R.id.content);
    }

    /**
     * The runnable runs only in the Normal state, so taps while loading, after the last page or
     * when empty are ignored.
     */
    public void setOnClickHandler(final Runnable run) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(state == State.Normal) {
                    run.run();
                }
            }
        });
    }


    private enum State {
        Normal, Loading, Finished, Empty;
    }

    private State state = State.Normal;

    public void reset() {
        state = State.Normal;
        refresh();
    }
    public void startLoading() {
        state = State.Loading;
        refresh();
    }
    public void empty() {
        state = State.Empty;
        refresh();
    }
    /**
     * Replaces any earlier empty view; it is visible only in the Empty state.
     */
    public void setEmptyView(View view) {
        mEmptyView.removeAllViews();
        mEmptyView.addView(view);
    }
    /**
     * hasMore true returns to Normal so the user can tap to load again; false moves to Finished,
     * which hides the footer.
     */
    public void finishLoading(boolean hasMore) {
        if(hasMore) {
            state = State.Normal;
        } else {
            state = State.Finished;
        }
        refresh();
    }

    private void refresh() {
        NLog.d("CHANNEL", "state = "+state);
        switch (state) {
            case Normal:
                mContentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                mEmptyView.setVisibility(GONE);
                textView.setText(R.string.refresh_view_load_more);
                break;
            case Loading:
                mContentView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(GONE);
                textView.setText(R.string.refresh_view_loading);
                break;
            // Hides the footer by setting its height to 0. When no layout params exist yet,
            // list-item params are created, so this also works before the view is attached to a
            // list.
            case Finished:
                mContentView.setVisibility(GONE);
                mEmptyView.setVisibility(GONE);
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if(layoutParams == null) {
                    layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = 0;
                setLayoutParams(layoutParams);
                break;
            case Empty:
                mContentView.setVisibility(GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

}
