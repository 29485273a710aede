package com.pritatix.base;

import android.view.View;

import java.util.List;

/**
 * A BaseTask that loads one page of a list, with the list's footer RefreshView among the views:
 * a failed load (null) leaves the footer ready to try again, an empty page shows its empty state,
 * and a page shorter than PAGE_SIZE means there is no more.
 */
public abstract class BaseArrayTask<Params, Item> extends BaseTask<Params, List<Item>> {

    /** The page size that the API answers with ("count" 20). */
    static final int PAGE_SIZE = 20;

    protected BaseArrayTask(BaseActivity activity, View... views) {
        super(activity, views);
    }

    @Override
    protected void onPostExecute(List<Item> result) {
        super.onPostExecute(result);
        if (mRefreshView != null) {
            if (result == null) {
                mRefreshView.finishLoading(true);
            } else if (result.isEmpty()) {
                mRefreshView.empty();
            } else {
                mRefreshView.finishLoading(result.size() >= PAGE_SIZE);
            }
        }
    }
}
