/*
 * Hosts the three-tab home screen: a ViewPager of home feed, explore and user fragments linked to
 * a tab strip, plus action-bar badges for unread chat messages and notifications. A uid of 0 hands
 * off to the explore flow and finishes before any pager is built. The adapter keeps one fragment
 * per position, so tab re-taps and forwarded broadcasts reach the live instances. lastTab is
 * shared by switchTo, page scrolling and tab clicks to tell a re-tap from a tab change.
 */
package com.pritatix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseFragment;
import com.pritatix.fragment.ExploreFragment;
import com.pritatix.fragment.HomeFeedFragment;
import com.pritatix.fragment.UserFragment;
import com.pritatix.util.NeedLoginOnClickListener;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity implements PagerSlidingTabStrip.OnTabClickListener, ViewPager.OnPageChangeListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	TextView menuNotifyCount;
	TextView chatNotifyCount;
	int lastTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UmengUpdateAgent.update(this);

		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		if (app.uid() == 0) {
			JUMPER.exploreWorld(this);
			finish();
		}
		else {
			mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

			mViewPager = (ViewPager) findViewById(R.id.pager);
			mViewPager.setAdapter(mSectionsPagerAdapter);

			PagerSlidingTabStrip pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pagerTabStrip.setViewPager(mViewPager);

			// With three pages, a limit of 3 keeps every page in range of whichever one is
			// selected. No page is torn down by swiping, so the cached fragments stay attached.
			mViewPager.setOffscreenPageLimit(3);
			pagerTabStrip.setOnTabClickListener(this);
			pagerTabStrip.setOnPageChangeListener(this);

			lastTab = 0;

			// if first use, go to explore tab.
			if (getApp().store.checkFirstUse())
				switchTo(1);
			
			if (getApp().lastKnownLocation != null)
				getApp().fetchLocation(null);
		}
	}

	/**
	 * Recording the position here makes the next click on the same tab count as a re-tap, which
	 * scrolls that fragment to the top instead of switching.
	 */
	public void switchTo(int pos) {
		mViewPager.setCurrentItem(pos);
		lastTab = pos;
	}

	/**
	 * Builds the three pages on demand and remembers each by position, so getItem returns the
	 * instance the pager shows; handleReceiver and onTabClick rely on this.
	 */
	public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

		SparseArrayCompat<Fragment> mFragments = new SparseArrayCompat<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = mFragments.get(position);
			if (fragment == null) {
				switch (position) {
				case 0:
					fragment = new HomeFeedFragment();
					break;
				case 1:
					fragment = new ExploreFragment();
					break;
				case 2:
					fragment = new UserFragment(getApp().uid());
					break;
				}
				mFragments.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions outside 0–2 fall back to this literal; the three real titles are
			// upper-cased string resources.
			String s = "FAINT";
			switch (position) {
			case 0:
				s = getString(R.string.home).toUpperCase();
				break;
			case 1:
				s = getString(R.string.explore).toUpperCase();
				break;
			case 2:
				s = getString(R.string.mine).toUpperCase();
				break;
			}
			return s;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// Dropping the cache entry means the next getItem for this position builds a fresh
			// fragment rather than returning a destroyed one.
			mFragments.remove(position);
		}
	}

	@Override
	protected void handleReceiver(Intent intent) {
		super.handleReceiver(intent);
		String action = intent.getAction();

		if ("action_notification".equals(action)) {
			refreshNotification();
			refreshChatNotification();
		}

		// getItem creates any page not yet cached, so all three fragments receive the intent even
		// if the pager has not shown them.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			BaseFragment bf = (BaseFragment) mSectionsPagerAdapter.getItem(i);
			bf.handleReceiver(intent);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, position is the page at the left edge, so lastTab follows the swipe and
		// ends on the page that settles.
		lastTab = position;
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			onEvent("on_home");
			break;
		case 1:
			onEvent("on_explore");
			break;
		case 2:
			onEvent("on_my_profile");
			break;
		}
	}

	@Override
	public void onTabClick(View tab, int position) {
		// Tapping the tab already showing asks its fragment to scroll to the top. For example,
		// with lastTab 2 a click on 2 calls onScrollToTop on the user fragment, while a click on 0
		// switches pages.
		if (lastTab == position) {
			BaseFragment bf = (BaseFragment) mSectionsPagerAdapter.getItem(position);
			if (bf != null)
				bf.onScrollToTop();
		}
		else {
			switchTo(position);
		}
		lastTab = position;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		int order = 0;

		// Chat notification.
		View chatNotify = getLayoutInflater().inflate(R.layout.v_actionbar_notification, null);
		ImageView imageView = (ImageView) chatNotify.findViewById(R.id.iv_notificationIcon);
		imageView.setImageResource(R.drawable.ic_message);

		// Kept in a field so refreshChatNotification can update this badge later; until this menu
		// is built the field is null.
		chatNotifyCount = (TextView) chatNotify.findViewById(R.id.tv_notificationCount);

		// The string resource id doubles as the item id that onOptionsItemSelected switches on.
		MenuItem chatItem = menu.add(Menu.NONE, R.string.chat_message, order++, R.string.chat_message);
		MenuItemCompat.setActionView(chatItem, chatNotify);
		MenuItemCompat.setShowAsAction(chatItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		// Notification.
		View notify = getLayoutInflater().inflate(R.layout.v_actionbar_notification, null);
		menuNotifyCount = (TextView) notify.findViewById(R.id.tv_notificationCount);

		MenuItem notifyItem = menu.add(Menu.NONE, R.string.notification, order++, R.string.notification);
		MenuItemCompat.setActionView(notifyItem, notify);
		MenuItemCompat.setShowAsAction(notifyItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		refreshNotification();
		refreshChatNotification();

		// Items with a custom action view receive clicks on that view instead of through
		// onOptionsItemSelected, so each badge view needs its own listener.
		chatNotify.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.countUnreadMessages = 0;
				refreshChatNotification();
				JUMPER.viewChatThread(MainActivity.this);
			}
		}));
		notify.setOnClickListener(new NeedLoginOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				app.notificationCount = 0;
				refreshNotification();
				JUMPER.viewNotification(MainActivity.this);
			}
		}));

		// Create content.
		MenuItem createItem = menu.add(Menu.NONE, R.string.action_create, order++, R.string.action_create);
		createItem.setIcon(R.drawable.ic_create_content);
		MenuItemCompat.setShowAsAction(createItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// When needLogin() returns false, the item goes straight to the superclass without running
		// the switch below.
		if (!needLogin())
			return super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case R.string.action_create:
			onEvent("on_create_universal");
			JUMPER.createContent(this);
			break;
		case R.string.chat_message:
			JUMPER.viewChatThread(this);
			break;
		case R.string.notification:
			JUMPER.viewNotification(this);
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redone on every resume so the badges show counts changed on other screens, such as
		// NotificationsActivity zeroing notificationCount.
		refreshNotification();
		refreshChatNotification();
	}
	
	private void refreshNotification() {
		refreshNotifyText(menuNotifyCount, app.notificationCount);
	}

	/**
	 * Does nothing while the view is null. Positive counts are capped at 99 (150 shows "99", 7
	 * shows "7"), and zero or negative counts hide the badge.
	 */
	void refreshNotifyText(TextView countView, int count) {
		if (countView != null) {
			if (count > 0) {
				count = Math.min(99, count);
				countView.setVisibility(View.VISIBLE);
				countView.setText(String.valueOf(count));
			}
			else {
				countView.setVisibility(View.GONE);
			}
		}
	}

	private void refreshChatNotification() {
		refreshNotifyText(chatNotifyCount, app.countUnreadMessages);
	}
}
