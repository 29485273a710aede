/*
 * Click listener that forwards to the wrapped listener only when the hosting BaseActivity's
 * needLogin() returns true. The view's context must be a BaseActivity, or the cast fails.
 */
package com.pritatix.util;

import android.view.View;

import com.pritatix.base.BaseActivity;

public class NeedLoginOnClickListener implements View.OnClickListener {

    View.OnClickListener mListener = null;

    public NeedLoginOnClickListener() {
    }

    public NeedLoginOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        BaseActivity baseActivity = (BaseActivity) v.getContext();
        if (baseActivity.needLogin() && mListener != null) {
            mListener.onClick(v);
        }
    }

}
