/*
 * Implements Serializable because Global keeps the signed-in user in ACache, which writes objects
 * with Java serialization.
 */
package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

/**
 * The signed-in user or a listed one, as /app/user/info.htm and the IM user calls send it.
 * gender: 0 male, 1 female; realNameStatus: -1 none, 0 pending, 1 rejected, 2 verified.
 */
@JSONType
public class User implements Serializable {
    /**
     * Separate from yxId, the IM account that FanshiApplication's user map and Global's chat keys
     * use.
     */
    private String id;
    private String nickName;
    private String phone;
    private String icon;
    /**
     * DateUtils.getAge reads this as yyyy-MM-dd and returns 0 for any other form.
     */
    private String birth;
    private int gender;
    /**
     * Global's per-chat cache keys are built by appending this value, as in chat_status_ followed
     * by the yxId.
     */
    private String yxId;
    private int realNameStatus;
    private int signStatus;

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this, so a user can be built in one chained expression.
     */
    public User setId(String id) {
        this.id = id;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public User setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public User setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public User setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public String getBirth() {
        return birth;
    }

    public User setBirth(String birth) {
        this.birth = birth;
        return this;
    }

    public int getGender() {
        return gender;
    }

    public User setGender(int gender) {
        this.gender = gender;
        return this;
    }

    public String getYxId() {
        return yxId;
    }

    public User setYxId(String yxId) {
        this.yxId = yxId;
        return this;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public User setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
        return this;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public User setSignStatus(int signStatus) {
        this.signStatus = signStatus;
        return this;
    }
}
