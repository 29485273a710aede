/*
 * Lists the three content kinds, each with a web path segment, a numeric id and its lowercase
 * name; toString and getType both return that lowercase name.
 */
package com.pritatix.data;

public enum ContentType {
    TEXT("article", 1), IMAGE("image", 2), QUESTION("question", 3);

    ContentType(String webInfix, int typeId) {
        mWebInfix = webInfix;
        mTypeId = typeId;
        mTypeStr = this.name().toLowerCase();
    }

    String mWebInfix;
    int mTypeId;
    String mTypeStr;

    public String getWebUrl() {
        return "http://app.example/" + mWebInfix;
    }

    @Override
    public String toString() {
        return this.name().toLowerCase();
    }

    public String getType() {
        return mTypeStr;
    }

    public int getTypeId() {
        return mTypeId;
    }
}
