package com.gardavik.models;

/**
 * A status code and message that a view model hands to its screen; the code is read as
 * getCode or getStatusCode.
 */
public class ApiResponse2 extends ApiResponse {
    public ApiResponse2(int code, String message) {
        super(code, message);
    }

    public int getCode() {
        return getStatusCode();
    }
}
