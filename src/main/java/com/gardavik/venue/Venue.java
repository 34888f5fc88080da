package com.gardavik.venue;

/**
 * A face attendance entry: city is the employee code, description the time
 * ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), url the device's IPv4 address, rating 0 for a check-in and 1
 * for a check-out, level 1 once the server has it (0 while it waits to be sent). timestamp is the
 * entry's key on the device.
 */
public class Venue {
    private long timestamp;
    private String city;
    private double latitude;
    private double longitude;
    private String description;
    private String url;
    private int rating;
    private int level;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
