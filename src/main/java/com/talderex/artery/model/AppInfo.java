/*
 * Holds an app's package name, key and version code, with a one-line text form for logs.
 */
package com.talderex.artery.model;

public class AppInfo {

    public String packageName;
    public String apiKey;

    public int versionCode;


    @Override
    public String toString() {
        return "AppInfo, packageName:" + packageName + ", apiKey:" + apiKey + ", versionCode:" + versionCode;
    }
}
