/*
 * Filter and paging criteria for a user search, serialized by fastjson. Every numeric filter
 * starts at -1, meaning unset, and keyword starts as an empty string. Paging starts at page 1 with
 * 20 per page. Each setter returns this, so a query can be built in one chained expression.
 */
package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class Search {
    //关键字搜索
    @JSONField
    private String keyword = "";
    //省份id
    @JSONField
    private int provinceId = -1;
    //地级市id
    @JSONField
    private int cityId = -1;
    //学校id
    @JSONField
    private int schoolId = -1;
    //学院id
    @JSONField
    private int collegeId = -1;
    //学历
    @JSONField
    private int education = -1;
    //批次
    @JSONField
    private int batch = -1;
    //毕业
    @JSONField
    private int graduate = -1;
    //已认证
    @JSONField
    private int auth = -1;
    //起始页
    @JSONField
    private int page = 1;
    //每页多少
    @JSONField
    private int pageSize = 20;

    public String getKeyword() {
        return keyword;
    }

    /**
     * Stored as given, with no 0xFFF mapping; passing null replaces the empty default with null.
     */
    public Search setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public Search setProvinceId( int provinceId) {
        // An argument of 0xFFF ("all") is stored as -1, the same as the default, so it leaves
        // this filter unset.
        this.provinceId = provinceId == 0xFFF ? -1 : provinceId;
        return this;
    }

    public int getCityId() {
        return cityId;
    }

    public Search setCityId( int cityId) {
        // Same 0xFFF to -1 mapping as provinceId. All eight id and flag setters below share it.
        this.cityId = cityId == 0xFFF ? -1 : cityId;
        return this;
    }

    public int getSchoolId() {
        return schoolId;
    }

    /**
     * For example, setSchoolId(4095) stores -1 because 4095 equals 0xFFF, while setSchoolId(4094)
     * stores 4094.
     */
    public Search setSchoolId( int schoolId) {
        this.schoolId = schoolId == 0xFFF ? -1 : schoolId;
        return this;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public Search setCollegeId( int collegeId) {
        this.collegeId = collegeId == 0xFFF ? -1 : collegeId;
        return this;
    }

    public int getEducation() {
        return education;
    }

    public Search setEducation( int education) {
        this.education = education == 0xFFF ? -1 : education;
        return this;
    }

    public int getBatch() {
        return batch;
    }

    public Search setBatch( int batch) {
        this.batch = batch == 0xFFF ? -1 : batch;
        return this;
    }

    public int getGraduate() {
        return graduate;
    }

    public Search setGraduate( int graduate) {
        this.graduate = graduate == 0xFFF ? -1 : graduate;
        return this;
    }

    public int getAuth() {
        return auth;
    }

    /**
     * As in the other filter setters, setAuth(0xFFF) and setAuth(-1) leave the same stored value,
     * so the getter cannot tell them apart.
     */
    public Search setAuth( int auth) {
        this.auth = auth == 0xFFF ? -1 : auth;
        return this;
    }

    public int getPage() {
        return page;
    }

    /**
     * Page and page size are taken as given, with no 0xFFF mapping and no range check, so 0 or
     * negative numbers are stored unchanged.
     */
    public Search setPage( int page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    public Search setPageSize( int pageSize) {
        this.pageSize = pageSize;
        return this;
    }
}
