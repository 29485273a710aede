/*
 * Sharing helpers for Weibo and WeChat. Weibo sharing checks the stored access token and runs SSO
 * authorization when it is invalid. It then hands the text and image URL to the jumper's Weibo
 * share screen. The three weibo* methods instead post directly to Weibo endpoints and judge
 * success by a key in the JSON reply. For WeChat, the helpers check installation and API level and
 * build the share submenu, and ShareWebpageToWechat loads a thumbnail in the background before
 * sending a webpage message.
 */
package com.pritatix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.User;
import com.talderex.api.http.RequestParams;
import com.talderex.artery.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import priberix.log.NLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PartnerUtils {

    /**
     * Maps each WeChat request's transaction id to true for a timeline share or false for a chat
     * share, so the scene can be looked up later by id. Two requests in the same millisecond share
     * a key, and the later one overwrites the earlier.
     */
    public static final HashMap<String, Boolean> WX_TYPE_MAP = new HashMap<String, Boolean>();

    /**
     * Shares at once when the stored token is valid. Otherwise it starts SSO authorization, whose
     * listener stores the new token and then shares, or shows an error toast on exception or
     * cancel. The handler is returned in both cases so the caller can keep it for the
     * authorization flow.
     */
    public static SsoHandler initShareToWeibo(final BaseActivity activity, final String text,
                                              final String imageUrl) {
        final WeiboAuth weiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY",
                "http://redirect.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        final SsoHandler ssoHandler = new SsoHandler(activity, weiboAuth);
        final Oauth2AccessToken accessToken = activity.getApp().store.credential
                .getWeiboAccessToken();
        if (accessToken.isSessionValid()) {
            shareToWeibo(activity, text, imageUrl);
        } else {
            ssoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
                    // The token is saved before sharing because shareToWeibo rereads it from the
                    // credential store and does nothing unless it is valid.
                    activity.app.store.credential.setWeiboAcessToken(token);
                    MiscUtils.showToast(R.string.toast_share_bind_sina_success);
                    shareToWeibo(activity, text, imageUrl);
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    MiscUtils.showToast(R.string.toast_share_error);
                }

                @Override
                public void onCancel() {
                    MiscUtils.showToast(R.string.toast_share_bind_sina_failed);
                }
            });
        }
        return ssoHandler;
    }

    /**
     * Silently does nothing when the stored token is invalid; otherwise it opens the share screen
     * through the jumper with request code 104.
     */
    public static void shareToWeibo(BaseActivity activity, String text, String imageUrl) {
        Oauth2AccessToken token = activity.getApp().store.credential.getWeiboAccessToken();
        if (token.isSessionValid()) {
            BaseActivity.JUMPER.shareToWeibo(token.getToken(),
                    text, imageUrl, 104, activity);
        }
    }

    /**
     * Posts a multipart status with an optional picture and returns true only if the JSON reply
     * has an id. The status text is URL-encoded as UTF-8 before being added as a plain-text part.
     * Network failures and a non-JSON reply surface as exceptions.
     */
    public static boolean weiboStatusesUpload(String accessToken, String content, File f)
            throws Exception {
        String url = "https://api.weibo.com/2/statuses/upload.json";
        String encode = URLEncoder.encode(content, "UTF-8");
        MultipartEntityBuilder mp = MultipartEntityBuilder.create();
        mp.addTextBody("access_token", accessToken, ContentType.TEXT_PLAIN);
        mp.addTextBody("status", encode, ContentType.TEXT_PLAIN);
        if (f != null) {
            mp.addPart("pic", new FileBody(f));
        }
        // This NetworkUtils is the imported talderex artery class, not the Wi-Fi helper in this
        // package; the Weibo URL is passed through its serverUrl before posting.
        HttpPost post = new HttpPost(NetworkUtils.serverUrl(ChannelApplication.getApp(), url));
        post.setEntity(mp.build());

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse resp = httpClient.execute(post);
        final String result = EntityUtils.toString(resp.getEntity());
        JSONObject json = new JSONObject(result);
        NLog.d("CHANNEL", result);
        return json.has("id");
    }

    /**
     * Posts a text-only status as form parameters, without the manual URL-encoding the upload
     * variant applies. Success again means the reply JSON contains an id.
     */
    public static boolean weiboStatusesUpdate(String accessToken, String content) throws Exception {
        String url = "https://api.weibo.com/2/statuses/update.json";
        RequestParams p = new RequestParams();
        p.put("access_token", accessToken);
        p.put("status", content);

        HttpPost post = new HttpPost(NetworkUtils.serverUrl(ChannelApplication.getApp(), url));
        post.setEntity(p.getEntity());

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse resp = httpClient.execute(post);
        final String result = EntityUtils.toString(resp.getEntity());
        JSONObject json = new JSONObject(result);
        NLog.d("CHANNEL", result);
        return json.has("id");
    }

    /**
     * Returns true when the revoke reply has a result key at all; the key's value is not read.
     */
    public static boolean weiboRevokeOauth(String accessToken) throws Exception {
        String url = "https://api.weibo.com/oauth2/revokeoauth2";
        RequestParams p = new RequestParams();
        p.put("access_token", accessToken);

        HttpPost post = new HttpPost(NetworkUtils.serverUrl(ChannelApplication.getApp(), url));
        post.setEntity(p.getEntity());

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse resp = httpClient.execute(post);
        final String result = EntityUtils.toString(resp.getEntity());
        JSONObject json = new JSONObject(result);
        NLog.d("CHANNEL", result);
        return json.has("result");
    }

    /**
     * Creates a new WeChat API object with no app id on every call just to query installation.
     */
    public static boolean isWXAppInstalled() {
        IWXAPI api = WXAPIFactory.createWXAPI(ChannelApplication.getApp(), null);
        return api.isWXAppInstalled();
    }

    /**
     * Compares the installed WeChat's supported API level against the threshold below.
     * addShareMenu calls it only after isWXAppInstalled returns true.
     */
    public static boolean isWXSupportTimeline() {
        IWXAPI api = WXAPIFactory.createWXAPI(ChannelApplication.getApp(), null);
        // minimum WeChat API level that supports sharing to the timeline
        return api.getWXAppSupportAPI() >= 553779201;
    }

    /**
     * 添加分享菜单
     *
     * @return 更新后的order
     */
    public static int addShareMenu(Menu menu, int order) {
        // Each added item takes the current order and then increments it, and every item reuses
        // its title string id as its item id. With order 5, a normal account and timeline support,
        // the items are submenu 5, douban 6, weibo 7, session 8, timeline 9 and more 10, and the
        // method returns 10. Without the douban and WeChat items the result is submenu 5, weibo 6,
        // more 7, returning 7. The result is the last item's order, not the next free one.
        SubMenu shareMenu = menu.addSubMenu(0, R.string.more, order++, R.string.more).setIcon(
                R.drawable.ic_action_share);
        // Requires a current user; the douban item is added only for a normal account.
        User curUser = ChannelApplication.getApp().getCurrentUser();
        if (curUser.isNormalAccount) {
            shareMenu.add(0, R.string.action_share_douban, order++, R.string.action_share_douban)
                    .setIcon(R.drawable.ic_share_to_douban);
        }
        MenuItemCompat.setShowAsAction(shareMenu.getItem(), MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareMenu.add(0, R.string.action_share_weibo, order++, R.string.action_share_weibo)
                .setIcon(R.drawable.ic_share_to_sinaweibo);
        if (isWXAppInstalled()) {
            shareMenu.add(0, R.string.action_share_wechat_session, order++, R.string.action_share_wechat_session).setIcon(
                    R.drawable.ic_share_to_wechat);
            if (isWXSupportTimeline()) {
                shareMenu.add(0, R.string.action_share_wechat_timeline, order++, R.string.action_share_wechat_timeline)
                        .setIcon(R.drawable.ic_share_to_wechat_timeline);
            }
        }
        shareMenu.add(0, R.string.action_share_more, order, R.string.action_share_more);

        return order;
    }

    public static class ShareWebpageToWechat extends AsyncTask<Void, Void, Bitmap> {

        private boolean mTimeline = false;

        private String mUrl;

        private String mTitle;

        private String mDescription;

        private String mThumbUrl;

        public ShareWebpageToWechat(boolean timeline, String url,
                                    String title, String description, String thumbUrl) {
            mTimeline = timeline;
            mUrl = url;
            mTitle = title;
            mDescription = description;
            mThumbUrl = thumbUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // An empty or null thumbnail URL skips loading. loadImageSync blocks, so it runs here
            // in the background.
            if (!TextUtils.isEmpty(mThumbUrl)) {
                bitmap = ImageLoader.getInstance().loadImageSync(mThumbUrl);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The API object is registered with the app id before sending, unlike the query
            // helpers above.
            IWXAPI api = WXAPIFactory.createWXAPI(ChannelApplication.getApp(),
                    null);
            api.registerApp("YOUR_WEIXIN_APP_ID");
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mTitle;
            msg.description = mDescription;
            // When no thumbnail was loaded, because the URL was empty or the load returned null,
            // the launcher icon is used instead.
            if (bitmap != null) {
                msg.setThumbImage(bitmap);
            } else {
                msg.setThumbImage(BitmapFactory.decodeResource(
                        ChannelApplication.getApp().getResources(),
                        R.drawable.ic_launcher));
            }

            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The millisecond timestamp serves as the transaction id and is recorded with the
            // timeline flag before the request is sent.
            req.transaction = String.valueOf(System.currentTimeMillis());
            WX_TYPE_MAP.put(req.transaction, mTimeline);

            req.message = msg;
            req.scene = mTimeline ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            // 调用api接口发送数据到微信
            api.sendReq(req);
        }

    }

}
