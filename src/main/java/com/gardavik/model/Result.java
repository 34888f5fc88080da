package com.gardavik.model;

/**
 * The time of a stored punch: its UTC timestamp, or only its date (yyyy-MM-dd).
 */
public class Result {
    private String timestamp;
    private String date;

    public String getTimestamp() {
        return timestamp;
    }

    public String getDate() {
        return date;
    }
}
