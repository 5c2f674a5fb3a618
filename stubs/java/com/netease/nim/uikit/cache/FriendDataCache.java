/*
 * Stand-in for NIM UIKit (com.netease.nim.uikit): observers of friend and blacklist changes.
 * This app keeps no friend list in the IM cloud, so nothing changes them and no observer is kept.
 */
package com.netease.nim.uikit.cache;

import java.util.List;

public class FriendDataCache {
    private static final FriendDataCache instance = new FriendDataCache();

    public interface FriendDataChangedObserver {
        void onAddedOrUpdatedFriends(List<String> accounts);

        void onDeletedFriends(List<String> accounts);

        void onAddUserToBlackList(List<String> account);

        void onRemoveUserFromBlackList(List<String> account);
    }

    public static FriendDataCache getInstance() {
        return instance;
    }

    public void registerFriendDataChangedObserver(FriendDataChangedObserver observer, boolean register) {
    }
}
