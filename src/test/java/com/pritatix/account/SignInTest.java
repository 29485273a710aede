/*
 * Drives sign-in and sign-out through activities built with Robolectric, starting each test from
 * the state that Screens.freshStart prepares. The results are then checked on the application
 * object (current user and uid) and on Session. Password sign-in goes from the explore screen's
 * login menu item to LoginActivity's form. Weibo sign-in goes through the dialog fragment tagged
 * "login", and sign-out goes through the settings confirmation dialog. A rejected token is
 * triggered by overwriting the stored token before MainActivity starts. Asynchronous outcomes are
 * awaited with Screens.waitFor conditions, and each navigation is checked by taking the next
 * started intent from the activity's shadow.
 */
package com.pritatix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.app.UserProfileUpdateActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.talderex.model.Session;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Every test reads the current user, uid() and the credential store from this one application
     * object after acting on the screens.
     */
    private final ChannelApplication app = ChannelApplication.getApp();

    @Before
    public void server() {
        // Runs before every test, so each one begins from the same prepared state rather than from
        // what an earlier test left behind.
        Screens.freshStart();
    }

    /** The explore screen's login action opens LoginActivity (the intent it sent). */
    private LoginActivity openLogin(ExploreActivity explore) {
        shadowOf(explore).clickMenuItem(R.string.action_login);
        // getNextStartedActivity removes the recorded intent, so a later call sees only intents
        // started after this one.
        Intent intent = shadowOf(explore).getNextStartedActivity();
        // Checking the target class before building the activity makes a wrong menu route fail
        // here, with both class names in the message.
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent carries over any extras the explore screen put on it.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Sets both fields exactly as given, including empty or blank strings, so callers can exercise
     * the form's own checks before any request.
     */
    private static void submit(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_loginName)).setText(name);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInWithPasswordStoresUserAndShowsMain() {
        // The controller is kept so the explore screen can be paused and resumed after sign-in.
        ActivityController<ExploreActivity> controller = Robolectric.buildActivity(ExploreActivity.class).setup();
        LoginActivity login = openLogin(controller.get());
        submit(login, "seed@talderex.com", "seed123");
        // Sign-in completes asynchronously, and LoginActivity finishing is taken as the sign that
        // it succeeded.
        Screens.waitFor("login closes", login::isFinishing);
        assertEquals("频道小编", app.getCurrentUser().name);
        // uid() must agree with the stored user's id, and a session with an access token must be
        // saved.
        assertEquals(app.getCurrentUser().id, app.uid());
        assertNotNull(Session.get(app).accessToken);

        // Pausing and resuming mimics coming back from LoginActivity, which makes the explore
        // screen start MainActivity for the signed-in user.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndEmptyFieldIsRefused() {
        LoginActivity login = openLogin(Robolectric.buildActivity(ExploreActivity.class).setup().get());
        submit(login, "seed@talderex.com", "");
        submit(login, "  ", "seed123");
        // The empty password and the name of only spaces are each refused with a toast, so exactly
        // two toasts appear. The later one carries the empty-field text, which shows that blank
        // counts as empty.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.error_login_empty), ShadowToast.getTextOfLatestToast());

        submit(login, "seed@talderex.com", "wrong-password");
        // A wrong password produces the server's own message as the toast text.
        Screens.waitFor("server error", () -> "username and password mismatch".equals(ShadowToast.getTextOfLatestToast()));
        // A failed sign-in leaves uid() at 0 and no session, and it keeps the login screen open
        // for another try.
        assertEquals(0, app.uid());
        assertNull(Session.get(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void signInWithWeiboFromLoginDialog() {
        // A new ANDROID_ID from Accounts.newName() makes this device distinct, and the test then
        // expects a freshly created Weibo user.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Accounts.newName());
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The explore screen reports that no login is needed even while signed out; the login
        // dialog appears later on its own.
        assertFalse(explore.needLogin());
        Screens.waitFor("login dialog", () -> explore.getSupportFragmentManager().findFragmentByTag("login") != null);
        DialogFragment dialog = (DialogFragment) explore.getSupportFragmentManager().findFragmentByTag("login");
        // The dialog must be attached before its view can be searched, which is why the wait above
        // comes first.
        dialog.getView().findViewById(R.id.tv_loginUseWeibo).performClick();

        // peek leaves the intent in place so getNextStartedActivity can read it below.
        Screens.waitFor("weibo sign-in", () -> shadowOf(explore).peekNextStartedActivity() != null);
        assertTrue(app.uid() != 0);
        assertTrue(app.getCurrentUser().name.startsWith("微博用户"));
        // The new user's name begins with a fixed prefix, and a valid Weibo token is stored next
        // to the session.
        assertTrue(app.store.credential.getWeiboAccessToken().isSessionValid());
        // a new Weibo account fills in its profile first
        Intent next = shadowOf(explore).getNextStartedActivity();
        assertEquals(UserProfileUpdateActivity.class.getName(), next.getComponent().getClassName());
        // The profile screen receives WEIBO as the sign-up type under the "type" extra.
        assertEquals("WEIBO", next.getStringExtra("type"));
    }

    @Test
    public void signOutFromSettingsClearsSessionAndReturnsToExplore() throws Exception {
        Accounts.signedInUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout first asks for confirmation, and clicking the latest alert dialog's positive
        // button accepts it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Screens.waitFor("settings closes", settings::isFinishing);
        assertEquals(0, app.uid());
        assertNull(Session.get(app));
        assertNull(app.getCurrentUser());
        Intent explore = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExploreActivity.class.getName(), explore.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK clears the back stack, so Back cannot return to screens that
        // were opened while signed in.
        assertTrue((explore.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void badTokenOnAnApiCallShowsServerErrorAndSignsOut() throws Exception {
        Accounts.signedInUser();
        Session session = app.store.credential.getOAuthToken();
        // The token is replaced with a value the server does not know, so the first API call
        // MainActivity makes is rejected.
        session.accessToken = "forgotten-by-server";
        app.store.credential.setOAuthToken(session);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sign-out shows as uid() returning to 0. The toast then carries the server's reason, and
        // the app goes back to the explore screen.
        Screens.waitFor("signed out", () -> app.uid() == 0);
        assertEquals("invalid access_token", ShadowToast.getTextOfLatestToast());
        assertEquals(ExploreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
