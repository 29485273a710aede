/*
 * Checks that analytics events reach the stub stats server. The helper uploaded polls the server's
 * list of uploaded events until one matches a predicate, either on event name and user id or on
 * location. One test walks through sign-in, sign-out, a login prompt and a restart for the still
 * signed-in user, expecting an event under the right user each time. The other binds a location
 * while phone-state permission is denied and expects that location in the event. After each test
 * the push client is stopped.
 */
package com.pritatix.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChatThreadsActivity;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.talderex.amonsul.MobileStat;
import com.talderex.artery.ArteryClient;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void server() {
        Screens.freshStart();
    }

    /** The start below registers the push status receiver again: the next test's app must not find it marked. */
    @After
    public void stopPush() {
        ArteryClient.stop(ChannelApplication.getApp());
    }

    /** Waits until the stats server holds the event, uploaded for the user. */
    static void uploaded(String name, int user) {
        // Each event keeps its name under n and its user under ai.ui; the test expects user 0 once
        // app.uid() has dropped to 0 after sign-out.
        uploaded(name + " uploaded for user " + user, o -> o.get("n").getAsString().equals(name) && o.getAsJsonObject("ai").get("ui").getAsInt() == user);
    }

    static void uploaded(String what, Predicate<JsonObject> event) {
        Screens.waitFor(what, () -> {
            try {
                for (JsonElement e : ServerUser.call("GET", "/stats.talderex.com/amonsul/upload", null).getAsJsonArray()) {
                    if (event.test(e.getAsJsonObject())) return true;
                }
                return false;
            } catch (Exception e) {
                // Rethrown unchecked so the lambda compiles; the exception ends the wait with the
                // failure.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void eventsReachTheStatsServerUnderTheUserOfSignInSignOutAndStart() throws Exception {
        ChannelApplication app = ChannelApplication.getApp();
        Accounts.signedInUser();
        int uid = app.uid();
        uploaded("on_user_login", uid);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        // Confirms the sign-out dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("signed out", () -> app.uid() == 0);
        // Asking for login while signed out must emit on_login_dialog under user 0.
        Robolectric.buildActivity(ExploreActivity.class).setup().get().needLogin();
        uploaded("on_login_dialog", 0);

        // the app starts again for the user, who stayed signed in
        app.store.credential.setOAuthUser(uid, "");
        app.onCreate();
        Robolectric.buildActivity(ChatThreadsActivity.class).setup();
        uploaded("on_message", uid);
    }

    @Test
    public void anEventIsUploadedWithTheBoundLocationWithoutPhoneStateOrDeviceLocation() {
        ChannelApplication app = ChannelApplication.getApp();
        // Denies phone-state permission, so the event must be built and uploaded without it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        MobileStat.onBindLocation(31.2, 121.5);
        MobileStat.onEvent(app, "located");
        uploaded("located at the bound location", o -> o.get("n").getAsString().equals("located")
                && o.getAsJsonObject("ai").get("lat").getAsDouble() == 31.2 && o.getAsJsonObject("ai").get("lng").getAsDouble() == 121.5);
    }
}
