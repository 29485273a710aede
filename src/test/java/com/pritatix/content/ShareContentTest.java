/*
 * Tests the share menu of a content screen, each run signed in on a fresh start and using
 * ViewContentTest's helpers to seed and open a post. Weibo binds first, then opens an editor
 * prefilled with the quoted text, channel and web link; its counter shows 140 minus the length and
 * turns red below zero. WeChat requests for chat and timeline carry the web page, a description
 * and a thumbnail 80 pixels wide. Douban posts straight away with a success toast, and "more"
 * wraps a send intent in the system chooser.
 */
package com.pritatix.content;

import static com.pritatix.content.ViewContentTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.widget.*;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pritatix.R;
import com.pritatix.app.*;
import com.pritatix.data.*;
import com.pritatix.testing.*;
import com.pritatix.util.Partner;
import com.tencent.mm.sdk.openapi.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareContentTest {

    @Before
    public void signedIn() throws Exception {
        Screens.freshStart();
        Accounts.signedInUser();
    }

    /**
     * The toast appears after asynchronous work, so the check is polled until the text matches.
     */
    static void waitToast(Activity a, int id) {
        Screens.waitFor(a.getString(id), () -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weiboSignsInThenPostsThePictureWithTheEditedText() {
        Content c = seedPicture(false);
        ContentActivity a = view(c, c.getText());
        clickMenu(a, R.string.action_share_weibo);
        waitToast(a, R.string.toast_share_bind_sina_success);
        Intent intent = next(a);
        ShareWeiboActivity weibo = Robolectric.buildActivity(ShareWeiboActivity.class, intent).setup().get();
        EditText text = weibo.findViewById(R.id.edt_share_content);
        TextView counter = weibo.findViewById(R.id.tv_input_num);
        assertEquals("“" + c.getText() + "” — from the channel " + c.channelName + ": " + c.getWebUrl(Partner.SINA), text.getText().toString());
        // The counter is 140 minus the text length; 150 characters give -10, shown in red.
        assertEquals(String.valueOf(140 - text.length()), counter.getText().toString());
        text.setText("x".repeat(150));
        assertEquals("-10", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());

        text.setText("look at this");
        String url = intent.getStringExtra("weibo_image");
        assertEquals(c.image().mediumCategory.url, url);
        // Waits until the preview sits in the image loader's disc cache under the passed URL
        // before posting.
        Screens.waitFor("preview cached", () -> ImageLoader.getInstance().getDiscCache().get(url).exists());
        clickMenu(weibo, R.string.action_create);
        Screens.waitFor("posted to Weibo", weibo::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(weibo).getResultCode());
        assertEquals(weibo.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatFriendAndMomentsTakeTheWebpageOfAPictureWithoutText() throws Exception {
        Channel ch = newChannel();
        Content c = app().api.createContentImage(ch.id, "", picture(80, 60).getPath());
        ContentActivity a = view(c, ch.name);
        int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
        int[] items = {R.string.action_share_wechat_session, R.string.action_share_wechat_timeline};
        for (int i = 0; i < 2; i++) {
            // Clears the captured request so each round waits for its own.
            WXAPIFactory.lastRequest = null;
            clickMenu(a, items[i]);
            Screens.waitFor("WeChat's request", () -> WXAPIFactory.lastRequest != null);
            SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(scenes[i], req.scene);
            Partner partner = i == 0 ? Partner.WX_FRIEND : Partner.WX_TIME_LINE;
            // The link is built for the partner of each round, friend or timeline.
            assertEquals(c.getWebUrl(partner), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("My post in the channel " + ch.name + ": " + c.getWebUrl(partner), req.message.description);
            // The thumbnail decodes to the 80-pixel width of the picture created above.
            assertEquals(80, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        }
    }

    @Test
    public void doubanStatusIsPosted() {
        Content c = seedPicture(false);
        ContentActivity a = view(c, c.getText());
        clickMenu(a, R.string.action_share_douban);
        waitToast(a, R.string.toast_share_success);
    }

    @Test
    public void moreOpensTheSystemChooserWithTheShareText() {
        Content c = seedPicture(false);
        ContentActivity a = view(c, c.getText());
        clickMenu(a, R.string.action_share_more);
        Intent chooser = next(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(c.getText(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must include the link built for Partner.MORE.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(c.getWebUrl(Partner.MORE)));
    }
}
