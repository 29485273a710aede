/*
 * Robolectric tests of posting to a channel. Setup signs in, creates a channel, writes a 64×48 PNG
 * and serves it through MediaProvider under the "media" authority, so the image chooser finds
 * exactly one device picture. createScreen opens the create screen and waits until the channel
 * appears; tests pick it by clicking row 0 and then open the text or image flow. posted() reads
 * the channel's content back from the API. The tests cover a text post and its broadcast, a chosen
 * picture, a shared-in picture, choosing for a result along with cell sizing, and the toasts shown
 * when a channel, text or picture is missing.
 */
package com.pritatix.content;

import static com.pritatix.content.ViewContentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;
import com.pritatix.R;
import com.pritatix.app.*;
import com.pritatix.data.*;
import com.pritatix.image.ImageChooser;
import com.pritatix.image.ImageChooserActivity;
import com.pritatix.testing.*;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateContentTest {

    /** The device's pictures: one row for a real PNG file, as the media store gives it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so setup can set them before registering the provider, and every query reads
         * them.
         */
        static long id;
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with a single row: _id gets id, _data gets path and any other column
         * gets 1. A null projection falls back to _id, _data and date_added.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            String[] cols = projection != null ? projection : new String[] {"_id", "_data", "date_added"};
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(Arrays.stream(cols).map(k -> k.equals("_id") ? id : k.equals("_data") ? path : (Object) 1).toArray());
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes change nothing: inserts return null, deletes and updates report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    Channel channel;

    @Before
    public void userWithChannelAndPicture() throws Exception {
        Screens.freshStart();
        Accounts.signedInUser();
        channel = newChannel();
        // A new id per run, taken from the clock.
        MediaProvider.id = System.nanoTime() % 1_000_000 + 1;
        MediaProvider.path = picture(64, 48).getPath();
        // Registered under "media", the authority of MediaStore URIs, so the app's media queries
        // reach this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    CreateContentActivity createScreen(Intent intent) {
        CreateContentActivity create = Robolectric.buildActivity(CreateContentActivity.class, intent).setup().get();
        Screens.waitFor("own channels", () -> Screens.texts(create).contains(channel.name));
        return create;
    }

    static void clickItem(ListView list, int position) {
        // Passes a newly made row view and the adapter's own id, the same arguments a tap on that
        // row gives the listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Page 0, first item: in a newly created channel the only content is the one just posted.
     */
    Content posted() { return app().api.getChannelContents(channel.id, 0).get(0); }

    @Test
    public void textContentIsPostedToThePickedChannel() {
        // receive gives an array that holds the broadcast once it arrives; it is read after
        // posting.
        Intent[] broadcast = receive("action_content_create");
        CreateContentActivity create = createScreen(null);
        clickItem(create.findViewById(android.R.id.list), 0);
        create.findViewById(R.id.btn_createText).performClick();
        CreateTextActivity text = Robolectric.buildActivity(CreateTextActivity.class, next(create)).setup().get();
        ((EditText) text.findViewById(R.id.et_contentText)).setText("first words");
        clickMenu(text, R.string.action_save_content);
        // The screen finishing marks the post as done; the toast and the server content are
        // checked only after that.
        Screens.waitFor("posted", text::isFinishing);
        assertEquals(text.getString(R.string.create_content_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("first words", posted().getText());
        assertEquals("first words", ((Content) broadcast[0].getSerializableExtra("con")).getText());
    }

    @Test
    public void pictureChosenFromTheDeviceIsUploaded() {
        CreateContentActivity create = createScreen(null);
        clickItem(create.findViewById(android.R.id.list), 0);
        create.findViewById(R.id.btn_createImage).performClick();
        Intent chooserIntent = next(create);
        assertEquals(ImageChooserActivity.class.getName(), chooserIntent.getComponent().getClassName());
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class, chooserIntent).setup().get();
        // The picture grid is the container's first child.
        GridView grid = (GridView) ((android.view.ViewGroup) chooser.findViewById(R.id.container)).getChildAt(0);
        Screens.waitFor("the device's picture", () -> grid.getChildCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        clickMenu(chooser, R.id.menu_next);
        uploadAndCheck(Robolectric.buildActivity(CreateImageActivity.class, next(chooser)).setup().get());
    }

    @Test
    public void pictureSharedInFromAnotherAppIsUploaded() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM,
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(MediaProvider.id)));
        CreateContentActivity create = createScreen(send);
        // With a shared picture the tab host is hidden, and picking a channel leads straight to
        // the image screen.
        assertFalse(create.findViewById(android.R.id.tabhost).isShown());
        clickItem(create.findViewById(android.R.id.list), 0);
        uploadAndCheck(Robolectric.buildActivity(CreateImageActivity.class, next(create)).setup().get());
    }

    @Test
    public void picturesChosenForAResultGoBackAndTheCellsFollowTheGridsWidth() {
        Intent forResult = new Intent().putExtra(ImageChooser.EXTRA_BOOLEAN, true);
        ImageChooserActivity chooser = Robolectric.buildActivity(ImageChooserActivity.class, forResult).setup().get();
        GridView grid = (GridView) ((android.view.ViewGroup) chooser.findViewById(R.id.container)).getChildAt(0);
        Screens.waitFor("the device's picture", () -> grid.getChildCount() == 1);
        // Halves the grid width to check that cell height follows it at a third of the width, e.g.
        // a 360 px grid gives cells 120 px high.
        grid.getLayoutParams().width = grid.getWidth() / 2;
        grid.requestLayout();
        Screens.waitFor("the narrower grid", () -> grid.getWidth() == grid.getLayoutParams().width);
        // Runs pending layout work so the cell has been measured at the new width.
        ShadowLooper.idleMainLooper();
        assertEquals(grid.getWidth() / 3, grid.getChildAt(0).getHeight());
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        clickMenu(chooser, R.id.menu_next);
        // In result mode the chooser returns the one chosen picture in its result intent.
        assertEquals(1, ImageChooser.getImageChooserData(shadowOf(chooser).getResultIntent()).size());
    }

    void uploadAndCheck(CreateImageActivity image) {
        ((EditText) image.findViewById(R.id.et_contentText)).setText("a picture");
        clickMenu(image, R.string.action_save_content);
        Screens.waitFor("uploaded", image::isFinishing);
        Content c = posted();
        assertEquals(ContentType.IMAGE, c.type);
        assertEquals("a picture", c.getText());
        // 64 is the width of the PNG written in setup, so the medium size keeps the source width.
        assertEquals(64, c.image().mediumCategory.width);
    }

    @Test
    public void createScreensRefuseWhatIsMissingAndTheFooterCreatesAChannel() {
        CreateContentActivity create = createScreen(null);
        // Clears the starts made during setup so the null check below sees only what the button
        // started.
        shadowOf(create).clearNextStartedActivities();
        create.findViewById(R.id.btn_createText).performClick();
        assertEquals(create.getString(R.string.error_select), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        create.findViewById(R.id.btn_createChannel).performClick();
        assertEquals(CreateChannelActivity.class.getName(), next(create).getComponent().getClassName());

        clickItem(create.findViewById(android.R.id.list), 0);
        create.findViewById(R.id.btn_createText).performClick();
        CreateTextActivity text = Robolectric.buildActivity(CreateTextActivity.class, next(create)).setup().get();
        clickMenu(text, R.string.action_save_content);
        assertEquals(text.getString(R.string.error_empty_text), ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        create.findViewById(R.id.btn_createImage).performClick();
        Activity chooser = Robolectric.buildActivity(ImageChooserActivity.class, next(create)).setup().get();
        clickMenu(chooser, R.id.menu_next);
        assertEquals(chooser.getString(R.string.image_chooser_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // None of the refused attempts created content on the server.
        assertTrue(app().api.getChannelContents(channel.id, 0).isEmpty());
    }
}
