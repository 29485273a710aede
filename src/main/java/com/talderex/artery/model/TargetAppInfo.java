/*
 * Describes the app a payload is delivered to: its package, a class name and a class type, mapped
 * to snake_case JSON keys for Gson and parceled after the parent's data as one string array.
 */
package com.talderex.artery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.artery.scope.model.JData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TargetAppInfo extends JData implements Parcelable {

    @SerializedName("app_package_name")
    @Expose
    public String packageName;

    @SerializedName("app_class_name")
    @Expose
    public String className;

    @SerializedName("app_class_type")
    @Expose
    public String classType;

    public TargetAppInfo() {
    }

    /**
     * The array must have three slots because writeToParcel writes exactly three strings, and
     * Parcel.readStringArray throws if the written length differs from the array passed in. The
     * index order className, classType, packageName matches the writer.
     */
    public TargetAppInfo(Parcel in) {
        super(in);
        String[] strings = new String[3];
        in.readStringArray(strings);
        this.className = strings[0];
        this.classType = strings[1];
        this.packageName = strings[2];
    }

    public static final Creator<TargetAppInfo> CREATOR = new Creator<TargetAppInfo>() {
        @Override
        public TargetAppInfo createFromParcel(Parcel source) {
            return new TargetAppInfo(source);
        }

        @Override
        public TargetAppInfo[] newArray(int size) {
            return new TargetAppInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // written as one array so the Parcel constructor's readStringArray can read it back
        dest.writeStringArray(new String[] { className, classType, packageName });
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // Null fields print as the word null here, since StringBuilder.append renders null that
        // way.
        sb.append("TargetAppInfo, ")
                .append("{app_package_name:").append(packageName)
                .append(", app_class_name:").append(className)
                .append(", app_class_type:").append(classType)
                .append("}");

        return sb.toString();
    }
}
