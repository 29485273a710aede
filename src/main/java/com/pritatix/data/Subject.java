/*
 * A subject with its id, name and latest contents; lastContent gives the first of them, or null
 * when the list is empty.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Subject implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("last_contents")
    public ArrayList<Content> lastContents = new ArrayList<Content>();

    public Content lastContent() {
        return lastContents.isEmpty() ? null : lastContents.get(0);
    }
}
