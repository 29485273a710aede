package com.pritatix.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Content;
import com.pritatix.util.MiscUtils;

/**
 * 创建文字
 */
public class CreateTextActivity extends BaseActivity {

    private Channel channel;
    private EditText et_contentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_text);

        channel = (Channel) getIntent().getSerializableExtra("c");

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_create_text, channel.name));

        et_contentText = (EditText) findViewById(R.id.et_contentText);

        getApp().fetchLocation(null);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        MenuItem actionSave = menu.add(0, R.string.action_save_content, 1, R.string.action_save_content);
        actionSave.setIcon(R.drawable.ic_action_send_active);
        MenuItemCompat.setShowAsAction(actionSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.action_save_content) {
            String text = et_contentText.getText().toString();
            if (text.trim().length() == 0) {
                MiscUtils.showLongToast(R.string.error_empty_text);
            } else {
                new SaveTextContentAsync().execute(text);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class SaveTextContentAsync extends AsyncTask<String, Void, Content> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(R.string.loading_publish);
        }

        @Override
        protected Content doInBackground(String... params) {
            Content content = null;
            try {
                content = app.api.createContentText(channel.id, params[0]);
            } catch (Exception ex) {
                handleException(ex);
            }
            return content;
        }

        @Override
        protected void onPostExecute(Content content) {
            dismissProgressDialog();
            if (content != null) {
                onEvent("on_create_text");

                JUMPER.broadcastCreateContent(content, channel);
                MiscUtils.showToast(R.string.create_content_successful);
                finish();
            }
        }
    }
}
