package com.gardavik.models.settings;

/**
 * A company setting: its code and numeric value (e.g. AR_REQ_RESTRICT_TILL_24HRS, the days back
 * a regularisation may reach).
 */
public class PendingStatus {
    private String code;
    private int value;

    public String getCode() {
        return code;
    }

    public int getValue() {
        return value;
    }
}
