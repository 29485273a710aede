/*
 * Checks the settings screen's About and Feedback buttons against the stub server. open clicks a
 * button, takes the intent the settings screen recorded and builds the target activity from it.
 * The feedback test presses the send action through a menu built by hand with RoboMenu. It then
 * reads the help desk's question list back over HTTP from the stub server and finds the question
 * just sent by its unique content.
 */
package com.pritatix.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.AboutActivity;
import com.pritatix.app.FeedbackActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.pritatix.testing.StubServerProcess;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final ChannelApplication app = ChannelApplication.getApp();

    @Before
    public void server() {
        Screens.freshStart();
    }

    /**
     * Clicks, then consumes exactly one started intent. If the click starts nothing, the intent is
     * null and the test fails with a NullPointerException.
     */
    private static <T extends Activity> T open(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void aboutFromSettingsShowsAppNameAndVersion() throws Exception {
        Accounts.signedInUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AboutActivity about = open(settings, R.id.btn_about, AboutActivity.class);
        // Screens.texts joins texts with newlines, so the name and version line must be adjacent
        // visible texts or one text with a line break.
        assertTrue(Screens.texts(about), Screens.texts(about).contains("Pritatix\n版本: 1.0"));
    }

    @Test
    public void feedbackFromSettingsIsSentToTheHelpDeskAndEmptyTextRefused() throws Exception {
        Accounts.signedInUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        FeedbackActivity feedback = open(settings, R.id.btn_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedbackTitle)).setText("Crash");
        ((EditText) feedback.findViewById(R.id.et_feedbackContent)).setText("  ");
        // A content field of only spaces is refused with a toast even though a title is present,
        // and the screen stays open.
        send(feedback);
        assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // newName makes the content unique on the server, so filed finds this test's question and
        // not one left by an earlier test.
        String text = "It crashed " + Accounts.newName();
        ((EditText) feedback.findViewById(R.id.et_feedbackContent)).setText(text);
        send(feedback);
        Screens.waitFor("sent", feedback::isFinishing);
        assertEquals("Thanks, your feedback has been sent", ShadowToast.getTextOfLatestToast());
        JsonObject q = filed(text);
        assertEquals("Crash", q.get("title").getAsString());
        // The stored question must carry the signed-in uid as a string, the app version "1.0" and
        // a qtype of 81.
        assertEquals(String.valueOf(app.uid()), q.get("user").getAsString());
        assertEquals("1.0", q.get("version").getAsString());
        assertEquals(81, q.get("qtype").getAsInt());
    }

    /**
     * The send control is the menu item's action view, so the menu is created on a RoboMenu and
     * that view is clicked directly. Each call builds a new menu.
     */
    private static void send(FeedbackActivity feedback) {
        RoboMenu menu = new RoboMenu(feedback);
        feedback.onCreateOptionsMenu(menu);
        menu.findItem(R.string.action_send_feedback).getActionView().performClick();
    }

    /** The question the help desk holds with this content. */
    private static JsonObject filed(String content) throws Exception {
        // The stub server serves the help desk host under a path prefix on its local port. Its
        // response is a JSON object whose questions array holds the questions filed so far.
        try (InputStream in = new URL("http://127.0.0.1:" + StubServerProcess.PORT + "/help.talderex.com/help/api/questions").openStream()) {
            JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("questions");
            // Returns the first question with exactly this content. If none matches, the loop ends
            // and an AssertionError names the content.
            for (JsonElement e : all) {
                if (content.equals(e.getAsJsonObject().get("content").getAsString())) return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no question " + content);
    }
}
