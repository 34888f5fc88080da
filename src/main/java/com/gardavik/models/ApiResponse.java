package com.gardavik.models;

/**
 * The status code and message of a server answer.
 */
public class ApiResponse {
    private final int statusCode;
    private final String message;

    public ApiResponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public int getStatus() {
        return getStatusCode();
    }

    public String getMessage() {
        return message;
    }
}
