/*
 * Payload of the explore feed: recommended subjects and contents, which ExploreFragment lays out
 * two per row and two per page.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExploreRecommend implements Serializable {
    @SerializedName("subjects")
    public List<Subject> subjects = new ArrayList<Subject>();

    @SerializedName("contents")
    public List<Content> contents = new ArrayList<Content>();
}
