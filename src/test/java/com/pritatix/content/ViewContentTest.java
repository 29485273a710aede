/*
 * Robolectric tests of the content screen: commenting, replying to another user's comment,
 * deleting an own comment or content, liking and unliking, and the photo screen. The helpers open
 * a ContentActivity by replaying the Intent that BaseActivity.JUMPER.viewContent starts, after
 * passing it through a Parcel. The helpers also find seed data through the app's api and poll the
 * screen's texts with Screens.waitFor. Each test begins from Screens.freshStart, and most then
 * sign in a new user before creating or viewing content.
 */
package com.pritatix.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.os.*;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.*;
import android.widget.*;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.*;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.*;
import com.pritatix.testing.*;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/**
 * Every test runs on a 360dp by 1200dp screen configuration given through Robolectric's
 * qualifiers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ViewContentTest {

    static ChannelApplication app() { return ChannelApplication.getApp(); }

    static Channel newChannel() {
        // Names the channel "ch" plus Accounts.newName() and files it under the first subject the
        // api returns, so getSubjects must not be empty.
        return app().api.createChannel("ch" + Accounts.newName(), app().api.getSubjects().get(0).id);
    }

    static File picture(int w, int h) throws Exception {
        // Writes a w by h PNG to a fresh temp file; a new BufferedImage is zero-filled, so every
        // pixel is black.
        File f = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** A content of the seed user: a picture, with or without the friend's comment. */
    static Content seedPicture(boolean commented) {
        // Searches only page 0 of each subject's explore channels and page 0 of each channel's
        // contents. It returns the first IMAGE content whose creator has the given name and whose
        // countComments > 0 equals commented; if none matches, it throws.
        for (Subject s : app().api.getSubjects()) {
            for (Channel ch : app().api.getExploreSubjectChannels(s.id, 0)) {
                for (Content c : app().api.getChannelContents(ch.id, 0)) {
                    if (c.type == ContentType.IMAGE && "频道小编".equals(c.creator.name) && (c.countComments > 0) == commented) return c;
                }
            }
        }
        throw new AssertionError("no seed picture");
    }

    /** The screen the activity started last, its intent passed through a Parcel as Android does. */
    static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // A null here means the last action started no screen, and the test fails with this
        // message.
        assertNotNull("a started screen", i);
        Parcel p = Parcel.obtain();
        // The parcel round trip makes every extra go through writeToParcel, so an extra that
        // cannot be parcelled fails here as it would on a device.
        i.writeToParcel(p, 0);
        // The read must start where writing started; without rewinding, createFromParcel would
        // read past the written data.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    /** Picks the item from the menu the screen builds (sub-menus included). */
    static void clickMenu(Activity a, int id) {
        // A fresh MenuBuilder gets both onCreateOptionsMenu and onPrepareOptionsMenu, so items the
        // screen hides or removes in the prepare step are not found.
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        // Item ids here are string resource ids, so the failure message shows that string. The
        // AssertionError thrown when the item is absent is what the other-user test expects.
        assertNotNull("menu item " + a.getString(id), item);
        a.onOptionsItemSelected(item);
    }

    static Intent[] receive(String action) {
        // A one-element array lets the anonymous receiver hand the intent back; got[0] stays null
        // until a matching local broadcast arrives, and a later one overwrites it.
        Intent[] got = new Intent[1];
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { got[0] = intent; }
        }, new IntentFilter(action));
        return got;
    }

    /** Opens the content as the app's viewContent does, once the given text is shown. */
    static ContentActivity view(Content c, String shown) {
        // A blank set-up Activity is the starting screen, so viewContent's started Intent can be
        // read from it with next.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent built by viewContent is replayed into a ContentActivity, and the helper
        // returns only once the shown text appears on screen.
        BaseActivity.JUMPER.viewContent(c, c.creator, false, false, from);
        ContentActivity a = Robolectric.buildActivity(ContentActivity.class, next(from)).setup().get();
        Screens.waitFor(shown, () -> Screens.texts(a).contains(shown));
        return a;
    }

    static Content myText(String text) {
        return app().api.createContentText(newChannel().id, text);
    }

    static void comment(ContentActivity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        // The text goes into the input first; clicking send then submits whatever the EditText
        // holds, blank text included.
        a.findViewById(R.id.btn_sendComment).performClick();
    }

    static void clickComment(ContentActivity a, int commentId) {
        ListView list = a.findViewById(android.R.id.list);
        Adapter ad = list.getAdapter();
        // Rows that are not Comment objects are skipped. The click uses a freshly built row view
        // for the matching position, and the test fails if no comment has that id.
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof Comment && ((Comment) ad.getItem(i)).id == commentId) {
                list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
                return;
            }
        }
        fail("comment not listed");
    }

    static List<Comment> comments(Content c) {
        // Reads the comments from the api, not from the screen, so assertions can check what the
        // server kept.
        return app().api.getComments(c.channelId, c.type, c.id);
    }

    @Before
    public void server() { Screens.freshStart(); }

    @Test
    public void commentAndReplyToAnotherUsersComment() throws Exception {
        Accounts.signedInUser();
        Content c = seedPicture(true);
        // seedPicture(true) ensures at least one comment, and get(0) takes the friend's comment
        // from the server's list.
        Comment friends = comments(c).get(0);
        ContentActivity a = view(c, friends.text);
        comment(a, "nice light");
        Screens.waitFor("my comment", () -> Screens.texts(a).contains("nice light"));

        clickComment(a, friends.id);
        // Tapping another user's comment turns the input into a reply: its hint becomes "Reply to
        // " plus that author's name.
        assertEquals("Reply to " + friends.author.name, ((EditText) a.findViewById(R.id.et_comment)).getHint().toString());
        comment(a, "thanks");
        Screens.waitFor("my reply", () -> Screens.texts(a).contains("Reply to " + friends.author.name + ": thanks"));
        List<Comment> held = comments(c);
        // Server order puts the plain comment second to last and the reply last, its refComment
        // pointing at the friend's comment.
        assertEquals("nice light", held.get(held.size() - 2).text);
        assertEquals(friends.id, held.get(held.size() - 1).refComment.id);
    }

    @Test
    public void deleteOwnComment() throws Exception {
        Accounts.signedInUser();
        Content c = myText("to be discussed");
        // Created through the api as the signed-in user, the comment is the viewer's own, and it
        // is the content's only comment.
        app().api.createComment(c.channelId, c.type, c.id, "second thoughts");
        // The receiver is registered before the screen opens so the delete broadcast cannot be
        // missed.
        Intent[] broadcast = receive("action_comment_delete");
        ContentActivity a = view(c, "second thoughts");
        clickComment(a, comments(c).get(0).id);
        // Deleting asks for confirmation; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("comment gone", () -> broadcast[0] != null);
        assertFalse(Screens.texts(a).contains("second thoughts"));
        assertTrue(comments(c).isEmpty());
    }

    @Test
    public void likeShowsMeAmongTheLikersAndUnlikeTakesItBack() throws Exception {
        String me = Accounts.signedInUser();
        Content c = myText("likeable");
        ContentActivity a = view(c, "likeable");
        TextView likers = a.findViewById(R.id.tv_likers);
        a.findViewById(R.id.tv_likeAction).performClick();
        Screens.waitFor("liked", likers::isShown);
        // After one like the likers row shows the count text, and the server's first liker is the
        // signed-in user's name.
        assertEquals("1 people like this", likers.getText().toString());
        assertEquals(me, app().api.getContentLikers(c.channelId, c.type, c.id, 0).get(0).name);

        likers.performClick();
        // Tapping the likers row starts LikersActivity; its Intent is replayed through next.
        LikersActivity list = Robolectric.buildActivity(LikersActivity.class, next(a)).setup().get();
        Screens.waitFor("me among the likers", () -> Screens.texts(list).contains(me));

        a.findViewById(R.id.tv_likeAction).performClick();
        // A second tap on the same action unlikes: the row hides again and the server's likers
        // list is empty.
        Screens.waitFor("unliked", () -> !likers.isShown());
        assertTrue(app().api.getContentLikers(c.channelId, c.type, c.id, 0).isEmpty());
    }

    @Test
    public void deleteOwnContent() throws Exception {
        Accounts.signedInUser();
        Content c = myText("short-lived");
        Intent[] broadcast = receive("action_content_delete");
        ContentActivity a = view(c, "short-lived");
        // Delete is an options-menu item whose id is the action_delete_content string id.
        clickMenu(a, R.string.action_delete_content);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor("content deleted", a::isFinishing);
        // The delete broadcast carries the deleted content in the "con" extra; the channel held
        // only this content, so its first page is empty afterwards.
        assertEquals(c, broadcast[0].getSerializableExtra("con"));
        assertTrue(app().api.getChannelContents(c.channelId, 0).isEmpty());
    }

    @Test
    public void photoLikesOpensCommentsAndSavesOnLongPress() throws Exception {
        Accounts.signedInUser();
        Content c = seedPicture(false);
        ContentActivity content = view(c, c.getText());
        content.findViewById(R.id.iv_contentImage).performClick();
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, next(content)).setup().get();
        TextView like = photo.findViewById(R.id.like);
        // The expected count is the liker count from when seedPicture fetched the content, before
        // the photo screen opened.
        int likes = c.countLikers;
        assertEquals(String.valueOf(likes), like.getText().toString());
        like.performClick();
        Screens.waitFor("liked", () -> like.getText().toString().equals(String.valueOf(likes + 1)));
        // The first liker the server returns is the signed-in user's id.
        assertEquals(app().uid(), app().api.getContentLikers(c.channelId, c.type, c.id, 0).get(0).id);

        photo.findViewById(R.id.comment).performClick();
        // The comment button starts a screen with scroll_end set to true.
        assertTrue(next(photo).getBooleanExtra("scroll_end", false));

        ImageView image = photo.findViewById(R.id.iv_contentImage);
        String url = c.image().mediumCategory.url;
        // The long press is sent only once the image is drawn and its medium-size file is in
        // ImageLoader's disc cache.
        Screens.waitFor("picture cached", () -> image.getDrawable() != null && ImageLoader.getInstance().getDiscCache().get(url).exists());
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_DOWN with no matching up, then two seconds of main-looper time, passes the
        // long-press timeout, so the press opens a dialog.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Choosing the dialog's first item saves the photo, which ends in the save_photo_success
        // toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Screens.waitFor("saved", () -> photo.getString(R.string.save_photo_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyCommentRefusedServerErrorShownAndOthersContentNotDeletable() throws Exception {
        Accounts.signedInUser();
        Content seed = seedPicture(true);
        ContentActivity other = view(seed, seed.getText());
        // On another user's content the menu has no delete item, so clickMenu's assertNotNull
        // throws.
        assertThrows(AssertionError.class, () -> clickMenu(other, R.string.action_delete_content));

        Content c = myText("soon gone");
        // A content with no comments shows the title_empty_comments text, which view waits for.
        ContentActivity a = view(c, app().getString(R.string.title_empty_comments));
        // A blank comment is refused on the device with the error_empty_comment toast.
        comment(a, "   ");
        assertEquals(a.getString(R.string.error_empty_comment), ShadowToast.getTextOfLatestToast());
        // The content is deleted on the server behind the open screen, so the next comment fails
        // there.
        app().api.deleteContent(c.channelId, c.type, c.id);
        comment(a, "too late");
        Screens.waitFor("server's error", () -> "content not found".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's error toast, the empty-comments title is still shown, so the failed
        // comment was not added to the list.
        assertTrue(Screens.texts(a).contains(app().getString(R.string.title_empty_comments)));
    }
}
