/*
 * A titled group of channels read from JSON; the list starts empty rather than null.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("channels")
    public List<Channel> channels = new ArrayList<Channel>();
}
