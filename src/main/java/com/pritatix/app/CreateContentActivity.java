/*
 * Lets the user pick one of the channels they created and then start a text or image post in it,
 * or create a new channel. Each onResume reloads those channels in ListTask and refills the shared
 * channels list. The adapter draws this list and its item clicks toggle the selected index, which
 * onClick reads for the text and image buttons. When a send intent brings an image stream,
 * imageUri is set, and tapping a channel opens the image composer with that image instead of
 * toggling the selection. A broadcast for a newly created channel puts it at the top and selects
 * it.
 */
package com.pritatix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Channel;
import com.pritatix.image.ImageChooser;
import com.pritatix.image.ImageInfo;
import com.pritatix.util.SafeOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CreateContentActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(android.R.id.list)
    ListView listView;
    @InjectView(R.id.btn_createText)
    TextView buttonText;
    @InjectView(R.id.btn_createImage)
    TextView buttonImage;
    /**
     * Lives in the list footer and is found after the footer is inflated, not injected.
     */
    View buttonChannel;

    /**
     * Index into channels of the chosen channel, or -1 when none; item clicks toggle it and a
     * create broadcast sets it to 0.
     */
    private int selected;
    /**
     * Set only from a send intent's stream extra; while it is non-null, rows show no check mark
     * and a tap opens the image composer.
     */
    private Uri imageUri;

    private ListTask listTask;
    private View footer;

    private final List<Channel> channels = new ArrayList<Channel>();
    private ListAdapter adapter = new ListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_create);
        setContentView(R.layout.act_create);
        ButterKnife.inject(this);

        footer = getLayoutInflater().inflate(R.layout.footer_create, null);
        buttonChannel = footer.findViewById(R.id.btn_createChannel);
        listView.addFooterView(footer);
        // Hidden until the first successful load, so the create-channel button shows only below a
        // loaded list.
        footer.setVisibility(View.GONE);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        buttonChannel.setOnClickListener(this);
        buttonText.setOnClickListener(this);
        buttonImage.setOnClickListener(this);

        selected = -1; //最初没有选择内容
        // Runs before the adapter is attached, so imageUri is already known when rows are first
        // drawn.
        onHandleIntent(getIntent(), false);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SafeOnItemClickListener(adapter));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onHandleIntent(intent, true);
    }

    private void onHandleIntent(Intent intent, boolean newIntent) {
        if (intent == null) return;

        String action = intent.getAction();
        if (Intent.ACTION_SEND.equals(action)) { //发送图片
            imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                findViewById(android.R.id.tabhost).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from channel creation reloads the list; only the
        // newest task is kept for cancelling in onDestroy.
        listTask = new ListTask();
        listTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listTask != null) {
            listTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        //跳转到创建频道
        if (v == buttonChannel) {
            JUMPER.createChannel(null, this);
            return;
        }

        // The text and image buttons need a selection; with selected at -1 they only show a toast.
        if (selected < 0) {
            Toast.makeText(this, R.string.error_select, Toast.LENGTH_SHORT).show();
            return;
        }

        Channel channel = channels.get(selected);
        if (v == buttonText) {
            JUMPER.createText(channel, this);
        } else {
            ImageChooser.showImageChooser(this, channel);
        }
        finish();
    }

    @Override
    public void handleReceiver(Intent intent) {
        super.handleReceiver(intent);

        String action = intent.getAction();
        if ("action_channel_create".equals(action)) {
            Channel channel = (Channel) intent.getSerializableExtra("c");
            // The new channel goes in at index 0 and becomes the selection, which moves every
            // existing row down by one.
            channels.add(0, channel);
            selected = 0;
            adapter.notifyDataSetChanged();
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    private class ListTask extends AsyncTask<Void, Void, List<Channel>> {

        @Override
        protected void onPreExecute() {
            setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected List<Channel> doInBackground(Void... params) {
            List<Channel> list = null;
            try {
                list = app.api.getCreatedChannels(app.uid());
            } catch (Exception ex) {
                handleException(ex);
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Channel> result) {
            // A null result means the load failed, and the list and footer are left as they were.
            setSupportProgressBarIndeterminateVisibility(false);
            if (result != null) {
                // Refilling in place keeps the adapter reading the same list object.
                channels.clear();
                channels.addAll(result);
                adapter.notifyDataSetChanged();

                footer.setVisibility(View.VISIBLE);
            }
        }
    }

    private class ViewHolder {
        CheckedTextView channel;
    }

    private class ListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public Object getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as a tag, so only new rows are
            // inflated and searched.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_select_channel, null);
                holder.channel = (CheckedTextView) convertView.findViewById(R.id.tv_channel);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            refreshView(position, holder);
            return convertView;
        }

        private void refreshView(int position, ViewHolder holder) {
            Channel channel = (Channel) getItem(position);
            if (channel == null) return;
            holder.channel.setText(channel.name);
            // The check mark shows only outside share mode; while imageUri is set, every row looks
            // unselected.
            if (position == selected && imageUri == null) {
                holder.channel.setCheckMarkDrawable(R.drawable.ic_select);
                holder.channel.setSelected(true);
                holder.channel.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.channel.setCheckMarkDrawable(R.drawable.transparent);
                holder.channel.setSelected(false);
                holder.channel.setTextColor(getResources().getColor(R.color.black));
            }
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (imageUri == null) {
                // Tapping the selected row again clears it: with selected 1, a tap on 1 gives -1,
                // while a tap on 3 gives 3.
                selected = (position == selected ? -1 : position);
                notifyDataSetChanged();
            } else {
                Channel channel = channels.get(position);

                // The one shared image is wrapped in a one-element list for the image composer.
                List<ImageInfo> imagesInfo = new ArrayList<ImageInfo>(1);
                imagesInfo.add(ImageChooser.convertToImageInfo(app, imageUri));

                JUMPER.createImage(channel, imagesInfo, CreateContentActivity.this);
            }
            // Buttons turn black with full icons while a channel is selected, and gray when none
            // is.
            boolean channelSelected = (selected >= 0);
            if (channelSelected) {
                buttonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_text, 0, 0);
                buttonImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_picture, 0, 0);
                buttonText.setTextColor(getResources().getColor(R.color.black));
                buttonImage.setTextColor(getResources().getColor(R.color.black));
            } else {
                buttonText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_text_gray, 0, 0);
                buttonImage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_post_picture_gray, 0, 0);
                buttonText.setTextColor(getResources().getColor(R.color.create_footer_text_color));
                buttonImage.setTextColor(getResources().getColor(R.color.create_footer_text_color));
            }
        }
    }
}
