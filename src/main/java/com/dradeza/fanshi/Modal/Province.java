/*
 * A province with chained setters; cities are added through the mutable list that getCityList
 * returns.
 */
package com.dradeza.fanshi.Modal;

import java.util.ArrayList;
import java.util.List;

/**
 * A province with its cities, from the assets file provinces.json.
 */
public class Province {
    private String id;
    private String name;
    /**
     * Starts as an empty list, so loadProvinces can add cities without a null check.
     */
    private List<City> cityList = new ArrayList<City>();

    public String getId() {
        return id;
    }

    public Province setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Province setName(String name) {
        this.name = name;
        return this;
    }

    public List<City> getCityList() {
        return cityList;
    }
}
