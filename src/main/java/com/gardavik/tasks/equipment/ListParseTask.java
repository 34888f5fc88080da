package com.gardavik.tasks.equipment;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the "data" array of a P&amp;M lookup answer (given as its JSON text) into items off the
 * main thread; the callback gets them on the main thread, or success false and null when the
 * text is not such an array.
 */
public abstract class ListParseTask<T> extends AsyncTask<String, Void, List<T>> {

    public interface Callback<T> {
        void onParsed(boolean success, List<T> data);
    }

    private final Callback<T> callback;

    protected ListParseTask(Callback<T> callback) {
        this.callback = callback;
    }

    protected abstract T parse(JSONObject item) throws JSONException;

    @Override
    protected List<T> doInBackground(String... json) {
        try {
            JSONArray array = new JSONArray(json[0]);
            List<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                items.add(parse(array.getJSONObject(i)));
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<T> items) {
        callback.onParsed(items != null, items);
    }
}
