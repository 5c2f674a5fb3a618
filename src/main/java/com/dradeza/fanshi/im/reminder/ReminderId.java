/*
 * Integer ids for reminder kinds: invalid marker, session, contact.
 */
package com.dradeza.fanshi.im.reminder;

/**
 * Reminder id
 *
 */
public class ReminderId {
    public final static int INVALID = -1;

    public final static int SESSION = 0;

    public final static int CONTACT = 1;
}
