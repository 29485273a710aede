/*
 * AsyncTask base that shows a RefreshView loading state or a progress dialog before the work
 * starts and closes the dialog afterwards. Failures thrown by the subclass's background method go
 * to the activity.
 */
package com.pritatix.base;

import android.os.AsyncTask;
import android.view.View;

import com.pritatix.R;
import com.pritatix.view.RefreshView;

public abstract class BaseTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	final BaseActivity mActivity;
	RefreshView mRefreshView = null;
	boolean mShowDialog;
	int mDialogTitleId;

	protected BaseTask(BaseActivity activity, int dialogTitleId) {
		mActivity = activity;
		mRefreshView = null;
		mShowDialog = true;
		mDialogTitleId = dialogTitleId;
	}

	protected BaseTask(BaseActivity activity, boolean showDialog) {
		mActivity = activity;
		mRefreshView = null;
		mShowDialog = showDialog;
		mDialogTitleId = R.string.loading_default;
	}

	protected BaseTask(BaseActivity activity, View...views) {
		mActivity = activity;
		// the last RefreshView among the given views is used
		for (View view:views) {
			if(view instanceof RefreshView) {
				mRefreshView = (RefreshView) view;
			}
		}
		// mDialogTitleId stays 0 here, and it is only read when mShowDialog is true.
		mShowDialog = false;
	}

	@Override
	protected void onPreExecute() {
		if(mRefreshView != null) {
			mRefreshView.startLoading();
		}
		if (mShowDialog) {
			mActivity.showProgressDialog(mDialogTitleId);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if(mShowDialog) {
			mActivity.dismissProgressDialog();
		}
	}

	/**
	 * Final, so subclasses supply only background.
	 */
	@Override
	protected final Result doInBackground(Params...ps) {
		Result result = null;
		try {
            result = background(ps);
        } catch (Exception e) {
            // This runs on the worker thread. After a failure the result stays null, so
            // onPostExecute overrides must accept null.
            mActivity.handleException(e);
        }
		return result;
	}

	protected abstract Result background(Params...ps) throws Exception;

}
