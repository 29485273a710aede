package com.pritatix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.LoginActivity;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.Robolectric;

/** New users for the tests: registered on the stub server's page, signed in through the app's LoginActivity. */
public final class Accounts {
    private static final AtomicInteger COUNT = new AtomicInteger();

    /** A fresh name, unique in this run of the stub server. */
    public static String newName() {
        return "u" + System.nanoTime() % 1_000_000_000L + COUNT.incrementAndGet();
    }

    /** Posts the register page's form as its browser would; returns the redirect target (it holds the login code). */
    public static String register(String name, String password) throws Exception {
        StubServerProcess.ensureStarted();
        String form = "page=&email=" + name + "%40example.test&name=" + URLEncoder.encode(name, "UTF-8")
                + "&password=" + password + "&password2=" + password;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServerProcess.PORT
                + "/accounts.talderex.com/register").openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() / 100 != 3) throw new AssertionError("register failed: " + c.getResponseCode());
        return c.getHeaderField("Location");
    }

    /** Registers a new user and signs in as the app does; returns its name (the password is "secret1"). */
    public static String signedInUser() throws Exception {
        String name = newName();
        register(name, "secret1");
        signIn(name, "secret1");
        return name;
    }

    public static void signIn(String name, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_loginName)).setText(name);
        ((EditText) login.findViewById(R.id.et_loginPassword)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Screens.waitFor("sign-in of " + name, () -> ChannelApplication.getApp().uid() != 0 && login.isFinishing());
        // the screens the sign-in leads on to are not the caller's: forget them
        while (shadowOf(login).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
    }
}
