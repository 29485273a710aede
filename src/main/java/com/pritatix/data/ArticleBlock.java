/*
 * Holds one block of a content item as Gson maps it from JSON: medium and small images, link
 * spans, a caption and body text.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleBlock implements Serializable {
    @SerializedName("medium")
    public CategoryImage mediumCategory;

    @SerializedName("small")
    public CategoryImage smallCategory;

    @SerializedName("links")
    public ArrayList<Link> links = new ArrayList<Link>();

    @SerializedName("caption")
    public String caption;

    @SerializedName("content")
    public String content;
}
