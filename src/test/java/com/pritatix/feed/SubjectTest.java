/*
 * Robolectric tests of SubjectActivity, opened through the explore screen's tile for a subject.
 * They check that each channel row has a strip of its newest contents whose last tile opens the
 * channel. They also check the footer's next page and the follow button, against the rows on
 * screen and against the server's channel list. The subject helper waits until the list holds more
 * than one item before returning the screen.
 */
package com.pritatix.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChannelActivity;
import com.pritatix.app.explore.SubjectActivity;
import com.pritatix.data.Channel;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import java.util.List;
import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

    @Before
    public void server() {
        Screens.freshStart();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    static SubjectActivity subject(String name) {
        // Opening through the explore tile gives the Intent the "s_n" and "s_i" extras the screen
        // reads.
        Intent intent = ExploreTest.openSubject(ExploreTest.explore(), name);
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        // More than one adapter item counts as loaded.
        Screens.waitFor("channels of " + name, () -> list(subject).getAdapter().getCount() > 1);
        return subject;
    }

    static ListView list(SubjectActivity subject) {
        return subject.findViewById(android.R.id.list);
    }

    @Test
    public void subjectListsItsChannelsWithContentStripsWhoseLastTileOpensTheChannel() {
        SubjectActivity subject = subject("摄影");
        assertEquals("摄影", subject.getSupportActionBar().getTitle());
        Channel top = (Channel) list(subject).getAdapter().getItem(0);
        assertEquals("摄影", top.subjectName);
        String texts = Screens.texts(subject);
        assertTrue(texts, texts.contains(top.name));
        AdapterView<?> strip = list(subject).getChildAt(0).findViewById(R.id.lv_landscape);
        // For example, a channel with 5 contents gets 3 content tiles plus the "more" tile, 4 in
        // all; one with 1 content gets 2.
        int tiles = Math.min(3, top.countOfContent) + 1; // the newest contents and the "more" tile
        assertEquals(tiles, strip.getAdapter().getCount());
        // The adapter count is known at once, but the tiles are checked only once that many
        // children are laid out.
        Screens.waitFor("strip tiles", () -> strip.getChildCount() == tiles);
        strip.getChildAt(tiles - 1).findViewById(R.id.more_contents).performClick();
        Intent channel = shadowOf(subject).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        // The channel screen gets the tapped row's channel in the "c" extra.
        assertEquals(top.id, ((Channel) channel.getSerializableExtra("c")).id);
    }

    @Test
    public void footerLoadsMoreChannelsAndFollowFlipsTheButton() throws Exception {
        Accounts.signedInUser();
        ChannelApplication app = ChannelApplication.getApp();
        // Looks up the pet subject's id by its name among the recommended subjects; get() throws
        // if no subject has that name.
        int pets = app.api.getExploreRecommends().subjects.stream().filter(s -> s.name.equals("宠物")).findFirst().get().id;
        // The uid in each name keeps the 21 channel names from clashing.
        for (int i = 0; i < 21; i++) app.api.createChannel("pets " + i + " of " + app.uid(), pets);
        Accounts.signedInUser(); // another user, who follows none of them

        SubjectActivity subject = subject("宠物");
        ListView list = list(subject);
        assertEquals(20 + 1, list.getAdapter().getCount()); // a page and the footer
        HomeFeedTest.tapFooter(subject, list);
        // The next page adds at least two rows: 22 or more channels plus the footer.
        Screens.waitFor("next page", () -> list.getAdapter().getCount() >= 22 + 1);

        list.setSelection(0);
        Screens.waitFor("first row", () -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0);
        Channel first = (Channel) list.getAdapter().getItem(0);
        Button follow = list.getChildAt(0).findViewById(R.id.follow_btn);
        // The second user follows none of the channels, so the first row's button reads "Follow".
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The button is found again in row 0 on each poll rather than reused.
        Screens.waitFor("followed", () -> "Following".equals(
                ((Button) list.getChildAt(0).findViewById(R.id.follow_btn)).getText().toString()));
        List<Channel> followed = app.api.getExploreSubjectChannels(pets, 0);
        // The server's page 0 must list the same channel with its followed flag set.
        assertTrue(followed.stream().anyMatch(c -> c.id == first.id && c.followed));
    }
}
