/*
 * Footer row inflated from view_refresh_footer that switches between a spinner with optional text
 * and text alone, and can collapse itself to zero height and later restore it. The showProgressBar
 * and showText variants only toggle the spinner and the text. hide and show change the footer's
 * own visibility and height, sharing the saved height in mHeight.
 */
package com.pritatix.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatix.R;

public class FooterView extends LinearLayout {

    private ProgressBar mProgressBar;

    private TextView mTextView;

    private View mContent;

    /**
     * Height saved by hide so that show can restore it; 0 means there is nothing to restore.
     */
    private int mHeight = 0;

    public FooterView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_refresh_footer, this, true);

        mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
        mTextView = (TextView) findViewById(android.R.id.title);
        mContent = findViewById(R.id.v_content);
    }

    public void showProgressBar(){
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
    }
    public void showProgressBar(CharSequence text){
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(text);
    }
    public void showProgressBar(int resid){
        mProgressBar.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.VISIBLE);
        mTextView.setText(resid);
    }
    public void showText(){
        mProgressBar.setVisibility(View.GONE);
        mTextView.setVisibility(View.VISIBLE);
    }
    public void showText(CharSequence text){
        showText();
        mTextView.setText(text);
    }
    public void showText(int resid){
        showText();
        mTextView.setText(resid);
    }
    /**
     * Reads the current layout params, so they must already be set. The old height, e.g.
     * WRAP_CONTENT, is remembered before the height is forced to 0.
     */
    public void hide(){
        setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = getLayoutParams();
        mHeight = lp.height;
        lp.height = 0;
        setLayoutParams(lp);
    }
    /**
     * Calling show before any hide leaves the height untouched, since mHeight is still 0.
     */
    public void show(){
        setVisibility(View.VISIBLE);
        if(mHeight != 0){
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = mHeight;
            setLayoutParams(lp);
        }
    }
    /**
     * Turns off clicks and also drops any click listener set on the footer.
     */
    public void setUnClickable(){
        setClickable(false);
        setOnClickListener(null);
    }
    public void showLoading(){
        showProgressBar(R.string.refresh_view_loading);
    }
    public void showLoadMore(){
        showText(R.string.refresh_view_load_more);
    }

    public TextView getTextView(){
        return mTextView;
    }
    public ProgressBar getProgressBar(){
        return mProgressBar;
    }
    public void setContentBackgroud(int id) {
        mContent.setBackgroundResource(id);
    }
}
