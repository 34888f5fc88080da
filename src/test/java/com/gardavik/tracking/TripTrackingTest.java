package com.gardavik.tracking;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.odexpense.UserODListActivity;
import com.gardavik.activities.odexpense.UserODSelectionActivity;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.attendance3.TrackingRemainingRepository;
import com.gardavik.converter.DataConverter;
import com.gardavik.locationTracker.LocationKeys;
import com.gardavik.locationTracker.LocationTrackerPreferences;
import com.gardavik.liveTracking.LiveTrackingActivity;
import com.gardavik.locationTracker.LocationUpdateServiceTracker;
import com.gardavik.model.OdRemainingLocations;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.services.UpdateRemainLocationTrackingService;
import com.gardavik.util.PrefUtils;
import com.gardavik.venue.AttendanceTrackingModel;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static com.gardavik.TestSupport.context;
import static com.gardavik.TestSupport.freshBackend;
import static com.gardavik.TestSupport.listRow;
import static com.gardavik.TestSupport.post;
import static com.gardavik.TestSupport.signIn;
import static com.gardavik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip services as the check-in and the offline sync start them, fed fixes
 * through the location manager: points stored and uploaded, distance added up, leftover points
 * sent in batches, shown on the duty's live map; a closed duty stops the trip.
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

    /** A fix 6 s after the last one (the trip services ask for one every 5 s). */
    private static void fix(double latitude) {
        fix(latitude, 6);
    }

    /** A fix this many seconds after the last one (the leftover uploader asks every 30 s). */
    private static void fix(double latitude, int seconds) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(80.2707);
        location.setAccuracy(5f);
        location.setTime(time += seconds * 1000L);
        location.setElapsedRealtimeNanos(time * 1000000);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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

    /** Offline from the trip's start, so no upload has set the server's time delay: later points are still kept. */
    @Test
    public void tripPointsTakenOfflineAreKeptForLater() {
        AttendanceTrackingRepository trip = new AttendanceTrackingRepository(context());
        trip.clearAll();
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrefUtils.putString(context(), "od_id", "777");
        start(LocationUpdateServiceNew.class);

        fix(13.0827);
        fix(13.0837);
        assertEquals(2, trip.getRowCount());
        trip.clearAll();
    }

    /** The duty's live map, opened from its row in the user's duty list, shows the trip's points as they go up. */
    @Test
    public void theLiveMapShowsTheRouteAsPointsGoUp() throws Exception {
        String duty = post("http://api.example:81/api/payroll/v1/user/attendance/mark", new JSONObject().put("isCheckIn", true).put("workType", 2)
                .put("reason", "Vendor meeting").put("timestamp", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()))
                .getJSONObject("data").getString("outdoorDutyId");
        PrefUtils.putString(context(), "od_id", duty); // as the check-in stores the duty's id (AttendanceRepository)
        Backend.state().list("odTracks").add(Backend.obj("outdoorDutyId", duty, "latitude", "13.0800", "longitude", "80.2707"));
        UserODSelectionActivity selection = Robolectric.buildActivity(UserODSelectionActivity.class).setup().get();
        selection.findViewById(R.id.tv_my_od).performClick();
        UserODListActivity duties = Robolectric.buildActivity(UserODListActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        RecyclerView list = duties.findViewById(R.id.rv_od_request);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        listRow(list, 0).findViewById(R.id.iv_checkin_map).performClick();
        LiveTrackingActivity live = Robolectric.buildActivity(LiveTrackingActivity.class, shadowOf(duties).getNextStartedActivity()).setup().get();
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) live.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitFor(() -> map.get() != null && map.get().polylines.size() == 1);

        start(LocationUpdateServiceNew.class);
        fix(13.0827);
        waitFor(() -> uploaded(duty) > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> map.get().polylines.get(0).getPoints().size() == uploaded(duty));
        List<LatLng> route = map.get().polylines.get(0).getPoints();
        assertEquals(13.0827, route.get(route.size() - 1).latitude, 1e-9);
        assertEquals(2, map.get().markers.size());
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

    /** Nothing in the app starts this tracker; started as its manifest entry allows. */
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

    private static int uploaded(String dutyId) {
        int count = 0;
        for (JsonElement point : Backend.state().list("odTracks")) {
            count += dutyId.equals(Backend.text(point.getAsJsonObject(), "outdoorDutyId")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void leftoverPointsGoUpInBatchesOfAHundred() {
        Backend.state().list("odRequests").add(Backend.obj("id", "779", "empId", 103, "checkOutTime", ""));
        ArrayList<AttendanceTrackingModel> points = new ArrayList<>();
        for (int i = 0; i < 150; i++) {
            AttendanceTrackingModel point = new AttendanceTrackingModel();
            point.setLatitude("13.08");
            point.setLongitude("80.27");
            point.setCreatedOn(String.format("2024-05-06 10:%02d:%02d", i / 60, i % 60));
            points.add(point);
        }
        OdRemainingLocations leftover = new OdRemainingLocations();
        leftover.setOutdoorDutyId("779");
        leftover.setTrackingData(new DataConverter().fromTrackingList(points));
        TrackingRemainingRepository store = new TrackingRemainingRepository(context());
        store.insertRemaining(leftover);
        UpdateRemainLocationTrackingService service = start(UpdateRemainLocationTrackingService.class);

        fix(13.0827, 30);
        waitFor(() -> new DataConverter().toTrackingList(store.getAll().get(0).getTrackingData()).size() == 50);
        assertEquals(100, uploaded("779"));
        fix(13.0827, 30);
        waitFor(() -> store.getAll().isEmpty());
        assertEquals(150, uploaded("779"));
        fix(13.0827, 30);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
