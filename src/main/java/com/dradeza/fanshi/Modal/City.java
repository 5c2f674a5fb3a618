/*
 * Plain holder for a city record with an id, a name and a province id, all kept as strings; each
 * setter returns this so calls chain.
 */
package com.dradeza.fanshi.Modal;

public class City {
    private String id;
    private String name;
    private String province_id;

    public String getId() {
        return id;
    }

    public City setid(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public City setname(String name) {
        this.name = name;
        return this;
    }

    public String getProvince_id() {
        return province_id;
    }

    public City setProvince_id(String province_id) {
        this.province_id = province_id;
        return this;
    }
}
