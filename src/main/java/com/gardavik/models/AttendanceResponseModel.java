package com.gardavik.models;

/**
 * The answer to an attendance upload: its status as text ("200", "409" when the punch was
 * already recorded), the app's result code (161 done, 162/165 refused, 164 notice, 166 done) and
 * the message.
 */
public class AttendanceResponseModel {
    private final String statusCode;
    private final int code;
    private final String message;

    public AttendanceResponseModel(String statusCode, int code, String message) {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
