/*
 * Static UI helpers: camera and gallery pickers with request codes 100 and 101, clickable link
 * text, image layouts sized to the screen, logout, keyboard control, image loading and a
 * follow/unfollow background task. The input method manager and Resources are taken from
 * ChannelApplication when the class loads, so the application object must exist before any member
 * is first used. Link text flows from the List<Link> overload to the map overload, which adds
 * StyleURLSpan ranges and then auto-links bare web URLs through addUrlLinks.
 */
package com.pritatix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Link;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UIUtils {
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;


    /**
     * Shared by showKeyboard and hideKeyboard.
     */
    static InputMethodManager sInputMethodManager = (InputMethodManager) ChannelApplication.getApp()
            .getSystemService(Context.INPUT_METHOD_SERVICE);

    public static final Resources RES = ChannelApplication.getApp().getResources();


    /**
     * Starts the camera only when photoFile is non-null and some app handles ACTION_IMAGE_CAPTURE;
     * otherwise nothing happens. The photo is written to photoFile, and the caller's
     * onActivityResult must check request code 100.
     */
    public static void showCameraForResult(Activity context,File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoFile != null && intent.resolveActivity(context.getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            context.startActivityForResult(intent, 100);
        }
    }

    /**
     * Unlike the Activity overload, this one does not resolve the intent first. It catches
     * ActivityNotFoundException instead and passes uri through as given.
     */
    public static void showCameraForResult(Fragment fragment, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        try{
            fragment.startActivityForResult(intent, 100);
        }
        catch(ActivityNotFoundException exception)
        {
            // 没有可用的相机应用时忽略
        }
    }

    /**
     * Opens any image picker with request code 101. It does nothing when no activity resolves the
     * intent.
     */
    public static void showGalleryForResult(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivityForResult(intent, 101);
        }
    }

    /**
     * Link positions index the original text. The name range [nameStartPos, nameEndPos) and the
     * url range [urlStartPos, urlEndPos) each include one delimiter character at both ends. With
     * no links the text is shown unchanged. Any exception, such as out-of-range positions, also
     * falls back to the raw text.
     */
    public static void setLinkText(TextView textView, String text, List<Link> links, boolean clickable) {
        if (links == null || links.isEmpty()) {
            textView.setText(text);
            return;
        }
        try{
            StringBuilder str = new StringBuilder(text);
            // int[] keys hash by identity, so each segment is a separate entry even when two have
            // equal bounds.
            HashMap<int[], String> map = new HashMap<>();
            int offset = 0;

            for(Link l: links){
                // The url value drops the range's first and last characters. It is read from the
                // unmodified text, so no offset applies.
                String value = text.substring(l.urlStartPos + 1, l.urlEndPos - 1);
                // Deletes run back to front: the url range first, then the name's closing and
                // opening characters. This keeps each later delete's positions valid, so the url
                // must come after the name.
                str.delete(l.urlStartPos + offset, l.urlEndPos + offset);
                str.delete(l.nameEndPos + offset - 1, l.nameEndPos + offset);
                str.delete(l.nameStartPos + offset, l.nameStartPos + offset + 1);

                // The visible name now spans two characters fewer than its original range.
                // Example: "a[bc](de)f" with name 1..5 and url 5..9 becomes "abcf", with segment
                // {1,3} covering "bc" and value "de".
                int seg[] = {l.nameStartPos + offset, l.nameEndPos + offset - 2};
                map.put(seg, value);
                // offset accumulates the characters removed so far, the url length plus two name
                // delimiters (6 in the example). It shifts later links, which must be listed in
                // ascending position.
                offset -= l.urlEndPos - l.urlStartPos + 2;
            }
            setLinkText(textView, str.toString(), map, clickable);
        }catch (Exception e){
            textView.setText(text);
        }
    }

    /**
     * @param textView
     * @param text
     * @param map key, int[]{start, end}; value, String, url
     */
    public static void setLinkText(TextView textView, String text, HashMap<int[], String> map, boolean clickable) {
        // Each map entry becomes a StyleURLSpan over [start, end). Keys that are null or not two
        // elements long are skipped, and a null map means only bare URLs get linked.
        SpannableStringBuilder span = new SpannableStringBuilder(text);

        if (map != null) {
            for (Map.Entry<int[], String> e : map.entrySet()) {
                int seg[] = e.getKey();
                String url = e.getValue();
                if (seg != null && seg.length == 2) {
                    span.setSpan(new StyleURLSpan(url), seg[0], seg[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        // Bare URLs are then linked as well, whether or not they fall inside an explicit segment.
        addUrlLinks(span);
        textView.setText(span);

        // Spans respond to clicks only when the TextView has a LinkMovementMethod. Without it the
        // links are styled but do nothing.
        if (clickable) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public static SpannableStringBuilder addUrlLinks(SpannableStringBuilder span) {
        Matcher matcher = URL_PATTERN.matcher(span);
        while (matcher.find()) {
            String uriString = matcher.group();
            Uri uri = Uri.parse(uriString);

            if (uri.getScheme() == null) {
                uriString = "http://" + uriString;
            }
            if (uriString != null) {
                span.setSpan(new StyleURLSpan(uriString), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }

    public static int getScreenWidth(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Width defaults to -1, the MATCH_PARENT value, and height to the screen width; this square
     * fallback applies when either dimension is not positive. Images narrower than 300 px keep
     * their own width and height, with height capped at the screen width. Wider ones fill the
     * screen width, and their height is scaled by the aspect ratio and capped the same way.
     * Example: on a 1080 px screen a 600x400 image gets height 1080*400/600 = 720, and a 600x900
     * image gets 1620, capped to 1080.
     */
    public static LinearLayout.LayoutParams getImageLayoutParams(BaseActivity activity, int width, int height) {
        int layoutWidth, layoutHeight;
        int minFullWidth = 300;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        layoutWidth = -1;
        layoutHeight = screenWidth;
        if (width > 0 && height > 0) {
            if (width < minFullWidth) {
                layoutWidth = width;
                layoutHeight = Math.min(height, screenWidth);
            } else {
                layoutHeight = (int) ((float) (screenWidth * height) / width);
                layoutHeight = Math.min(layoutHeight, screenWidth);
            }
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    /**
     * Records the logout event before the application clears its session, then navigates away.
     * Only below Honeycomb is a logout broadcast also sent from here.
     */
    public static void logout(BaseActivity activity) {
        activity.onEvent("on_user_logout");
        ChannelApplication.getApp().logout();
        BaseActivity.JUMPER.logoutAndExplore(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            BaseActivity.JUMPER.broadcastUserLogout();
        }
    }

    /**
     * textId is a string resource id, and the layout's root must be a TextView for the cast. It is
     * inflated with a null parent, so the root's layout attributes are not applied and the
     * container it is added to decides its size.
     */
    public static View createEmptyView(int textId) {
        TextView emptyView = (TextView) ((LayoutInflater) ChannelApplication.getApp().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_empty_normal, null);

        assert emptyView != null;
        emptyView.setText(textId);

        return emptyView;
    }

    public static void loadImage(final String url,final  ImageView imageView) {
        // CENTER_INSIDE and a white background stay in place while loading and after a failure.
        // CENTER_CROP is switched on only after a successful load.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                imageView.setBackgroundResource(R.color.white);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * 显示软键盘
     *
     * @param editText
     */
    public static void showKeyboard(Activity activity, View editText) {
        // Focus is requested first so the keyboard has a target view. toggleSoftInput then flips
        // the keyboard's current state rather than forcing it open, and HIDE_NOT_ALWAYS lets a
        // later non-forced hide close it.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        editText.requestFocus();
        sInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Activity activity, View... views) {
        // The window mode keeps the keyboard hidden for the activity, then each given view's
        // window token is used to hide it. With no views, only the mode changes.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        for (View view : views) {
            sInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置频道信息：主题名（如有）、关注数与内容数.
     *
     * @param channel
     */
    public static void setChannelInfoSpannable(Channel channel, TextView view) {
        // The string resource is formatted with the follower count, then the content count. A
        // non-empty subject name is prefixed with " | ", giving "Subject | <counts text>".
        String baseInfoString = UIUtils.RES.getString(R.string.channel_header_info, channel.followerCount,
                channel.countOfContent);
        String info;
        if (TextUtils.isEmpty(channel.subjectName)) {
            info = baseInfoString;
        } else {
            info = channel.subjectName + " | " + baseInfoString;
        }

        view.setText(info);
    }

    /**
     * Toggles the channel's followed state on a worker thread while a progress dialog shows. The
     * flag is flipped only after the follow or unfollow API call returns; then the matching
     * onEvent name and broadcast are sent. On any exception the activity handles it, the flag
     * stays unchanged and null is returned.
     */
    public static class FollowUnFollowTask extends AsyncTask<Void, Void, Channel> {

        private BaseActivity mActivity;
        private Channel mChannel;

        public FollowUnFollowTask(BaseActivity activity, Channel channel) {
            this.mActivity = activity;
            this.mChannel = channel;
        }

        @Override
        protected void onPreExecute() {
            mActivity.showProgressDialog();
        }

        @Override
        protected Channel doInBackground(Void... params) {
            try {
                // Runs on the AsyncTask worker thread, so the API calls, onEvent, the broadcasts
                // and handleException all run off the main thread.
                if (mChannel.followed) {
                    mActivity.app.api.unfollowChannel(mChannel.id);
                } else {
                    mActivity.app.api.followChannel(mChannel.id);
                }
                mChannel.followed = !mChannel.followed;
                if (mChannel.followed) {
                    mActivity.onEvent("on_follow");
                    BaseActivity.JUMPER.broadcastFollowChannel(mChannel.id);
                } else {
                    mActivity.onEvent("on_unfollow");
                    BaseActivity.JUMPER.broadcastUnfollowChannel(mChannel.id);
                }
                return mChannel;
            } catch (Exception e) {
                mActivity.handleException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Channel channel) {
            // Runs whatever the result, including null after a failure, so the dialog always
            // closes and the options menu is rebuilt.
            mActivity.dismissProgressDialog();
            mActivity.supportInvalidateOptionsMenu();
        }
    }


    /**
     * Draws link text in one fixed opaque color without underline. Clicks open through
     * JUMPER.browse instead of URLSpan's default intent, and the clicked view's context must be an
     * Activity for the cast.
     */
    public static class StyleURLSpan extends URLSpan {

        public StyleURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF2267BD);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            BaseActivity.JUMPER.browse(getURL(), (Activity) v.getContext());
        }
    }
}
