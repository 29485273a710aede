/*
 * In-app web screen that loads the URL passed in the launching intent, with optional extra request
 * headers, into a WebView that has JavaScript on and file access off. Its WebViewClient keeps
 * navigation inside the view and toggles the progress bar. A chrome client turns JavaScript alerts
 * into blocking dialogs. The back key walks the page history except on two excluded prefixes.
 * Destroying the screen clears the history and all cookies.
 */
package com.pritatix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.talderex.artery.utils.NetworkUtils;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class BrowserActivity extends BaseActivity {
	@InjectView(R.id.web_container) WebView mWebView;
	@InjectView(R.id.web_progressbar) ProgressBar mProgressBar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_browser);
        // Injection has to follow setContentView so that the two annotated views exist to be
        // found.
        ButterKnife.inject(this);
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setAllowFileAccess(false);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		// The new agent is built from the WebView's default one, so it is read from these settings
		// before being replaced.
		setting.setUserAgentString(getUserAgent(setting));

		mWebView.setWebViewClient(new MyWebViewClient());

		Intent data = getIntent();
		// Extras: url is the page to load, t is an optional action-bar title, and header is an
		// optional map of request headers.
		String url = data.getStringExtra("url");
		String title = data.getStringExtra("t");
		@SuppressWarnings("unchecked")
		HashMap<String,String> header = (HashMap<String, String>) data.getSerializableExtra("header");
		if(TextUtils.isEmpty(url)) {
			finish();
		}
		if(!TextUtils.isEmpty(title)) {
			getSupportActionBar().setTitle(title);
		}

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url,
									 String message, final JsResult result) {
				new AlertDialog.Builder(BrowserActivity.this)
						.setMessage(message)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The page waits on its alert until OK confirms the
										// result; the dialog cannot be cancelled.
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
		registerForContextMenu(mWebView);

		url = NetworkUtils.serverUrl(this, url);
		// Headers are sent only when the map is present and non-empty; otherwise a plain load is
		// used.
		if(header != null && !header.isEmpty()) {
			mWebView.loadUrl(url,header);
		}else {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mWebView.clearHistory();
		clearCookies(getApplicationContext());
	}

	/**
	 * Hook for subclasses: returning true for a URL closes the screen when that page starts
	 * loading.
	 */
	protected boolean needFinishSelfByUrl(String url) {
		return false;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if(needFinishSelfByUrl(url)) {
				finish();
			}
			if(mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Goes back within the WebView history when it can, and otherwise closes the screen; on the
	 * two excluded prefixes it always closes.
	 */
	private void back() {
		String url = mWebView.getUrl();
		// 如果是dou口令跳转就不能返回
		if (mWebView.canGoBack() && !url.contains("http://dou.bz/")
				&& !url.contains("https://shuo.talderex.com/url/") ) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean actionDone = false;
		// The back key is always consumed here, so the activity never runs its default back
		// handling directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			actionDone = true;
		} else {
			actionDone = super.onKeyDown(keyCode, event);
		}
		return actionDone;
	}

	private String getUserAgent(WebSettings settings) {
		String userAgent = getPackageName();
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// The result has the form package/versionName(versionCode), then a space and the
			// default agent; if the lookup fails, only the package name comes before the default
			// agent.
			userAgent += "/" + info.versionName + "(" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		userAgent += " " + settings.getUserAgentString();
		return userAgent;
	}
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

}
