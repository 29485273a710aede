/*
 * Robolectric tests of push delivery. Setup waits for the app's REGISTER_APP service start and
 * runs the push service from that very intent, and each test waits in connected() before acting.
 * Events sent by a second user must reach the action-bar counts, status-bar notifications or an
 * open chat. Other tests cover rescheduling after a failed broker connect, the broadcasts of the
 * client library, a start for another version, session expiry, the Paho logger and the debug
 * screen. service holds the running controller, so a test that restarts the service destroys the
 * old one first, and stopPush tears down both service and client.
 */
package com.pritatix.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.ChatActivity;
import com.pritatix.app.MainActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.talderex.artery.ArteryClient;
import com.talderex.artery.DebugActivity;
import com.talderex.artery.scope.model.Session;
import com.talderex.artery.service.ArteryManager;
import com.talderex.artery.service.ArteryService;
import com.talderex.artery.utils.LogUtils;
import com.talderex.artery.utils.PreferenceUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import org.eclipse.paho.client.mqttv3.logging.AndroidLogger;
import org.eclipse.paho.client.mqttv3.logging.Logger;
import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    ChannelApplication app;
    ServerUser other, mine;
    ServiceController<ArteryService> service;

    @Before
    public void startPush() throws Exception {
        Screens.freshStart();
        app = ChannelApplication.getApp();
        other = ServerUser.create();
        mine = ServerUser.of(Accounts.signedInUser());
        Intent started;
        // Skips services started earlier until the registration intent comes up; the service is
        // then built from that intent, which must target this package.
        while (!"com.talderex.artery.action.REGISTER_APP".equals((started = shadowOf(app).getNextStartedService()).getAction())) { }
        assertEquals(app.getPackageName(), started.getPackage());
        // Creates the service and delivers the intent with flags 0 and start id 1.
        service = Robolectric.buildService(ArteryService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stopPush() {
        service.destroy();
        ArteryClient.stop(app);
    }

    void connected() {
        // Waits for status 512 and also for the subscription to this user's topic in the service
        // log, so a server post cannot arrive before the subscription exists.
        Screens.waitFor("connected and subscribed", () -> PreferenceUtils.getMqttStatus(app) == 512
                && LogUtils.readLog(LogUtils.getLogFile(app)).contains("subscribed: pritatix/user/" + mine.id));
    }

    /**
     * Walks the view tree depth first and collects every view with the count id. On the main
     * screen the test expects two: chat first, notifications second.
     */
    static List<TextView> counts(View v, List<TextView> out) {
        if (v.getId() == R.id.tv_notificationCount) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) counts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void chatMessagesAndNotificationsReachTheCountsAndTheStatusBar() throws Exception {
        connected();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polled because the action-bar count views may be added after setup returns.
        Screens.waitFor("action bar counts", () -> counts(main.getWindow().getDecorView(), new ArrayList<>()).size() == 2);
        List<TextView> counts = counts(main.getWindow().getDecorView(), new ArrayList<>());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        other.post("chat/thread/" + mine.id + "/create_message", "content", "ping");
        Screens.waitFor("chat count", () -> counts.get(0).isShown() && counts.get(0).getText().toString().equals("1"));
        // Notification id 101 carries the chat message; the follow below is checked under 102.
        assertEquals("ping", shadowOf(shadowOf(nm).getNotification(101)).getContentText().toString());

        int channel = mine.post("channel/create", "name", "Pushed").get("id").getAsInt();
        other.post("channel/" + channel + "/follow");
        Screens.waitFor("notification count", () -> counts.get(1).getText().toString().equals("1"));
        assertNotNull(shadowOf(nm).getNotification(102));
        // The follow raises only the notification count, so the unread-message count stays at the
        // single chat message.
        assertEquals(1, app.countUnreadMessages);
    }

    @Test
    public void aMessageFromThePartnerGoesToTheOpenConversation() throws Exception {
        connected();
        // With the conversation with the sender open, the message must show there and be neither
        // counted nor posted to the status bar.
        ChatActivity chat = ChatTest.chat(new Intent().putExtra("uid", other.id), other.name, 0).get();
        other.post("chat/thread/" + mine.id + "/create_message", "content", "live line");
        Screens.waitFor("message in the conversation", () -> Screens.texts(chat).contains("live line\n"));
        assertEquals(0, app.countUnreadMessages);
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
    }

    @Test
    public void aFailedConnectIsRescheduledAndTheAlarmRegistersAgain() throws Exception {
        connected();
        service.destroy();
        // Saves a broker URL on port 1 of the local host before restarting the service; the log
        // check below confirms that the connect fails.
        PreferenceUtils.saveBrokerUrl(app, "tcp://127.0.0.1:1");
        service = Robolectric.buildService(ArteryService.class, new Intent("com.talderex.artery.action.REGISTER_APP")).create().startCommand(0, 1);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Waits for status 771, a scheduled alarm and the failure line in the log, all together.
        Screens.waitFor("reconnect scheduled", () -> PreferenceUtils.getMqttStatus(app) == 771 && shadowOf(am).peekNextScheduledAlarm() != null
                && LogUtils.readLog(LogUtils.getLogFile(app)).contains("E connect failed"));
        Intent alarm = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ArteryService.class.getName(), alarm.getComponent().getClassName());
        // Delivering the alarm's own intent restarts the connect; the assertion after it shows the
        // failing URL was replaced rather than kept.
        service.withIntent(alarm).startCommand(0, 2);
        connected();
        assertNotEquals("tcp://127.0.0.1:1", PreferenceUtils.getBrokerUrl(app));
    }

    @Test
    public void theClientSeesTheStatusAndTheStartsReachThisPackage() throws Exception {
        connected();
        // The client library must report the same status value that the service stored.
        Screens.waitFor("status at the client", () -> ArteryClient.getServiceStatus() == 512);
        ArteryClient.init(app, true);
        ArteryManager.start(app, new Intent().putExtra("extra_package_name", app.getPackageName()));
        // reduce keeps the last matching broadcast, which is the one sent by the start just above.
        Intent unregister = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.talderex.artery.action.UNREGISTER_APP".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(app.getPackageName(), unregister.getStringExtra("extra_package_name"));
        assertEquals(app.getPackageName(), unregister.getPackage());
        // The will intent handed to the service must be an immutable PendingIntent.
        assertTrue(shadowOf((PendingIntent) unregister.getParcelableExtra("will_intent")).isImmutable());
    }

    @Test
    public void aServiceForANewerVersionStopsWithoutACrash() {
        // The test passes if creating, starting and destroying the service with targetVersion 6
        // throws nothing.
        Robolectric.buildService(ArteryService.class, new Intent().putExtra("targetVersion", 6)).create().startCommand(0, 1).destroy();
    }

    @Test
    public void aSessionExpiresAndTheLoggerTakesEntriesWithoutAnException() {
        Session session = new Session();
        session.expiresIn = 1;
        // An expiresIn of 1 lets the session report expiry within the wait.
        Screens.waitFor("session expired", session::isExpired);
        AndroidLogger log = new AndroidLogger();
        log.initialise(ResourceBundle.getBundle(LoggerFactory.MQTT_CLIENT_MSG_CAT), "PushTest", null);
        log.log(Logger.FINE, "PushTest", "log", "1", null, null);
        log.trace(Logger.FINE, "PushTest", "trace", "1", null, null);
    }

    static DebugActivity open(Intent intent) {
        return Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
    }

    @Test
    public void debugScreenShowsStateAndLogsWithReconnectAndStop() throws Exception {
        connected();
        DebugActivity debug = open(new Intent("com.talderex.artery.action.DEBUG"));
        TextView state = debug.findViewById(com.talderex.artery.R.id.base_state);
        assertEquals("Connected", state.getText().toString());
        assertTrue(Screens.texts(debug).contains("topics: pritatix/user/" + mine.id));
        debug.findViewById(com.talderex.artery.R.id.service_log).performClick();
        assertTrue(Screens.texts(open(shadowOf(debug).getNextStartedActivity())).contains("subscribed: pritatix/user/" + mine.id));
        debug.findViewById(com.talderex.artery.R.id.paho_log).performClick();
        // (?s) lets . match newlines, so at least 100 characters of any kind must follow the
        // heading line.
        assertTrue(Screens.texts(open(shadowOf(debug).getNextStartedActivity())).matches("(?s)paho log\n.{100,}"));

        debug.findViewById(com.talderex.artery.R.id.stop_service).performClick();
        assertEquals(ArteryService.class.getName(), shadowOf(debug).getNextStoppedService().getComponent().getClassName());
        // Stopping from the debug screen stops the service and leaves this state text.
        assertEquals("Stopped after too many short connections", state.getText().toString());
        debug.findViewById(com.talderex.artery.R.id.reconnect).performClick();
        service.destroy();
        // Reconnect asks for a new service start. The test builds the service from that started
        // intent and keeps the new controller, so stopPush destroys the current one.
        service = Robolectric.buildService(ArteryService.class, shadowOf(debug).getNextStartedService()).create().startCommand(0, 1);
        Screens.waitFor("connected again", () -> state.getText().toString().equals("Connected"));
    }
}
