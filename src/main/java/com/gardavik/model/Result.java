package com.gardavik.model;

/**
 * The time of a stored punch: its UTC timestamp, or only its date (yyyy-MM-dd), as the home
 * screen dates the check-out that closes a check-in left open on an earlier day.
 */
public class Result {
    private String timestamp;

    /** Null for a punch that has only its date. */
    public String getTimestamp() {
        return timestamp == null || timestamp.length() == 10 ? null : timestamp;
    }

    public String getDate() {
        return timestamp;
    }
}
