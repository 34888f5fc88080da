package com.gardavik.tasks.gps;

import android.os.AsyncTask;

import com.gardavik.model.tracking.TrackingDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Parses the tracking server's device list (given to execute) off the main thread and keeps the
 * devices whose id is one of the ids asked for; finding none is a failure.
 */
public class DevicesTask extends AsyncTask<String, Void, ArrayList<TrackingDevice>> {
    public interface DevicesCallback {
        void onResult(boolean success, String message, ArrayList<TrackingDevice> devices);
    }

    private final long[] ids;
    private final DevicesCallback callback;

    public DevicesTask(long[] ids, DevicesCallback callback) {
        this.ids = ids;
        this.callback = callback;
    }

    @Override
    protected ArrayList<TrackingDevice> doInBackground(String... bodies) {
        ArrayList<TrackingDevice> devices = new ArrayList<>();
        try {
            ArrayList<TrackingDevice> all = new Gson().fromJson(bodies[0], new TypeToken<ArrayList<TrackingDevice>>() {
            }.getType());
            for (TrackingDevice device : all) {
                for (long id : ids) {
                    if (device.getId() == id) {
                        devices.add(device);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return devices;
    }

    @Override
    protected void onPostExecute(ArrayList<TrackingDevice> devices) {
        if (callback != null) {
            callback.onResult(!devices.isEmpty(), devices.isEmpty() ? "Device not found" : "", devices);
        }
    }
}
