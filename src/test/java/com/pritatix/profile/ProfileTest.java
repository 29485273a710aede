/*
 * Drives the app's profile screens under Robolectric against the stub server. Each test signs in a
 * fresh user through Accounts, creates channels or edits the profile through app.api or through
 * the screens, then waits with Screens.waitFor until the UI or the server shows the change.
 * Started screens are not launched on their own: open takes the next intent a screen recorded,
 * checks its target class and builds that activity from it, so chains such as main, settings,
 * update are followed one step at a time. Media, registered under the media store authority,
 * answers the update screen's media calls so that camera and gallery results can be handed back to
 * it.
 */
package com.pritatix.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChatActivity;
import com.pritatix.app.CreateChannelActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.app.UserActivity;
import com.pritatix.app.UserProfileUpdateActivity;
import com.pritatix.app.explore.RecommendChannelActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.User;
import com.pritatix.fragment.UserFragment;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Shared by the helpers and tests: its api talks to the stub server directly, and its current
     * user and uid are what the screens are expected to update.
     */
    private final ChannelApplication app = ChannelApplication.getApp();

    /**
     * Runs before each test, so broadcasts registered by an earlier test's screens cannot reach
     * this test's screens and the stub server is up before the first request.
     */
    @Before
    public void server() {
        Screens.freshStart();
    }

    /** The main screen of the signed-in user, on its third tab ("ME", clicked), once the header shows the name. */
    private UserFragment meTab(MainActivity main) {
        // The tab label is found by its text, not by index. withText returns null when no view
        // shows "ME", so a renamed tab fails here with a NullPointerException.
        withText(main.findViewById(R.id.tabs), "ME").performClick();
        // The fragment comes from the fragment manager, not from the pager, so it is found even
        // before its page is on screen. get() throws if the main screen holds no UserFragment.
        UserFragment f = (UserFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof UserFragment).findFirst().get();
        ViewPager pager = main.findViewById(R.id.pager);
        for (int frame = 0; frame < 60; frame++) { // the frames of the pager's scroll to the tab
            // Each step moves the main looper by one 16 ms frame and lets the pager advance its
            // scroller. Sixty frames cover about 960 ms of scrolling, so the ME page is laid out
            // and visible before any texts are read.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        // Both conditions are required. Screens.texts reads only visible TextViews, and the name
        // alone can show before the channel request has returned.
        Screens.waitFor("own profile", () -> Screens.texts(main).contains(app.getCurrentUser().name) && !f.mChannels.isEmpty());
        return f;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly.
     * contentEquals compares CharSequence contents, so styled text also matches. Returns null when
     * nothing in the tree matches.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Consumes the next intent the source activity recorded, asserts its target class, and builds
     * that activity through setup. If nothing was started, the intent is null and the call fails
     * with a NullPointerException.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * One channel is created before the main screen opens so that meTab's wait for a non-empty
     * list can finish. The second is created afterwards, so only the pull-to-refresh can bring it
     * into the list.
     */
    @Test
    public void ownProfileTabShowsChannelsCreateFooterRefreshesAndFollowsBroadcasts() throws Exception {
        Accounts.signedInUser();
        Channel first = app.api.createChannel("first " + app.uid(), app.api.getSubjects().get(0).id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserFragment me = meTab(main);
        assertEquals(first.name, me.mChannels.get(0).name);
        ListView list = me.getView().findViewById(android.R.id.list);
        // The create footer is the last row of the list, so selecting the final position scrolls
        // it into view before its text can be found.
        list.setSelection(list.getCount() - 1);
        Screens.waitFor("create footer", () -> Screens.texts(main).contains("+ Create a channel"));
        withText(list, "+ Create a channel").performClick();
        // Only the started intent's target is checked; the create screen itself is never built.
        assertEquals(CreateChannelActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Channel second = app.api.createChannel("second " + app.uid(), app.api.getSubjects().get(1).id);
        // The pull is dispatched to the fragment's root layout, and the wait below expects it to
        // trigger a reload that returns both channels.
        Screens.pull(me.getView().findViewById(R.id.root));
        Screens.waitFor("refreshed", () -> me.mChannels.size() == 2);
        // The deletion is only broadcast and never sent to the server. The list dropping back to
        // one entry therefore comes from the fragment reacting to the broadcast, and the remaining
        // entry must be the first channel.
        BaseActivity.JUMPER.broadcastDeleteChannel(second.id);
        Screens.waitFor("deleted channel gone", () -> me.mChannels.size() == 1);
        assertEquals(first.id, me.mChannels.get(0).id);
    }

    @Test
    public void profileUpdateBeforeTheTabsHaveTheirViewsIsShownOnTheMeTab() throws Exception {
        Accounts.signedInUser();
        app.api.createChannel("mine " + app.uid(), app.api.getSubjects().get(0).id);
        // The controller stops after create, so the pager's fragments have no views yet when the
        // update broadcast arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        BaseActivity.JUMPER.broadcastUpdateProfile();
        // Delivers the broadcast while the tab views are still missing. The test passes if the
        // remaining lifecycle steps and meTab still reach the shown name and channels.
        ShadowLooper.idleMainLooper();
        meTab(main.start().postCreate(null).resume().visible().get());
    }

    @Test
    public void anotherUsersProfileShowsTheirChannelsAndChatNeedsSignIn() throws Exception {
        Accounts.signedInUser();
        // The creator of the first subject's first explore channel gives a user other than the
        // signed-in one, with a profile the stub server already holds.
        User seed = app.api.getExploreSubjectChannels(app.api.getSubjects().get(0).id, 0).get(0).creator;
        Intent view = new Intent(app, UserActivity.class).putExtra("u", seed); // as JUMPER.viewUser sends it
        UserActivity a = Robolectric.buildActivity(UserActivity.class, view).setup().get();
        // Waits for the intro line that the stub server holds for this user, which shows that the
        // profile request has returned.
        Screens.waitFor("seed's profile", () -> Screens.texts(a).contains("About: 在这里分享每天看到的好东西"));
        String texts = Screens.texts(a);
        // The assertion message carries all visible texts, so a failure shows what the screen did
        // display.
        assertTrue(texts, texts.contains("频道小编") && texts.contains(app.api.getCreatedChannels(seed.id).get(0).name));
        // Another user's profile must show neither the create footer nor the settings icon.
        assertFalse(texts.contains("+ Create a channel"));
        assertEquals(View.GONE, a.findViewById(R.id.iv_settings).getVisibility());

        shadowOf(a).clickMenuItem(R.string.chat_message);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the same user back under the extra key "u".
        assertEquals(seed.id, ((User) chat.getSerializableExtra("u")).id);

        // After logout the same menu item no longer starts the chat screen. Instead it adds a
        // fragment tagged "login", and nothing is started.
        app.logout();
        while (shadowOf(a).getNextStartedActivity() != null) ; // (the sign-in's own screens)
        shadowOf(a).clickMenuItem(R.string.chat_message);
        Screens.waitFor("login dialog", () -> a.getSupportFragmentManager().findFragmentByTag("login") != null);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * Walks main, ME tab, settings icon, settings screen, update screen. Each open consumes
     * exactly one started intent, so the clicks must happen in this order.
     */
    @Test
    public void updateProfileFromTheHeadersSettingsSavesItAndTheHeaderFollows() throws Exception {
        Accounts.signedInUser();
        app.api.createChannel("mine " + app.uid(), app.api.getSubjects().get(0).id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserFragment me = meTab(main);
        me.getView().findViewById(R.id.iv_settings).performClick();
        SettingsActivity settings = open(main, SettingsActivity.class);
        settings.findViewById(R.id.btn_updateProfile).performClick();
        UserProfileUpdateActivity update = open(settings, UserProfileUpdateActivity.class);

        String name = "new " + app.uid();
        ((EditText) update.findViewById(R.id.et_userName)).setText(name);
        ((EditText) update.findViewById(R.id.et_userIntro)).setText("likes tea");
        // Female must reach the server as gender "F" and show as the ♀ symbol in the header.
        update.findViewById(R.id.rb_userGenderFemale).performClick();
        shadowOf(update).clickMenuItem(R.string.confirm);
        // isFinishing turning true marks the save as done. The toast, the server record and the
        // app's current user are then checked in turn.
        Screens.waitFor("saved", update::isFinishing);
        assertEquals("Profile saved", ShadowToast.getTextOfLatestToast());
        User server = app.api.getUser(app.uid());
        // Joining the three fields gives one assertion that shows all of them on failure, for
        // example "new 42|likes tea|F".
        assertEquals(name + "|likes tea|F", server.name + "|" + server.intro + "|" + server.gender);
        assertEquals(name, app.getCurrentUser().name);
        Screens.waitFor("header follows", () -> Screens.texts(main).contains(name));
        assertTrue(Screens.texts(main).contains("About: likes tea"));
        assertTrue(Screens.texts(main).contains("♀"));

        // The settings screen is still built, so a second click gives a fresh update screen for
        // the same user.
        settings.findViewById(R.id.btn_updateProfile).performClick();
        UserProfileUpdateActivity secret = open(settings, UserProfileUpdateActivity.class);
        // The unknown choice must be stored as "U" and must remove the gender symbol from the
        // header.
        secret.findViewById(R.id.rb_userGenderUnknown).performClick();
        shadowOf(secret).clickMenuItem(R.string.confirm);
        Screens.waitFor("saved as secret", secret::isFinishing);
        assertEquals("U", app.api.getUser(app.uid()).gender);
        Screens.waitFor("no gender symbol", () -> !Screens.texts(main).contains("♀"));
    }

    @Test
    public void emptyNameIsRefusedWithItsError() throws Exception {
        // signedInUser returns the name, and the update screen must prefill its name field with
        // it.
        String name = Accounts.signedInUser();
        UserProfileUpdateActivity update = Robolectric.buildActivity(UserProfileUpdateActivity.class).setup().get();
        EditText et = update.findViewById(R.id.et_userName);
        assertEquals(name, et.getText().toString());
        // The test expects input of only whitespace to be refused like an empty name.
        et.setText("   ");
        shadowOf(update).clickMenuItem(R.string.confirm);
        // A condition that holds at once still idles the main looper one time, so the confirm
        // handling has run before the error is read.
        Screens.waitFor("idle", () -> true);
        assertEquals("The name cannot be empty", String.valueOf(et.getError()));
        assertFalse(update.isFinishing());
        // The server still holds the old name, which shows the refused input never changed the
        // stored user.
        assertEquals(name, app.api.getUser(app.uid()).name);
    }

    @Test
    public void newAvatarFromCameraThenGalleryIsUploaded() throws Exception {
        Accounts.signedInUser();
        // Two activities are installed for the camera and gallery intents so that the screen's
        // choices have something to start. Media is then registered under the media store
        // authority.
        installApp("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        IntentFilter pick = new IntentFilter(Intent.ACTION_PICK);
        pick.addDataType("image/*");
        installApp("gallery", pick);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        UserProfileUpdateActivity update = Robolectric.buildActivity(UserProfileUpdateActivity.class).setup().get();

        String before = app.getCurrentUser().avatarLarge;
        update.findViewById(R.id.iv_userAvatar).performClick();
        // Item 0 of the avatar dialog leads to the camera; item 1, clicked below, leads to the
        // gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult camera = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent must carry an output URI. The 40 by 30 PNG is then written at
        // Media.path, which at this point can only have been set by a call to Media.call.
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(Media.path));
        // RESULT_OK with no data intent, so the screen has to use the output file it asked for.
        shadowOf(update).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Each uploaded call returns the new avatar, which the next upload must then differ from.
        String fromCamera = uploaded(before);

        update.findViewById(R.id.iv_userAvatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult gallery = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked image is a separate temp file. Pointing Media.path at it makes a query for
        // Media.URI answer with this file's path in the DATA column.
        File picked = File.createTempFile("picked", ".png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picked);
        Media.path = picked.getPath();
        shadowOf(update).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Media.URI));
        uploaded(fromCamera);
    }

    /** The device's media store: a file scanned in (the camera's output file) and the DATA of a picked image. */
    public static class Media extends ContentProvider {
        /**
         * The one content URI this provider hands out: returned by call, and sent back as the
         * gallery's picked data.
         */
        static final Uri URI = Uri.parse("content://media/external/images/media/1");
        /**
         * Static, so the test and the provider instance Robolectric creates share it. It holds the
         * last path passed to call or set by the test.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Records the argument as the path and answers with URI under EXTRA_STREAM, whatever the
         * method name.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            path = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, URI);
            return out;
        }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            // Every query, whatever its URI, projection or selection, gets one row whose DATA
            // column is the current path.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Waits for the avatar upload's toast; the server's and the stored avatar are then a new one. */
    private String uploaded(String before) throws Exception {
        // Reset first so that a toast left over from an earlier upload cannot satisfy the wait.
        ShadowToast.reset();
        Screens.waitFor("avatar uploaded", () -> "Avatar changed".equals(ShadowToast.getTextOfLatestToast()));
        String now = app.api.getUser(app.uid()).avatarLarge;
        // The new avatar must differ from the previous one, and the app's stored user must match
        // the server's.
        assertNotEquals(before, now);
        assertEquals(now, app.getCurrentUser().avatarLarge);
        return now;
    }

    private void installApp(String name, IntentFilter filter) {
        // Registers an activity of a package that exists only in the shadow package manager.
        // CATEGORY_DEFAULT is added because implicit intents passed to startActivity are matched
        // only against filters carrying it.
        ComponentName c = new ComponentName("com.example." + name, "com.example." + name + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    @Test
    public void afterSignUpTheProfileLeadsOnToRecommendedChannels() throws Exception {
        String name = Accounts.newName();
        Accounts.register(name, "secret1");
        // Signs in through LoginActivity directly rather than Accounts.signIn, because here the
        // screen the login starts for result is the subject and must not be discarded.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText(name);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor("profile screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(login).getNextStartedActivityForResult().intent;
        // The login screen passes type "NORMAL" on this intent, and the profile screen is built
        // from the same intent unchanged.
        assertEquals("NORMAL", next.getStringExtra("type"));
        UserProfileUpdateActivity update = Robolectric.buildActivity(UserProfileUpdateActivity.class, next).setup().get();

        // Confirming with the prefilled values must still save, set updatedProfile on the server,
        // and start the recommended channels for result with request code 105, while the profile
        // screen stays open.
        shadowOf(update).clickMenuItem(R.string.confirm);
        Screens.waitFor("recommended channels", () -> shadowOf(update).peekNextStartedActivityForResult() != null);
        IntentForResult recommend = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(RecommendChannelActivity.class.getName(), recommend.intent.getComponent().getClassName());
        assertEquals(105, recommend.requestCode);
        assertFalse(update.isFinishing());
        assertTrue(app.api.getUser(app.uid()).updatedProfile);
        // Only the OK result from the recommended screen finishes the profile screen.
        shadowOf(update).receiveResult(recommend.intent, Activity.RESULT_OK, null);
        assertTrue(update.isFinishing());
    }
}
