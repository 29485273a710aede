/*
 * Sums up a conversation with one user: that user, the count of unread messages and the most
 * recent message.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageThread implements Serializable {
    @SerializedName("target_user")
    public User targetUser;

    @SerializedName("count_unread_messages")
    public int countUnreadMessages;

    @SerializedName("last_message")
    public Message lastMessage;
}
