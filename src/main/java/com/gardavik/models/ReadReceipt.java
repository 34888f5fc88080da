package com.gardavik.models;

/**
 * How far the other side of a chat has read: the id of the last message read.
 */
public class ReadReceipt {
    private boolean success;
    private long lastReadId;

    public boolean isSuccess() {
        return success;
    }

    public long getLastReadId() {
        return lastReadId;
    }
}
