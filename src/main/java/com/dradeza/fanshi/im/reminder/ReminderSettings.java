/*
 * Caps unread counts before an item shows them.
 */
package com.dradeza.fanshi.im.reminder;

public class ReminderSettings {

    // item显示未读数规则
    public final static int MAX_UNREAD_SHOW_NUMBER = 99;

    /**
     * Returns unread capped at 99, so 150 gives 99; values up to 99, negatives included, pass
     * through.
     */
    public static int unreadMessageShowRule(int unread) {
        return Math.min(MAX_UNREAD_SHOW_NUMBER, unread);
    }


}
