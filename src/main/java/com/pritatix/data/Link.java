/*
 * Character offsets, read from JSON, bounding a name span and a URL span; an ArticleBlock carries
 * a list of these.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Link implements Serializable {
    @SerializedName("name_start_pos")
    public int nameStartPos;

    @SerializedName("name_end_pos")
    public int nameEndPos;

    @SerializedName("url_start_pos")
    public int urlStartPos;

    @SerializedName("url_end_pos")
    public int urlEndPos;
}
