package com.gardavik.tasks.gps;

import android.os.AsyncTask;

import com.gardavik.model.tracking.TrackingDevice;
import com.gardavik.model.tracking.TrackingResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Parses the tracking server's position list (given to execute) off the main thread and keeps
 * the latest position of each device, in the devices' order; finding none is a failure.
 */
public class PositionsTask extends AsyncTask<String, Void, ArrayList<TrackingResult>> {
    public interface PositionsCallback {
        void onResult(boolean success, String message, ArrayList<TrackingResult> positions);
    }

    private final ArrayList<TrackingDevice> devices;
    private final PositionsCallback callback;

    public PositionsTask(ArrayList<TrackingDevice> devices, PositionsCallback callback) {
        this.devices = devices;
        this.callback = callback;
    }

    @Override
    protected ArrayList<TrackingResult> doInBackground(String... bodies) {
        ArrayList<TrackingResult> positions = new ArrayList<>();
        try {
            ArrayList<TrackingResult> all = new Gson().fromJson(bodies[0], new TypeToken<ArrayList<TrackingResult>>() {
            }.getType());
            for (TrackingDevice device : devices) {
                for (TrackingResult position : all) {
                    if (position.getId() == device.getPositionId()) {
                        positions.add(position);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return positions;
    }

    @Override
    protected void onPostExecute(ArrayList<TrackingResult> positions) {
        if (callback != null) {
            callback.onResult(!positions.isEmpty(), positions.isEmpty() ? "Position not found" : "", positions);
        }
    }
}
