package com.gardavik.tracking;

import android.location.Location;

import com.gardavik.gps.GpsTracker;
import com.gardavik.model.tracking.TrackingResult;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.gardavik.TestSupport.freshBackend;
import static com.gardavik.TestSupport.signIn;
import static com.gardavik.TestSupport.waitFor;
import static org.junit.Assert.*;

/**
 * The GPS tracking server gets the user's fixes, and a device's latest position is read
 * back into the tracker's live data.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackerTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        GpsTracker.init();
    }

    @Test
    public void pushesAFixAndReadsADevicesLatestPosition() {
        Location fix = new Location("gps");
        fix.setLatitude(13.0827);
        fix.setLongitude(80.2707);
        fix.setAccuracy(5f);
        GpsTracker.getInstance().sendLocation(fix);
        waitFor(() -> Backend.state().find("gpsDevices", "uniqueId", "AndApp_3") != null);
        JsonObject device = Backend.state().find("gpsDevices", "uniqueId", "AndApp_3");
        assertEquals("Meena Das", device.get("name").getAsString());
        JsonObject position = Backend.state().find("gpsPositions", "id", device.get("positionId").getAsInt());
        assertEquals(13.0827, position.get("latitude").getAsDouble(), 1e-6);

        GpsTracker.getInstance().fetchDeviceAndNotify(7, 865432100001L);
        waitFor(() -> GpsTracker.getInstance().getTrackingLiveData().getValue() != null);
        TrackingResult latest = GpsTracker.getInstance().getTrackingLiveData().getValue();
        assertEquals(12.9716, latest.getLatitude(), 1e-6);
        assertEquals(77.5946, latest.getLongitude(), 1e-6);
    }

    @Test
    public void anUnknownDeviceLeavesTheFeedEmpty() {
        boolean[] answered = {false};
        GpsTracker.getInstance().fetchDevices(new long[]{99}, new long[]{123}, (success, message, devices) -> {
            assertFalse(success);
            assertEquals("Device not found", message);
            answered[0] = true;
        });
        waitFor(() -> answered[0]);
        GpsTracker.getInstance().fetchDeviceAndNotify(99, 123);
        assertNull(GpsTracker.getInstance().getTrackingLiveData().getValue());
    }
}
