/*
 * Shows a one-to-one conversation with another user, loading its history page by page from app.api
 * and adding new messages as they arrive by local broadcast or are sent from the input box.
 * onCreate resolves the target user, builds an inline adapter over the shared messages list,
 * registers the receiver and starts the first load. Pulling down at the top of the list loads
 * further pages, which are put in front of older ones, and the isLoading and hasMore flags decide
 * when that is allowed. onResume and onPause publish the open conversation through
 * app.chattingUserId, and on pause the id of the last message held is passed to
 * app.api.readMessage.
 */
package com.pritatix.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pritatix.MessageReceiver;
import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.data.Message;
import com.pritatix.data.User;
import com.pritatix.util.ViewUtils;
import com.talderex.artery.ArteryClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Item id of the only context menu entry; onCreateContextMenu adds it and onContextItemSelected
   * matches it.
   */
  private static final int MENU_ID_COPY_MESSAGE = 0;

  private ListView lv_messages;
  private ImageButton btn_sendMessage;
  private EditText et_message;
  private User user, targetUser;
  /**
   * Kept oldest first: load puts each reversed page in front, while doReceive and sendMessage add
   * at the end. Its size is also the offset load asks the server for next.
   */
  private List<Message> messages = new ArrayList<Message>();
  private int targetUserId;
  private BaseAdapter adapter;
  /**
   * Cleared when a page comes back with fewer than 20 messages or fails; while false, pulling down
   * loads nothing more.
   */
  private Boolean hasMore = true;
  /**
   * Text of the message view whose context menu was opened last, read by the copy action.
   */
  private String copiedMessage;

  /**
   * Null whenever nothing is registered; enableReceiver and unregisterReceiver test it so the
   * receiver is registered at most once.
   */
  protected BroadcastReceiver receiver;

  /**
   * True from onPreExecute until the end of onPostExecute, so repeated ACTION_MOVE events cannot
   * start overlapping page loads.
   */
  private Boolean isLoading = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView; this one enables the spinner
    // toggled by setSupportProgressBarIndeterminateVisibility.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Get Intent Extra Parameters
    setContentView(R.layout.act_chat);
    getSupportActionBar().setDisplayShowTitleEnabled(true);

    // The target may come as a full User under "u" or only as an id under "uid" (0 if absent); a
    // User wins over the id. With only an id, load fetches the User in the background and sets the
    // title afterwards.
    targetUser = (User) getIntent().getSerializableExtra("u");
    targetUserId = getIntent().getIntExtra("uid", 0);
    user = app.getCurrentUser();
    if (targetUser != null) {
      getSupportActionBar().setTitle(targetUser.name);
      targetUserId = targetUser.id;
    }
    // Set Views
    lv_messages = (ListView) findViewById(android.R.id.list);
    et_message = (EditText) findViewById(R.id.et_message);
    btn_sendMessage = (ImageButton) findViewById(R.id.btn_sendMessage);
    // Starts disabled; MessageTextWatcher enables it only while the box holds text.
    btn_sendMessage.setEnabled(false);
    et_message.addTextChangedListener(new MessageTextWatcher());

    // Set Adapter
    adapter = new BaseAdapter() {
      @Override
      public int getCount() {
        return messages.size();
      }

      @Override
      public Object getItem(int position) {
        return messages.get(position);
      }

      @Override
      public long getItemId(int position) {
        // Every row reports id 0, so nothing here relies on stable ids.
        return 0;
      }

      @Override
      public View getView(final int position, View view, ViewGroup viewGroup) {
        Message message = messages.get(position);
        // The recycled view is ignored and each row is inflated anew, so layout params set for one
        // row never reach another.
        View v = getLayoutInflater().inflate(R.layout.item_message_in_list, null);
        ImageView iv_userAvatar = (ImageView) v.findViewById(R.id.iv_userAvatar);
        iv_userAvatar.setOnClickListener(ChatActivity.this);
        TextView tv_messageContent = (TextView) v.findViewById(R.id.tv_messageContent);
        TextView tv_messageCreateTime = (TextView) v.findViewById(R.id.tv_messageCreateTime);
        LayoutParams lp_userAvatar = (LayoutParams) iv_userAvatar.getLayoutParams();
        LayoutParams lp_messageContent = (LayoutParams) tv_messageContent.getLayoutParams();
        // The new params keep only width and height from the inflated layout and drop its rules,
        // so the side rules added below decide the alignment.
        LayoutParams lp_userAvatar1 = new LayoutParams(lp_userAvatar.width, lp_userAvatar.height);
        LayoutParams lp_messageContent1 = new LayoutParams(lp_messageContent.width, lp_messageContent.height);

        lp_userAvatar1.addRule(RelativeLayout.BELOW, R.id.tv_messageCreateDate);
        lp_messageContent1.addRule(RelativeLayout.BELOW, R.id.tv_messageCreateDate);

        // Own messages sit on the right, with the avatar at the right edge and white text on
        // bg_chatto to its left, using the current user's avatar. All others are mirrored and use
        // targetUser's avatar.
        if (message.authorId == app.uid()) {
          // Author Is Me, So It's Message Is From Me
          tv_messageContent.setBackgroundResource(R.drawable.bg_chatto);
          lp_userAvatar1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          iv_userAvatar.setLayoutParams(lp_userAvatar1);
          lp_messageContent1.addRule(RelativeLayout.LEFT_OF, R.id.iv_userAvatar);
          tv_messageContent.setLayoutParams(lp_messageContent1);
          tv_messageContent.setTextColor(getResources().getColor(R.color.white));
          ViewUtils.displayUserAvatar(iv_userAvatar, user.avatarLarge);
        } else {
          // Author Is Not Me, So It's Message Is From Other
          tv_messageContent.setBackgroundResource(R.drawable.bg_chatfrom);
          lp_userAvatar1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
          iv_userAvatar.setLayoutParams(lp_userAvatar1);
          lp_messageContent1.addRule(RelativeLayout.RIGHT_OF, R.id.iv_userAvatar);
          tv_messageContent.setLayoutParams(lp_messageContent1);
          tv_messageContent.setTextColor(getResources().getColor(R.color.deep_gray));
          ViewUtils.displayUserAvatar(iv_userAvatar, targetUser.avatarLarge);
        }
        tv_messageCreateTime.setText(ViewUtils.DATE_FORMAT.format(message.createTime));
        // The first row always shows its full date. Later rows show a header only when
        // getTimeString finds more than a minute since the previous message; for example, 10:00
        // then 10:05 on the same day shows 10:05 in TIME_FORMAT.
        if (position == 0) {
          tv_messageCreateTime.setVisibility(View.VISIBLE);
        } else {
          tv_messageCreateTime.setVisibility(View.GONE);
          Message previousMessage = messages.get(position - 1);
          String timeText = getTimeString(previousMessage.createTime.getTime(), message.createTime.getTime());
          if (timeText.length() > 0) {
            tv_messageCreateTime.setVisibility(View.VISIBLE);
            tv_messageCreateTime.setText(timeText);
          }
        }
        tv_messageContent.setText(message.content);

        // Each message text gets a context menu, so a long press offers copying;
        // onCreateContextMenu reads the text of the pressed view.
        registerForContextMenu(tv_messageContent);
        return v;
      }
    };
    // With TRANSCRIPT_MODE_NORMAL the list follows new items to the bottom only when the last item
    // is already in view.
    lv_messages.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
    lv_messages.setAdapter(adapter);

    // Registered before the first load, so broadcasts that arrive while it runs are still added.
    enableReceiver();
    load();

    // Pulling down at the top of the list loads older messages
    lv_messages.setOnTouchListener(new View.OnTouchListener() {

      // Y of the last ACTION_DOWN; a later move below it counts as a pull down.
      private float startY = 0;

      @Override
      public boolean onTouch(View v, MotionEvent event) {

        float y = event.getY();
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            startY = y;
            break;

          case MotionEvent.ACTION_MOVE:
            int firstItem = ((ListView) v).getFirstVisiblePosition();
            if (firstItem == 0) {

              // execute runs onPreExecute at once on this thread, so isLoading is already true for
              // the next move event and only one load starts per pull.
              if (y > startY && hasMore && !isLoading) {
                load();
                lv_messages.setSelection(0);
              }
            }
            break;
          default:
            break;
        }
        // Returning false leaves scrolling and clicks to the ListView.
        return false;
      }
    });

    // Opening the conversation dismisses the chat notification posted under
    // MessageReceiver.NOTIFY_CHAT.
    notificationManager.cancel(MessageReceiver.NOTIFY_CHAT);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Holds the id of the conversation in the foreground; onPause resets it to 0.
    app.chattingUserId = targetUserId;
  }

  @Override
  protected void onPause() {
    super.onPause();
    app.chattingUserId = 0;
    // Skipped when nothing is loaded; the last element is the newest message, since the list is
    // oldest first.
    if (messages.size() > 0) {
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          try {
            int lastMessageId = messages.get(messages.size() - 1).id;
            app.api.readMessage(targetUserId, lastMessageId);
          } catch (Exception e) {
            handleException(e);
          }
          return null;
        }
      }.execute();
    }
  }

  private void load() {
    AsyncTask<Void, Void, List<Message>> task = new AsyncTask<Void, Void, List<Message>>() {
      @Override
      protected void onPreExecute() {
        setSupportProgressBarIndeterminateVisibility(true);
        isLoading = true;
      }

      @Override
      protected List<Message> doInBackground(Void... params) {
        List<Message> _messages = null;
        try {
          // Offset is the number already held: with 20 loaded, the next request starts at 20.
          _messages = app.api.getThreadMessages(targetUserId, ChatActivity.this.messages.size());
          if (targetUser == null) {
            targetUser = app.api.getUser(targetUserId);
          }
          // Reversing puts the page oldest first, matching the list, so it can be put in front
          // unchanged.
          Collections.reverse(_messages);
        } catch (Exception e) {
          // After a failure the task may return null, which onPostExecute treats as no further
          // pages.
          handleException(e);
        }
        return _messages;
      }

      @Override
      protected void onPostExecute(List<Message> _messages) {
        setSupportProgressBarIndeterminateVisibility(false);
        if (_messages != null) {
          ChatActivity.this.messages.addAll(0, _messages);
          // A page of 20 or more means another may exist: 20 gives true, 7 gives false.
          hasMore = _messages.size() >= 20;
        } else {
          hasMore = false;
        }
        if (targetUser != null) {
          getSupportActionBar().setTitle(targetUser.name);
        }
        adapter.notifyDataSetChanged();
        if (_messages != null && !_messages.isEmpty()) {
          // Row n-1 is the last of the n new messages, just above what was the top row, so the
          // view stays where the user was. On the first load it is the newest message, which
          // scrolls to the bottom.
          lv_messages.setSelection(_messages.size() - 1);
        }
        isLoading = false;
        // An empty conversation focuses the input box and opens the keyboard.
        if (messages.size() == 0) {
          showSoftKeyboard(et_message);
        }
      }
    };
    task.execute();
  }

  /**
   * Adds the Message sent under "m" at the end of the list and redraws.
   */
  public void doReceive(Intent intent) {
    Message msg = (Message) intent.getSerializableExtra("m");
    messages.add(msg);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver();
  }

  private void unregisterReceiver() {
    if (receiver != null) {
      LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
      // Setting it to null lets repeated calls do nothing and lets enableReceiver register again.
      receiver = null;
    }
  }

  public void enableReceiver() {
    if (receiver == null) {
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          doReceive(intent);
        }
      };
      LocalBroadcastManager.getInstance(this).registerReceiver(receiver, makeReceiverFilter());
    }
  }

  public IntentFilter makeReceiverFilter() {
    IntentFilter filter = new IntentFilter();
    // Only local broadcasts with this action reach doReceive.
    filter.addAction("android.intent.action.ANSWER");
    return filter;
  }

  public void onClickHandler(View view) {
    sendMessage(et_message.getText().toString());
    // The box is cleared at once; if sending fails, sendMessage puts the text back.
    et_message.setText("");
  }

  private void sendMessage(final String message) {
    // The exact text "artery debug" opens the ArteryClient debug screen instead of sending.
    if ("artery debug".equals(message)) {
      ArteryClient.showDebug(getApplicationContext());
    } else {
      AsyncTask<Void, Void, Message> task = new AsyncTask<Void, Void, Message>() {
        @Override
        protected void onPreExecute() {
          setSupportProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Message doInBackground(Void... args) {

          Message msg = null;
          try {
            msg = app.api.sendMessage(targetUserId, message);
          } catch (Exception e) {
            handleException(e);
          }
          return msg;
        }

        @Override
        protected void onPostExecute(Message msg) {
          setSupportProgressBarIndeterminateVisibility(false);
          if (msg != null) {
            onEvent("on_message_send");
            messages.add(msg);
          } else {
            // On failure the unsent text goes back into the box so it can be sent again.
            et_message.setText(message);
          }
          adapter.notifyDataSetChanged();
          // Scrolls to the newest message after either outcome.
          if (!messages.isEmpty()) {
            lv_messages.setSelection(messages.size() - 1);
          }
        }
      };
      task.execute();
    }
  }

  /**
   * Returns "" when the gap is at most one minute (60000 ms), and also when it is negative.
   * Otherwise it returns the time only if endTime falls on today's local date, and the full date
   * if not; for example, a 61 s gap today gives TIME_FORMAT.
   */
  private static String getTimeString(long startTime, long endTime) {
    long delta = (endTime - startTime);
    if (delta <= TimeUnit.MINUTES.toMillis(1)) {
      return "";
    } else {
      long now = System.currentTimeMillis();
      // Adding the zone offset turns epoch time into local wall-clock time, so day numbers change
      // at local midnight.
      long endDay = TimeUnit.MILLISECONDS.toDays(endTime + TimeZone.getDefault().getOffset(endTime));
      long today = TimeUnit.MILLISECONDS.toDays(now + TimeZone.getDefault().getOffset(now));
      if (endDay == today) {
        return ViewUtils.TIME_FORMAT.format(new Date(endTime));
      } else {
        return ViewUtils.DATE_FORMAT.format(new Date(endTime));
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Any avatar tap, including one on the user's own messages, opens the target user's profile.
    JUMPER.viewUser(targetUser, this);

  }

  public void showSoftKeyboard(View view) {
    // The keyboard is requested only if the view actually took focus.
    if (view.requestFocus()) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(R.string.menu_title_message_content);
    menu.add(Menu.NONE, MENU_ID_COPY_MESSAGE, Menu.NONE, R.string.copy_message);
    // The text is stored now, because onContextItemSelected does not get the pressed view.
    copiedMessage = (String) ((TextView) v).getText();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    boolean result = true;
    switch (item.getItemId()) {
      case MENU_ID_COPY_MESSAGE:
        // Before Honeycomb only the text clipboard exists; later versions put a ClipData labelled
        // with the app name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          clipboardManager.setText(copiedMessage);
        } else {
          android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
          ClipData clip = ClipData.newPlainText(getString(R.string.app_name), copiedMessage);
          clipboard.setPrimaryClip(clip);
        }
        break;
      default:
        result = super.onContextItemSelected(item);
        break;
    }
    return result;
  }

  class MessageTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Only an empty box disables sending; text of only spaces still enables it.
      if (s.toString().equals("")) {
        btn_sendMessage.setEnabled(false);
      } else {
        btn_sendMessage.setEnabled(true);
      }
    }
  }
}
