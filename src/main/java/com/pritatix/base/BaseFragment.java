/*
 * Base fragment that calls an onFirstVisible hook the first time it is both visible and has its
 * view, and offers a helper to scroll a list to the top. setUserVisibleHint and onActivityCreated
 * both check that state, because either one may come last. isNeedLoad then blocks any later calls.
 */
package com.pritatix.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

public class BaseFragment extends Fragment {

    /**
     * Starts true and is only ever set to false, so onFirstVisible runs at most once per instance.
     */
    private boolean isNeedLoad = true;
    private boolean isViewCreated = false;
    protected BaseActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here and in onAttach the host is cast to BaseActivity, so any other host type throws
        // ClassCastException.
        activity = (BaseActivity) getActivity();
    }

    public void handleReceiver(Intent intent){

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null && isViewCreated && isNeedLoad) {
            onFirstVisible();
            isNeedLoad = false;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isNeedLoad && getUserVisibleHint()) {
            onFirstVisible();
            isNeedLoad = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onFirstVisible(){

    }
    public void onScrollToTop() {

    }

    public void scrollToTop(ListView listView) {
        if (listView != null) {
            // When the list is far down, for example at row 40, it jumps to row 3 and animates
            // only the last three rows.
            if (listView.getFirstVisiblePosition() > 5) {
                listView.setSelection(3);
                listView.smoothScrollToPosition(0);
            } else {
                listView.setSelection(0);
            }
        }
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (BaseActivity) activity;
    }

}
