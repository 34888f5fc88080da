package com.gardavik.network.fileuploader;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one position to the tracking server as a GET of the URL given to execute (the query
 * carries the fix); the answer is only logged. The socket traffic is tagged with the given tag.
 */
public class LocationSendTask extends AsyncTask<String, Void, Void> {
    private final int trafficTag;

    public LocationSendTask(int trafficTag) {
        this.trafficTag = trafficTag;
    }

    @Override
    protected Void doInBackground(String... urls) {
        TrafficStats.setThreadStatsTag(trafficTag);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            Log.d("LocationSendTask", "HTTP " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.e("LocationSendTask", String.valueOf(e.getMessage()));
        }
        return null;
    }
}
