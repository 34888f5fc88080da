/*
 * Runs the face-recognition attendance screen: it checks permissions, storage and network, then
 * asks the server for the employee face file and its version. The file is downloaded or read from
 * the app's external files folder, and faces of removed employees are pruned and re-uploaded. In
 * parallel it tracks the device location through the fused location client and a GoogleApiClient.
 * It fills site and employee office lists from OfficeLocationRepository and, for attendance type
 * 1, launches DetectorActivity when the device is inside one of those offices. The server response
 * flag gates every launch, and pending offline attendance is synced through AttendanceViewModel
 * observers.
 */
package com.gardavik.facerecognition;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.facerecognition.classifier.Classifier;
import com.gardavik.facerecognition.model.RemovedEmployee;
import com.gardavik.facerecognition.model.SyncState;
import com.gardavik.models.AttachedFile;
import com.gardavik.models.hr.OfficeLocation;
import com.gardavik.network.ApiClient;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.repository.OfficeLocationRepository;
import com.gardavik.ui.attendance.AttendanceViewModel;
import com.gardavik.util.AnalyticsHelper;
import com.gardavik.util.ApiConstants;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.venue.Venue;
import com.gardavik.helpers.LoadingHelper;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedAttendanceFaceRecognitionActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private CardView cardRegister;
    private CardView cardMarkAttendance;
    private AttendanceViewModel attendanceViewModel;
    private LoadingHelper loadingView;
    private OfficeLocationRepository dataManager;
    /**
     * Mirrors the repository's office-availability LiveData; it is written by an observer and not
     * read elsewhere in this class.
     */
    private boolean officeAvailable;
    /**
     * Replaced on every site-location emission; findMatchingOffice checks these before
     * allowedLocations.
     */
    private ArrayList<OfficeLocation> siteLocations;

    /**
     * Locations the current employee may check in from, refreshed by the employee-location
     * observer; the fallback list in findMatchingOffice.
     */
    private ArrayList<OfficeLocation> allowedLocations;
    /**
     * Unlike siteLocations, this list is appended to on each site-location emission and never
     * cleared, so it grows with repeated emissions.
     */
    private ArrayList<OfficeLocation> allLocations;
    private GoogleApiClient googleApiClient;
    private Location currentLocation;
    private ArrayList<RemovedEmployee> removedEmployees;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Coordinates of the matched office, passed to DetectorActivity as geofence extras; they stay
     * 0 until findMatchingOffice finds a match.
     */
    private double officeLatitude = 0, officeLongitude = 0;
    /**
     * Set only by a match in allowedLocations; a site-location match stores whatever value this
     * already holds.
     */
    private String locationId = "";
    private boolean shouldGeofence = false;
    private String geofenceLatitudeKey = "GEOFENCE_LATITUDE";
    private String geofenceLongitudeKey = "GEOFENCE_LONGITUDE";
    private String geofenceFlagKey = "SHOULD_GEOFENCING_BE_MADE";
    /**
     * Stops the "not available" dialog once a match was made; onRestart resets it so each return
     * to the screen matches afresh.
     */
    private boolean locationMatched = false;
    /**
     * Subfolder of the app-specific external files directory that holds the serialized face cache.
     */
    private String modelDirectory = "RapidModel";
    private final String imagesFileName = AppConstants.imagesFileName;
    private String registerCardKey = "RegisterCard";
    private String callerTypeKey = "CALLER_TYPE";
    /**
     * Set only by a status-200 biometric response; until then startDetectorActivity shows an error
     * dialog and closes the screen instead of launching.
     */
    private boolean responseReceived = false;
    /**
     * Face data keyed by employee code; replaced wholesale by loadFaceCache when the stored file
     * parses to a non-null map.
     */
    public HashMap<String, Classifier.FaceData> employeeFaces = new HashMap<>();
    private FusedLocationProviderClient fusedLocationClient = null;
    private double currentLatitude = 0, currentLongitude = 0;

    /**
     * Used in finally blocks and error paths so a failed close never hides the original exception
     * or the result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Compares the storage state to MEDIA_MOUNTED, so a read-only mount counts as not available.
     */
    private boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }

    /**
     * Spherical law of cosines: convert each degree value to radians by dividing by 57.29578
     * (degrees per radian), then multiply the central angle by the radius. Example: two points
     * 0.001° apart in latitude on the same meridian give 0.001/57.29578 ≈ 1.745e-5 rad, times
     * 6366000 ≈ 111 m. Inputs are floats, so callers lose precision when they narrow their
     * doubles.
     */
    private double distanceMeters(float lat1, float lng1, float lat2, float lng2) {
        double earthRadius = 6366000.0; //meters
        lat1 = lat1 / 57.29578f;
        lng1 = lng1 / 57.29578f;
        lat2 = lat2 / 57.29578f;
        lng2 = lng2 / 57.29578f;
        // Stays 0 if the trig expression throws, which a caller would read as being inside any
        // radius.
        double dist = 0;
        try {
            dist = earthRadius * Math.acos(Math.cos(lat1) * Math.cos(lng1) * Math.cos(lat2) * Math.cos(lng2) + Math.cos(lat1) * Math.sin(lng1)
                    * Math.cos(lat2) * Math.sin(lng2) + Math.sin(lat1) * Math.sin(lat2));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (dist);
    }

    /**
     * Drops each removed employee's face from the map, rewrites the cache file and uploads it with
     * the removed list. Keys are matched in upper case, so only entries stored under upper-case
     * codes are removed. Nothing happens when the list is null or empty.
     */
    private void syncRemovedEmployees() {
        if (removedEmployees != null && removedEmployees.size() > 0) {
            for (int i = 0; i < removedEmployees.size(); i++) {
                employeeFaces.remove(removedEmployees.get(i).getEmployeeCode().toUpperCase());
            }
            File file = saveFaceCache(employeeFaces);
            // saveFaceCache deletes the file when writing fails, so a missing file means there is
            // nothing valid to upload.
            if (!file.exists()) {
                return;
            }
            AttachedFile fileObj = new AttachedFile(imagesFileName, file.getAbsolutePath(), "");
            ArrayList<AttachedFile> files = new ArrayList<>();
            files.add(fileObj);
            attendanceViewModel.uploadFiles(files, "", removedEmployees, 0);
        }
    }

    /**
     * The rationale result is only logged; the permission request is sent either way.
     */
    private void requestLocationPermission() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        Log.i("Activity", shouldProvideRationale ? "Displaying permission rationale to provide additional context." : "Requesting permission");
        requestLocationPermissions();

    }

    /**
     * Observers are wired before onCreate triggers the first loads, so the first results are
     * delivered to them.
     */
    private void observeViewModels() {
        attendanceViewModel.getAttendanceRecords().observe(this, new Observer<List<Venue>>() {
            @Override
            public void onChanged(List<Venue> places) {

                if (places != null) {
                    for (int i = 0; i < places.size(); i++) {
                        Log.d(TAG, "ID->" + places.get(i).getTimestamp() + " server" + places.get(i).getLevel());
                    }
                }
            }
        });

        // Together with the pending-attendance observer, a non-null sync result reloads pending
        // attendance, which leads to the next pending record being synced while online.
        attendanceViewModel.getSyncResult().observe(this, new Observer<SyncState>() {
            @Override
            public void onChanged(SyncState syncState) {
                if (syncState != null) {
                    attendanceViewModel.loadPendingAttendance();
                }
            }
        });

        attendanceViewModel.getPendingAttendance().observe(this, new Observer<Venue>() {
            @Override
            public void onChanged(Venue pending) {
                // A record is synced only when the device is online at that moment; otherwise it
                // stays pending until the next reload.
                if (pending != null) {
                    Log.d("Pending Offline", pending.getTimestamp() + "");
                    if (isOnlineNow()) {
                        attendanceViewModel.syncAttendance(pending.getTimestamp(), pending.getCity(),
                                pending.getLatitude(), pending.getLongitude(),
                                pending.getDescription(), pending.getUrl());
                    }
                }
            }
        });

        // Employee locations are loaded only after site locations arrive, so findMatchingOffice
        // always runs with siteLocations already filled.
        dataManager.getSiteLocations().observe(this, new Observer<ArrayList<OfficeLocation>>() {
            @Override
            public void onChanged(ArrayList<OfficeLocation> officeLocations) {
                siteLocations.clear();
                siteLocations.addAll(officeLocations);
                allLocations.addAll(officeLocations);
                dataManager.loadEmployeeLocations();
            }
        });

        dataManager.getOfficeAvailability().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean officeExist) {
                officeAvailable = officeExist;
            }
        });

        dataManager.getEmployeeLocations().observe(this, new Observer<ArrayList<OfficeLocation>>() {
            @Override
            public void onChanged(ArrayList<OfficeLocation> officeLocations) {
                allowedLocations.clear();
                allowedLocations.addAll(officeLocations);
                // Automatic matching runs only for attendance type 1; other types rely on the card
                // buttons.
                if (AppConstants.attendanceType == 1) {
                    findMatchingOffice();
                }
            }
        });
    }

    /**
     * Request code 10 must match the check in onRequestPermissionsResult, or the updates never
     * start after a grant.
     */
    private void requestLocationPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                10);
    }

    /**
     * Tries site locations first, then the employee's allowed locations. The first entry whose
     * distance is within its radius (both in meters) wins: for example, a device 80 m from an
     * office with radius 100 matches. Entries with a latitude or longitude of exactly 0 and a null
     * currentLocation are skipped. A match stores the office data, turns geofencing on and starts
     * DetectorActivity in attendance mode.
     */
    private void findMatchingOffice() {
        boolean found = false;
        for (int i = 0; i < siteLocations.size(); i++) {
            if (currentLocation != null && siteLocations.get(i).getLatitude() != 0 && siteLocations.get(i).getLongitude() != 0) {
                double distance = distanceMeters((float) currentLocation.getLatitude(),
                        (float) currentLocation.getLongitude(),
                        (float) siteLocations.get(i).getLatitude(),
                        (float) siteLocations.get(i).getLongitude());
                if (distance <= siteLocations.get(i).getRadius()) {
                    officeLatitude = siteLocations.get(i).getLatitude();
                    officeLongitude = siteLocations.get(i).getLongitude();
                    PrefUtils.putString(this, PrefUtils.KEY_LOCATION_ID, locationId);
                    PrefUtils.putDouble(this, PrefUtils.KEY_LOCATION_RADIUS, siteLocations.get(i).getRadius());
                    PrefUtils.putString(SessionManager.getAppContext(), PrefUtils.KEY_LOCATION_ID, "WRNGLOCATIONID");
                    found = true;
                    locationMatched = true;
                    shouldGeofence = true;
                    startDetectorActivity(2);
                    break;
                }
            }
        }
        // The employee-location pass runs only if no site location matched.
        if (!found) {
            for (int i = 0; i < allowedLocations.size(); i++) {
                if (currentLocation != null && allowedLocations.get(i).getLatitude() != 0 && allowedLocations.get(i).getLongitude() != 0) {
                    double empDistance = distanceMeters((float) currentLocation.getLatitude(),
                            (float) currentLocation.getLongitude(),
                            (float) allowedLocations.get(i).getLatitude(),
                            (float) allowedLocations.get(i).getLongitude());
                    Log.d("distance", String.valueOf(empDistance));
                    Log.d("empDistance", String.valueOf(allowedLocations.get(i).getRadius()));
                    // Here the location id comes from the matched entry and is saved before
                    // launching, unlike the site-location branch.
                    if (empDistance <= allowedLocations.get(i).getRadius()) {
                        officeLatitude = allowedLocations.get(i).getLatitude();
                        officeLongitude = allowedLocations.get(i).getLongitude();
                        PrefUtils.putDouble(this, PrefUtils.KEY_LOCATION_RADIUS, allowedLocations.get(i).getRadius());
                        locationId = allowedLocations.get(i).getLocationId();
                        PrefUtils.putString(this, PrefUtils.KEY_LOCATION_ID, locationId);
                        locationMatched = true;
                        shouldGeofence = true;
                        startDetectorActivity(2);
                        return;
                    }
                }
            }

            // Shows the dialog only when neither list matched; its button calls onBackPressed.
            if (!locationMatched) {
                DialogUtils.showAlertDialog(this, "Check-In/Out not available", "You are not available at office location", "Ok",
                        this::onBackPressed, false, false);
            }
        }
    }

    /**
     * A callerId of 1 opens DetectorActivity in register mode; any other value opens attendance
     * mode with the office coordinates and geofence flag as extras. Both modes send the same
     * caller type.
     */
    private void startDetectorActivity(int callerId) {
        if (responseReceived) {
            Intent intent;
            if (callerId == 1) {
                intent = new Intent(this, DetectorActivity.class);
                intent.putExtra(registerCardKey, true);
                intent.putExtra(callerTypeKey, "ADMIN");
            } else {
                intent = new Intent(this, DetectorActivity.class);
                intent.putExtra(registerCardKey, false);
                intent.putExtra(callerTypeKey, "ADMIN");
                intent.putExtra(geofenceLatitudeKey, officeLatitude);
                intent.putExtra(geofenceLongitudeKey, officeLongitude);
                intent.putExtra(geofenceFlagKey, shouldGeofence);
            }
            startActivity(intent);
        } else {
            DialogUtils.showMessageDialog(this, false, "Not getting response from server", new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * True only if both coarse and fine location are granted; onConnected accepts either one
     * alone.
     */
    private Boolean hasLocationPermissions() {
        // Check if the location permissions have already been granted.
        int permissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionStateFine = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED &&
                permissionStateFine == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Builds the request and callback before any update can be requested; startLocationUpdates
     * returns early while the client is null.
     */
    private void initLocationClient() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationRequest();
        createLocationCallback();
    }

    /**
     * Goes on only if storage permission, a mounted external storage and a network are all
     * present; each failing branch hides the loading view that onCreate showed.
     */
    private void fetchEmployeeBiometrics() {
        if (SessionManager.hasStoragePermission(this, true)) {
            if (isExternalStorageMounted()) {
                File file = new File(getExternalFilesDir(modelDirectory), imagesFileName);
                if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        fetchEmployeeData(file);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingView.hide();
                    }

                } else {
                    loadingView.hide();
                    Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                loadingView.hide();
                Toast.makeText(this, "External Storage Not Available For RW", Toast.LENGTH_SHORT).show();
            }
        } else {
            loadingView.hide();
        }
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AdvancedAttendanceFaceRecognitionActivity.class);
    }

    /**
     * Seeds currentLocation from the last known fix, then starts continuous updates on the main
     * looper. Updates are requested even when the last fix is null, so a fresh fix still arrives
     * later.
     */
    private void startLocationUpdates() {
        if (fusedLocationClient == null) return;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation()
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                currentLatitude = location.getLatitude();
                                currentLongitude = location.getLongitude();

                                // A fresh Location holding only the coordinates is stored instead
                                // of the fix itself.
                                currentLocation = new Location("");
                                currentLocation.setLongitude(currentLongitude);
                                currentLocation.setLatitude(currentLatitude);

                                Log.d("Location", location.toString());
                            }
                            // Permission is checked again inside the callback because
                            // requestLocationUpdates needs it at the point of the call.
                            if (ContextCompat.checkSelfPermission(
                                    AdvancedAttendanceFaceRecognitionActivity.this, Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED &&
                                    ContextCompat.checkSelfPermission(AdvancedAttendanceFaceRecognitionActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION
                                    ) == PackageManager.PERMISSION_GRANTED) {
                                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                            }
                        }
                    });
        }
    }

    /**
     * Reads the cache written by saveFaceCache: a Java-serialized String holding the JSON face
     * map. A String is read without class resolution, so the two overrides reject any other
     * serialized object or proxy in the stream. Any failure is only logged, and employeeFaces
     * keeps its previous contents.
     */
    private void loadFaceCache() {
        File file = new File(getExternalFilesDir(modelDirectory), imagesFileName);
        FileInputStream fileInput = null;
        try {
            Gson gson = new Gson();
            fileInput = new FileInputStream(file);
            ObjectInputStream objectInput = new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in face cache");
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in face cache");
                }
            };
            Type type = new TypeToken<HashMap<String, Classifier.FaceData>>() {
            }.getType();
            HashMap<String, Classifier.FaceData> localMap = gson.fromJson((String) objectInput.readObject(), type);
            if (localMap != null) {
                employeeFaces = localMap;
            }
            objectInput.close();
            // Calls getEmbedding on every entry; a null value throws here and, through the catch,
            // skips syncRemovedEmployees.
            for (Map.Entry<String, Classifier.FaceData> entry : employeeFaces.entrySet()) {
                entry.getValue().getEmbedding();
            }
            Log.d(TAG, String.valueOf(localMap));
            Log.d(TAG, employeeFaces.toString());
            if (employeeFaces != null) {
                syncRemovedEmployees();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileInput);
        }
    }

    public final void createLocationCallback() {
        // Each batch may hold several fixes; the last non-null one in the list ends up as
        // currentLocation.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // location is received
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    if (location != null) {
                        currentLatitude = location.getLatitude();
                        currentLongitude = location.getLongitude();
                        currentLocation = location;
                        Log.d("Location", location.toString());
                    }
                }
            }
        };
    }

    /**
     * Asks for high-accuracy fixes every second and lets the provider batch them for up to one
     * minute before delivery.
     */
    public final void createLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(TimeUnit.SECONDS.toMillis(1));
        locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(1));
        locationRequest.setMaxWaitTime(TimeUnit.MINUTES.toMillis(1));
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Converts the map to JSON with Gson and writes it as one serialized String. On failure the
     * partial file is deleted, yet the File is still returned, so callers must check exists().
     */
    public File saveFaceCache(HashMap<String, Classifier.FaceData> faceMap) {
        File file = new File(getExternalFilesDir(modelDirectory), imagesFileName);
        FileOutputStream fileStream = null;
        try {
            Gson gson = new Gson();
            String data;
            ObjectOutputStream objectOutput;
            fileStream = new FileOutputStream(file);
            Type type = new TypeToken<HashMap<String, Classifier.FaceData>>() {
            }.getType();
            data = gson.toJson(faceMap, type);
            objectOutput = new ObjectOutputStream(fileStream);
            objectOutput.writeObject(data);
            objectOutput.close();
            fileStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fileStream);
            file.delete();
        }
        return file;
    }

    /**
     * Marking attendance needs location services and a network; registering needs only location
     * services. Both still depend on responseReceived inside startDetectorActivity.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.card_mark_attendance:
                if (DialogUtils.isLocationEnabled(this)) {
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        startDetectorActivity(2);
                    } else {
                        DialogUtils.showMessage(this, "No Internet Connection");
                    }
                } else {
                    DialogUtils.showEnableLocationDialog(this);
                }
                break;

            case R.id.card_register:
                if (DialogUtils.isLocationEnabled(this)) {
                    startDetectorActivity(1);
                } else {
                    DialogUtils.showEnableLocationDialog(this);
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Uses the older FusedLocationApi through googleApiClient, so a last fix can arrive from
        // this path as well as from fusedLocationClient.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                currentLocation = location;
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before observeViewModels, which dereferences it.
        AttendanceViewModel.Factory factory = new AttendanceViewModel.Factory(new AttendanceRepository(this));
        attendanceViewModel = ViewModelProviders.of(this, factory).get(AttendanceViewModel.class);
        setContentView(R.layout.activity_advanced_attendance_face_recognition);
        dataManager = new OfficeLocationRepository(this);
        observeViewModels();
        attendanceViewModel.loadAttendanceRecords();
        attendanceViewModel.loadPendingAttendance();
        // Built here but connected in onStart and disconnected in onStop, so it follows the
        // visible lifecycle.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        googleApiClient = builder.build();
        AnalyticsHelper.trackScreen(this);
        // When offline, no biometric request is made, so responseReceived stays false and both
        // cards show the server error dialog.
        if (isOnlineNow()) {
            loadingView.show();
            fetchEmployeeBiometrics();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d("Location", "Latitude : " + location.getLatitude() + " ,Longitude : " + location.getLongitude());
            currentLocation = location;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10 && hasLocationPermissions()) {
            startLocationUpdates();
        }
    }

    /**
     * Reloads records and pending attendance each time the screen comes back, so offline entries
     * saved meanwhile get synced.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        locationMatched = false;
        attendanceViewModel.loadAttendanceRecords();
        attendanceViewModel.loadPendingAttendance();
    }

    /**
     * The location client is created once, and only while location services are on; if they are
     * off, the startLocationUpdates call below returns early.
     */
    @Override
    protected void onStart() {
        super.onStart();
        googleApiClient.connect();
        if (DialogUtils.isLocationEnabled(this)) {
            if (fusedLocationClient == null) {
                initLocationClient();
            }
        } else {
            DialogUtils.showEnableLocationDialog(this);
        }

        if (!hasLocationPermissions()) {
            requestLocationPermission();
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Location updates are removed before disconnecting so no callbacks arrive after the screen
     * stops.
     */
    @Override
    protected void onStop() {
        if (fusedLocationClient != null && locationCallback != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        googleApiClient.disconnect();
        super.onStop();
    }

    /**
     * Downloads the face file into the cache location on a background thread, then hides the
     * loader and handles failure on the UI thread.
     */
    class FaceDownloadTask extends AsyncTask<String, String, Boolean> {

        private Context context;
        private final File destination;

        FaceDownloadTask(Context context, File destination) {
            this.context = context;
            this.destination = destination;
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String url = urls[0];
            InputStream input = null;
            FileOutputStream fileOutput = null;
            try {
                URL urlObj = new URL(url);
                URLConnection connection = urlObj.openConnection();
                // Reads stall out after 5 seconds without data and connection setup after 10
                // seconds; either throws and the task reports false.
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(10000);
                input = connection.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(input, 1024 * 5);
                // The old file is removed before writing, so a failed download leaves a partial
                // file or none, not the previous cache.
                if (destination.exists()) {
                    destination.delete();
                }
                destination.createNewFile();
                fileOutput = new FileOutputStream(destination);
                byte[] buffer = new byte[1024 * 5];
                int n = 0;
                while ((n = bufferedInputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, n);
                }
                fileOutput.flush();
                fileOutput.close();
                bufferedInputStream.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fileOutput);
                closeQuietly(input);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            loadingView.hide();
            if (!downloaded) {
                Toast.makeText(context, "File Download Failed!", Toast.LENGTH_SHORT).show();
                // The version was stored before the download: the next open asks for the file again.
                PrefUtils.putInt(context, AppConstants.faceFileVersionKey, 0);
            }
            // The cache is loaded here only when there are removed employees to prune; a plain
            // successful download is not read into employeeFaces by this task.
            if (removedEmployees != null && removedEmployees.size() > 0) {
                loadFaceCache();
            }
        }

    }

    /**
     * Posts company, user, site and the local file version to the biometric endpoint. The version
     * is the stored one only if the cache file exists, otherwise 0. The response decides between
     * downloading a new file, loading the local cache or closing the screen.
     */
    public void fetchEmployeeData(final File file) throws JSONException {
        final String employeeBioMetricApi = "http://attendance-api.example:81/api/employee/getEmpBioMetric";
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("companyId", SessionManager.getCompanyId());
        jsonObject.put("createdBy", SessionManager.getUserId());
        jsonObject.put("isBulk", true);
        jsonObject.put("siteId", SessionManager.getSiteId());
        int version;
        if (file.exists()) version = PrefUtils.getInt(this, AppConstants.faceFileVersionKey);
        else version = 0;
        jsonObject.put("version", version);
        SessionManager.getApiClient().postJson(this, employeeBioMetricApi, ApiConstants.REQUEST_TYPE, jsonObject, new ApiClient.ResponseListener() {
            @Override
            public void onError(com.android.volley.VolleyError error) {
                Log.d(TAG, error.toString());
                loadingView.hide();
                DialogUtils.showMessageDialog(AdvancedAttendanceFaceRecognitionActivity.this, false, "You have no permission", new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                Log.d("downloadImageFile", response.toString());
                if (response.optInt("status") == 200) {
                    responseReceived = true;
                    JSONObject data = response.optJSONObject("data");
                    // A version of 0 is not stored, so the previous stored version is kept.
                    int fileVersion = data.optInt("version");
                    if (fileVersion != 0) {
                        PrefUtils.putInt(AdvancedAttendanceFaceRecognitionActivity.this, AppConstants.faceFileVersionKey, fileVersion);
                    }
                    // Replaced on every response, so removals from an earlier request are not
                    // kept.
                    removedEmployees = new ArrayList<>();
                    JSONArray removedEmpArray = data.optJSONArray("removedEmp");
                    if (removedEmpArray != null) {
                        for (int i = 0; i < removedEmpArray.length(); i++) {
                            JSONObject entry = removedEmpArray.optJSONObject(i);
                            if (entry != null) {
                                RemovedEmployee removedEmp = new RemovedEmployee();
                                removedEmp.setId(entry.optString("id"));
                                removedEmp.setEmpId(entry.optString("empId"));
                                removedEmp.setEmployeeCode(entry.optString("employeeCode"));
                                removedEmployees.add(removedEmp);
                            }
                        }
                    }
                    JSONArray documents = data.optJSONArray("empDocumentList");
                    if (documents != null && documents.length() > 0) {
                        // Only the first document is used as the face file.
                        JSONObject empImagesFile = documents.optJSONObject(0);
                        String path = empImagesFile.optString("path");
                        // The literal text "null" is treated as a missing path, the same as an
                        // empty one.
                        if (path != null && !path.isEmpty() && !path.equalsIgnoreCase("null")) {
                            new FaceDownloadTask(AdvancedAttendanceFaceRecognitionActivity.this, file).execute(path.toString());
                        } else {
                            loadingView.hide();
                        }
                    } else {
                        // With no document list the local cache is loaded, and any removed
                        // employees are pruned from it.
                        loadFaceCache();
                        loadingView.hide();
                    }
                } else {
                    loadingView.hide();
                    DialogUtils.showMessageDialog(AdvancedAttendanceFaceRecognitionActivity.this, false, "You have no permission!", new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        }, false);
    }

    @Override
    public void bindViews() {
        // The observers clear and refill these lists in place instead of replacing them, so they
        // must exist before any location data arrives.
        siteLocations = new ArrayList<>();
        allowedLocations = new ArrayList<>();
        allLocations = new ArrayList<>();
        cardRegister = findViewById(R.id.card_register);
        cardMarkAttendance = findViewById(R.id.card_mark_attendance);
        loadingView = new LoadingHelper(findViewById(R.id.root));
    }

    @Override
    public void setListeners() {
        cardRegister.setOnClickListener(this);
        cardMarkAttendance.setOnClickListener(this);
    }

}
