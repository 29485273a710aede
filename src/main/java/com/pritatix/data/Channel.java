/*
 * Maps a channel record from JSON through Gson field annotations: identity, creator, follow state,
 * counters, subject, optional coordinates and latest contents, plus two helpers that read that
 * list and build a share link.
 */
package com.pritatix.data;

import com.pritatix.util.Partner;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Channel implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("distance_desc")
    public String distanceDesc;

    @SerializedName("creator")
    public User creator;

    @SerializedName("followed")
    public boolean followed;

    @SerializedName("count_followers")
    public int followerCount;

    @SerializedName("count_contents")
    public int countOfContent;

    @SerializedName("count_of_text")
    public int countOfTextContent;

    @SerializedName("count_unread_contents")
    public int countOfUnreadContent;

    @SerializedName("subject_id")
    public int subjectId;

    @SerializedName("subject_name")
    public String subjectName;

    /**
     * Boxed, so a missing coordinate stays null instead of reading as zero.
     */
    @SerializedName("lat")
    public Double lat;

    @SerializedName("lng")
    public Double lng;

    @SerializedName("last_contents")
    public List<Content> lastContents = new ArrayList<Content>();

    /**
     * Returns the first entry of lastContents, or null when the list is empty.
     */
    public Content lastContent() {
        return lastContents.isEmpty() ? null : lastContents.get(0);
    }

    /**
     * Puts the channel id and the partner's string form into a share link tagged as coming from
     * Android.
     */
    public String getShareUrl(Partner partner) {

        return String.format("%s/channel/%s/?source=android&partner=%s", "http://app.example", id, partner);
    }
}
