/*
 * Tests the chat screens against a second server account. ServerUser.create() makes the other
 * party, and say() has that user post into the thread with the app's signed-in user, whose uid is
 * kept in me. Each test builds ChatThreadsActivity or ChatActivity with Robolectric and waits for
 * the loaded list through Screens.waitFor. It then reads back what the server holds through the
 * other user's get calls.
 */
package com.pritatix.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChatActivity;
import com.pritatix.app.ChatThreadsActivity;
import com.pritatix.data.Message;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.talderex.artery.DebugActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    ServerUser other;
    /**
     * The uid of the app's signed-in user, read after sign-in; server paths name the thread by it.
     */
    int me;

    @Before
    public void users() throws Exception {
        Screens.freshStart();
        other = ServerUser.create();
        Accounts.signedInUser();
        me = ChannelApplication.getApp().uid();
    }

    void say(String text) throws Exception {
        // The other user sends text to me through the server as the content field of a
        // create_message request.
        other.post("chat/thread/" + me + "/create_message", "content", text);
    }

    static ListView list(android.app.Activity a) {
        return a.findViewById(android.R.id.list);
    }

    /** The conversation with a user, as notification 101 opens it; waits for its first page. */
    static ActivityController<ChatActivity> chat(Intent intent, String with, int messages) {
        ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Both the title and the count must match, so a screen still in an earlier state does not
        // pass. With 0 messages, the test waits for the title and an empty list.
        Screens.waitFor(messages + " messages", () -> with.equals(c.get().getSupportActionBar().getTitle())
                && list(c.get()).getAdapter().getCount() == messages);
        return c;
    }

    ChatActivity chat(int messages) {
        // Opens the thread with the other user by putting their id under uid.
        return chat(new Intent().putExtra("uid", other.id), other.name, messages).get();
    }

    void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_sendMessage).performClick();
    }

    ChatThreadsActivity threads() {
        ChatThreadsActivity t = Robolectric.buildActivity(ChatThreadsActivity.class).setup().get();
        // The test goes on only once the other user's name is listed among the threads.
        Screens.waitFor("threads", () -> Screens.texts(t).contains(other.name));
        return t;
    }

    @Test
    public void threadsShowUnreadCountThenTheConversationOpens() throws Exception {
        say("hello there");
        say("are you in?");
        ChatThreadsActivity threads = threads();
        assertTrue(Screens.texts(threads).contains("are you in?\n"));
        // The thread row shows the newest message and an unread count of 2, one for each message
        // sent.
        assertEquals("2", ((TextView) Screens.shown(threads, R.id.tv_notificationCount)).getText().toString());
        list(threads).performItemClick(list(threads).getChildAt(0), 0, 0);
        Intent open = shadowOf(threads).getNextStartedActivity();
        // Opening the thread clears the app's unread counter immediately, before the conversation
        // has loaded.
        assertEquals(0, ChannelApplication.getApp().countUnreadMessages);
        ChatActivity chat = chat(open, other.name, 2).get();
        Screens.waitFor("messages shown", () -> Screens.texts(chat).contains("hello there\n"));
    }

    @Test
    public void pausingTheConversationMarksItRead() throws Exception {
        say("read me");
        // Pausing right after the first page loads sends the read mark, so reopened threads show
        // no unread badge.
        chat(new Intent().putExtra("uid", other.id), other.name, 1).pause();
        Screens.waitFor("read on the server", () -> Screens.shown(threads(), R.id.tv_notificationCount) == null);
    }

    @Test
    public void pullAtTheTopLoadsOlderMessages() throws Exception {
        for (int i = 1; i <= 25; i++) say("m" + i);
        // Of the 25 messages, only the newest 20 arrive first.
        ListView lv = list(chat(20));
        lv.setSelection(0);
        Screens.waitFor("top", () -> lv.getFirstVisiblePosition() == 0);
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        // A down touch followed by a move 200 pixels lower while at the top of the list is the
        // pull gesture.
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        Screens.waitFor("older messages", () -> lv.getAdapter().getCount() == 25);
        assertEquals("m1", ((Message) lv.getAdapter().getItem(0)).content);
        // The older five rows are inserted above, m1 first. The first visible position lands at 4,
        // the last older row, just above the message that used to be first and is now at 5.
        Screens.waitFor("the older page just above", () -> lv.getFirstVisiblePosition() == 4);
    }

    @Test
    public void sendIsOffWhileEmptyAndSendsToTheServer() throws Exception {
        ChatActivity chat = chat(0);
        // The send button is disabled while the box is empty, and it is disabled again right after
        // sending.
        assertFalse(chat.findViewById(R.id.btn_sendMessage).isEnabled());
        send(chat, "hi from the app");
        assertFalse(chat.findViewById(R.id.btn_sendMessage).isEnabled());
        Screens.waitFor("sent", () -> Screens.texts(chat).contains("hi from the app\n"));
        // The server's thread, read as the other user, has the sent text as its first message.
        assertEquals("hi from the app", other.get("chat/thread/" + me + "/messages")
                .getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aRefusedMessageShowsTheServersReason() throws Exception {
        String self = ChannelApplication.getApp().getCurrentUser().name;
        // Opens a thread with the app user's own uid, so the expected title is their own name.
        ChatActivity chat = chat(new Intent().putExtra("uid", me), self, 0).get();
        send(chat, "note to self");
        Screens.waitFor("error toast", () -> "can not chat with yourself".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the message, its reason is shown as a toast, and the message is not
        // added to the list.
        assertEquals(0, list(chat).getAdapter().getCount());
    }

    @Test
    public void longPressCopiesAMessage() throws Exception {
        say("copy this");
        ChatActivity chat = chat(1);
        Screens.shown(chat, R.id.tv_messageContent).performLongClick();
        // The long press registers the context menu. Item 0 is then selected and must report that
        // it was handled, after which the clipboard holds the message text.
        assertTrue(chat.onContextItemSelected(new RoboMenuItem(0)));
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(ChatActivity.CLIPBOARD_SERVICE);
        assertEquals("copy this", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void typingArteryDebugOpensThePushDebugScreen() throws Exception {
        send(chat(0), "artery debug");
        Intent debug = shadowOf(ChannelApplication.getApp()).getNextStartedActivity();
        // This text opens the debug screen through an intent started from the application with the
        // artery DEBUG action.
        assertEquals("com.talderex.artery.action.DEBUG", debug.getAction());
        Robolectric.buildActivity(DebugActivity.class, debug).setup();
        // The command is not sent as a message; the server thread stays empty.
        assertEquals(0, other.get("chat/thread/" + me + "/messages").getAsJsonArray("messages").size());
    }
}
