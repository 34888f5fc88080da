package com.gardavik.tracking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.locationTracker.LocationKeys;
import com.gardavik.locationTracker.LocationTrackerPreferences;
import com.gardavik.locationTracker.LocationUpdateServiceTracker;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import backend.Backend;

import static com.gardavik.TestSupport.context;
import static com.gardavik.TestSupport.freshBackend;
import static com.gardavik.TestSupport.signIn;
import static com.gardavik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * TR01, TR04: the trip services as the check-in starts them, fed fixes through the location
 * manager: points stored and uploaded, distance added up; a closed duty stops the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTrackingTest {

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrefUtils.saveBoolean(context(), "is_trip_ongoing", true);
        new LocationTrackerPreferences().writeBoolean(context(), LocationKeys.Companion.getTripKey(), true);
    }

    private static long time = System.currentTimeMillis();

    /** A fix 6 s after the last one (the services ask for one every 5 s). */
    private static void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(80.2707);
        location.setAccuracy(5f);
        location.setTime(time += 6000);
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    private static <T extends android.app.Service> T start(Class<T> service) {
        ContextCompat.startForegroundService(context(), new Intent(context(), service));
        Intent started = shadowOf((Application) context()).getNextStartedService();
        return Robolectric.buildService(service, started).create().startCommand(0, 1).get();
    }

    @Test
    public void tripPointsAreStoredUploadedAndAddedUp() {
        Backend.state().list("odRequests").add(Backend.obj("id", "777", "empId", 103, "checkOutTime", ""));
        PrefUtils.putString(context(), "od_id", "777");
        LocationUpdateServiceNew service = start(LocationUpdateServiceNew.class);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        fix(13.0827);
        waitFor(() -> Backend.state().find("odTracks", "outdoorDutyId", "777") != null);
        waitFor(() -> "30".equals(PrefUtils.getString(context(), PrefUtils.KEY_API_TIME_DELAY)));
        fix(13.0837);

        assertEquals(111, new LocationTrackerPreferences().readFloat(context(), LocationKeys.Companion.getDistanceKey()), 2);
        assertEquals(1, new AttendanceTrackingRepository(context()).getRowCount());
    }

    @Test
    public void aClosedDutyStopsTheTrip() {
        Backend.state().list("odRequests").add(Backend.obj("id", "778", "empId", 103, "checkOutTime", "2024-05-06 17:30:00"));
        PrefUtils.putString(context(), "od_id", "778");
        LocationUpdateServiceNew service = start(LocationUpdateServiceNew.class);

        fix(13.0827);
        waitFor(() -> !PrefUtils.getBoolean(context(), "is_trip_ongoing"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theDistanceTrackerAddsUpStepsAndStopsWhenTheTripEnds() {
        LocationUpdateServiceTracker service = start(LocationUpdateServiceTracker.class);

        fix(13.0827);
        fix(13.0837);
        assertEquals(111, new LocationTrackerPreferences().readFloat(context(), LocationKeys.Companion.getDistanceKey()), 2);
        PrefUtils.saveBoolean(context(), "is_trip_ongoing", false);
        fix(13.0847);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
