/*
 * Hosts the image chooser grid fragment and acts on the menu item that ends the choice. The
 * selection lives in the ImageChooser singleton and is cleared on entry, so each visit starts
 * empty. When started with EXTRA_BOOLEAN true, the chosen images go back to the caller as a
 * result. Otherwise they are sent, with the channel extra "c" and the quality flag, to
 * CreateImageActivity, and this screen closes.
 */
package com.pritatix.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.pritatix.R;
import com.pritatix.app.CreateImageActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageChooserActivity extends BaseActivity {

	public static final boolean DEBUG = false;

	public static final String TAG = ImageChooserActivity.class.getSimpleName();

	private boolean mNeedResult;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		mNeedResult = getIntent().getBooleanExtra(
				ImageChooser.EXTRA_BOOLEAN, false);

		final ImageChooser chooser = ImageChooser.getInstance();
		chooser.clearSelections();

		setContentView(R.layout.act_image_chooser);
		// The progress spinner starts hidden.
		setSupportProgressBarIndeterminateVisibility(false);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		showImageChooser();
	}

	private void showImageChooser() {
		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		final Fragment f = ImageChooserFragment.newInstance();
		// replace keeps only one chooser fragment in the container, and commitAllowingStateLoss
		// does not throw if the state is already saved.
		ft.replace(R.id.container, f);
		ft.commitAllowingStateLoss();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItemCompat.setShowAsAction(
				menu.add(Menu.NONE, R.id.menu_next, 0, R.string.menu_next)
						.setIcon(R.drawable.ic_action_send_active),
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_next) {
			onMenuNext();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onMenuNext() {
		if (mNeedResult) {
			onResultBack();
		} else {
			resultNext(this);
		}
	}

	/**
	 * Copies the selection before clearing it, because getSelections returns the live list. An
	 * empty choice shows a toast and keeps this screen open.
	 */
	protected static void resultNext(final BaseActivity activity) {
		final ImageChooser chooser = ImageChooser.getInstance();
		final ArrayList<Parcelable> list = new ArrayList<Parcelable>(
				chooser.getSelections());
		if (list.size() == 0) {
			MiscUtils.showToast(R.string.image_chooser_title_empty);
			return;
		}
		chooser.clearSelections();
		Intent intent = new Intent(activity, CreateImageActivity.class);
		intent.putExtra("c", activity.getIntent().getSerializableExtra("c"));
		intent.putParcelableArrayListExtra(ImageChooser.EXTRA_RESULT, list);
		// Quality is read after clearSelections, which leaves it unchanged.
		intent.putExtra(ImageChooser.EXTRA_QUALITY, chooser.getQuality());
		activity.startActivity(intent);
		activity.finish();
	}

	private void onResultBack() {
		final ImageChooser chooser = ImageChooser.getInstance();
		final List<ImageInfo> selections = new ArrayList<ImageInfo>(chooser.getSelections());
		chooser.clearSelections();

		final Intent intent = new Intent();
		intent.putParcelableArrayListExtra(ImageChooser.EXTRA_RESULT,
				new ArrayList<ImageInfo>(selections));
		// Returns RESULT_OK with the list under EXTRA_RESULT, which
		// ImageChooser.getImageChooserData reads back.
		setResult(RESULT_OK, intent);
		finish();
	}

}
