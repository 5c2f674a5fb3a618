/*
 * Fastjson-serializable payload for custom IM messages: a time value, a sender user id, a numeric
 * vansseType and a text. CustomAttachParser reads vansseType to choose which attachment subclass
 * wraps the message. The setters return this, so a message can be built in one chained expression.
 */
package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType
public class CustomMsg implements Serializable {
    private long currTime;
    private long fromUserId;
    private int vansseType;
    private String msg;

    public long getCurrTime() {
        return currTime;
    }

    public CustomMsg setCurrTime(long currTime) {
        this.currTime = currTime;
        return this;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public CustomMsg setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
        return this;
    }

    public int getVansseType() {
        return vansseType;
    }

    public CustomMsg setVansseType(int vansseType) {
        this.vansseType = vansseType;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public CustomMsg setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
