package com.gardavik.config;

/** Build switches. */
public final class BuildConfig {
    /** Upload builds show dates as numbers and times on the 24-hour clock. */
    public static final boolean isUpload = false;
}
