/*
 * Lets the user edit a Weibo post before it is sent, with a live count of characters left out of
 * 140 and a preview of any attached image. The access token, text and image url arrive as intent
 * extras. The menu action starts ShareToWeiboTask, which posts text with the cached image file or
 * plain text through PartnerUtils. It then reports by toast and finishes with RESULT_OK only on
 * success.
 */
package com.pritatix.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.PartnerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Customize share to Weibo page
 * 
 */
public class ShareWeiboActivity extends BaseActivity {

    /**
     * The counter shows this minus the current length; going over only turns it red, and nothing
     * stops a longer text from being sent.
     */
    private static final int MAX_TEXT_COUNT = 140;

    private TextView mTvInputNum = null;
    private EditText mEdtContent = null;
    private ImageView iv_shareImage = null;

    private String mText;
    private String mImageUrl;

    /**
     * Replaced in onCreate by the "token" extra, which is null if that extra is absent.
     */
    private String weiboAccessToken = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weiboAccessToken = (String) getIntent().getSerializableExtra("token");
        mText = (String) getIntent().getSerializableExtra("weibo_text");
        mImageUrl = (String) getIntent().getSerializableExtra("weibo_image");
        setContentView(R.layout.act_share_to_weibo);
        mTvInputNum = (TextView) findViewById(R.id.tv_input_num);
        mEdtContent = (EditText) findViewById(R.id.edt_share_content);
        iv_shareImage = (ImageView) findViewById(R.id.iv_shareImage);
        mEdtContent.setText(mText);
        initShareContent();
    }

    private void initShareContent() {
        mTvInputNum.setText(String.valueOf(MAX_TEXT_COUNT - mEdtContent.getText().length()));
        // Puts the cursor at the end of the prefilled text.
        mEdtContent.setSelection(mEdtContent.getText().length());
        mEdtContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example 150 characters give -10 in red, while 140 give 0 in black.
                int num = MAX_TEXT_COUNT - s.length();
                if (num < 0) {
                    mTvInputNum.setTextColor(Color.RED);
                } else {
                    mTvInputNum.setTextColor(Color.BLACK);
                }
                mTvInputNum.setText(String.valueOf(num));
            }
        });
        // Without an image url the preview is hidden and the task sends plain text instead of an
        // upload.
        if(!TextUtils.isEmpty(mImageUrl)){
            ImageLoader.getInstance().displayImage(mImageUrl, iv_shareImage);
            iv_shareImage.setVisibility(View.VISIBLE);
        }
        else {
            iv_shareImage.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the menu item id, which onOptionsItemSelected matches.
        MenuItemCompat.setShowAsAction(menu.add(0, R.string.action_create, 0, R.string.action_create), MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.action_create) {
            new ShareToWeiboTask().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ShareToWeiboTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * String resource id chosen in doInBackground and shown by onPostExecute.
         */
        private int mToast;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean shared = false;
            // The text sent is whatever the field holds when the task runs, not the original
            // extra.
            mText = mEdtContent.getText().toString();
            try {
                if (!TextUtils.isEmpty(mImageUrl)) {
                    File f = ImageLoader.getInstance().getDiscCache().get(mImageUrl);
                    // If the image has not reached the disc cache yet, the task stops with
                    // image_load_unfinished; this early return skips the assignment below that
                    // would otherwise overwrite that message.
                    if (f == null) {
                        mToast = R.string.image_load_unfinished;
                        return false;
                    }
                    shared = PartnerUtils.weiboStatusesUpload(weiboAccessToken, mText, f);
                } else {
                    shared = PartnerUtils.weiboStatusesUpdate(weiboAccessToken, mText);
                }
            } catch (Exception e) {
                // An exception leaves shared false, so the error toast is chosen below.
                handleException(e);
            }
            mToast = shared ? R.string.toast_share_success : R.string.toast_share_error;
            return shared;
        }

        @Override
        protected void onPostExecute(Boolean shared) {
            dismissProgressDialog();
            MiscUtils.showToast(mToast);

            if (shared) {
                onEvent("on_share_weibo_success");
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                // On failure the screen stays open with RESULT_CANCELED, so the user can send
                // again.
                setResult(Activity.RESULT_CANCELED);
            }
        }
    }
}
