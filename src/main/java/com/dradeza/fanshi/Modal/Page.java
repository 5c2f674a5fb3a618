package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.JSONArray;

/**
 * One page of a list reply; also posted on the bus when the money balance changed.
 */
public class Page {
    /**
     * Rows stay raw JSON; each list converts them into its own model.
     */
    private JSONArray pageDatas;
    private int totalPages;
    private int currentPage;

    public JSONArray getPageDatas() {
        return pageDatas;
    }

    /**
     * Setters return this, so a page can be built in one chain.
     */
    public Page setPageDatas(JSONArray pageDatas) {
        this.pageDatas = pageDatas;
        return this;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public Page setTotalPages(int totalPages) {
        this.totalPages = totalPages;
        return this;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public Page setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        return this;
    }
}
