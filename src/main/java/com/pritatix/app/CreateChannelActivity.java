/*
 * Lets the user create a channel, or rename an existing one and change its subject, and then sends
 * the change to the server. onCreate reads an optional channel ("c") and subject ("s") from the
 * intent, and a channel switches the screen into update mode with its name and subject filled in.
 * Tapping the subject label opens a subject picker with request code 103, and onActivityResult
 * stores the picked subject in mSubject. The action-bar button checks the trimmed name and runs
 * CreateChannelTask or UpdateChannelTask. On success each task broadcasts the returned channel and
 * finishes the activity.
 */
package com.pritatix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.data.Subject;
import com.pritatix.util.MiscUtils;
import com.pritatix.util.ViewUtils;

/**
 * 新建频道
 */
public class CreateChannelActivity extends BaseActivity {
    @InjectView(R.id.et_channelName)
    EditText mChannelName;
    @InjectView(R.id.tv_subject)
    TextView mSubjectText;
    Channel mChannel;
    Subject mSubject;
    /**
     * Set only in onCreate when a channel extra is present; it picks the title, the button label
     * and which task runs.
     */
    Boolean mIsUpdate = false; //是否是创建频道(false)还是修改频道(true)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_channel);
        ButterKnife.inject(this);

        mChannel = (Channel) getIntent().getSerializableExtra("c");
        if (mChannel != null) {
            mIsUpdate = true;
            mChannelName.setText(mChannel.name);
            updateSubject(mChannel.subjectName);
        }

        // Read after the channel, so a subject passed in the intent replaces the label set from
        // the channel's stored subjectName.
        mSubject = (Subject) getIntent().getSerializableExtra("s");
        if (mSubject != null) {
            updateSubject(mSubject.name);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(mIsUpdate ? R.string.title_update_channel : R.string.title_create_channel);
        lengthFilter(mChannelName, 30, null);

        mSubjectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //103: 选择主题的请求码
                JUMPER.chooseSubject(103, CreateChannelActivity.this);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared, and clearing first keeps the save item
        // from being added twice.
        menu.clear();
        MenuItem actionSave = menu.add(0, R.string.action_create_channel,
                1, R.string.action_create_channel);

        View actionView = ViewUtils.buildActionView(this,
                mIsUpdate ? R.string.action_update : R.string.action_create_channel);
        // The custom action view takes over the item's clicks, so saving goes through the listener
        // below rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(actionSave, actionView);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mChannelName.getText().toString().trim();
                // A blank name such as "   " trims to length 0, which shows an error toast and
                // starts no task.
                if (name.length()==0) {
                    MiscUtils.showLongToast(R.string.error_create);
                }else {
                    if(mIsUpdate){
                        new UpdateChannelTask().execute();
                    }else {
                        new CreateChannelTask().execute();
                    }
                }
            }
        });

        MenuItemCompat.setShowAsAction(actionSave, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles a successful result from the subject picker (103); a cancelled pick leaves
        // mSubject and the label unchanged.
        if (requestCode == 103 && resultCode == RESULT_OK) {
            mSubject = (Subject) data.getSerializableExtra("s");
            if (mSubject != null) {
                updateSubject(mSubject.name);
            } else {
                // A result with no subject clears mSubject, so the label goes back to the gray
                // hint.
                updateSubject(null);
            }
        }
    }

    /**
     * A null name shows the hint text in gray, and any other name is shown in black.
     */
    private void updateSubject(String subjectName) {
        if (subjectName == null) {
            mSubjectText.setText(R.string.hint_channel_subject);
            mSubjectText.setTextColor(getResources().getColor(R.color.gray));
        } else {
            mSubjectText.setText(subjectName);
            mSubjectText.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private class CreateChannelTask extends AsyncTask<Void, Void, Channel> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Channel doInBackground(Void... params) {
            Channel channel = null;
            String name = mChannelName.getText().toString().trim();
            try {
                // With no subject chosen, id 0 is sent.
                channel = app.api.createChannel(name,
                        mSubject != null ? mSubject.id : 0);
            } catch (Exception ex) {
                // Any failure goes to handleException and leaves channel null, so onPostExecute
                // keeps the form open.
                handleException(ex);
            }

            return channel;
        }

        @Override
        protected void onPostExecute(Channel channel) {
            dismissProgressDialog();
            // Only a non-null result logs the event, broadcasts the channel and closes the screen;
            // otherwise the form stays for another try.
            if (channel != null) {
                onEvent("on_channel_create");

                JUMPER.broadcastCreateChannel(channel);
                finish();
            }
        }
    }

    private class UpdateChannelTask extends AsyncTask<Void, Void, Channel> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Channel doInBackground(Void... params) {
            Channel channel = null;
            String name = mChannelName.getText().toString().trim();
            try {
                // If no subject came from the intent or the picker, the channel keeps its current
                // subjectId; for example, subjectId 7 is sent back unchanged.
                channel = app.api.updateChannel(mChannel.id,
                        name,
                        mSubject == null ? mChannel.subjectId : mSubject.id);
            } catch (Exception ex) {
                handleException(ex);
            }

            return channel;
        }

        @Override
        protected void onPostExecute(Channel channel) {
            dismissProgressDialog();
            if (channel != null) {
                onEvent("on_channel_update");

                JUMPER.broadcastUpdateChannel(channel);
                finish();
            }
        }
    }
}
