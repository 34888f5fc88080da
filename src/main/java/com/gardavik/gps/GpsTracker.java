/*
 * Talks to GPS tracking servers on behalf of the signed-in user and holds the latest tracked
 * position for observers. sendLocation encodes a Location, the user's identity and the battery
 * level into a GET query and hands it to LocationSendTask. Lookups work in two stages.
 * fetchDevices queries devices by unique id, and fetchPositions queries positions by each device's
 * position id. Each stage runs through HttpGetTask and passes the response body to DevicesTask or
 * PositionsTask, which report back through a callback. fetchDeviceAndNotify chains both stages,
 * and the first position found is set on trackingLiveData.
 */
package com.gardavik.gps;

import android.location.Location;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.attendance2.BaseViewModel;
import com.gardavik.listeners.TaskListener;
import com.gardavik.model.tracking.TrackingDevice;
import com.gardavik.model.tracking.TrackingResult;
import com.gardavik.network.fileuploader.HttpGetTask;
import com.gardavik.network.fileuploader.LocationSendTask;
import com.gardavik.tasks.gps.DevicesTask;
import com.gardavik.tasks.gps.PositionsTask;
import com.gardavik.util.DateUtils;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GpsTracker extends BaseViewModel {
    public static final String TAG = "com.gardavik.o.v.c";
    /**
     * Written only inside createInstance, while holding LOCK.
     */
    private static GpsTracker instance;
    private static final Object LOCK = new Object();
    /**
     * Each instance gets its own LiveData, so a new instance leaves observers of the old one
     * without updates.
     */
    private MutableLiveData<TrackingResult> trackingLiveData;

    private GpsTracker() {
        initialize();
        this.trackingLiveData = new MutableLiveData<>();
    }

    private String buildLocationUrl(Location location) {
        String name;
        try {
            // URLEncoder turns spaces into "+", which is then replaced with "%20", so "a b"
            // becomes "a%20b". UTF-8 is a charset Java must support, so the checked exception is
            // rethrown unchecked.
            name = URLEncoder.encode(SessionManager.getUserName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // Only the name is URL-encoded; the id gets an "AndApp_" prefix, and the other values are
        // appended as their string forms.
        String url = "http://gps.example:5055/?id=AndApp_" + SessionManager.getUserId() + "&name=" + name + "&timestamp=" + DateUtils.getTimestamp() + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&speed=" + location.getSpeed() + "&bearing=" + location.getBearing() + "&altitude=" + location.getAltitude() + "&accuracy=" + location.getAccuracy() + "&batt=" + DateUtils.getBatteryLevel(SessionManager.getContext());
        Log.i(TAG, "getLocationUrl: " + url);
        return url;
    }

    // Always replaces the current instance with a new one
    private static GpsTracker createInstance() {
        GpsTracker gpsTracker;
        synchronized (LOCK) {
            instance = new GpsTracker();
            gpsTracker = instance;
        }
        // Returns the instance built under the lock, even if another call replaces the field
        // afterwards.
        return gpsTracker;
    }

    /**
     * Only a successful lookup continues, and only its first device is queried for a position; the
     * error text is dropped.
     */
    private void onDeviceLoaded(final boolean found, final String error, ArrayList<TrackingDevice> devices) {
        if (found) {
            fetchPositionFor(devices.get(0), (success, message, results) -> onPositionsLoaded(success, message, results));
        }
    }

    /**
     * setValue must run on the main thread, which this relies on for the PositionsCallback. Only
     * the first position is published, and a failure leaves the previous value.
     */
    private void onPositionsLoaded(boolean success, String message, ArrayList<TrackingResult> positions) {
        if (success) {
            this.trackingLiveData.setValue(positions.get(0));
        }
    }

    /**
     * Wraps the single ids in one-element arrays.
     */
    public void fetchDevice(long deviceId, long uniqueId, DevicesTask.DevicesCallback devicesCallback) {
        fetchDevices(new long[]{deviceId}, new long[]{uniqueId}, devicesCallback);
    }

    /**
     * Builds a query from uniqueIds only: {5, 9} gives "?uniqueId=5&uniqueId=9", and an empty
     * array gives no query. deviceIds never enter the URL; they go to DevicesTask along with the
     * response body.
     */
    public void fetchDevices(long[] deviceIds, long[] uniqueIds, DevicesTask.DevicesCallback devicesCallback) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < uniqueIds.length; i++) {
            if (i == 0) {
                sb = new StringBuilder("?uniqueId=" + uniqueIds[i]);
            } else {
                sb.append("&uniqueId=");
                sb.append(uniqueIds[i]);
            }
        }
        new HttpGetTask(SessionManager.getContext(), new TaskListener() {
            @Override
            public void onSuccess(String body) {
                new DevicesTask(deviceIds, devicesCallback).execute(new String[]{body});
            }

            @Override
            public void onFailure(String message) {
                // A null callback is tolerated on failure; on success it is passed to DevicesTask
                // unchecked.
                if (devicesCallback != null) {
                    devicesCallback.onResult(false, message, null);
                }
            }
        }).execute(new String[]{"http://gps.example/api/devices" + sb.toString()});
    }

    public void fetchPositionFor(TrackingDevice trackingDevice, PositionsTask.PositionsCallback positionsCallback) {
        ArrayList<TrackingDevice> devices = new ArrayList<>();
        devices.add(trackingDevice);
        fetchPositions(devices, positionsCallback);
    }

    public void fetchPositions(ArrayList<TrackingDevice> devices, PositionsTask.PositionsCallback positionsCallback) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < devices.size(); i++) {
            // Devices with a position id of 0 or less are logged and skipped. The prefix is chosen
            // by buffer length, not by index, so ids {0, 7, 8} give "?id=7&id=8". If no id is
            // valid, the URL has no query.
            if (devices.get(i).getPositionId() <= 0L) {
                Logger.e(TAG, "callPositionsApi: positionIdError");
            } else if (sb.length() == 0) {
                sb = new StringBuilder("?id=" + devices.get(i).getPositionId());
            } else {
                sb.append("&id=");
                sb.append(devices.get(i).getPositionId());
            }
        }
        new HttpGetTask(SessionManager.getContext(), new TaskListener() {
            @Override
            public void onSuccess(String body) {
                // The full device list, including any devices skipped in the query, goes to
                // PositionsTask.
                new PositionsTask(devices, positionsCallback).execute(new String[]{body});
            }

            @Override
            public void onFailure(String message) {
                if (positionsCallback != null) {
                    positionsCallback.onResult(false, message, null);
                }
            }
        }).execute(new String[]{"http://gps.example/api/positions" + sb.toString()});
    }

    /**
     * Lazily creates the instance on first use. This read is outside LOCK.
     */
    public static GpsTracker getInstance() {
        GpsTracker gpsTracker = instance;
        return gpsTracker == null ? createInstance() : gpsTracker;
    }

    /**
     * Always builds a fresh instance, replacing any existing one and its LiveData.
     */
    public static void init() {
        createInstance();
    }

    public MutableLiveData<TrackingResult> getTrackingLiveData() {
        return this.trackingLiveData;
    }

    public void sendLocation(Location location) {
        new LocationSendTask(176).execute(new String[]{buildLocationUrl(location)});
    }

    /**
     * Entry point for the chained lookup, whose result arrives on trackingLiveData; failures post
     * nothing.
     */
    public void fetchDeviceAndNotify(long deviceId, long uniqueId) {
        fetchDevice(deviceId, uniqueId, (success, message, devices) -> onDeviceLoaded(success, message, devices));
    }

}
