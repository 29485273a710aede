/*
 * Maps one comment from JSON: its author, text and creation time, and through refComment the
 * comment it refers to, itself a full Comment.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("creator")
    public User author;

    @SerializedName("text")
    public String text;

    @SerializedName("create_time")
    public Date createTime;

    @SerializedName("ref_comment")
    public Comment refComment;
}
