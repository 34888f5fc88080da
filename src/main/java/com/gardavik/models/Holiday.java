package com.gardavik.models;

/**
 * A holiday or weekly-off rule of the company's holiday configuration.
 */
public class Holiday {
    private String id;
    private String employeeTypeId;
    private String employeeTypeName;
    private String name;
    private String hours;
    private String minutes;
    private String holidayTypeCode;
    private String holidayType;
    private String holidayTypeId;
    private boolean forConfig;
    private String applicableFrom;
    private String date;
    private String isWeeklyOff;
    private String isAlternate;
    private String weekId;
    private String weekEnumName;
    private String weekDescription;
    private String dayId;
    private String dayEnumName;
    private String dayDescription;

    public void setId(String id) {
        this.id = id;
    }

    public void setEmployeeTypeId(String employeeTypeId) {
        this.employeeTypeId = employeeTypeId;
    }

    public void setEmployeeTypeName(String employeeTypeName) {
        this.employeeTypeName = employeeTypeName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setHolidayTypeCode(String holidayTypeCode) {
        this.holidayTypeCode = holidayTypeCode;
    }

    public void setHolidayType(String holidayType) {
        this.holidayType = holidayType;
    }

    public void setHolidayTypeId(String holidayTypeId) {
        this.holidayTypeId = holidayTypeId;
    }

    public void setForConfig(boolean forConfig) {
        this.forConfig = forConfig;
    }

    public void setApplicableFrom(String applicableFrom) {
        this.applicableFrom = applicableFrom;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsWeeklyOff(String isWeeklyOff) {
        this.isWeeklyOff = isWeeklyOff;
    }

    public void setIsAlternate(String isAlternate) {
        this.isAlternate = isAlternate;
    }

    public void setWeekId(String weekId) {
        this.weekId = weekId;
    }

    public void setWeekEnumName(String weekEnumName) {
        this.weekEnumName = weekEnumName;
    }

    public void setWeekDescription(String weekDescription) {
        this.weekDescription = weekDescription;
    }

    public void setDayId(String dayId) {
        this.dayId = dayId;
    }

    public void setDayEnumName(String dayEnumName) {
        this.dayEnumName = dayEnumName;
    }

    public void setDayDescription(String dayDescription) {
        this.dayDescription = dayDescription;
    }
}
