package com.gardavik.util;

public final class ApiConstants {
    public static final String REQUEST_TYPE = StringUtils.requestMethod;

    private ApiConstants() {
    }
}
