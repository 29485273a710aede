/*
 * Stand-in for Chris Banes' ActionBar-PullToRefresh library (uk.co.senab.actionbarpulltorefresh),
 * written for this project (the library is not served by a registry): told when a pull starts a
 * refresh.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /**
     * Called when the user pulled far enough; view is the pulled layout.
     */
    void onRefreshStarted(View view);
}
