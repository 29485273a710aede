/*
 * Robolectric tests of NearByActivity, opened from the explore screen's nearby title. They feed
 * device locations through Robolectric's LocationManager shadow and check which channel the list
 * puts first. The first test covers a location arriving while the screen waits and one already
 * held in app.lastKnownLocation. The second turns both providers off and checks that the list
 * loads well before the location wait would end.
 */
package com.pritatix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.explore.NearByActivity;
import com.pritatix.data.Channel;
import com.pritatix.testing.Screens;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Before
    public void server() {
        Screens.freshStart();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER); // the provider Robolectric has on
        l.setLatitude(lat);
        l.setLongitude(lng);
        // The fix is stamped with the current time.
        l.setTime(System.currentTimeMillis());
        return l;
    }

    static String firstChannel(NearByActivity nearby) {
        ListView list = nearby.findViewById(android.R.id.list);
        // An adapter holding one item or none counts as not loaded and returns null; otherwise
        // item 0 is read as a Channel.
        return list.getAdapter().getCount() > 1 ? ((Channel) list.getAdapter().getItem(0)).name : null;
    }

    @Test
    public void nearbyWaitsForTheDeviceLocationAndListsChannelsNearestFirst() throws Exception {
        ChannelApplication app = ChannelApplication.getApp();
        // Both location permissions are granted before the screen asks for a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        var explore = ExploreTest.explore();
        Screens.shown(explore, R.id.tv_title_near_subjects).performClick();
        // The explore screen's nearby title starts NearByActivity, and the same Intent is replayed
        // twice below.
        Intent intent = shadowOf(explore).getNextStartedActivity();
        assertEquals(NearByActivity.class.getName(), intent.getComponent().getClassName());

        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class, intent).setup().get();
        Thread.sleep(300); // the loader waits for the location
        shadowOf(lm).simulateLocation(at(31.2200, 121.4800)); // Shanghai
        Screens.waitFor("nearby channels", () -> firstChannel(nearby) != null);
        assertEquals("耳机里的歌", firstChannel(nearby));
        // The location that arrived is kept in app.lastKnownLocation.
        assertEquals(31.22, app.lastKnownLocation.getLatitude(), 1e-6);

        // a known location is sent at once: next to the cat channel in Beijing
        app.lastKnownLocation = at(39.9151, 116.4041);
        // A second screen from the same Intent uses the stored Beijing location, so a different
        // channel leads.
        NearByActivity again = Robolectric.buildActivity(NearByActivity.class, intent).setup().get();
        Screens.waitFor("nearby channels", () -> firstChannel(again) != null);
        assertEquals("猫的日常", firstChannel(again));
    }

    @Test
    public void withLocationOffNearbyLoadsWithoutWaitingForIt() {
        LocationManager lm = (LocationManager) ChannelApplication.getApp().getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers are turned off before the screen is built.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
        long start = System.currentTimeMillis(); // the load began in onCreate: a wait for the location takes 10 s
        Screens.waitFor("nearby channels", () -> firstChannel(nearby) != null);
        // An 8 s limit stays under the 10 s location wait, so passing shows the list loaded
        // without waiting for a location.
        assertTrue(System.currentTimeMillis() - start < 8000);
    }
}
