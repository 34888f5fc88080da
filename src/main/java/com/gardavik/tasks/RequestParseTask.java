package com.gardavik.tasks;

import android.os.AsyncTask;

import com.gardavik.model.RequestItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the server's request list (given to execute as JSON text) off the main thread; a file
 * name in a row is found under the answer's base URL.
 */
public class RequestParseTask extends AsyncTask<String, Void, List<RequestItem>> {
    public interface Callback {
        void onParsed(boolean success, List<RequestItem> data);
    }

    private final int empId;
    private final String baseUrl;
    private final Callback callback;
    private boolean success = true;

    public RequestParseTask(int requestType, int empId, String baseUrl, Callback callback) {
        this.empId = empId;
        this.baseUrl = baseUrl;
        this.callback = callback;
    }

    @Override
    protected List<RequestItem> doInBackground(String... bodies) {
        List<RequestItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(bodies[0]);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                String fileName = row.optString("file_name", null);
                items.add(new RequestItem(row.optString("emp_name"), row.optInt("emp_id", empId), row.optString("comment"),
                        fileName == null ? null : baseUrl + fileName, fileName));
            }
        } catch (JSONException e) {
            success = false;
        }
        return items;
    }

    @Override
    protected void onPostExecute(List<RequestItem> items) {
        callback.onParsed(success, items);
    }
}
