package com.dradeza.fanshi.im.reminder;

import android.util.SparseIntArray;

/**
 * Keeps the unread count to show for each ReminderId, capped by ReminderSettings' rule.
 */
public class ReminderManager {
    private static final ReminderManager instance = new ReminderManager();
    private final SparseIntArray unreadNums = new SparseIntArray();

    public static ReminderManager getInstance() {
        return instance;
    }

    /**
     * Stores what ReminderSettings.unreadMessageShowRule makes of the count, not the raw count;
     * each call replaces the SESSION entry.
     */
    public void updateSessionUnreadNum(int unreadNum) {
        unreadNums.put(ReminderId.SESSION, ReminderSettings.unreadMessageShowRule(unreadNum));
    }
}
