package com.gardavik.venue.model;

public interface TimestampedItem {
    long getTimestamp();
}
