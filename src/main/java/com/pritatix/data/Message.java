/*
 * Maps one direct message from JSON: its id, text, the ids of its author and target user, and its
 * creation time.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("content")
    public String content;

    @SerializedName("author_id")
    public int authorId;

    @SerializedName("target_user_id")
    public int targetUserId;

    @SerializedName("create_time")
    public Date createTime;
}
