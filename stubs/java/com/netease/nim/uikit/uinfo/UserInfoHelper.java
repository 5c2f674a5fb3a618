/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): display names through the app's
 * UserInfoProvider, and the user-info observers.
 */
package com.netease.nim.uikit.uinfo;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.List;

public class UserInfoHelper {
    private static final UserInfoObservable observable = new UserInfoObservable();

    /** "我" for the signed-in account, else the provider's name, else the account itself. */
    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "我";
        }
        return getUserName(account);
    }

    public static String getUserName(String account) {
        UserInfoProvider provider = NimUIKit.getUserInfoProvider();
        UserInfoProvider.UserInfo info = provider == null ? null : provider.getUserInfo(account);
        return info != null && info.getName() != null ? info.getName() : account;
    }

    public static void registerObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.registerObserver(observer);
    }

    public static void unregisterObserver(UserInfoObservable.UserInfoObserver observer) {
        observable.unregisterObserver(observer);
    }

    public static void notifyChanged(List<String> accounts) {
        observable.notifyObservers(accounts);
    }
}
