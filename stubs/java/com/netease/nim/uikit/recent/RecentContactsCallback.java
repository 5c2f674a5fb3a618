/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): what the recent-chats list asks of its host.
 */
package com.netease.nim.uikit.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public interface RecentContactsCallback {
    void onRecentContactsLoaded();

    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** null for the default digest */
    String getDigestOfAttachment(MsgAttachment attachment);

    /** null for the default digest */
    String getDigestOfTipMsg(RecentContact recent);
}
