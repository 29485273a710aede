/*
 * Maps fixed broadcast action strings to integer codes through a chain of string comparisons.
 */
package com.pritatix.util;

public class BroadcastUtils {

    /**
     * Calling equals on the literal means a null action falls through to 0 instead of throwing.
     * Each recognised action gets a distinct nonzero code, so 0 means unrecognised. Codes do not
     * follow list order: action_channel_update returns 16 while action_channel_delete returns 10,
     * and no branch returns 13.
     */
    public static int getIntAction(String action) {
        if ("action_user_login".equals(action)) {
            return 14;
        } else if ("action_user_out".equals(action)) {
            return 15;
        } else if ("action_content_create".equals(action)) {
            return 1;
        } else if ("action_content_delete".equals(action)) {
            return 2;
        } else if ("action_content_like".equals(action)) {
            return 3;
        } else if ("action_content_unlike".equals(action)) {
            return 4;
        } else if ("action_comment_create".equals(action)) {
            return 5;
        } else if ("action_comment_delete".equals(action)) {
            return 6;
        } else if ("action_channel_follow".equals(action)) {
            return 7;
        } else if ("action_channel_unfollow".equals(action)) {
            return 8;
        } else if ("action_channel_create".equals(action)) {
            return 9;
        } else if ("action_channel_update".equals(action)) {
            return 16;
        } else if ("action_channel_delete".equals(action)) {
            return 10;
        } else if ("action_notification".equals(action)) {
            return 11;
        } else if ("action_profile_update".equals(action)) {
            return 12;
        } else {
            return 0;
        }
    }
}
