/*
 * View holder that inflates or wraps a root view, injects its views with ButterKnife, and leaves
 * binding an item to refresh.
 */
package com.pritatix.base;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseHolder<Item> {

	protected View mRootView;
	protected BaseActivity mBaseActivity;

	protected BaseHolder(BaseActivity activity) {
		mBaseActivity = activity;
		// Calls the overridable getLayoutId and getViewGroup from the constructor, before subclass
		// fields are set. Subclasses that use this constructor must override getLayoutId.
		mRootView = mBaseActivity.getLayoutInflater().inflate(getLayoutId(), getViewGroup());
		init();
	}

	protected BaseHolder(View rootView, BaseActivity activity) {
		mRootView = rootView;
		mBaseActivity = activity;
		init();
	}
	
	protected void init() {
		if(mRootView != null) {
			ButterKnife.inject(this, mRootView);
		}
	}

	public int getLayoutId( ) {
		return 0;
	}

	public ViewGroup getViewGroup( ) {
		return null;
	}

	public final View getRootView() {
		return mRootView;
	}

	public abstract void refresh(Item item);

}
