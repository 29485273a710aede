/*
 * Sign-in with name and password: both fields must be filled before LoginTask (NORMAL) runs; the
 * task closes this screen once the user is signed in. Links lead to registration and to the
 * forgotten-password page.
 */
package com.pritatix.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pritatix.Consts;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.util.LoginTask;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.UIUtils;

public class LoginActivity extends BaseActivity {

    EditText mName;
    EditText mPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_login);

        mName = (EditText) findViewById(R.id.et_loginName);
        mPassword = (EditText) findViewById(R.id.et_loginPassword);
    }

    public void onClickHandler(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            login();
            break;
        case R.id.tv_register:
            RegisterActivity.show(this);
            break;
        case R.id.tv_forgetPassword:
            JUMPER.forgetPassword(Consts.FORGET_PASSWORD_URL, this);
            break;
        default:
            break;
        }
    }

    private void login() {
        String name = mName.getText().toString().trim();
        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            MiscUtils.showToast(R.string.error_login_empty);
            return;
        }
        UIUtils.hideKeyboard(this, mName, mPassword);
        new LoginTask(this, LoginTask.Type.NORMAL).execute(name, password);
    }
}
