package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One size ("medium", "small") of a post's picture: its url and, when known, its pixel size
 * (0 when unknown).
 */
public class CategoryImage implements Serializable {
    @SerializedName("url")
    public String url;

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;
}
