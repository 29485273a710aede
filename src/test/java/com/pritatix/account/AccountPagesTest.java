/*
 * Robolectric tests for three account flows run against a stub HTTP server: registration, password
 * reset and password change. Each test starts the screen a user would use, triggers its button or
 * menu item and follows the started intent into the web activity, then checks the URL and headers
 * its WebView loaded. The test then fetches that page from the server itself and posts the page's
 * form as a browser would, and finally signs in with the new credentials through Accounts and
 * checks the current user. Screens.freshStart runs before each test.
 */
package com.pritatix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.EditPasswordActivity;
import com.pritatix.app.ExploreActivity;
import com.pritatix.app.ForgetPasswordActivity;
import com.pritatix.app.LoginActivity;
import com.pritatix.app.RegisterActivity;
import com.pritatix.app.SettingsActivity;
import com.pritatix.testing.Accounts;
import com.pritatix.testing.Screens;
import com.pritatix.testing.StubServerProcess;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account web pages: the url the app's WebView loads, then the page's form posted as its browser would. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    /**
     * The account pages are served under this base, with the accounts host name as the first path
     * segment.
     */
    private static final String SERVER = "http://127.0.0.1:" + StubServerProcess.PORT;
    private final ChannelApplication app = ChannelApplication.getApp();

    @Before
    public void server() {
        Screens.freshStart();
    }

    /** Follows the intent the activity sent into the browser screen it names; returns its WebView. */
    private static WebView openPage(Activity from, Class<? extends Activity> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // The web activity is built from the captured intent, so it loads exactly what the calling
        // screen asked for.
        return Robolectric.buildActivity(page, intent).setup().get().findViewById(R.id.web_container);
    }

    /** {status, Location, body} of a request to the stub server, the form (if any) posted. */
    private static String[] http(String url, String form, Map<String, String> headers) throws Exception {
        // A path starting with "/" is resolved against SERVER; full URLs such as form actions and
        // reset links are used as given.
        HttpURLConnection c = (HttpURLConnection) new URL(url.startsWith("/") ? SERVER + url : url).openConnection();
        // Redirects are not followed, so a 302 and its Location header can be asserted.
        c.setInstanceFollowRedirects(false);
        headers.forEach(c::setRequestProperty);
        if (form != null) {
            // setDoOutput makes the request a POST carrying the form as its body.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // getInputStream throws for error statuses, so their body is read from the error stream.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        return new String[] { String.valueOf(status), c.getHeaderField("Location"), new String(in.readAllBytes(), StandardCharsets.UTF_8) };
    }

    private static String find(String regex, String body) {
        Matcher m = Pattern.compile(regex).matcher(body);
        // Fails with the whole body in the message when there is no match; otherwise returns the
        // first capture group.
        assertTrue(regex + " in " + body, m.find());
        return m.group(1);
    }

    @Test
    public void registerOnThePageThenSignIn() throws Exception {
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        shadowOf(explore).clickMenuItem(R.string.action_register);
        WebView web = openPage(explore, RegisterActivity.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page parameter carries the class name of the screen that opened registration.
        assertEquals(SERVER + "/accounts.talderex.com/register?client=channel_android&page=" + ExploreActivity.class.getName(), url);
        // Index 2 is the body; the registration form must have the password confirmation field.
        assertTrue(http(url, null, Map.of())[2].contains("name=\"password2\""));

        String name = Accounts.newName();
        assertTrue(Accounts.register(name, "secret1").contains("/accounts.talderex.com/register/done?code="));
        Accounts.signIn(name, "secret1");
        assertEquals(name, app.getCurrentUser().name);
    }

    @Test
    public void forgottenPasswordIsResetOnThePage() throws Exception {
        String name = Accounts.newName();
        Accounts.register(name, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgetPassword).performClick();
        String url = shadowOf(openPage(login, ForgetPasswordActivity.class)).getLastLoadedUrl();
        assertEquals(SERVER + "/accounts.talderex.com/resetpassword?client=channel_android", url);

        // The reset form's action receives the account's email, here name at example.test with the
        // "@" encoded, and answers with the reset link.
        String action = find("<form method=\"post\" action=\"([^\"]+)\"", http(url, null, Map.of())[2]);
        String link = find("id=\"reset-link\" href=\"([^\"]+)\"", http(action, "email=" + name + "%40example.test", Map.of())[2]);
        String[] done = http(link, "password=newpass1&password2=newpass1", Map.of());
        // A successful reset answers with a redirect to the done page rather than a page body.
        assertEquals("302", done[0]);
        assertTrue(done[1].endsWith("/resetpassword/done"));

        Accounts.signIn(name, "newpass1");
        assertEquals(name, app.getCurrentUser().name);
    }

    @Test
    public void changePasswordFromSettingsWithTheSessionHeader() throws Exception {
        String name = Accounts.signedInUser();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.btn_editpwd).performClick();
        WebView web = openPage(settings, EditPasswordActivity.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The headers the WebView sent with its URL must carry the signed-in session's access
        // token.
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(SERVER + "/accounts.talderex.com/changepassword?client=channel_android", url);
        assertEquals("Bearer " + app.store.credential.getOAuthToken().accessToken, headers.get("Authorization"));

        // Only the page fetch sends the session headers; the POST sends none and carries the
        // form_key read from that page, the old password and the new one twice.
        String formKey = find("name=\"form_key\" value=\"([^\"]+)\"", http(url, null, headers)[2]);
        String[] done = http("/accounts.talderex.com/changepassword",
                "form_key=" + formKey + "&old_password=secret1&password=newpass2&password2=newpass2", Map.of());
        assertEquals("302", done[0]);

        // Signing out first makes the following sign-in depend on the new password alone.
        app.logout();
        Accounts.signIn(name, "newpass2");
        assertEquals(name, app.getCurrentUser().name);
    }
}
