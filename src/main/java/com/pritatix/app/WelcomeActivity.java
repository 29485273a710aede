/*
 * Serves as the launch screen. On first launch it clears the "new" flag in the "setting"
 * preferences and pages through three tutorial images. On later launches it shows a single splash
 * page and, after two seconds, opens the main screen and finishes. The delayed jump is posted on a
 * main-looper Handler, and onDestroy removes it so it cannot fire after the activity is gone.
 */
package com.pritatix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.fragment.SplashFragment;
import com.pritatix.fragment.WelcomeFragment;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends FragmentActivity {
	/**
	 * The order of this array sets the order and number of tutorial pages.
	 */
	public static final int[] IMG_IDS = { R.drawable.tutorial_1,
			R.drawable.tutorial_2, R.drawable.tutorial_3 };

	SharedPreferences mSp;
	Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChannelApplication app = ChannelApplication.getApp();
		if (app.lastKnownLocation != null) {
			app.fetchLocation(null);
		}
		mSp = getSharedPreferences("setting", Context.MODE_PRIVATE);
		boolean showSplash = true;
		// First launch shows the tutorial pages instead of the splash screen
		if (mSp.getBoolean("new", true)) {
			// commit writes the flag synchronously, so the tutorial appears only once.
			mSp.edit().putBoolean("new", false).commit();
			showSplash = false;
		}
		setContentView(R.layout.welcome);
		ViewPager vp = (ViewPager) findViewById(R.id.view_pager);
		vp.setAdapter(new PagerAdapter(showSplash));
		if (showSplash) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					BaseActivity.JUMPER.viewMain(WelcomeActivity.this);
					WelcomeActivity.this.finish();
				}
			}, TimeUnit.SECONDS.toMillis(2));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending two-second jump if the activity is destroyed first, for example when
		// the user backs out.
		mHandler.removeCallbacksAndMessages(null);
	}

	class PagerAdapter extends FragmentPagerAdapter {
		boolean mSplash;

		public PagerAdapter(boolean splash) {
			super(getSupportFragmentManager());
			this.mSplash = splash;
		}

		@Override
		public Fragment getItem(int position) {
			// In splash mode getCount is 1, so only position 0 is asked for. In tutorial mode the
			// positions 0 to 2 index IMG_IDS.
			return mSplash ? new SplashFragment() : new WelcomeFragment(
					IMG_IDS[position]);
		}

		@Override
		public int getCount() {
			return mSplash ? 1 : IMG_IDS.length;
		}
	}

}
