package com.gardavik.models.attendance;

/**
 * An attendance status a regularisation can ask for (Present, Half Day, ...), with its colour.
 */
public class LeaveType {
    private int id;
    private String name;
    private String code;
    private String rgbCode;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRgbCode() {
        return rgbCode;
    }

    public void setRgbCode(String rgbCode) {
        this.rgbCode = rgbCode;
    }
}
