/*
 * Fastjson-serializable record of one education entry for a user. School, city, college and
 * province are each held as an id plus a display name, alongside the profession, start and end
 * times as raw strings, and numeric education, batch, graduate, scholarship, flunk and status
 * values. FindUser holds a list of these. Every setter returns this, so an entry can be built by
 * chaining.
 */
package com.dradeza.fanshi.Modal;

import com.alibaba.fastjson.annotation.JSONType;

import java.io.Serializable;

@JSONType
public class University implements Serializable {

    /**
     * Ids and names are separate fields with nothing keeping them in step: setting schoolId does
     * not update schoolName, and the same holds for city, college and province.
     */
    private int schoolId;
    private String schoolName;
    private int cityId;
    private String cityName;
    private int collegeId;
    private String collegeName;
    private String profession;
    /**
     * education and batch each have a text twin, educationText and batchText, that is set on its
     * own; changing the number leaves the text as it was.
     */
    private int education;
    private int batch;
    private int graduate;
    /**
     * Start and end times are kept as strings with no parsing or format check, so ordering or
     * comparing them is left to the caller.
     */
    private String startTime;
    private String endTime;
    private int scholarship;
    private int flunk;
    /**
     * Unset int fields read as 0 rather than -1, so an unset id here is 0, while Search uses -1
     * for an empty filter.
     */
    private int userId;
    private int provinceId;
    private String provinceName;
    private String educationText;
    private int id;
    private String batchText;
    /**
     * status, scholarship and flunk are plain ints with no range check; any value, including a
     * negative one, is stored as given.
     */
    private int status;

    public int getUserId() {
        return userId;
    }

    public University setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public University setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public University setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public String getCollegeName() {
        return collegeName;
    }

    public University setCollegeName(String collegeName) {
        this.collegeName = collegeName;
        return this;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public University setProvinceId(int provinceId) {
        this.provinceId = provinceId;
        return this;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public University setProvinceName(String provinceName) {
        this.provinceName = provinceName;
        return this;
    }

    public String getEducationText() {
        return educationText;
    }

    public University setEducationText(String educationText) {
        this.educationText = educationText;
        return this;
    }

    public int getId() {
        return id;
    }

    public University setId(int id) {
        this.id = id;
        return this;
    }

    public String getBatchText() {
        return batchText;
    }

    public University setBatchText(String batchText) {
        this.batchText = batchText;
        return this;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public University setSchoolId(int schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    public int getCityId() {
        return cityId;
    }

    public University setCityId(int cityId) {
        this.cityId = cityId;
        return this;
    }

    public int getCollegeId() {
        return collegeId;
    }

    public University setCollegeId(int collegeId) {
        this.collegeId = collegeId;
        return this;
    }

    public String getProfession() {
        return profession;
    }

    public University setProfession(String profession) {
        this.profession = profession;
        return this;
    }

    public int getEducation() {
        return education;
    }

    public University setEducation(int education) {
        this.education = education;
        return this;
    }

    public int getBatch() {
        return batch;
    }

    public University setBatch(int batch) {
        this.batch = batch;
        return this;
    }

    public int getGraduate() {
        return graduate;
    }

    public University setGraduate(int graduate) {
        this.graduate = graduate;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Both time setters store null or an empty string unchanged.
     */
    public University setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public University setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    public int getScholarship() {
        return scholarship;
    }

    public University setScholarship(int scholarship) {
        this.scholarship = scholarship;
        return this;
    }

    public int getFlunk() {
        return flunk;
    }

    public University setFlunk(int flunk) {
        this.flunk = flunk;
        return this;
    }

    public int getStatus() {
        return status;
    }

    public University setStatus(int status) {
        this.status = status;
        return this;
    }
}
