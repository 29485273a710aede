package com.pritatix.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.pritatix.ChannelApplication;
import com.pritatix.R;
import com.pritatix.fragment.LoginDialogFragment;
import com.pritatix.jumper.ActivityInfo;
import com.pritatix.jumper.BroadcastInfo;
import com.pritatix.jumper.Extra;
import com.pritatix.jumper.RequestCode;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.UIUtils;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.talderex.amonsul.MobileStat;
import com.talderex.api.ApiError;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /** Starts the screens and sends the broadcasts that Jumper's annotations describe. */
    public static final Jumper JUMPER = (Jumper) Proxy.newProxyInstance(Jumper.class.getClassLoader(),
            new Class<?>[] { Jumper.class }, new JumperHandler());

    /** The Jumper broadcast actions, local and not, that every screen listens to. */
    static final IntentFilter LOCAL_ACTIONS = new IntentFilter();
    static final IntentFilter GLOBAL_ACTIONS = new IntentFilter();

    static {
        for (Method method : Jumper.class.getMethods()) {
            BroadcastInfo info = method.getAnnotation(BroadcastInfo.class);
            if (info != null) {
                (info.local() ? LOCAL_ACTIONS : GLOBAL_ACTIONS).addAction(info.value());
            }
        }
    }

    public ChannelApplication app = ChannelApplication.getApp();

    private ProgressDialog mProgressDialog;
    private LoginDialogFragment mLoginDialog;
    private SsoHandler mSsoHandler;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleReceiver(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, LOCAL_ACTIONS);
        if (GLOBAL_ACTIONS.countActions() > 0) {
            registerReceiver(mReceiver, GLOBAL_ACTIONS);
        }
    }

    /** A sign-in made on another screen closes the login dialog that led to it. */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.uid() != 0) {
            dismissLoginDialog();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (GLOBAL_ACTIONS.countActions() > 0) {
            unregisterReceiver(mReceiver);
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * A Jumper broadcast arrived. Sign-in and sign-out close the screens left behind where the new
     * screen cannot clear its task (before Honeycomb, see UIUtils.logout and LoginTask).
     */
    protected void handleReceiver(Intent intent) {
        String action = intent.getAction();
        if ("action_user_out".equals(action) || "action_user_login".equals(action)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public ChannelApplication getApp() {
        return app;
    }

    public void onEvent(String event) {
        MobileStat.onEvent(this, event);
    }

    public void onEvent(String event, String key, String value) {
        MobileStat.onEvent(this, event, key, value);
    }

    /**
     * Reports a failed call, from any thread: the server's message for an ApiError (an invalid
     * token also signs out), a network error otherwise.
     */
    public void handleException(Exception exception) {
        // the ChannelAPI proxy hands on a server's ApiError wrapped, as its methods declare none
        final Throwable e = exception instanceof UndeclaredThrowableException ? exception.getCause() : exception;
        e.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e instanceof ApiError) {
                    ApiError error = (ApiError) e;
                    if (!TextUtils.isEmpty(error.msg)) {
                        MiscUtils.showToast(error.msg);
                    } else {
                        MiscUtils.showToast(R.string.base_error_network);
                    }
                    if (error.code == ApiError.INVALID_ACCESS_TOKEN && app.uid() != 0) {
                        UIUtils.logout(BaseActivity.this);
                    }
                } else {
                    MiscUtils.showToast(R.string.base_error_network);
                }
            }
        });
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.loading_default);
    }

    public void showProgressDialog(int messageId) {
        dismissProgressDialog();
        mProgressDialog = ProgressDialog.show(this, null, getString(messageId), true);
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }

    /**
     * True when a user is signed in, so the action may go on; otherwise shows the login dialog
     * and returns false.
     */
    public boolean needLogin() {
        if (app.uid() != 0) {
            return true;
        }
        mLoginDialog = new LoginDialogFragment();
        mLoginDialog.show(getSupportFragmentManager(), "login");
        return false;
    }

    public void dismissLoginDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismissAllowingStateLoss();
            mLoginDialog = null;
        }
    }

    public SsoHandler getWeiboSsoHandler() {
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(this, new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        }
        return mSsoHandler;
    }

    /** Caps the text at max characters; a cut input shows the toast, when one is given. */
    public void lengthFilter(EditText editText, int max, final String toast) {
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null && toast != null) {
                    MiscUtils.showToast(toast);
                }
                return result;
            }
        } });
    }

    /**
     * Jumper's methods: @ActivityInfo starts the activity (clz or action, flags) from the Activity
     * argument, for a result when an argument is the @RequestCode; @BroadcastInfo sends its action,
     * locally or not. @Extra arguments become extras (an option one is left out when null).
     */
    static class JumperHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Intent intent = new Intent();
            Activity activity = null;
            Integer requestCode = null;
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i] instanceof Activity) {
                    activity = (Activity) args[i];
                }
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof Extra) {
                        Extra extra = (Extra) annotation;
                        if (!(extra.option() && args[i] == null)) {
                            putExtra(intent, extra.value(), args[i]);
                        }
                    } else if (annotation instanceof RequestCode) {
                        requestCode = (Integer) args[i];
                    }
                }
            }

            ActivityInfo activityInfo = method.getAnnotation(ActivityInfo.class);
            if (activityInfo != null) {
                if (activityInfo.clz() != Activity.class) {
                    intent.setClass(activity, activityInfo.clz());
                }
                if (!TextUtils.isEmpty(activityInfo.action())) {
                    intent.setAction(activityInfo.action());
                }
                for (int flag : activityInfo.defalutFlags()) {
                    intent.addFlags(flag);
                }
                if (requestCode != null) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            }

            BroadcastInfo broadcastInfo = method.getAnnotation(BroadcastInfo.class);
            if (broadcastInfo != null) {
                ChannelApplication context = ChannelApplication.getApp();
                intent.setAction(broadcastInfo.value());
                if (broadcastInfo.local()) {
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } else {
                    context.sendBroadcast(intent);
                }
            }
            return null;
        }

        /** Extras keep their runtime type (the Bundle writes each by it); a List goes as an ArrayList. */
        static void putExtra(Intent intent, String name, Object value) {
            if (value instanceof Parcelable) {
                intent.putExtra(name, (Parcelable) value);
            } else if (value instanceof List && !(value instanceof ArrayList)) {
                intent.putExtra(name, new ArrayList<Object>((List<?>) value));
            } else {
                intent.putExtra(name, (Serializable) value);
            }
        }
    }
}
