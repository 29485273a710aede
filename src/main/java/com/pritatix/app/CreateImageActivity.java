/*
 * Shows one picked image with a caption field and uploads both as new content in a given channel.
 * onCreate reads the channel ("c"), a quality flag that defaults to true, and the image list from
 * ImageChooser, keeping only the first image's URI. displayImage first tries to decode a scaled
 * bitmap directly and otherwise hands the file URI to Universal Image Loader. Either way the image
 * becomes tappable to open a photo view. The send action runs SaveImageContentAsync, which gets
 * the file path, compresses it when the quality flag is false, calls the API, then broadcasts the
 * new content and finishes.
 */
package com.pritatix.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.image.ImageChooser;
import com.pritatix.image.ImageInfo;
import com.pritatix.util.BitmapUtils;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

/**
 * 创建图像
 */
public class CreateImageActivity extends BaseActivity {

    private Channel channel;
    private View composeBlock;
    private EditText et_contentText;
    private ImageView iv_contentImage;
    private Uri imageUri;
    /**
     * When true the original file is uploaded, and when false it is compressed first in the
     * background task.
     */
    private boolean mQuality;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_image);

        channel = (Channel) getIntent().getSerializableExtra("c");
        mQuality = getIntent().getBooleanExtra(ImageChooser.EXTRA_QUALITY,true);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The channel name is read here without a check, so the "c" extra must be present.
        getSupportActionBar().setTitle(getString(R.string.title_create_image, channel.name));

        composeBlock = findViewById(R.id.compose_block);
        // Hidden until displayImage has set up the image, which then shows it.
        composeBlock.setVisibility(View.GONE);

        et_contentText = (EditText)findViewById(R.id.et_contentText);
        iv_contentImage = (ImageView)findViewById(R.id.iv_contentImage);

        getApp().fetchLocation(null);

        List<ImageInfo> imagesInfo = ImageChooser.getImageChooserData(getIntent());

        // Only the first chosen image is used, so the list needs at least one entry.
        imageUri = imagesInfo.get(0).getUri();

        displayImage();
    }

    private void displayImage() {
        // The decode target is half the screen width; on a 720-pixel-wide screen, for example,
        // that is 360.
        int imageHeight = UIUtils.getScreenWidth(this) / 2;
        final View.OnClickListener jump2PhotoActivity = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JUMPER.viewPhoto("file://"+imageUri.toString(), CreateImageActivity.this);
            }
        };
        Bitmap pic = BitmapUtils.getImage(this,imageUri,imageHeight);
        if(pic != null){
            iv_contentImage.setImageBitmap(pic);
            iv_contentImage.setLayoutParams(UIUtils.getImageLayoutParams(this,pic.getWidth(),pic.getHeight()));
            iv_contentImage.setOnClickListener(jump2PhotoActivity);
        }else {
            ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    iv_contentImage.setLayoutParams(UIUtils.getImageLayoutParams(CreateImageActivity.this,bitmap.getWidth(),bitmap.getHeight()));
                    iv_contentImage.setOnClickListener(jump2PhotoActivity);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            };
            ImageLoader.getInstance().displayImage("file://"+imageUri.toString(), iv_contentImage, imageLoadingListener);
        }
        composeBlock.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        // The send item is added only when an image URI is present.
        if (imageUri != null) {
            MenuItem actionSave = menu.add(0, R.string.action_save_content,1, R.string.action_save_content);

            actionSave.setIcon(R.drawable.ic_action_send_active);
            MenuItemCompat.setShowAsAction(actionSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The item was added with the string resource id as its item id, so this matches the send
        // item; every item still goes on to super.
        if (itemId == R.string.action_save_content) {
            new SaveImageContentAsync().execute();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SaveImageContentAsync extends AsyncTask<Void, Void, Content> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.loading_publish);
        }

        @Override
        protected Content doInBackground(Void... params) {
            Content contentImage = null;
            try {
                String text = et_contentText.getText().toString();
                String path = BitmapUtils.getPath(getApplicationContext(),imageUri);
                // The path is replaced by the compressed file's path before upload.
                if(!mQuality)
                    path = BitmapUtils.compressImage(path).getPath();
                contentImage = app.api.createContentImage(CreateImageActivity.this.channel.id,text,path);
            } catch (Exception ex) {
                // Any failure leaves contentImage null, so the dialog is dismissed and the screen
                // stays open.
                handleException(ex);
            }

            return contentImage;
        }

        @Override
        protected void onPostExecute(Content content) {
            dismissProgressDialog();
            // Only a non-null result is broadcast with its channel, followed by a success toast
            // and finish.
            if (content != null) {
                onEvent("on_create_image");

                JUMPER.broadcastCreateContent(content, channel);
                MiscUtils.showToast(R.string.create_content_successful);
                finish();
            }
        }
    }
}
