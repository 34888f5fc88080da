package com.gardavik.models;

import java.util.ArrayList;
import java.util.List;

/**
 * One week-off rule on the profile: the week of the month and its days off (1 to 7).
 */
public class UserProfileWeekOffModel {
    private String id;
    private String empId;
    private String week;
    private String isAlternate;
    private String applicableFrom;
    private String holidayTypeId;
    private ArrayList<Integer> days;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getWeekNumber() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setIsAlternate(String isAlternate) {
        this.isAlternate = isAlternate;
    }

    public void setApplicableFrom(String applicableFrom) {
        this.applicableFrom = applicableFrom;
    }

    public void setHolidayTypeId(String holidayTypeId) {
        this.holidayTypeId = holidayTypeId;
    }

    public List<Integer> getDayArray() {
        return days;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }
}
