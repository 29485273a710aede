package com.pritatix.api;

public enum PostEntityType {
    /** a text part (UTF-8) */
    TEXT,
    /** a file part, the argument is the path of the image file */
    IMAGE
}
