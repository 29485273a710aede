/*
 * Robolectric tests of the notifications screen against the stub server. Setup signs in, creates a
 * second server user, and gives the signed-in user a channel holding one text post. That user's
 * follows, likes and comments on the post then show up as list rows. open() builds the activity
 * and blocks until the adapter holds the expected count, so each test reads the list only after
 * loading has finished. One test checks the row texts and that tapping rows starts the channel or
 * content screen; the other checks paging through a footer and refreshing by a pull.
 */
package com.pritatix.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import com.pritatix.R;
import com.pritatix.app.ChannelActivity;
import com.pritatix.app.ContentActivity;
import com.pritatix.app.NotificationsActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    /**
     * other acts as a second phone; mine is an API session of the account the app signed in, so
     * whatever it creates belongs to the app's user.
     */
    ServerUser other, mine;
    int channel, content;

    @Before
    public void users() throws Exception {
        Screens.freshStart();
        other = ServerUser.create();
        mine = ServerUser.of(Accounts.signedInUser());
        channel = mine.post("channel/create", "name", "Tea house").get("id").getAsInt();
        content = mine.post("channel/" + channel + "/create_text", "text", "Green tea today").get("id").getAsInt();
    }

    /**
     * Waits on the adapter's count rather than the list's children, because rows arrive from the
     * server asynchronously.
     */
    NotificationsActivity open(int items) {
        NotificationsActivity a = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        Screens.waitFor(items + " notifications", () -> a.adapter.getCount() == items);
        return a;
    }

    @Test
    public void listShowsEachKindAndATapOpensItsTarget() throws Exception {
        String post = "channel/" + channel + "/text/" + content + "/";
        other.post("channel/" + channel + "/follow");
        other.post(post + "like");
        other.post(post + "create_comment", "text", "looks good");
        int mineId = mine.post(post + "create_comment", "text", "thanks").get("id").getAsInt();
        // The ref_comment_id pointing at the user's own comment is what makes this a reply. Four
        // actions by other give the four rows that open waits for, so the user's own comment adds
        // no row.
        other.post(post + "create_comment", "text", "welcome", "ref_comment_id", String.valueOf(mineId));

        NotificationsActivity a = open(4);
        String texts = Screens.texts(a);
        for (String line : new String[] {other.name + " replied to your comment", "welcome",
                other.name + " commented on your post", "looks good", other.name + " liked your post",
                other.name + " followed your channel Tea house"}) {
            // The appended newline requires each string to end a line of the screen text, so a
            // title cannot match as the start of a longer line.
            assertTrue(line + " in\n" + texts, texts.contains(line + "\n"));
        }
        ListView lv = a.findViewById(android.R.id.list);
        // Position 3 must be the follow row, since only the follow opens the channel screen;
        // position 0 is the reply, which opens the post.
        lv.performItemClick(lv.getChildAt(3), 3, 0);
        Intent channelScreen = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channelScreen.getComponent().getClassName());
        assertEquals(channel, ((Channel) channelScreen.getSerializableExtra("c")).id);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent contentScreen = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), contentScreen.getComponent().getClassName());
        assertEquals(content, ((Content) contentScreen.getSerializableExtra("con")).id);
    }

    @Test
    public void moreLoadsTheNextPageAndAPullRefreshes() throws Exception {
        // 21 comments make one more notification than the first page of 20 that open waits for.
        for (int i = 0; i < 21; i++) other.post("channel/" + channel + "/text/" + content + "/create_comment", "text", "c" + i);
        NotificationsActivity a = open(20);
        ListView lv = a.findViewById(android.R.id.list);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) lv.getAdapter();
        // The footer is the adapter's last view; clicking it loads the next page, which brings the
        // count to 21.
        adapter.getView(adapter.getCount() - 1, null, lv).performClick();
        Screens.waitFor("more", () -> a.adapter.getCount() == 21);

        other.post("channel/" + channel + "/follow");
        View root = a.findViewById(R.id.root);
        lv.setSelection(0);
        // A pull is only taken as a refresh when the list cannot scroll further up, so the test
        // waits for the top first.
        Screens.waitFor("list at the top", () -> !lv.canScrollVertically(-1));
        Screens.pull(root);
        // After the refresh the list drops back to a single page of 20, which now includes the new
        // follow.
        Screens.waitFor("refreshed", () -> a.adapter.getCount() == 20 && Screens.texts(a).contains("followed your channel"));
    }
}
