/*
 * Exercises the channel screens: subject lists, a channel's header and contents, following,
 * followers, creating, editing, deleting and the recommendations shown after sign-up. Each test
 * builds activities with Robolectric and cross-checks the outcome through the application's
 * ChannelAPI. A local broadcast receiver, registered before each test, records every follow,
 * unfollow, create, update and delete action as "action:c_id". Tests can then assert which channel
 * change was announced. Activities opened through the open helpers are kept in a list and torn
 * down after the test, together with the receiver. Asynchronous loads are awaited with
 * Screens.waitFor, and navigation is checked by taking the next started intent from an activity's
 * shadow.
 */
package com.pritatix.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChannelActivity;
import com.pritatix.app.ChooseSubjectActivity;
import com.pritatix.app.CreateChannelActivity;
import com.pritatix.app.CreateContentActivity;
import com.pritatix.app.FollowersActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.app.MyChannelsActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.app.UserProfileUpdateActivity;
import com.pritatix.app.explore.RecommendChannelActivity;
import com.pritatix.app.explore.SubjectActivity;
import com.pritatix.base.ChannelAPI;
import com.pritatix.data.Channel;
import com.pritatix.data.Subject;
import com.pritatix.data.User;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    /**
     * Filled by the receiver in arrival order. Each entry is the action joined to the channel id
     * by a colon, with 0 when the intent has no c_id extra.
     */
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Holds controllers in build order. Teardown walks all of them, and the follow test resumes
     * index 0, which is the channel screen it opened first.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            // For example, following channel 7 records "action_channel_follow:7".
            broadcasts.add(i.getAction() + ":" + i.getIntExtra("c_id", 0));
        }
    };

    @Before
    public void server() {
        Screens.freshStart();
        // Only these five channel actions reach the receiver; other local broadcasts are not
        // recorded.
        IntentFilter f = new IntentFilter();
        for (String a : new String[] {"action_channel_follow", "action_channel_unfollow", "action_channel_create",
                "action_channel_update", "action_channel_delete"}) f.addAction(a);
        LocalBroadcastManager.getInstance(ChannelApplication.getApp()).registerReceiver(receiver, f);
    }

    /** The broadcast manager outlives the test: unregister what this test started. */
    @After
    public void close() {
        LocalBroadcastManager.getInstance(ChannelApplication.getApp()).unregisterReceiver(receiver);
        // Each opened activity goes through pause, stop and destroy, whether or not the test
        // already finished it.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    private static ChannelAPI api() {
        return ChannelApplication.getApp().api;
    }

    /**
     * Finds a seeded channel by exact name, walking only page 0 of each subject's explore channels
     * from the API. A channel beyond that page is not found, and the lookup fails with an
     * AssertionError naming it.
     */
    private static Channel seedChannel(String name) {
        for (Subject s : api().getSubjects())
            for (Channel c : api().getExploreSubjectChannels(s.id, 0)) if (c.name.equals(name)) return c;
        throw new AssertionError("no channel " + name);
    }

    /**
     * Checks that the intent targets cls before building it, so a wrong navigation fails here with
     * both class names. The controller is also recorded for teardown.
     */
    private <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Opens cls with a plain explicit intent that carries no extras.
     */
    private <T extends Activity> T open(Class<T> cls) {
        return open(new Intent(ChannelApplication.getApp(), cls), cls);
    }

    /**
     * Removes and returns the next intent the activity started, so call it once per expected
     * start.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Counts only data rows by leaving out header and footer views. For example, an adapter count
     * of 22 with one header and one footer gives 20.
     */
    private static int rows(Activity a) {
        ListView lv = a.findViewById(android.R.id.list);
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /**
     * Opens a channel by id alone, so the activity loads the channel itself. The test waits until
     * the name view has text.
     */
    private ChannelActivity channel(int id) {
        ChannelActivity a = open(new Intent(ChannelApplication.getApp(), ChannelActivity.class).putExtra("c_id", id),
                ChannelActivity.class);
        Screens.waitFor("channel loaded", () -> ((TextView) a.findViewById(R.id.channel_name)).length() > 0);
        return a;
    }

    /**
     * Accepts the latest alert dialog, which is used wherever an action asks for confirmation
     * first.
     */
    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static List<String> names(List<? extends Object> l) {
        List<String> out = new ArrayList<>();
        // Users map to their name and any other element is cast to Channel; an element of a third
        // type would throw ClassCastException.
        for (Object o : l) out.add(o instanceof User ? ((User) o).name : ((Channel) o).name);
        return out;
    }

    @Test
    public void channelFromSubjectListShowsHeaderAndContents() {
        Channel seed = seedChannel("街角的光");
        // The seed channel's subject name and id are what SubjectActivity reads from its s_n and
        // s_i extras.
        SubjectActivity list = open(new Intent(ChannelApplication.getApp(), SubjectActivity.class)
                .putExtra("s_n", seed.subjectName).putExtra("s_i", seed.subjectId), SubjectActivity.class);
        Screens.waitFor("subject channels", () -> Screens.texts(list).contains("街角的光"));
        ((ListView) list.findViewById(android.R.id.list)).getChildAt(0).performClick();
        Intent view = next(list);
        // The row opens the channel with the whole Channel object as a serializable under c, not
        // just its id.
        assertNotNull(view.getSerializableExtra("c"));

        ChannelActivity a = open(view, ChannelActivity.class);
        // The seeded channel has three posts, so the test waits for exactly three data rows.
        Screens.waitFor("contents", () -> rows(a) == 3);
        String texts = Screens.texts(a);
        // The header text must include the seeded editor name, the post count and the subject
        // label followed by the count 3.
        assertTrue(texts, texts.contains("频道小编") && texts.contains("3 posts") && texts.contains("摄影·3"));
    }

    @Test
    public void moreOnTheFooterLoadsTheNextPage() throws Exception {
        Accounts.signedInUser();
        Channel c = api().createChannel("long " + Accounts.newName(), seedChannel("街角的光").subjectId);
        // Creates 21 posts, one more than the first page of 20, so the next page must bring
        // exactly one more row.
        for (int i = 0; i < 21; i++) api().createContentText(c.id, "post " + i);
        ChannelActivity a = channel(c.id);
        Screens.waitFor("first page", () -> rows(a) == 20);
        ListView lv = a.findViewById(android.R.id.list);
        // The footer sits at the adapter's last position. Its view is built straight from the
        // adapter and clicked to request the next page.
        lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
        Screens.waitFor("second page", () -> rows(a) == 21);
    }

    @Test
    public void followAndUnfollowFromTheHeaderBroadcastAndReachTheServer() throws Exception {
        String me = Accounts.signedInUser();
        Channel c = seedChannel("胡同里的早餐");
        ChannelActivity a = channel(c.id);
        // Both views are fetched once and read again after each click, so the checks see the
        // header being updated in place.
        TextView button = (TextView) Screens.shown(a, R.id.follow_btn), info = a.findViewById(R.id.channel_info);
        button.performClick();
        Screens.waitFor("followed", () -> broadcasts.contains("action_channel_follow:" + c.id));
        assertEquals("Following", button.getText().toString());
        // After following, the info line counts one more follower; for example, a seeded count of
        // 5 must now read 6.
        assertEquals(c.subjectName + " | " + a.getString(R.string.channel_header_info, c.followerCount + 1, c.countOfContent),
                info.getText().toString());
        // The server agrees: the signed-in user's name appears on the first page of the channel's
        // followers.
        assertTrue(names(api().getChannelFollowers(c.id, 0)).contains(me));

        button.performClick();
        // Unfollowing asks for confirmation, and the broadcast only follows once ok() accepts it.
        ok();
        Screens.waitFor("unfollowed", () -> broadcasts.contains("action_channel_unfollow:" + c.id));
        assertEquals("Follow", button.getText().toString());
        // The check uses contains rather than equals, so only the counts part is compared, and it
        // is back to the seeded follower count.
        assertTrue(info.getText().toString().contains(a.getString(R.string.channel_header_info, c.followerCount, c.countOfContent)));
        assertFalse(names(api().getChannelFollowers(c.id, 0)).contains(me));
    }

    @Test
    public void followSignedOutAsksToSignInAndTheDialogClosesOnceSignedIn() throws Exception {
        ChannelActivity a = channel(seedChannel("周末去哪儿").id);
        // Following while signed out must show the login dialog and must not broadcast anything.
        shadowOf(a).clickMenuItem(R.string.action_follow);
        Screens.waitFor("login dialog", () -> a.getSupportFragmentManager().findFragmentByTag("login") != null);
        assertTrue(broadcasts.isEmpty());

        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("login");
        dialog.getView().findViewById(R.id.tv_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
        Accounts.signedInUser();
        // Signing in behind the screen and then pausing and resuming the channel screen, the first
        // opened controller, is what should dismiss the dialog.
        opened.get(0).pause().resume(); // back on the channel, signed in
        Screens.waitFor("login dialog closed", () -> a.getSupportFragmentManager().findFragmentByTag("login") == null);
    }

    @Test
    public void followersListShowsWhoFollows() {
        ChannelActivity a = channel(seedChannel("街角的光").id);
        // Followers open from the channel's menu, and a seeded follower's name must appear.
        shadowOf(a).clickMenuItem(R.string.action_view_followers);
        FollowersActivity f = open(next(a), FollowersActivity.class);
        Screens.waitFor("followers", () -> Screens.texts(f).contains("路人甲"));
    }

    @Test
    public void ownerEditsAndDeletesTheChannel() throws Exception {
        Accounts.signedInUser();
        Channel c = api().createChannel("mine " + Accounts.newName(), seedChannel("街角的光").subjectId);
        ChannelActivity a = channel(c.id);
        // The owner gets no follow button on their own channel.
        assertNull(Screens.shown(a, R.id.follow_btn));
        // A new channel has no posts and no followers, so both screens show their empty-state
        // text.
        Screens.waitFor("no contents", () -> Screens.texts(a).contains(a.getString(R.string.title_empty_channel_contents)));
        shadowOf(a).clickMenuItem(R.string.action_view_followers);
        FollowersActivity f = open(next(a), FollowersActivity.class);
        Screens.waitFor("no followers", () -> Screens.texts(f).contains(a.getString(R.string.title_empty_followers)));
        shadowOf(a).clickMenuItem(R.string.action_edit_channel);
        Intent edit = next(a);
        // Edit passes the whole Channel under c, and its id must match the channel just created.
        assertEquals(c.id, ((Channel) open(edit, CreateChannelActivity.class).getIntent().getSerializableExtra("c")).id);

        shadowOf(a).clickMenuItem(R.string.action_delete_channel);
        // Accepting the delete confirmation finishes the channel screen, broadcasts the delete and
        // removes the channel from the creator's list on the server.
        ok();
        Screens.waitFor("closed", a::isFinishing);
        assertTrue(broadcasts.contains("action_channel_delete:" + c.id));
        assertFalse(names(api().getCreatedChannels(ChannelApplication.getApp().uid())).contains(c.name));
    }

    /** Clicks the action bar's text button (the activity's action view). */
    private static void save(CreateChannelActivity a) {
        Screens.waitFor("action button", () -> Screens.shown(a, android.R.id.text1) != null);
        ((android.view.View) Screens.shown(a, android.R.id.text1).getParent()).performClick();
    }

    @Test
    public void createChannelWithSubjectFromTheCreateList() throws Exception {
        Accounts.signedInUser();
        MainActivity profile = open(MainActivity.class);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2, false);
        Screens.waitFor("profile", () -> Screens.texts(profile).contains(profile.getString(R.string.my_followed_channel)));
        CreateContentActivity list = open(CreateContentActivity.class);
        list.findViewById(R.id.btn_createChannel).performClick();
        CreateChannelActivity create = open(next(list), CreateChannelActivity.class);
        String name = "new " + Accounts.newName();
        ((EditText) create.findViewById(R.id.et_channelName)).setText(name);

        create.findViewById(R.id.tv_subject).performClick();
        var chooseFor = shadowOf(create).getNextStartedActivityForResult();
        // Choosing a subject starts ChooseSubjectActivity for a result with request code 103.
        assertEquals(103, chooseFor.requestCode);
        ChooseSubjectActivity choose = open(chooseFor.intent, ChooseSubjectActivity.class);
        Screens.waitFor("subjects", () -> Screens.texts(choose).contains("旅行"));
        android.widget.GridView g = choose.findViewById(R.id.v_subjects);
        // Only tiles currently laid out as grid children are searched for the matching text.
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = g.getChildAt(i).findViewById(R.id.tv_subject);
            if (t.getText().toString().equals("旅行")) t.performClick();
        }
        assertTrue(choose.isFinishing());
        // Picking a tile finishes the chooser. The test then passes its result code and intent
        // back to the create screen itself with receiveResult.
        shadowOf(create).receiveResult(chooseFor.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertTrue(Screens.texts(create).contains("旅行"));

        save(create);
        Screens.waitFor("created", create::isFinishing);
        // Both screens opened earlier must show the new name without being rebuilt.
        Screens.waitFor("in the create list", () -> Screens.texts(list).contains(name));
        Screens.waitFor("in the profile", () -> Screens.texts(profile).contains(name));
        // The newest created channel is expected at index 0 of the creator's list.
        Channel made = api().getCreatedChannels(ChannelApplication.getApp().uid()).get(0);
        assertEquals(name, made.name);
        assertEquals("旅行", made.subjectName);
    }

    @Test
    public void emptyNameIsRefusedAndTheSubjectIsOptional() throws Exception {
        Accounts.signedInUser();
        CreateChannelActivity a = open(CreateChannelActivity.class);
        RoboMenu menu = new RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        // Preparing twice, as happens each time the menu is shown, must still leave a single item,
        // so repeated preparation adds no duplicates.
        a.onPrepareOptionsMenu(menu); // as each time the menu is shown
        assertEquals(1, menu.size());
        ((EditText) a.findViewById(R.id.et_channelName)).setText("   ");
        save(a);
        // A name of only spaces counts as empty. It is refused with the error_create toast, and
        // the screen stays open.
        assertEquals(a.getString(R.string.error_create), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.et_channelName)).setText("plain");
        // No subject was chosen, and the channel is still created.
        save(a);
        Screens.waitFor("created", a::isFinishing);
        assertEquals("plain", api().getCreatedChannels(ChannelApplication.getApp().uid()).get(0).name);
    }

    @Test
    public void updateChannelRenamesItOnServerAndOpenScreen() throws Exception {
        Accounts.signedInUser();
        // Creating the channel through the API first lets the edit screen start from known values.
        Channel c = api().createChannel("old " + Accounts.newName(), seedChannel("街角的光").subjectId);
        ChannelActivity view = channel(c.id);
        shadowOf(view).clickMenuItem(R.string.action_edit_channel);
        CreateChannelActivity edit = open(next(view), CreateChannelActivity.class);
        // The edit screen is prefilled from the Channel it was passed.
        assertEquals(c.name, ((EditText) edit.findViewById(R.id.et_channelName)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_channelName)).setText("renamed");
        save(edit);
        Screens.waitFor("updated", edit::isFinishing);
        assertEquals("renamed", api().getChannel(c.id).name);
        // The channel screen, still open, shows the new name without being reopened, and the
        // subject stays unchanged on the server.
        assertTrue(Screens.texts(view).contains("renamed"));
        assertEquals(c.subjectName, api().getChannel(c.id).subjectName);
    }

    @Test
    public void myFollowedChannelsListsThemAndOpensOne() throws Exception {
        Accounts.signedInUser();
        Channel c = seedChannel("耳机里的歌");
        // Following through the API before the screen opens means the list only has to show what
        // the server returns.
        api().followChannel(c.id);
        MyChannelsActivity a = open(MyChannelsActivity.class);
        Screens.waitFor("followed channels", () -> Screens.texts(a).contains("耳机里的歌"));
        ((ListView) a.findViewById(android.R.id.list)).getChildAt(0).performClick();
        // The first row is the followed channel, and clicking it opens ChannelActivity with that
        // Channel under c.
        assertEquals(c.id, ((Channel) open(next(a), ChannelActivity.class).getIntent().getSerializableExtra("c")).id);
    }

    @Test
    public void recommendedChannelsAfterSignUpFollowAndFinishWithOk() throws Exception {
        Accounts.signedInUser();
        UserProfileUpdateActivity profile = open(new Intent(ChannelApplication.getApp(), UserProfileUpdateActivity.class)
                .putExtra("type", "NORMAL"), UserProfileUpdateActivity.class);
        // Confirming a NORMAL profile update offers recommendations, started for a result with
        // request code 105.
        shadowOf(profile).clickMenuItem(R.string.confirm);
        Screens.waitFor("recommendations offered", () -> shadowOf(profile).peekNextStartedActivityForResult() != null);
        var offered = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(105, offered.requestCode);
        RecommendChannelActivity a = open(offered.intent, RecommendChannelActivity.class);
        Screens.waitFor("recommended", () -> rows(a) > 0);
        android.view.View follow = Screens.shown(a, R.id.follow_btn);
        // The first visible follow button carries its Channel as the view tag, which identifies
        // which channel was followed.
        Channel first = (Channel) follow.getTag();
        follow.performClick();
        Screens.waitFor("followed", () -> Screens.texts(a).contains("Following"));
        assertTrue(broadcasts.contains("action_channel_follow:" + first.id));
        assertTrue(names(api().getFollowedChannels(ChannelApplication.getApp().uid(), 0)).contains(first.name));

        android.view.View start = Screens.shown(a, android.R.id.text1); // the action bar's "start now" button
        assertEquals(a.getString(R.string.experience_immediately), ((TextView) start).getText().toString());
        ((android.view.View) start.getParent()).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(profile).receiveResult(offered.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The start-now button finishes with RESULT_OK. Delivering that result to the profile
        // screen makes the profile screen finish too.
        assertTrue(profile.isFinishing());

        RecommendChannelActivity b = open(offered.intent, RecommendChannelActivity.class);
        // A second recommendations screen built from the same intent shows that Back also finishes
        // it with RESULT_OK.
        b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }
}
