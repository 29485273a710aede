/*
 * Dialog that offers login, sign-up or Weibo login, logging an event for each choice through the
 * host BaseActivity. onCreate caches that activity, and onCreateView styles the window, binds the
 * three views with ButterKnife and wires their clicks. A Weibo authorization with a valid session
 * stores the token and starts a LoginTask, while any failure goes to the activity's
 * handleException. onResume sets the background, width, dim and animation.
 */
package com.pritatix.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.app.RegisterActivity;
import com.pritatix.base.BaseActivity;
import com.pritatix.util.LoginTask;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/*--
登录引导对话框：登录、注册或微博登录
 --*/
public class LoginDialogFragment extends DialogFragment {

	public LoginDialogFragment() {
	}

	// 宿主activity
	private BaseActivity activity;
	@InjectView(R.id.tv_login)
	TextView tv_login;
	@InjectView(R.id.tv_signup)
	TextView tv_signup;
	@InjectView(R.id.tv_loginUseWeibo)
	TextView tv_loginUseWeibo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity; onCreate runs before onCreateView, so the click
		// handlers can use this field.
		activity = (BaseActivity) getActivity();
		activity.onEvent("on_login_dialog");
	}

	// dialog样式（无标题，按钮响应）
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// getDialog is null when the fragment is shown as an ordinary fragment, so window styling
		// is skipped then.
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			// requestFeature must run before the dialog's content is set, which DialogFragment
			// does after onCreateView returns.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		}
		View v = inflater.inflate(R.layout.fragment_login_dialog, container,
				false);
		// Must run before the three fields are used; it throws if the layout lacks one of their
		// ids.
		ButterKnife.inject(this, v);
		tv_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onEvent("on_login_dialog_login");
				BaseActivity.JUMPER.login(activity);
			}
		});
		tv_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onEvent("on_login_dialog_signup");
				RegisterActivity.show(activity);
			}
		});
		tv_loginUseWeibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onEvent("on_login_dialog_weibo");
				final BaseActivity baseActivity = (BaseActivity) LoginDialogFragment.this.getActivity();
				baseActivity.getWeiboSsoHandler().authorize(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(bundle);
						// A token without a valid session goes through onWeiboException, so both
						// failures end in handleException.
						if (accessToken.isSessionValid()) {
							// The token is stored before the login task receives it.
							ChannelApplication.getApp().store.credential.setWeiboAcessToken(accessToken);
							LoginTask loginTask = new LoginTask(baseActivity, LoginTask.Type.WEIBO);
							loginTask.execute(accessToken);
						} else {
							onWeiboException(new WeiboException("[Pritatix]Get access token completely, but session isn`t valid"));
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						baseActivity.handleException(e);
					}

					@Override
					public void onCancel() {

					}
				});
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.getWindow().setBackgroundDrawableResource(R.color.login_dialog_bg_color);
			// Changes to these attributes only take effect when setAttributes is called below.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			//不压暗dialog后面的背景
			params.dimAmount = 0.0f;
			params.windowAnimations = R.style.LoginDialog_Animation;
			dialog.getWindow().setAttributes(params);
		} else {
			// Without a dialog, the color goes on the fragment's own view, which exists once
			// onCreateView has returned.
			getView().setBackgroundResource(R.color.login_dialog_bg_color);
		}
	}
}
