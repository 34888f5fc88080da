package com.gardavik.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.gardavik.room.StoreDatabase;
import com.gardavik.venue.NotificationEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stores notifications as the server sent them, in the order tasks are started, and reports
 * each stored one.
 */
public class NotificationParseTask extends AsyncTask<JSONArray, Integer, List<NotificationEntity>> {
    public interface Listener {
        void onComplete(boolean success, String message, List<NotificationEntity> entities);

        void onItem(NotificationEntity item);

        void onProgress(int progress);
    }

    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final int type;
    private final Listener listener;
    private String error;

    public NotificationParseTask(Context context, int type, Listener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    @Override
    protected List<NotificationEntity> doInBackground(JSONArray... arrays) {
        List<NotificationEntity> entities = new ArrayList<>();
        JSONArray array = arrays[0];
        if (array == null) {
            error = "No notifications";
            return entities;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null)
                continue;
            NotificationEntity entity = new NotificationEntity();
            entity.id = json.optInt("id");
            entity.type = type;
            entity.requisitionNo = json.optInt("requisition_no");
            entity.unread = json.optBoolean("is_unread");
            try {
                entity.timestamp = format.parse(json.optString("created_on")).getTime();
            } catch (ParseException e) {
                entity.timestamp = System.currentTimeMillis();
            }
            entity.json = json.toString();
            StoreDatabase.getInstance(context).departmentDao().insert(entity);
            entities.add(entity);
            listener.onItem(entity);
            publishProgress(i + 1);
        }
        return entities;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<NotificationEntity> entities) {
        listener.onComplete(error == null, error, entities);
    }
}
