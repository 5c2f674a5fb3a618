/*
 * Stand-in for NetEase's NIM UIKit (com.netease.nim.uikit), which no registry serves: a small
 * replacement over the real NIM SDK with only what this app calls. NimUIKit keeps the signed-in
 * IM account, the user-info provider, the session listener and which view holder shows which
 * custom attachment.
 */
package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.uikit.session.SessionEventListener;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NimUIKit {
    private static String account;
    private static UserInfoProvider userInfoProvider;
    private static SessionEventListener sessionListener;
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> holders = new HashMap<>();
    private static Class<? extends MsgViewHolderBase> tipHolder;

    public static void init(Context context, UserInfoProvider userInfoProvider) {
        NimUIKit.userInfoProvider = userInfoProvider;
        holders.clear();
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        holders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        tipHolder = viewHolder;
    }

    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(MsgAttachment attachment) {
        return attachment == null ? null : holders.get(attachment.getClass());
    }

    public static Class<? extends MsgViewHolderBase> getTipMsgViewHolder() {
        return tipHolder;
    }

    /** The app's user info for these accounts has changed: titles and names are shown anew. */
    public static void notifyUserInfoChanged(List<String> accounts) {
        UserInfoHelper.notifyChanged(accounts);
    }
}
