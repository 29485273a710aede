/*
 * Lets the signed-in user edit their name, intro, gender and avatar. onCreate loads the current
 * user from app.store and updateUI fills the form from it. The avatar dialog starts the camera or
 * the gallery, and onActivityResult hands the chosen image path to UpdateUserAvatarAsync for
 * upload. The confirm action runs updateProfile, which copies the form into the shared user field
 * and saves it on a background task. A successful save stores the returned user, then either
 * finishes or opens channel recommendations under request 105, whose result finishes this screen.
 */
package com.pritatix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.User;
import com.pritatix.util.BitmapUtils;
import com.pritatix.util.LoginTask;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

/**
 * 用户信息更新
 */
public class UserProfileUpdateActivity extends BaseActivity {

	/**
	 * Turns a picked image Uri into a file path. A content Uri is queried for the MediaStore DATA
	 * column and the first row is returned. A file Uri returns its own path. Any other scheme, an
	 * empty cursor, or any exception during the query returns null.
	 */
	public static String getPath(Context context, Uri uri)
			throws URISyntaxException {
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, projection,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			} catch (Exception e) {
			} finally {
				// The cursor is closed on every path, including after an early return or a caught
				// exception.
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * Keeps this activity so the anonymous listeners and tasks can pass it as a Context.
	 */
	BaseActivity mActivity;
	private RadioGroup rg_userGenderGroup;
	private ImageView iv_userAvatar;
	private EditText et_userName, et_userIntro;
	private User user;
	/**
	 * The image to upload: set before the camera starts so the request-100 result knows where the
	 * photo went, or set from getPath for a gallery pick.
	 */
	private String mCurrentAvatarPath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.act_user_profile_update);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.update_profile);
		// Must be loaded before updateUI, which reads user.name and user.gender directly.
		user = app.store.getCurrentUser();
		updateUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		View view = ViewUtils.buildActionView(this, R.string.confirm);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateProfile();
			}
		});
		// The menu item id is the R.string.confirm resource id, which is the id
		// onOptionsItemSelected compares against.
		MenuItem item = menu.add(0, R.string.confirm, 2, R.string.confirm);
		MenuItemCompat.setActionView(item, view);
		MenuItemCompat.setShowAsAction(item,
				MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.confirm) {
			updateProfile();
		}
		return super.onOptionsItemSelected(item);
	}

	public void updateUI() {
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_userIntro = (EditText) findViewById(R.id.et_userIntro);
		iv_userAvatar = (ImageView) findViewById(R.id.iv_userAvatar);
		rg_userGenderGroup = (RadioGroup) findViewById(R.id.rg_userGenderGroup);

		RadioButton rb_userGenderMale = (RadioButton) findViewById(R.id.rb_userGenderMale);
		RadioButton rb_userGenderFemale = (RadioButton) findViewById(R.id.rb_userGenderFemale);

		et_userName.setText(user.name);
		// Puts the cursor at the end of the prefilled name.
		Selection.setSelection(et_userName.getText(), user.name.length());
		et_userIntro.setText(user.intro);
		ViewUtils.displayUserAvatar(iv_userAvatar, user.avatarLarge);

		// Only "M" and "F" check a button; any other code leaves the group as the layout sets it.
		if (user.gender.equals("M")) {
			rb_userGenderMale.setChecked(true);
		} else if (user.gender.equals("F")) {
			rb_userGenderFemale.setChecked(true);
		}

		// Passes limits of 14 for the name and 100 for the intro; only the intro gets an error
		// message.
		lengthFilter(et_userName, 14, null);
		lengthFilter(et_userIntro, 100, getString(R.string.error_20009));
	}

	public void showChangeAvatarPopup(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.change_avatar)
				.setItems(R.array.dialog_change_avatar_entries,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Item 0 uses the camera and item 1 the gallery, following the
								// order of the entries array.
								switch (which) {
								case 0:
									try {
										// The temp file is created and its path saved before
										// launching, so the later result handler has a file to
										// upload.
										File imageFile = BitmapUtils
												.createTempImageFile("jpg");
										mCurrentAvatarPath = imageFile
												.getAbsolutePath();
										UIUtils.showCameraForResult(mActivity,
												imageFile);
									} catch (IOException e) {
										handleException(e);
									}
									break;
								case 1:
									UIUtils.showGalleryForResult(mActivity);
									break;
								default:
									break;
								}
							}
						});
		builder.create();
		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled camera or gallery leaves the avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: {
				// Uploads the file whose path was saved when the camera option was chosen.
				new UpdateUserAvatarAsync().execute(mCurrentAvatarPath);
				break;
			}
			case 101:
				if (data != null) {
					Uri uri;

					uri = data.getData();
					try {
						// getPath may return null, and that null is passed to the task as it is.
						mCurrentAvatarPath = UserProfileUpdateActivity.getPath(
								this, uri);
						new UpdateUserAvatarAsync()
								.execute(mCurrentAvatarPath);
					} catch (URISyntaxException e) {
						handleException(e);
					}
				}
				break;
			// Request 105 is the one updateProfile uses for recommendations. If the launching
			// intent's "type" equals CODE, the main activity starts before this screen finishes.
			case 105: {
				Intent intent = getIntent();
				if (LoginTask.Type.CODE.name().equals(
						intent.getStringExtra("type"))) {
					LoginTask.startMainActivity(mActivity);
				}
				finish();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Uploads the image at params[0] off the main thread. A null result, meaning failure, only
	 * dismisses the progress dialog.
	 */
	private class UpdateUserAvatarAsync extends AsyncTask<String, Void, User> {

		@Override
		protected void onPreExecute() {
			showProgressDialog();
		}

		@Override
		protected User doInBackground(String... params) {
			String imagePath = params[0];
			User user = null;
			try {
				user = app.api.updateUserAvatar(imagePath);
			} catch (Exception e) {

				handleException(e);
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			dismissProgressDialog();
			if (user != null) {
				// Replacing both the field and the store means later profile edits start from the
				// server's copy.
				UserProfileUpdateActivity.this.user = user;
				app.store.setCurrentUser(user);
				ViewUtils.displayUserAvatar(iv_userAvatar,
						UserProfileUpdateActivity.this.user.avatarLarge);
				MiscUtils.showToast(R.string.change_avatar_done);
				JUMPER.broadcastUpdateProfile();
			}
		}

	}

	/**
	 * A name that is empty after trimming shows a field error and sends no request; for example, "
	 * " trims to "".
	 */
	public void updateProfile() {

		String name = et_userName.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			et_userName.setError(getString(R.string.error_empty_name));
		} else {
			new AsyncTask<Void, Void, User>() {
				@Override
				protected void onPreExecute() {
					showProgressDialog();
				}

				@Override
				protected User doInBackground(Void... params) {

					User user = null;
					try {
						// The edits are copied into the shared user before the request, so the
						// cached object keeps them even if the call fails.
						UserProfileUpdateActivity.this.user.name = et_userName
								.getText().toString().trim();
						UserProfileUpdateActivity.this.user.intro = et_userIntro
								.getText().toString().trim();
						// When no button is checked (id -1), no case matches and the gender stays
						// unchanged.
						switch (rg_userGenderGroup
								.getCheckedRadioButtonId()) {
						case R.id.rb_userGenderFemale:
							UserProfileUpdateActivity.this.user.gender = "F";
							break;
						case R.id.rb_userGenderMale:
							UserProfileUpdateActivity.this.user.gender = "M";
							break;
						case R.id.rb_userGenderUnknown:
							UserProfileUpdateActivity.this.user.gender = "U";
							break;
						}
						user = app.api.updateUser(
								UserProfileUpdateActivity.this.user.name,
								UserProfileUpdateActivity.this.user.intro,
								UserProfileUpdateActivity.this.user.gender);
						// The result set here is what the calling screen receives: RESULT_OK on
						// success, RESULT_CANCELED when the call throws.
						setResult(RESULT_OK);
					} catch (Exception e) {
						handleException(e);
						setResult(RESULT_CANCELED);
					}
					return user;
				}

				@Override
				protected void onPostExecute(User user) {
					dismissProgressDialog();
					if (user != null) {
						UserProfileUpdateActivity.this.user = user;
						MiscUtils.showToast(R.string.upload_profile_success);
						app.store.setCurrentUser(UserProfileUpdateActivity.this.user);
						JUMPER.broadcastUpdateProfile();
						// A non-empty "type" extra continues to recommendations, whose result
						// returns to onActivityResult as 105; otherwise the screen finishes.
						if (!TextUtils
								.isEmpty(getIntent().getStringExtra("type"))) {
							JUMPER.viewRecommendChannels(105, mActivity);
						} else {
							finish();
						}
					}
				}
			}.execute();
		}
	}
}
