package com.gardavik.models;

import java.util.ArrayList;

/**
 * An admin dashboard card: image, title, a headline figure and up to three labelled values.
 */
public class DashboardItem {
    private String id;
    private String icon;
    private String pageUrl;
    private String urlText;
    private String title;
    private String count;
    private String timeText;
    private ArrayList<DataItem> dataArray;

    public static class DataItem {
        private String key;
        private String value;

        public void setKey(String key) {
            this.key = key;
        }

        public String getLabel() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The card's headline figure. */
    public String getDescription() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }

    public ArrayList<DataItem> getEntries() {
        return dataArray;
    }

    public void setDataArray(ArrayList<DataItem> dataArray) {
        this.dataArray = dataArray;
    }
}
