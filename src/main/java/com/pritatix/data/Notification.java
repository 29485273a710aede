/*
 * Maps a notification from JSON: its action type, sender count and sender, and the channel,
 * content or comment it concerns.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Notification implements Serializable {
    @SerializedName("action_type")
    public NotificationType action_type;

    @SerializedName("sender_count")
    public int senders_count;

    @SerializedName("sender")
    public User sender;

    @SerializedName("channel")
    public Channel channel;

    @SerializedName("content")
    public Content target_content;

    @SerializedName("comment")
    public Comment comment;

    /**
     * Unlike the fields above, this and target_channel carry no SerializedName key.
     */
    public Comment target_comment;

    public Channel target_channel;
}
