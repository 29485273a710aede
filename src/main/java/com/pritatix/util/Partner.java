/*
 * Sharing targets whose toString lowercases the name, e.g. WX_TIME_LINE gives wx_time_line.
 */
package com.pritatix.util;

public enum Partner {

    SINA,

    WX_FRIEND,

    WX_TIME_LINE,

    MORE,

    DOUBAN;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }
}
