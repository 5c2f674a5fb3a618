/*
 * A data holder for the account summary, with chained setters. point, totalMoney and totalPoint
 * have setters but no getters here, so nothing reads them back through this class.
 */
package com.dradeza.fanshi.Modal;

/**
 * The account summary of /app/account/summery.htm; money amounts are in fen.
 */
public class UserAccount {
    private int fanbi;
    private boolean vip;
    /**
     * In fen, so DisplayUtils.DisplayMoney shows 120050 as 1200.50.
     */
    private int money;
    private int point;
    private int totalMoney;
    private int todayPoint;
    private int totalPoint;
    private int yesterdayMoney;

    public int getFanbi() {
        return fanbi;
    }

    public UserAccount setFanbi(int fanbi) {
        this.fanbi = fanbi;
        return this;
    }

    public boolean isVip() {
        return vip;
    }

    public UserAccount setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

    public int getMoney() {
        return money;
    }

    public UserAccount setMoney(int money) {
        this.money = money;
        return this;
    }

    public UserAccount setPoint(int point) {
        this.point = point;
        return this;
    }

    public UserAccount setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
        return this;
    }

    public int getTodayPoint() {
        return todayPoint;
    }

    public UserAccount setTodayPoint(int todayPoint) {
        this.todayPoint = todayPoint;
        return this;
    }

    public UserAccount setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
        return this;
    }

    /**
     * Yesterday's money in fen, which can be shown with DisplayUtils.DisplayMoney in the same way
     * as money.
     */
    public int getYesterdayMoney() {
        return yesterdayMoney;
    }

    public UserAccount setYesterdayMoney(int yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
        return this;
    }
}
