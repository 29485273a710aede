/*
 * Pairs a message string with the app it is meant for, as a Gson-mapped model that can also cross
 * processes as a Parcelable. The parent's parcel data comes first, then the message, then the
 * target.
 */
package com.talderex.artery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.artery.scope.model.JData;
import com.google.gson.annotations.Expose;

public class MqttPayLoad extends JData implements Parcelable {
    @Expose
    public TargetAppInfo target;
    @Expose
    public String message;

    public MqttPayLoad() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other misreads the parcel.
     */
    public MqttPayLoad(Parcel in) {
        super(in);
        this.message = in.readString();
        this.target = in.readParcelable(TargetAppInfo.class.getClassLoader());

    }

    public static final Creator<MqttPayLoad> CREATOR = new Creator<MqttPayLoad>() {
        @Override
        public MqttPayLoad createFromParcel(Parcel source) {
            return new MqttPayLoad(source);
        }

        @Override
        public MqttPayLoad[] newArray(int size) {
            return new MqttPayLoad[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
        dest.writeParcelable(target, flags);
    }

    @Override
    public String toString() {
        // A null message or target shows as a placeholder, while a non-null message is appended as
        // is.
        StringBuilder sb = new StringBuilder();
        sb.append("MqttPayLoad {");

        sb.append(message != null ? message : "{message:null}")
                .append(", ")
                .append(target != null ? target.toString() : "{target:null}")
                .append("}");

        return sb.toString();
    }
}
