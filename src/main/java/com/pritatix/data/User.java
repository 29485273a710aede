/*
 * Maps a user profile from JSON: id, display name, account kind flag, two avatar sizes, gender,
 * the birthday and showBirthday strings, intro and whether the profile was updated.
 */
package com.pritatix.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("is_normal_account")
    public boolean isNormalAccount;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("large_avatar")
    public String avatarLarge;

    @SerializedName("gender")
    public String gender;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("show_birthday")
    public String showBirthday;

    @SerializedName("intro")
    public String intro;

    @SerializedName("updated_profile")
    public boolean updatedProfile;
}
