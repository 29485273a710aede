package com.talderex.artery.scope.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Base of the push service's json models: the fields marked with @Expose are read and written by gson.
 * JData itself holds no field, so it reads and writes nothing to a Parcel; subclasses call
 * super(in) / super.writeToParcel and then handle their own fields.
 */
public abstract class JData implements Parcelable {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    public JData() {
    }

    public JData(Parcel in) {
    }

    /**
     * @return the json of this object's @Expose fields
     */
    public String jsonString() {
        return GSON.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
