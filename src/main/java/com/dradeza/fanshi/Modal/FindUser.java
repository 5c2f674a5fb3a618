/*
 * Search result entry that pairs a User with an online flag and a list of University records, and
 * exposes it to the NetEase IM SDK as user info. The SDK-facing getters read from user, so setUser
 * must be called before any of them.
 */
package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.annotation.JSONType;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.io.Serializable;
import java.util.List;

@JSONType
public class FindUser implements UserInfoProvider.UserInfo, Serializable {
    private boolean isOnline;
    private List<University> university;
    private User user;

    public boolean getIsOnline() {
        return isOnline;
    }

    public FindUser setIsOnline(boolean IsOnline) {
        isOnline = IsOnline;
        return this;
    }

    public List<University> getUniversity() {
        return university;
    }

    public FindUser setUniversity(List<University> university) {
        this.university = university;
        return this;
    }

    public User getUser() {
        return user;
    }

    public FindUser setUser(User user) {
        this.user = user;
        return this;
    }

    @Override
    public String getAccount() {
        return user.getNickName();
    }

    @Override
    public String getName() {
        return this.user.getNickName();
    }

    @Override
    public String getAvatar() {
        return this.user.getIcon();
    }
}
