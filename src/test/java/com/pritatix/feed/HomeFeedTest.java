/*
 * Robolectric tests of MainActivity's home tab: the timeline's paging, pull to refresh, updates
 * from JUMPER broadcasts, the empty view and opening a post at its comments. userWithPosts signs
 * in a user with one channel of numbered text posts and sets the app field. homeTab reads that
 * field, so it must come after userWithPosts, or after app is set by hand. The feed's state is
 * read straight from HomeFeedFragment.mContentList, with list views used only for taps.
 */
package com.pritatix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ContentActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.fragment.HomeFeedFragment;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.pritatix.view.RefreshView;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    /**
     * Set in userWithPosts or in a test before homeTab runs; homeTab reads app.store through it.
     */
    ChannelApplication app;

    @Before
    public void server() {
        Screens.freshStart();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** A signed-in user with an own channel of {@code posts} text contents "post 1".."post N". */
    Channel userWithPosts(int posts) throws Exception {
        Accounts.signedInUser();
        app = ChannelApplication.getApp();
        // The channel name includes the user's uid, and the channel goes under the first
        // recommended subject.
        Channel ch = app.api.createChannel("mine " + app.uid(), app.api.getExploreRecommends().subjects.get(0).id);
        // Posts are numbered from 1, so the last one created, "post N", is the newest.
        for (int i = 1; i <= posts; i++) app.api.createContentText(ch.id, "post " + i);
        return ch;
    }

    ActivityController<MainActivity> homeTab() {
        app.store.checkFirstUse(); // not the first use: MainActivity stays on the home tab
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static HomeFeedFragment feed(MainActivity main) {
        // Takes the first HomeFeedFragment in the manager; get() throws if MainActivity added
        // none.
        return (HomeFeedFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFeedFragment).findFirst().get();
    }

    static String first(HomeFeedFragment feed) {
        // Returns "" for an empty list so polling lambdas can compare without an index error.
        return feed.mContentList.isEmpty() ? "" : feed.mContentList.get(0).text;
    }

    @Test
    public void signedInUserGetsTabsAndTheExploreTabOnFirstUse() throws Exception {
        Accounts.signedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor("explore tab", () -> Screens.texts(main).contains("Channels near you"));
        String texts = Screens.texts(main);
        assertTrue(texts, texts.contains("HOME") && texts.contains("EXPLORE") && texts.contains("ME"));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void timelineShowsNewestFirstFooterLoadsOlderAndTapOpensContent() throws Exception {
        userWithPosts(23);
        MainActivity main = homeTab().get();
        HomeFeedFragment feed = feed(main);
        // With 23 posts the first page holds 20, newest first, so "post 23" leads.
        Screens.waitFor("first page", () -> feed.mContentList.size() == 20);
        assertEquals("post 23", first(feed));
        assertTrue(Screens.texts(main), Screens.texts(main).contains("post 23"));
        ListView list = feed.getView().findViewById(android.R.id.list);
        tapFooter(main, list);
        // The footer's load adds the other 3 posts, and the oldest, "post 1", ends up at index 22.
        Screens.waitFor("older page", () -> feed.mContentList.size() == 23);
        assertEquals("post 1", feed.mContentList.get(22).text);

        // Back at the top, the first row is laid out before its root view is tapped; the Intent's
        // "con" is the newest post.
        list.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Screens.waitFor("top row", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.root).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("post 23", ((Content) open.getSerializableExtra("con")).text);
    }

    @Test
    public void pullRefreshesAndBroadcastsUpdateTheFeed() throws Exception {
        Channel mine = userWithPosts(2);
        ActivityController<MainActivity> controller = homeTab();
        HomeFeedFragment feed = feed(controller.get());
        Screens.waitFor("feed", () -> feed.mContentList.size() == 2);

        // The post is created only on the server; the feed shows it only after the pull.
        app.api.createContentText(mine.id, "fresh post");
        Screens.pull(feed.getView().findViewById(R.id.root));
        Screens.waitFor("refreshed", () -> "fresh post".equals(first(feed)));
        assertEquals(3, feed.mContentList.size());

        Content top = feed.mContentList.get(0);
        // A like broadcast and a comment broadcast for the top post raise its liked flag and both
        // counts from 0 to 1.
        BaseActivity.JUMPER.broadcastLikeContent(top);
        BaseActivity.JUMPER.broadcastCreateComment(top);
        Screens.waitFor("liked", () -> feed.mContentList.get(0).liked);
        assertEquals(1, feed.mContentList.get(0).countLikers);
        assertEquals(1, feed.mContentList.get(0).countComments);
        // The delete broadcast takes the post out of the feed, 3 entries down to 2.
        BaseActivity.JUMPER.broadcastDeleteContent(top);
        Screens.waitFor("deleted", () -> feed.mContentList.size() == 2);

        // The followed channel is the first explore channel of the second recommended subject.
        Channel seed = app.api.getExploreSubjectChannels(app.api.getExploreRecommends().subjects.get(1).id, 0).get(0);
        app.api.followChannel(seed.id);
        BaseActivity.JUMPER.broadcastFollowChannel(seed.id);
        ShadowLooper.idleMainLooper();
        // After the follow broadcast, the test pauses and resumes the activity, then waits until
        // one of that channel's contents is in the feed.
        controller.pause().resume();
        Screens.waitFor("followed channel's contents", () -> feed.mContentList.stream()
                .anyMatch(c -> c.channel != null && c.channel.id == seed.id));
    }

    @Test
    public void emptyFeedTapLeadsToTheExploreTab() throws Exception {
        Accounts.signedInUser();
        app = ChannelApplication.getApp();
        MainActivity main = homeTab().get();
        // A signed-in user with no posts and no follows gets the empty view with this prompt.
        Screens.waitFor("empty view", () -> Screens.texts(main).contains("Follow a few channels"));
        // Tapping the empty view's text switches the pager to the explore tab, item 1.
        Screens.shown(main, android.R.id.text1).performClick();
        Screens.waitFor("explore tab", () -> ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem() == 1);
    }

    @Test
    public void tapOnAPostsCommentsOpensItAtItsComments() throws Exception {
        Channel mine = userWithPosts(1);
        Content post = app.api.getChannelContents(mine.id, 0).get(0);
        app.api.createComment(mine.id, post.type, post.id, "nice");
        MainActivity main = homeTab().get();
        Screens.waitFor("commented post", () -> Screens.texts(main).contains("nice"));
        Screens.shown(main, R.id.comments).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(post.id, ((Content) open.getSerializableExtra("con")).id);
        // Opened from a post's comments, the content Intent carries scroll_end set to true.
        assertTrue(open.getBooleanExtra("scroll_end", false));
    }

    /** Scrolls down to the list's end and taps its "Tap to load more" footer (a RefreshView). */
    static void tapFooter(android.app.Activity activity, ListView list) {
        // The text is checked before each scroll; up to 50 half-height scrolls, each followed by
        // 100 ms of looper time to lay out new rows.
        for (int i = 0; i < 50 && !Screens.texts(activity).contains("Tap to load more"); i++) {
            list.scrollListBy(list.getHeight() / 2);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Every laid-out RefreshView child is clicked; if the footer never appeared, nothing is
        // clicked and the caller's wait fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RefreshView) list.getChildAt(i).performClick();
        }
    }
}
