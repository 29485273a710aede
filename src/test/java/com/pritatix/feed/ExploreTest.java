/*
 * Robolectric tests of the signed-out explore screen: a pager of recommended contents with a dot
 * indicator, a list of subject tiles two to a row, pull to refresh, and the fragment's pages. The
 * explore, openSubject, scrollTo and find helpers are static and are reused by NearbyTest and
 * SubjectTest. scrollTo scrolls the list and idles the main looper until find, a depth-first
 * search of the window's views, reaches a shown TextView with the exact text. openSubject then
 * climbs from that text to its tile and clicks it.
 */
package com.pritatix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ContentActivity;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.explore.SubjectActivity;
import com.pritatix.base.ChannelAPI;
import com.pritatix.data.ArticleBlock;
import com.pritatix.data.Content;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {

    @Before
    public void server() {
        Screens.freshStart();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a phone's touch screen
    }

    /** The signed-out start screen with the stub server's recommends loaded. */
    static ExploreActivity explore() {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The screen counts as loaded once the given subject name appears among its texts.
        Screens.waitFor("subjects", () -> Screens.texts(explore).contains("摄影"));
        return explore;
    }

    /** Taps the explore row's tile that shows this subject and returns the Intent it sent. */
    static Intent openSubject(Activity explore, String name) {
        // The found text must sit inside a v_subject1 or v_subject2 tile; the loop climbs parents
        // until it reaches one.
        View view = scrollTo(explore, name);
        while (view.getId() != R.id.v_subject1 && view.getId() != R.id.v_subject2) view = (View) view.getParent();
        view.performClick();
        // Returns null if the click started no screen.
        return shadowOf(explore).getNextStartedActivity();
    }

    /** Scrolls the explore list down until a subject with this name is shown. */
    static View scrollTo(Activity explore, String name) {
        ListView list = explore.findViewById(android.R.id.list);
        // The first search happens before any scroll, because the update part runs only after each
        // failed try; up to ten tries, each scrolling half a list height.
        for (int i = 0; i < 10; i++, list.scrollListBy(list.getHeight() / 2)) {
            // Idling 100 ms lets the list lay out the rows the scroll brought in before they are
            // searched.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View view = find(explore.getWindow().getDecorView(), name);
            if (view != null) return view;
        }
        throw new AssertionError("no subject " + name);
    }

    static View find(View view, String text) {
        // Only a shown TextView whose text equals the name counts; contentEquals compares
        // characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void recommendsShowTwoContentsAPageWithDotsAndSubjectsOpenTheirScreen() {
        ExploreActivity explore = explore();
        // 10 recommended image contents, two a page: five dots, paging both ways from the middle
        assertEquals("•••••", ((TextView) Screens.shown(explore, R.id.tv_indigator)).getText().toString());
        ViewPager pager = (ViewPager) Screens.shown(explore, R.id.vp_contents);
        // The pager does not start at item 0 but at 5 * 1024 = 5120, a multiple of the five pages.
        assertEquals(5 * 1024, pager.getCurrentItem());
        assertNotNull(Screens.shown(explore, R.id.v_content1));
        assertNotNull(Screens.shown(explore, R.id.v_content2));
        // six subjects, two a row
        assertEquals(1 + 3, ((ListView) explore.findViewById(android.R.id.list)).getCount());
        assertEquals(View.VISIBLE, scrollTo(explore, "宠物").getVisibility());

        ((ListView) explore.findViewById(android.R.id.list)).setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Screens.shown(explore, R.id.v_content1).performClick();
        assertEquals(ContentActivity.class.getName(), shadowOf(explore).getNextStartedActivity().getComponent().getClassName());

        Intent subject = openSubject(explore, "旅行");
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        // The subject Intent carries the tapped tile's name in "s_n" and a positive id in "s_i".
        assertEquals("旅行", subject.getStringExtra("s_n"));
        assertEquals(true, subject.getIntExtra("s_i", 0) > 0);
    }

    @Test
    public void pullToRefreshShowsAndOpensTheReloadedRecommends() throws Exception {
        ExploreActivity explore = explore();
        Accounts.signedInUser();
        ChannelAPI api = ChannelApplication.getApp().api;
        // the server's last recommended picture gets more comments than its first has likes and comments:
        // it becomes the first of the reloaded pages
        List<Content> recommended = api.getExploreRecommends().contents;
        // hot is the last of the ten recommended contents and top the first.
        Content hot = recommended.get(9), top = recommended.get(0);
        // The loop runs likes + comments + 1 times: if top has 3 likes and 2 comments, hot gets 6
        // comments, one more than top's total.
        for (int i = 0; i <= top.countLikers + top.countComments; i++) {
            api.createComment(hot.channelId, hot.type, hot.id, "comment " + i);
        }

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the pager's scroll to its middle page ends
        explore.findViewById(R.id.vp_contents).computeScroll(); // (on its next frame)
        Screens.pull(explore.findViewById(R.id.root));
        // Each poll taps the first tile again; getNextStartedActivity takes the oldest started
        // Intent off Robolectric's queue, so each check reads that tap's Content.
        Screens.waitFor("the reloaded first page", () -> {
            Screens.shown(explore, R.id.v_content1).performClick();
            return ((Content) shadowOf(explore).getNextStartedActivity().getSerializableExtra("con")).id == hot.id;
        });
    }

    @Test
    public void recommendedPagesGoWithTheExploreFragmentsView() {
        ExploreActivity explore = explore();
        FragmentManager fm = explore.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        // commitNow detaches the explore fragment at once instead of on a later looper turn.
        fm.beginTransaction().detach(fragment).commitNow();
        // getFragments must then be empty: neither the detached fragment nor any pager page may
        // stay in the manager.
        assertEquals("no pages outlive its view", Arrays.asList(), fm.getFragments());
    }

    @Test
    public void pictureWithoutItsMediumSizeHasNoImageUrl() {
        Content picture = new Content();
        // The one image block is a blank ArticleBlock with no medium-size entry, and lastImageUrl
        // must return null rather than fail.
        picture.images.add(new ArticleBlock());
        assertNull(picture.lastImageUrl());
    }
}
