/*
 * Feedback form: a title and a text, sent with the app's version through app.api.feedBack. An
 * empty text is refused with a toast; the screen closes once the feedback is sent.
 */
package com.pritatix.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseTask;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.ViewUtils;

public class FeedbackActivity extends BaseActivity {

    EditText mTitle;
    EditText mContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.title_feedback);

        mTitle = (EditText) findViewById(R.id.et_feedbackTitle);
        mContent = (EditText) findViewById(R.id.et_feedbackContent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem send = menu.add(0, R.string.action_send_feedback, 1, R.string.action_send_feedback);
        View actionView = ViewUtils.buildActionView(this, R.string.action_send_feedback);
        MenuItemCompat.setActionView(send, actionView);
        MenuItemCompat.setShowAsAction(send, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    MiscUtils.showToast(R.string.error_feedback_empty);
                } else {
                    new FeedbackTask().execute(mTitle.getText().toString().trim(), content);
                }
            }
        });
        return true;
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private class FeedbackTask extends BaseTask<String, Boolean> {

        FeedbackTask() {
            super(FeedbackActivity.this, true);
        }

        @Override
        protected Boolean background(String... ps) throws Exception {
            app.api.feedBack(String.valueOf(app.uid()), ps[0], ps[1], versionName());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            super.onPostExecute(sent);
            if (sent != null) {
                MiscUtils.showToast(R.string.feedback_success);
                finish();
            }
        }
    }
}
