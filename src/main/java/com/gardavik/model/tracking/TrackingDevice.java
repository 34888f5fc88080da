package com.gardavik.model.tracking;

/** A device of the GPS tracking server; positionId is its latest position (0 before any). */
public class TrackingDevice {
    private long id;
    private long positionId;

    public long getId() {
        return id;
    }

    public long getPositionId() {
        return positionId;
    }
}
