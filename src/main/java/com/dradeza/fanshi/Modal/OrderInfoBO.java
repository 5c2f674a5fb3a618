/*
 * Order record holding a bill code, a money amount, an order identifier, an order type and a user
 * id.
 */
package com.dradeza.fanshi.Modal;

/**
 * 订单实体
 */
public class OrderInfoBO {
    private String bilCode;
    /**
     * These boxed Integer fields stay null until set, unlike the int fields of the other model
     * classes, which default to 0. The setters here return void, so they cannot be chained.
     */
    private Integer money;
    private String orderIdentifier;
    private Integer orderType;
    private Integer userId;

    public String getBilCode() {
        return bilCode;
    }

    public void setBilCode(String bilCode) {
        this.bilCode = bilCode;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public String getOrderIdentifier() {
        return orderIdentifier;
    }

    public void setOrderIdentifier(String orderIdentifier) {
        this.orderIdentifier = orderIdentifier;
    }

    public Integer getOrderType() {
        return orderType;
    }

    public void setOrderType(Integer orderType) {
        this.orderType = orderType;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
