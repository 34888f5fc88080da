package com.gardavik.model.task;

/**
 * Time logged on a task: the day, who, from and to, the progress reached and an optional voice
 * note.
 */
public class TimeLogEntry {
    private String date;
    private String whoName;
    private String startTime;
    private String endTime;
    private String progress;
    private String audioUrl;

    public String getDate() {
        return date;
    }

    public String getWhoName() {
        return whoName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getProgress() {
        return progress;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
