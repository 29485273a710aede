/*
 * One page of a content feed: a contents list, which stays null until set, plus the more flag from
 * JSON.
 */
package com.pritatix.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeLine implements Serializable {
    @SerializedName("more")
    @Expose
    public boolean more;

    @SerializedName("contents")
    @Expose
    public ArrayList<Content> contents;
}
