/*
 * Lists channels near the user. If the app has no last known location, onCreate starts a location
 * fetch and creates mLock. The loader, called from the task's background step, waits on that lock
 * until either location callback clears mLock and calls notifyAll or 10 seconds pass, then asks the
 * API for nearby channels at the given offset.
 */
package com.pritatix.app.explore;

import android.location.Location;
import android.os.Bundle;

import com.pritatix.LocationProvider;
import com.pritatix.R;
import com.pritatix.data.Channel;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NearByActivity extends BaseSubjectActivity {
    // Set while a location fetch is pending; loaders wait on it
    Object mLock = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.nearby);
        onEvent("on_explore_nearby");
        if (getApp().lastKnownLocation == null) {
            final Object lock = mLock = new Object();
            getApp().fetchLocation(new LocationProvider.LocationCallback() {

                @Override
                public void onReceiveLocation(Location location) {
                    // Both outcomes end the pending fetch and wake waiting loaders, so an invalid
                    // location still lets the load go on.
                    synchronized (lock) {
                        mLock = null;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onCurrentInvalid() {
                    synchronized (lock) {
                        mLock = null;
                        lock.notifyAll();
                    }
                }
            });
        }
        // Started once mLock is set, so that the loader waits for the pending location.
        new LoadSubjectTask().execute();
    }

    @Override
    protected List<Channel> loadChannel(int offset) {

        // The wait happens only while the fetch is pending, which is checked under the lock.
        Object lock = mLock;
        if (lock != null) {
            synchronized (lock) {
                try {
                    // An interrupt ends the wait early and the load goes ahead.
                    if (mLock != null) lock.wait(TimeUnit.SECONDS.toMillis(10));
                } catch (InterruptedException e) {
                }
            }
        }
        return app.api.getNearbyChannels(offset);
    }
}
