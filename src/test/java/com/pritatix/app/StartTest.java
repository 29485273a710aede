/*
 * Checks the launch path from WelcomeActivity. On a first launch it shows a three-page tutorial
 * whose last page starts MainActivity. For a signed-out user, MainActivity then hands off to
 * ExploreActivity and finishes, and the explore screen loads its subjects. A later launch shows a
 * one-page splash that moves on to MainActivity by itself after a delay.
 */
package com.pritatix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import com.pritatix.R;
import com.pritatix.testing.Screens;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        // Each test starts from the same prepared state, so the first launch really is the first.
        Screens.freshStart();
    }

    @Test
    public void firstLaunchShowsTutorialThenExploreWithSubjectsForSignedOutUser() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the last page (index 2) without a smooth scroll; the start button is
        // looked up only once it is shown.
        pager.setCurrentItem(2, false);
        Screens.waitFor("last page", () -> Screens.shown(welcome, R.id.btn_start) != null);
        Screens.shown(welcome, R.id.btn_start).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // MainActivity is built from the welcome screen's intent. With nobody signed in, it
        // redirects to explore and finishes itself.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent explore = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        assertTrue(mainActivity.isFinishing());

        ExploreActivity exploreActivity = Robolectric.buildActivity(ExploreActivity.class, explore).setup().get();
        // Subject names come from the server, so the explore screen fills in asynchronously.
        Screens.waitFor("subjects from the stub server", () -> Screens.texts(exploreActivity).contains("摄影"));
    }

    @Test
    public void laterLaunchShowsSplashThenMain() {
        // A first launch is run and then discarded, so the WelcomeActivity built next counts as a
        // later launch.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(1, ((ViewPager) second.findViewById(R.id.view_pager)).getAdapter().getCount());
        // Advancing the main looper by two seconds lets the splash's delayed hand-off to
        // MainActivity run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertTrue(second.isFinishing());
    }
}
