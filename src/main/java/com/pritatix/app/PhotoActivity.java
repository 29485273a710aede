/*
 * Shows one image full screen from the "url" extra with pinch zoom and, when a Content extra is
 * present, its like and comment counts. onCreate fills the count views through setButtons, loads
 * the image with ImageLoader into a view wrapped by a PhotoViewAttacher, closes the screen on a
 * tap, and offers a save dialog on long press. Clicks on the counts land in onClick, which either
 * opens the content through JUMPER or toggles the like on a background AsyncTask. After a
 * successful toggle it calls setButtons again to redraw from the updated mContent.
 */
package com.pritatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Content;
import com.pritatix.data.User;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.NeedLoginOnClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 大图显示界面
 * 
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	
	
	@InjectView(R.id.iv_contentImage)
	ImageView mPhotoView;
	
	@InjectView(R.id.like)
	TextView mLikeCount; // 主题显示喜欢数量
	
	@InjectView(R.id.comment)
	TextView mCommentCount; // 主题显示评论数量
	
	@InjectView(R.id.action_area)
	ViewGroup mActionArea;
	
	/**
	 * Comes from the "con" extra and may be null, in which case setButtons hides both counts and
	 * gives neither of them a click listener.
	 */
	Content mContent;

    User mUser;
	
	/**
	 * Loaded once when the class is initialised and shared by every instance; setButtons picks one
	 * of the two by mContent.liked.
	 */
	static final Drawable LIKE_BTN_BG = ChannelApplication.getApp().getResources().getDrawable(R.drawable.ic_liked);
    static final Drawable DISLIKE_BTN_BG = ChannelApplication.getApp().getResources().getDrawable(R.drawable.ic_like_white);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo);
		ButterKnife.inject(this);
		getSupportActionBar().hide();
		
		// An empty or missing url ends the activity at the check below, but setButtons and the
		// attacher still run first.
		final String url = getIntent().getStringExtra("url");
		mContent = (Content) getIntent().getSerializableExtra("con");
        mUser = (User) getIntent().getSerializableExtra("u");
        
        setButtons();
		final PhotoViewAttacher attacher = new PhotoViewAttacher(mPhotoView);
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			ImageLoader.getInstance().displayImage(url, mPhotoView, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap bitmap) {
					// The attacher was built before the bitmap arrived, so update() makes it
					// recompute its state for the loaded image.
					attacher.canZoom();
					attacher.update();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
			
			onEvent("on_preview_image");
			attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					finish();
				}
			});
			attacher.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
                    // Any entry picked from the R.array.photo list starts the same save task;
                    // which is not read.
                    new AlertDialog.Builder(PhotoActivity.this)
                    .setItems(R.array.photo, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	 new AsyncTask<Void, Void, Boolean>() {
                                 @Override
                                 protected Boolean doInBackground(Void... params) {
                                     // Saving copies the file ImageLoader already holds in its
                                     // disc cache for this url, then passes the new file's Uri to
                                     // MiscUtils.mediaScan. If the image is not cached yet (get
                                     // returns null) or the copy throws IOException, the task
                                     // returns false and the failure toast is shown.
                                     File dstFile = MiscUtils.createMediaFile();
                                     final File file = ImageLoader.getInstance().getDiscCache().get(url);
                                     if (file != null) {
										try {
											MiscUtils.copyFile(file, dstFile);
											MiscUtils.mediaScan(getApplication(), Uri.fromFile(dstFile));
											return true;
										} catch (IOException e) {
											e.printStackTrace();
										}
	                                 }
	                                 return false;
                                 }

                                 @Override
                                 protected void onPostExecute(Boolean saveSuccess) {
                                     // The null check guards the unboxing; doInBackground here
                                     // always returns true or false.
                                     if (saveSuccess == null || !saveSuccess) {
                                         MiscUtils.showToast(R.string.save_photo_failed);
                                     } else { 
                                         MiscUtils.showToast(R.string.save_photo_success);
                                     }
                                 }
                             }.execute();
                        	
                        }
                    }).create().show();
					return false;
				}
			});
		}
	}
	
	/**
	 * Redraws the counts from mContent; for example countLikers 5 with liked false shows "5" with
	 * the ic_like_white drawable on the left. Called from onCreate and again after a successful
	 * like toggle.
	 */
	public void setButtons() {
        if (mContent == null) {
            mLikeCount.setVisibility(View.GONE);
            mCommentCount.setVisibility(View.GONE);
        } else {
            mLikeCount.setText(Integer.toString(mContent.countLikers));
            mLikeCount.setCompoundDrawablesWithIntrinsicBounds(mContent.liked ? LIKE_BTN_BG : DISLIKE_BTN_BG, null,
                    null, null);
            mCommentCount.setText(Integer.toString(mContent.countComments));
            
            // The like count gets a NeedLoginOnClickListener built around this activity, while the
            // comment count reports straight to onClick.
            mLikeCount.setOnClickListener(new NeedLoginOnClickListener(this));
            
            mCommentCount.setOnClickListener(this);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.comment:
            // Opens the content through JUMPER with this content and the user from the "u" extra.
            JUMPER.viewContent(mContent, mUser, true, false, this);
            break;
		case R.id.like:
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog();
                }

                @Override
                protected Boolean doInBackground(Void... params) {

                    // The direction follows the current flag: true calls unlikeContent and
                    // decrements, false calls likeContent and increments, so countLikers 5 becomes
                    // 6 after a like. The local flag and count change only after the API call
                    // returns without throwing, and only then is the updated Content broadcast
                    // through JUMPER.
                    boolean liked = mContent.liked;
                    boolean ret = false;
                    try {
                        if (liked) {
                            app.api.unlikeContent(mContent.channelId, mContent.type, mContent.id);
                            mContent.liked = false;
                            mContent.countLikers--;
                            JUMPER.broadcastUnlikeContent(mContent);
                        } else {
                            app.api.likeContent(mContent.channelId, mContent.type, mContent.id);
                            mContent.liked = true;
                            mContent.countLikers++;
                            JUMPER.broadcastLikeContent(mContent);
                        }
                        ret = true;
                    } catch (Exception e) {
                        handleException(e);
                    }

                    return ret;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    dismissProgressDialog();
                    if (result) {
                        setButtons();
                    }
                }

            }.execute();
            break;

        default:
            break;
        }
	}
}
