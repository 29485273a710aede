package com.pritatix.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pritatix.ChannelApplication;
import com.pritatix.app.ChatThreadsActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Before
    public void server() {
        Screens.freshStart();
    }

    /** Waits until the stats server holds the event, uploaded for the user. */
    static void uploaded(String name, int user) {
        Screens.waitFor(name + " uploaded for user " + user, () -> {
            try {
                for (JsonElement e : ServerUser.call("GET", "/stats.talderex.com/amonsul/upload", null).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("n").getAsString().equals(name) && o.getAsJsonObject("ai").get("ui").getAsInt() == user) return true;
                }
                return false;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void theSignInBindsTheUserAndScreenEventsReachTheStatsServer() throws Exception {
        Accounts.signedInUser();
        int uid = ChannelApplication.getApp().uid();
        uploaded("on_user_login", uid);
        Robolectric.buildActivity(ChatThreadsActivity.class).setup();
        uploaded("on_message", uid);
    }
}
