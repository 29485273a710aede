/*
 * Lists the user's message threads through BaseListActivity, fetching them with
 * app.api.getMessageThreads, and keeps app.countUnreadMessages equal to the sum of the threads'
 * unread counts after each load. Opening a thread subtracts its count from that total and sets it
 * to zero before JUMPER.chatWith opens the conversation with its target user.
 */
package com.pritatix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatix.R;
import com.pritatix.data.MessageThread;
import com.pritatix.util.UIUtils;
import com.pritatix.util.ViewUtils;
import com.pritatix.view.RefreshView;

import java.util.List;

public class ChatThreadsActivity extends BaseListActivity<MessageThread> {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setTitle(R.string.my_messages);
    onEvent("on_message");
    loadData();
  }

  @Override
  protected void onItemClick(final MessageThread thread, View v) {
    // Subtract first, then zero the thread; the other order would leave the global total
    // unchanged.
    app.countUnreadMessages -= thread.countUnreadMessages;
    thread.countUnreadMessages = 0;
    JUMPER.chatWith(thread.targetUser, this);
  }

  @Override
  boolean setUpRefreshView(RefreshView refreshView) {
    refreshView.setEmptyView(UIUtils.createEmptyView(R.string.title_empty_chat_threads));
    return true;
  }

  @Override
  View onGetView(MessageThread thread, View convertView) {
    // Each row is inflated anew and ignores convertView.
    View v = getLayoutInflater().inflate(R.layout.item_thread, null);
    TextView tv_messageContent = (TextView) v.findViewById(R.id.tv_messageContent);
    TextView tv_messageCreateTime = (TextView) v.findViewById(R.id.tv_messageCreateTime);
    TextView tv_userName = (TextView) v.findViewById(R.id.tv_userName);
    ImageView iv_userAvatar = (ImageView) v.findViewById(R.id.iv_userAvatar);
    TextView tv_notificationCount = (TextView) v.findViewById(R.id.tv_notificationCount);

    tv_userName.setText(thread.targetUser.name);
    tv_messageContent.setText(thread.lastMessage.content);
    tv_messageCreateTime.setText(ViewUtils.timeString(thread.lastMessage.createTime));
    // The badge is shown only for positive counts; above 99 it reads "...", so 150 shows "..." and
    // 42 shows "42".
    if (thread.countUnreadMessages > 0) {
      tv_notificationCount.setText(thread.countUnreadMessages > 99 ? "..." : String.valueOf(thread.countUnreadMessages));
      tv_notificationCount.setVisibility(View.VISIBLE);
    }
    ViewUtils.displayUserAvatar(iv_userAvatar, thread.targetUser.avatarLarge);
    return v;
  }

  @Override
  List<MessageThread> onLoad() {
    return app.api.getMessageThreads();
  }

  @Override
  protected void onPostLoad(List<MessageThread> dataList) {
    // The total is recomputed from the freshly loaded threads and replaces the old value rather
    // than adding to it.
    super.onPostLoad(dataList);
    int unreadCount = 0;
    for (MessageThread t : dataList) {
      unreadCount += t.countUnreadMessages;
    }
    app.countUnreadMessages = unreadCount;
  }
}
