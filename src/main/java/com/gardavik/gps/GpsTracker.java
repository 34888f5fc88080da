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
import com.gardavik.util.DateUtils2;
import com.gardavik.util.Logger;
import com.gardavik.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class GpsTracker extends BaseViewModel {
    public static final String TAG = "com.gardavik.o.v.c";
    private static GpsTracker instance;
    private static final Object LOCK = new Object();
    private MutableLiveData<TrackingResult> trackingLiveData;

    private GpsTracker() {
        initialize();
        this.trackingLiveData = new MutableLiveData<>();
    }

    private String buildLocationUrl(Location location) {
        String name;
        try {
            name = URLEncoder.encode(SessionManager.getUserName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String str = "http://gps.example:5055/?id=AndApp_" + SessionManager.getUserId() + "&name=" + name + "&timestamp=" + DateUtils2.getTimestamp() + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&speed=" + location.getSpeed() + "&bearing=" + location.getBearing() + "&altitude=" + location.getAltitude() + "&accuracy=" + location.getAccuracy() + "&batt=" + DateUtils.getBatteryLevel(SessionManager.getContext());
        String str2 = TAG;
        Log.i(str2, "getLocationUrl: " + str);
        return str;
    }

    // Always replaces the current instance with a new one
    private static GpsTracker createInstance() {
        GpsTracker gpsTracker;
        synchronized (LOCK) {
            instance = new GpsTracker();
            gpsTracker = instance;
        }
        return gpsTracker;
    }

    private void onDeviceLoaded(final boolean z, final String str, ArrayList<TrackingDevice> arrayList) {
        if (z) {
            fetchPositionFor(arrayList.get(0), (success, message, results) -> onPositionsLoaded(success, message, results));
        }
    }

    private void onPositionsLoaded(boolean z, String str, ArrayList<TrackingResult> arrayList) {
        if (z) {
            this.trackingLiveData.setValue(arrayList.get(0));
        }
    }

    public void fetchDevice(long j, long j2, DevicesTask.DevicesCallback devicesCallback) {
        fetchDevices(new long[]{j}, new long[]{j2}, devicesCallback);
    }

    public void fetchDevices(long[] jArr, long[] jArr2, DevicesTask.DevicesCallback devicesCallback) {
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < jArr2.length; i2++) {
            if (i2 == 0) {
                sb = new StringBuilder("?uniqueId=" + jArr2[i2]);
            } else {
                sb.append("&uniqueId=");
                sb.append(jArr2[i2]);
            }
        }
        new HttpGetTask(SessionManager.getContext(), new TaskListener() {
            @Override
            public void onSuccess(String str) {
                new DevicesTask(jArr, devicesCallback).execute(new String[]{str});
            }

            @Override
            public void onFailure(String str) {
                DevicesTask.DevicesCallback callback = devicesCallback;
                if (callback != null) {
                    callback.onResult(false, str, null);
                }
            }
        }).execute(new String[]{"http://gps.example/api/devices" + sb.toString()});
    }

    public void fetchPositionFor(TrackingDevice trackingDevice, PositionsTask.PositionsCallback positionsCallback) {
        ArrayList<TrackingDevice> arrayList = new ArrayList<>();
        arrayList.add(trackingDevice);
        fetchPositions(arrayList, positionsCallback);
    }

    public void fetchPositions(ArrayList<TrackingDevice> arrayList, PositionsTask.PositionsCallback positionsCallback) {
        StringBuilder sb = new StringBuilder();
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            if (arrayList.get(i2).getPositionId() <= 0L) {
                Logger.e(TAG, "callPositionsApi: positionIdError");
            } else if (sb.length() == 0) {
                sb = new StringBuilder("?id=" + arrayList.get(i2).getPositionId());
            } else {
                sb.append("&id=");
                sb.append(arrayList.get(i2).getPositionId());
            }
        }
        new HttpGetTask(SessionManager.getContext(), new TaskListener() {
            @Override
            public void onSuccess(String str) {
                new PositionsTask(arrayList, positionsCallback).execute(new String[]{str});
            }

            @Override
            public void onFailure(String str) {
                PositionsTask.PositionsCallback callback = positionsCallback;
                if (callback != null) {
                    callback.onResult(false, str, null);
                }
            }
        }).execute(new String[]{"http://gps.example/api/positions" + sb.toString()});
    }

    public static GpsTracker getInstance() {
        GpsTracker gpsTracker = instance;
        return gpsTracker == null ? createInstance() : gpsTracker;
    }

    public static void init() {
        createInstance();
    }

    public MutableLiveData<TrackingResult> getTrackingLiveData() {
        return this.trackingLiveData;
    }

    public void sendLocation(Location location) {
        new LocationSendTask(176).execute(new String[]{buildLocationUrl(location)});
    }

    public void fetchDeviceAndNotify(long j, long j2) {
        fetchDevice(j, j2, (z, str, arrayList) -> onDeviceLoaded(z, str, arrayList));
    }

}
