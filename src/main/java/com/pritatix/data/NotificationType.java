/*
 * The four actions a Notification records in its action_type field.
 */
package com.pritatix.data;

public enum NotificationType {
    FOLLOW, LIKE, COMMENT, REPLY
}
