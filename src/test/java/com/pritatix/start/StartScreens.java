/*
 * Boots the app from its welcome screen and follows each screen a signed-out user is led to until
 * the explore screen. Each screen's visible texts are printed and a PNG of it is saved. follow
 * takes the next intent the current screen recorded and builds its target by class name, so every
 * screen before explore must start another one, or the walk stops with an AssertionError. NATIVE
 * graphics mode lets Screens.png draw real pixels.
 */
package com.pritatix.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import com.pritatix.R;
import com.pritatix.app.WelcomeActivity;
import com.pritatix.testing.Screens;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Run by Start (not a test): boots the app and shows each screen it leads a signed-out user to. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreens {

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            // Switches pages without animation so that each snapshot shows the page itself.
            pager.setCurrentItem(page, false);
            show(welcome, "welcome-" + (page + 1));
        }
        Screens.shown(welcome, R.id.btn_start).performClick();
        Activity next = follow(welcome);
        // The explore screen is recognised by its simple class name alone.
        while (!(next.getClass().getSimpleName().equals("ExploreActivity"))) {
            if (!next.isFinishing()) show(next, next.getClass().getSimpleName()); // a screen that hands on at once isn't shown
            next = follow(next);
        }
        Activity explore = next;
        ViewPager recommended = explore.findViewById(R.id.vp_contents);
        // The snapshot is only taken once the recommended pager has contents.
        Screens.waitFor("the recommended contents", () -> recommended.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's scroll to its middle page
        Thread.sleep(3000); // the pictures load in the background
        show(explore, "explore");
    }

    private static Activity follow(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        // The target class is loaded by the name in the intent, so any activity the app starts can
        // be followed.
        Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        // A condition that is true at once idles the main looper one time before texts and pixels
        // are read.
        Screens.waitFor("idle", () -> true);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") ==");
        System.out.print(Screens.texts(activity));
        System.out.println("-> " + Screens.png(activity, name));
    }
}
