package com.gardavik.models;

/**
 * The status code and message of a server answer, which a view model hands to its screen; the code
 * is read as getCode, getStatus or getStatusCode.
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

    public int getCode() {
        return getStatusCode();
    }

    public String getMessage() {
        return message;
    }
}
