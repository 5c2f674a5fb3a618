/*
 * A plain data holder for one row of a flow.
 */
package com.dradeza.fanshi.Modal;

/**
 * One row of a fanbi, point or money flow; gmtCreate is in milliseconds.
 */
public class FanbiDetail {
    private String comment;
    private int count;
    /**
     * Epoch milliseconds, ready for DateUtils.formatDate(pattern, gmtCreate).
     */
    private long gmtCreate;
    private long gmtUpdate;
    private int dr;
    private int id;
    private int type;
    private int status;
    private int price;

    public String getComment() {
        return comment;
    }

    /**
     * Each setter returns this, so a row can be built in one chained expression, as in new
     * FanbiDetail().setId(1).setCount(5).
     */
    public FanbiDetail setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public int getCount() {
        return count;
    }

    public FanbiDetail setCount(int count) {
        this.count = count;
        return this;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public FanbiDetail setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
        return this;
    }

    /**
     * gmtUpdate and dr can be set but have no getters here, so this class gives no way to read
     * them back.
     */
    public FanbiDetail setGmtUpdate(long gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
        return this;
    }

    public FanbiDetail setDr(int dr) {
        this.dr = dr;
        return this;
    }

    public int getId() {
        return id;
    }

    public FanbiDetail setId(int id) {
        this.id = id;
        return this;
    }

    public int getType() {
        return type;
    }

    public FanbiDetail setType(int type) {
        this.type = type;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public FanbiDetail setStatus(int status) {
        this.status = status;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public FanbiDetail setPrice(int price) {
        this.price = price;
        return this;
    }
}
