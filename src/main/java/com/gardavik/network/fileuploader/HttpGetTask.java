package com.gardavik.network.fileuploader;

import android.content.Context;
import android.os.AsyncTask;

import com.gardavik.listeners.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs the URL given to execute off the main thread and hands the body to the listener on it;
 * any answer but HTTP 200, or no answer, is a failure.
 */
public class HttpGetTask extends AsyncTask<String, Void, String> {
    private final TaskListener listener;
    private String error;

    public HttpGetTask(Context context, TaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + connection.getResponseCode();
                connection.disconnect();
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            error = String.valueOf(e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body != null) {
            listener.onSuccess(body);
        } else {
            listener.onFailure(error);
        }
    }
}
