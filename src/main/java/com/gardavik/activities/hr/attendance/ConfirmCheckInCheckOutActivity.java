/*
 * Runs the confirm screen for check-in and check-out, covering office, outdoor-duty (OD) and a
 * third attendance type. It shows the user's live position on a map and submits the attendance
 * through AttendanceViewModel. Location arrives from the fused provider, or from a GPS listener as
 * a fallback, and is written into currentLocation, which the geofence checks, OD tracking points
 * and submissions all read. Pressing confirm runs onClick, then startAttendance, then one of
 * checkGeofences, saveOdLocation or checkOfficeAndSubmit, then submitAttendance. The server reply
 * comes back through handleSubmitResponse, which may run finishWithResult to register or remove
 * the office geofence and set the OD trip flags. The attendance type and mode come from the static
 * AppConstants fields, so they decide every branch and must be set before this screen opens.
 */
package com.gardavik.activities.hr.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.android.volley.VolleyError;
import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.HomeActivity;
import com.gardavik.activities.odexpense.AddODDetailsActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.converter.DataConverter;
import com.gardavik.fragments.dialogs.SearchLocationDialog;
import com.gardavik.helpers.BatteryOptimizationDialog;
import com.gardavik.geofence.GeofenceHelper;
import com.gardavik.listeners.NetworkStatusListener;
import com.gardavik.locationTracker.LocationKeys;
import com.gardavik.locationTracker.LocationTrackerPreferences;
import com.gardavik.models.ApiResponse;
import com.gardavik.model.OdRemainingLocations;
import com.gardavik.models.hr.OfficeLocation;
import com.gardavik.models.odexpense.ODDetails;
import com.gardavik.network.ApiClient;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.services.UpdateRemainLocationTrackingService;
import com.gardavik.attendance.OfflineAttendanceSync;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.GeocoderUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.AttendanceTrackingModel;
import com.gardavik.attendance2.AttendanceViewModel;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.attendance3.TrackingRemainingRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the activity, its own click handler, the map-ready callback, the GoogleApiClient
 * connection callbacks and the fused location listener. Because of this, one instance receives
 * updates both from the fused provider and from the LocationManager fallback held in gpsListener.
 */
public class ConfirmCheckInCheckOutActivity extends BaseActivity implements NetworkStatusListener, OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {
    private ImageView backButton;
    private TextView workingTypeText;
    private TextView checkInTimeText;
    private TextView checkOutTimeText;
    private TextView confirmButton;
    private TextView addressText;
    private TextView accuracyText;
    private TextView reasonTitle;
    private EditText reasonInput;
    private CheckBox submitDetailsCheckBox;
    private TextView selectedLocationText;
    private GoogleMap map;
    private GoogleApiClient apiClient;
    /**
     * Platform GPS listener, used only when the fused provider had no last fix or the map was not
     * ready yet. It is kept in a field so onConnected and onDestroy can unregister it.
     */
    private LocationListener gpsListener;
    private LocationRequest locationRequest;
    /**
     * Points at this activity. The geofence callbacks cast it back to Activity so that their
     * listeners are tied to the activity lifecycle.
     */
    private Context context = this;
    private PowerManager powerManager;
    /**
     * Holds fine location on devices below Android Q, and fine plus background location on Q and
     * above. startAttendance reads it to decide whether an OD check-in may go ahead.
     * onRequestPermissionsResult sets it to true after a grant.
     */
    private boolean backgroundPermissionGranted = false;
    private String disclaimerText = "Please Select \"Allow All The Time\" on Next Screen.";
    private ProgressBar progressBar;
    /**
     * Built from disclaimerText during field initialisation, so disclaimerText must stay declared
     * above it. Java field initialisers run in declaration order.
     */
    private String disclaimerHtml = "<b>" + disclaimerText + "</b>";
    private androidx.appcompat.app.AlertDialog loaderDialog;
    /**
     * Collects permissions still denied after a request result. The rationale dialog asks for
     * these again under request code 1011.
     */
    private ArrayList<String> deniedPermissions = new ArrayList<>();
    private ArrayList<String> permissionList = new ArrayList<>();

    private AttendanceTrackingRepository locationCache;
    private ArrayList<String> requiredPermissions;
    /**
     * Starts true, so the confirm button is enabled before the first fix. updateLocationOnMap sets
     * it to true again whenever it places a marker.
     */
    private boolean locationReady = true;
    /**
     * Background location is a separate runtime permission from Android Q onward. This flag
     * decides whether the permission checks also need ACCESS_BACKGROUND_LOCATION.
     */
    private final Boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    private GeofencingClient geofencingClient;
    private AttendanceViewModel viewModel;
    private LoadingHelper stateView;
    private GeofenceHelper geofenceHelper;
    private String address = "";
    private String filePath = "";
    private String checkInTime = "";
    private String checkOutTime = "";
    /**
     * Set while a submission is in flight, so updateButtonState disables the confirm button.
     * handleSubmitResponse clears it whenever any reply arrives.
     */
    private boolean submitting = false;
    private boolean isAttendanceChecked = false;
    private boolean showDetails = false;
    /**
     * Set by either geofence matcher when the current position falls inside a configured radius.
     * finishWithResult registers the office geofence after a check-in only when this is true.
     */
    private boolean geofenceMatched = false;
    private Location currentLocation;
    private ODDetails odDetailsResult;
    private boolean pendingSubmit = false;
    /**
     * Filled from the view model's office list. The matchers search it before geofenceLocations.
     */
    private ArrayList<OfficeLocation> officeLocations;
    /**
     * Candidate locations with their own ids. The search dialog shows them, and they are matched
     * when no office location contains the user.
     */
    private ArrayList<OfficeLocation> geofenceLocations;
    private ArrayList<OfficeLocation> allLocations;
    private boolean internetConnected;
    /**
     * Centre of the matched location. addGeofence saves it to preferences and uses it as the
     * geofence centre.
     */
    private double officeLatitude;
    private double officeLongitude;
    /**
     * Stays true until a matcher finds a containing location. It is sent with every submission.
     * checkGeofences sets it back to true before each new search.
     */
    boolean notInGeofence = true;
    /**
     * Id sent to the server with the attendance. An office match, a geofence match, the search
     * dialog or, when offline, the last saved id can fill it. An empty value is what
     * checkOfficeAndSubmit and checkGeofences treat as not being at any allowed location.
     */
    private String locationId = "";
    /**
     * Offline OD records still waiting to upload. startAttendance syncs these first, before any
     * new submission.
     */
    private OfflineOdRepository pendingLocations;
    /**
     * Set by sendLocationBatch when more than 100 points were queued. Its success handler then
     * stores the leftover points.
     */
    boolean batchTruncated = false;
    /**
     * Holds the OD points that did not fit into the first upload.
     * UpdateRemainLocationTrackingService is started right after an insert here.
     */
    private TrackingRemainingRepository odSyncStore;

    private DataConverter jsonHelper = new DataConverter();

    /**
     * Builds the launch intent. setListeners reads the file path, the times, the details flag and
     * the OD model back under these same keys, so any renamed key must change in both places.
     */
    public static Intent createIntent(Context activity, String filePath, int workingType, int checkInOutType, String checkInTime, String checkOutTime, boolean isShowDetails, double currentLatitude, double currentLongitude, ODDetails odDetailModel) {
        Intent intent = new Intent(activity, ConfirmCheckInCheckOutActivity.class);
        intent.putExtra("FILE_PATH", filePath);
        intent.putExtra("WORKING_TYPE", workingType);
        intent.putExtra("CHECKIN_CHECKOUT_TYPE", checkInOutType);
        intent.putExtra("CHECK_IN_TIME", checkInTime);
        intent.putExtra("CHECK_OUT_TIME", checkOutTime);
        intent.putExtra("IS_SHOW_DETAILS", isShowDetails);
        intent.putExtra("CHECK_IN_LATITUDE", currentLatitude);
        intent.putExtra("CHECK_IN_LONGITUDE", currentLongitude);
        intent.putExtra("OD_DETAIL_MODEL", odDetailModel);
        return intent;
    }

    private ODDetails odDetailModel;

    /**
     * Below API 23, permissions are granted at install time, so each one counts as granted there.
     * From 23 on, this asks the runtime.
     */
    private boolean isPermissionGranted(String permission) {
        return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Keeps the latest connectivity state from the base listener. startAttendance passes it to
     * syncData, which uploads only when it is true.
     */
    @Override
    public void onNetworkChanged(boolean isConnected) {
        super.onNetworkChanged(isConnected);
        Log.d("Internet Status", String.valueOf(isConnected));
        this.internetConnected = isConnected;
    }

    /**
     * Stores a picked location id and shows its name. The id then goes out with the submission,
     * and checkGeofences counts a non-empty id as allowed even when no distance check matched.
     */
    public void setSearchResult(String loactionId, String locationName) {
        Log.d(TAG, "Search Id-" + loactionId + " Name-" + locationName);
        selectedLocationText.setText(locationName);
        locationId = loactionId;
    }

    /**
     * Handles the result from AddODDetailsActivity, which setListeners opens with request code
     * 3232. The details checkbox stays checked only when that screen returns RESULT_OK and
     * IS_DATA_ADDED is true. Any other outcome unchecks it, so the submission never reports
     * details that were not entered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the details flow uses 3232. Other request codes fall through to the base class
        // alone.
        if (requestCode == 3232) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("IS_DATA_ADDED", false)) {
                    // Kept for submitAttendance and submitForced, which send it along with the
                    // checkbox state.
                    odDetailsResult = data.getParcelableExtra("DATA");
                } else {
                    submitDetailsCheckBox.setChecked(false);
                }
            } else {
                submitDetailsCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Back navigates away, and the location-name text opens the search dialog over
     * geofenceLocations. Confirm needs a connection first. For an OD check-in with OD enabled in
     * preferences, it also needs location permission (background on Q and above) and an exemption
     * from battery optimisation. Each missing condition opens its own prompt and returns without
     * submitting.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm_checkin_checkout:
                if (DialogUtils.isInternetConnected(this)) {

                    // Only an OD check-in (type 2, mode 1) with the OD preference on needs the
                    // extra gates. Every other combination goes straight to startAttendance.
                    if (AppConstants.attendanceType == 2) {
                        if (AppConstants.attendanceMode == 1) {

                            if (PrefUtils.getBoolean(this, PrefUtils.odEnabledKey)) {
                                if (!hasLocationPermissions(this)) {
                                    showLocationDisclaimer(this);
                                    return;
                                }
                                // isIgnoringBatteryOptimizations exists only from API 23. Older
                                // devices are refused outright instead of being checked.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())) {
                                        new BatteryOptimizationDialog().show(this);
                                        return;
                                    }
                                } else {
                                    Toast.makeText(this, "Your Device OS Version is below Android M, so you cannot start OD", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            }
                        }
                    }

                    startAttendance();
                } else {
                    DialogUtils.showNoInternetDialog(this);
                }
                break;
            case R.id.tv_select_location_name:
                SearchLocationDialog.newInstance(geofenceLocations).show(getSupportFragmentManager(), "Search Location");
                break;
        }
    }

    /**
     * Runs once the GoogleApiClient connects, which onStart and onRequestPermissionsResult both
     * trigger. With no location permission at all it returns early and requests no updates. If the
     * fused provider has a last fix and the map is ready, it shows that fix at once. Otherwise it
     * registers a GPS listener to fill the gap. Fused updates start afterwards in both cases.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        // Returns only when both fine and coarse are denied. Either one alone is enough to carry
        // on.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Location location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (location == null || this.map == null) {
            // A reconnect would otherwise register a second GPS listener. The old one is removed
            // first, so only one is ever active.
            if (gpsListener != null) {
                ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
            }
            gpsListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location update) {
                    // Updates arriving before onMapReady are dropped, because the marker and the
                    // camera both need the map.
                    if (update != null && map != null) {
                        currentLocation = update;
                        updateLocationOnMap();
                        if (currentLocation != null && map != null) {
                            // Zoom 10 frames roughly city level around the fix.
                            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 10.0f));
                        }
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5.0f, gpsListener);
        } else {
            currentLocation = location;
            updateLocationOnMap();
            if (currentLocation != null && map != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), 10.0f));
            }
        }
        // Fused updates are requested even when the GPS fallback is active. Both listeners then
        // feed currentLocation until onDestroy removes them.
        startLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Sets up the view model, the repositories, the geofencing client, the map and the
     * GoogleApiClient. The client is only built here. It connects in onStart or after permissions
     * are granted. Permission prompts, the GPS-off prompt and, for check-in, the location
     * disclaimer may all appear at creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new AttendanceViewModel(this);
        // PowerManager is fetched by class only from API 23. On older devices it stays null, and
        // onClick refuses OD there before it is ever used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            powerManager = getSystemService(PowerManager.class);
        }
        locationCache = new AttendanceTrackingRepository(this);
        odSyncStore = new TrackingRemainingRepository(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Authentication is requested only when a network is available. Offline, the screen
            // relies on saved preferences such as the last location id.
            viewModel.authenticate();
        }


        // On Q and above, both background and fine location must be granted for the flag to hold.
        // Below Q, fine location is enough.
        if (isAndroidQ) {
            backgroundPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        } else {
            backgroundPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        }

        setContentView(R.layout.activity_hr_confirm_checkin_checkout);
        geofencingClient = LocationServices.getGeofencingClient(this);

        geofenceHelper = new GeofenceHelper(this);


        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // Keeps only the entries of permissionList that are not yet granted. A request with code
        // 1011 goes out only when something is missing.
        requiredPermissions = filterMissingPermissions(permissionList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requiredPermissions.size() > 0) {
                requestPermissions(requiredPermissions.toArray(new String[requiredPermissions.size()]), 1011);
            }
        }


        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        this.apiClient = builder.build();

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // If GPS is off, the user is offered the system location settings. The screen does not
        // block on that choice.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();
        }
        // Check-in (mode 1) always runs the disclaimer flow. That flow shows a dialog only when a
        // needed location permission is missing.
        if (AppConstants.attendanceMode == 1) {
            showLocationDisclaimer(this);
        }

    }

    /**
     * Unregisters both location sources and disconnects the client. The fused removal needs a
     * connected client, hence the isConnected check. A stale listener would otherwise keep
     * delivering to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(gpsListener);
        }
        if (this.apiClient != null && this.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
            this.apiClient.disconnect();
        }
    }

    /**
     * Fused-provider callback, requested at a 5-second interval with a 2-second fastest interval.
     * Unlike the GPS fallback, it does not move the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.d("Location", "Latitude : " + location.getLatitude() + " ,Longitude : " + location.getLongitude());
            currentLocation = location;
            updateLocationOnMap();
        }
    }

    /**
     * Handles three request codes: 1011 from onCreate and the rationale dialog, 3 from
     * requestBackgroundLocation and 4 from requestFineLocation. For 3 and 4, only the first result
     * is examined, and a grant sets backgroundPermissionGranted. If anything in
     * requiredPermissions is still denied, a rationale dialog may re-request it. Once nothing is
     * denied, the client connects so location updates can start.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 3 && requestCode != 4 && requestCode != 1011) {
            return;
        }
        // Request codes 3 (background) and 4 (fine location) both update the background permission state
        if (requestCode != 1011) {
            // A denial under code 4 shows both the fine-location toast and the background toast,
            // because the check further down also runs for code 4.
            if (requestCode == 4 && !(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Location Permission is Required", Toast.LENGTH_SHORT).show();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                backgroundPermissionGranted = true;
            } else {
                Toast.makeText(this, "Background Location Permission is Required", Toast.LENGTH_SHORT).show();
            }
        }
        // Re-checks every required permission, not only those in this result, so denials from
        // earlier requests are also counted.
        for (String permission : requiredPermissions) {
            if (!isPermissionGranted(permission)) {
                this.deniedPermissions.add(permission);
            }
        }
        if (this.deniedPermissions.size() > 0) {
            // Only the first denied permission decides whether a rationale is shown. If the system
            // says no rationale is needed, nothing is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(this.deniedPermissions.get(0))) {
                new AlertDialog.Builder(this).setMessage("These permissions are mandatory to get your location. You need to allow them.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(deniedPermissions.toArray(new String[deniedPermissions.size()]), 1011);
                        }
                    }
                }).setNegativeButton("Cancel", null).create().show();
            }
        } else {
            if (this.apiClient != null) {
                this.apiClient.connect();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("ConfirmCheckInCheckout", "OnRestart");
    }

    /**
     * Checks Play Services on every resume, since the fused location provider, geofencing and maps
     * all depend on it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!checkPlayServices()) {
            DialogUtils.showMessage(this, "You need to install Google Play Services to use the App properly");
        }

    }

    /**
     * Connecting needs both fine and coarse location. Without them, the connection waits for
     * onRequestPermissionsResult.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (apiClient != null && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            this.apiClient.connect();
        }
    }

    @Override
    public void setupToolbar() {
    }

    /**
     * Wires the view model's live data. The submit reply goes to handleSubmitResponse. The office
     * list arrives first and triggers loading the geofence list. The attendance-check flag decides
     * whether the location picker is shown. The geofence list then tries to match currentLocation
     * against office locations and then geofence locations, so a match can be known before confirm
     * is pressed. The observers clear and refill lists that bindViews creates.
     */
    @Override
    public void setupViews() {
        viewModel.getApiResponse().observe(this, apiResponse -> handleSubmitResponse(apiResponse));
        viewModel.getOfficeLocations().observe(this, new Observer<ArrayList<OfficeLocation>>() {
            @Override
            public void onChanged(ArrayList<OfficeLocation> locations) {
                officeLocations.clear();
                officeLocations.addAll(locations);
                // allLocations only accumulates. Unlike officeLocations, it is never cleared, so
                // repeated emissions append duplicates.
                allLocations.addAll(locations);
                // Geofence locations are loaded only after office locations arrive. The geofence
                // observer therefore always sees a filled office list.
                viewModel.loadGeofenceLocations();
            }
        });
        viewModel.getAttendanceCheck().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean checked) {
                // The value is also saved to preferences. bindViews reads it back there on the
                // next launch, before the server answers.
                isAttendanceChecked = checked;
                Log.d("isAttendanceCheck", checked.toString());
                PrefUtils.saveBoolean(ConfirmCheckInCheckOutActivity.this, PrefUtils.attendanceCheckKey, isAttendanceChecked);
                if (isAttendanceChecked) {
                    selectedLocationText.setVisibility(View.GONE);
                } else {
                    // OD attendance keeps the location picker hidden in both states. For other
                    // types, the picker appears when no attendance check is required.
                    if (AppConstants.attendanceType == 2) {
                        return;
                    }
                    selectedLocationText.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.getGeofenceLocations().observe(this, new Observer<ArrayList<OfficeLocation>>() {
            @Override
            public void onChanged(ArrayList<OfficeLocation> locations) {
                geofenceLocations.clear();
                geofenceLocations.addAll(locations);


                // Only office attendance (type 1) matches locations here. Matching is skipped when
                // currentLocation is still null. Any location stored at 0,0 is skipped too. With
                // no fix yet, nothing matches and the values are settled later in checkGeofences.
                if (AppConstants.attendanceType == 1) {
                    if (officeLocations == null) {
                        return;
                    } else {

                        for (int i = 0; i < officeLocations.size(); i++) {
                            if (currentLocation != null && officeLocations.get(i).getLatitude() != 0 && officeLocations.get(i).getLongitude() != 0) {

                                double distance = calculateDistance((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
                                        (float) officeLocations.get(i).getLatitude(), (float) officeLocations.get(i).getLongitude());
                                // Inside means the distance in metres is no more than the
                                // location's radius. The first match wins because of the break.
                                // Example: a point 80 m from an office with radius 100 matches,
                                // while one 120 m away does not.
                                if (distance <= officeLocations.get(i).getRadius()) {
                                    officeLatitude = officeLocations.get(i).getLatitude();
                                    officeLongitude = officeLocations.get(i).getLongitude();
                                    // The radius is saved so addGeofence can later register a
                                    // geofence of the same size.
                                    PrefUtils.putFloat(ConfirmCheckInCheckOutActivity.this, PrefUtils.geofenceDistanceKey, officeLocations.get(i).getRadius());
                                    PrefUtils.putSessionString(SessionManager.getAppContext(), PrefUtils.lastLocationIdKey, "WRNGLOCATIONID");
                                    notInGeofence = false;
                                    geofenceMatched=true;
                                    break;
                                }
                            }
                        }

                        // Geofence locations are searched only when no office location contained
                        // the user. Office locations therefore take priority.
                        if (notInGeofence) {
                            for (int i = 0; i < geofenceLocations.size(); i++) {
                                if (currentLocation != null && geofenceLocations.get(i).getLatitude() != 0 && geofenceLocations.get(i).getLongitude() != 0) {
                                    double distance = calculateDistance((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
                                            (float) geofenceLocations.get(i).getLatitude(), (float) geofenceLocations.get(i).getLongitude());
                                    Log.d("distance", String.valueOf(distance));
                                    Log.d("empDistance", String.valueOf(geofenceLocations.get(i).getRadius()));
                                    if (distance <= geofenceLocations.get(i).getRadius()) {
                                        officeLatitude = geofenceLocations.get(i).getLatitude();
                                        officeLongitude = geofenceLocations.get(i).getLongitude();
                                        PrefUtils.putFloat(ConfirmCheckInCheckOutActivity.this, PrefUtils.geofenceDistanceKey, geofenceLocations.get(i).getRadius());
                                        notInGeofence = false;
                                        // A geofence match also supplies a real location id, which
                                        // is saved as the last id for use when offline.
                                        locationId = geofenceLocations.get(i).getLocationId();
                                        PrefUtils.putSessionString(ConfirmCheckInCheckOutActivity.this, PrefUtils.lastLocationIdKey, locationId);
                                        geofenceMatched = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The confirm button is active only when a location is ready and no submission is pending. Its
     * click listener is removed when inactive, so taps on a disabled button do nothing even if
     * setEnabled were bypassed. Call this after changing submitting or locationReady.
     */
    private void updateButtonState() {
        if (locationReady && !submitting) {
            confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_enable_attendance_round));
            confirmButton.setEnabled(true);
            confirmButton.setOnClickListener(this);
            confirmButton.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            confirmButton.setBackground(getResources().getDrawable(R.drawable.bg_attendance_round));
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(null);
            confirmButton.setTextColor(getResources().getColor(R.color.colorDarkGray));
        }
    }

    /**
     * The map is stored for updateLocationOnMap and the GPS fallback. Updates that arrive before
     * this runs cannot draw a marker.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        this.map.setMapType(3);
    }

    /**
     * Creates the three location lists before the observers in setupViews touch them, binds the
     * views and restores the saved attendance-check flag. The loader dialog is shown and then
     * cancelled straight away. LoadingHelper takes over as the visible loading state.
     */
    @Override
    public void bindViews() {
        officeLocations = new ArrayList<>();
        geofenceLocations = new ArrayList<>();
        allLocations = new ArrayList<>();
        showLoader();
        pendingLocations = new OfflineOdRepository(this);
        loaderDialog.cancel();
        stateView = new LoadingHelper(findViewById(R.id.root));
        stateView.init();
        backButton = findViewById(R.id.iv_back);
        isAttendanceChecked = PrefUtils.getBoolean(this, PrefUtils.attendanceCheckKey);
        addressText = findViewById(R.id.tv_location);
        // Offline, the last saved location id stands in for a live match, so checkOfficeAndSubmit
        // can still submit office attendance.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            locationId = PrefUtils.getStringValue(this, PrefUtils.lastLocationIdKey);
        }

        workingTypeText = findViewById(R.id.tv_working_type);
        checkInTimeText = findViewById(R.id.tv_check_in_time);
        checkOutTimeText = findViewById(R.id.tv_check_out_time);
        confirmButton = findViewById(R.id.tv_confirm_checkin_checkout);
        accuracyText = findViewById(R.id.tv_accuracy);
        reasonTitle = findViewById(R.id.tv_reason_title);
        reasonInput = findViewById(R.id.et_reason);
        TextView workingTypeTitle = findViewById(R.id.tv_working_type_title);
        submitDetailsCheckBox = findViewById(R.id.checkbox_submit_details);
        selectedLocationText = findViewById(R.id.tv_select_location_name);
        // OD attendance has no location picker.
        if (AppConstants.attendanceType == 2) {
            selectedLocationText.setVisibility(View.GONE);
        }

    }

    /**
     * Uploads the OD tracking points for an OD id when a network is available, and does nothing
     * otherwise. At most the first 100 points go in the request. The rest stay in remaining. On
     * status 200, the leftover points are saved for the leftover uploader, the local tracking
     * cache is cleared and the check-out is submitted. Example: with 150 points, 100 are posted,
     * the other 50 are stored as JSON under this OD id and UpdateRemainLocationTrackingService is
     * started.
     */
    public void sendLocationBatch(ArrayList<AttendanceTrackingModel> locations, String odId) {

        if (NetworkUtils.isNetworkAvailable(ConfirmCheckInCheckOutActivity.this)) {

            JSONObject params = new JSONObject();
            JSONArray locationArray = new JSONArray();
            ArrayList<AttendanceTrackingModel> remaining = new ArrayList<>();
            // remaining starts as a full copy, and each point that is serialised is removed from
            // it. Afterwards it holds exactly the points that were not sent.
            remaining.addAll(locations);
            try {
                params.put("outdoorDutyId", odId);
                params.put("deviceId", AppConstants.platform);
                // If building the JSON throws, the request is still sent with whatever was added
                // before the failure.
                params.put("companyId", SessionManager.getCompanyId());
                // At most 100 points go in one request; the rest is stored for the leftover uploader
                if (locations.size() > 100) {
                    batchTruncated = true;
                    for (int i = 0; i < 100; i++) {
                        JSONObject object = new JSONObject();
                        remaining.remove(locations.get(i));
                        object.put("latitude", locations.get(i).getLatitude());
                        object.put("longitude", locations.get(i).getLongitude());
                        object.put("createdOn", locations.get(i).getCreatedOn());
                        object.put("accuracy", locations.get(i).getAccuracy());
                        object.put("appDistance", locations.get(i).getAppDistance());
                        object.put("isOnline", locations.get(i).isOnline());
                        locationArray.put(object);
                    }
                } else {
                    for (int i = 0; i < locations.size(); i++) {
                        JSONObject object = new JSONObject();
                        remaining.remove(locations.get(i));
                        object.put("latitude", locations.get(i).getLatitude());
                        object.put("longitude", locations.get(i).getLongitude());
                        object.put("createdOn", locations.get(i).getCreatedOn());
                        object.put("accuracy", locations.get(i).getAccuracy());
                        object.put("appDistance", locations.get(i).getAppDistance());
                        object.put("isOnline", locations.get(i).isOnline());
                        locationArray.put(object);
                    }
                }
                params.put("geolocations", locationArray);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SessionManager.getApiClient().post(ConfirmCheckInCheckOutActivity.this, "http://api.example:81/api/payroll/od_location_track/v2/add", StringUtils.METHOD_POST, params, new ApiClient.ResponseListener() {
                @Override
                public void onError(VolleyError volleyError) {
                    Log.e(TAG, volleyError.toString());
                    // A network error only shows an error state. The cached points stay, so a
                    // later attempt can send them again.
                    stateView.showError("Something went wrong!");

                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d(TAG, jsonObject.toString());
                    // Local data is changed only when the body reports status 200. Any other
                    // status shows failure and keeps the cache.
                    if (jsonObject.optInt("status") == 200) {
                        if (batchTruncated) {
                            String locationJson = jsonHelper.toJson(remaining);
                            OdRemainingLocations odRemainingLocations = new OdRemainingLocations();
                            odRemainingLocations.setOutdoorDutyId(odId);
                            odRemainingLocations.setTrackingData(locationJson);
                            odSyncStore.insertRemaining(odRemainingLocations);
                            // The tracking service is started together with the leftover uploader,
                            // so that it can pick up the stored leftover points.
                            startLocationService();
                            ContextCompat.startForegroundService(ConfirmCheckInCheckOutActivity.this, new Intent(ConfirmCheckInCheckOutActivity.this, UpdateRemainLocationTrackingService.class));
                        }
                        // The cache is cleared only after a confirmed upload. The check-out is
                        // then submitted with isCheckIn false and isAutoSubmit true.
                        locationCache.clearAll();
                        submitAttendance(false, true);

                    } else {
                        stateView.showFailure();
                    }
                }
            }, false);
        }
    }

    /**
     * Reads the launch extras and sets the labels, the button text and the time fields for the
     * current type and mode. It also hooks up the OD details checkbox. The extras must already be
     * in the intent from createIntent. updateButtonState runs first so the confirm listener is
     * attached according to the initial state.
     */
    @Override
    public void setListeners() {
        updateButtonState();
        backButton.setOnClickListener(this);
        selectedLocationText.setOnClickListener(this);
        filePath = getIntent().getStringExtra("FILE_PATH");
        checkInTime = getIntent().getStringExtra("CHECK_IN_TIME");
        checkOutTime = getIntent().getStringExtra("CHECK_OUT_TIME");
        showDetails = getIntent().getBooleanExtra("IS_SHOW_DETAILS", false);
        getIntent().getDoubleExtra("CHECK_IN_LATITUDE", 0.0);
        getIntent().getDoubleExtra("CHECK_IN_LONGITUDE", 0.0);
        // Only an OD check-out picks up an existing OD details model. The checkbox then offers to
        // edit it instead of adding new details.
        if (AppConstants.attendanceType == 2) {
            if (AppConstants.attendanceMode != 1) {
                odDetailModel = getIntent().getParcelableExtra("OD_DETAIL_MODEL");
                if (odDetailModel != null) {
                    submitDetailsCheckBox.setText("Edit Details");
                }
            }
        }
        if (filePath != null) {
            if (!filePath.isEmpty()) {
            }
        }
        Log.d("ImagePath", "" + filePath);
        if (AppConstants.attendanceType == 1) {
            workingTypeText.setText("Office");
            reasonTitle.setVisibility(View.VISIBLE);
            reasonInput.setVisibility(View.VISIBLE);
        } else if (AppConstants.attendanceType == 2) {
            workingTypeText.setText("Outdoor Duty");
            reasonInput.setVisibility(View.VISIBLE);
            reasonTitle.setVisibility(View.VISIBLE);

        } else {
            workingTypeText.setText("Work From Home");
            reasonInput.setVisibility(View.VISIBLE);
            reasonTitle.setVisibility(View.VISIBLE);
        }
        if (AppConstants.attendanceMode == 1) {
            confirmButton.setText("Confirm Check In");
        } else {
            confirmButton.setText("Confirm Check Out");
        }
        // Times are shown only on check-out (mode 2). They are parsed as UTC in yyyy-MM-dd
        // HH:mm:ss form and shown as HH:mm in the device time zone. Example: a time part of
        // 04:30:00 UTC shows as 10:00 on a device at UTC+5:30. Empty, null or the literal text
        // null shows four dots instead.
        if (AppConstants.attendanceMode == 2 && checkInTime != null && !checkInTime.isEmpty() && (!checkInTime.equalsIgnoreCase("null"))) {
            try {
                SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                java.util.Date date = parserSDF.parse(checkInTime);
                String time = (String) DateFormat.format("HH:mm", date);
                checkInTimeText.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkInTimeText.setText("....");
        }
        if (AppConstants.attendanceMode == 2 && checkOutTime != null && !checkOutTime.isEmpty() && (!checkOutTime.equalsIgnoreCase("null"))) {
            try {
                SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                parserSDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                java.util.Date date = parserSDF.parse(checkOutTime);
                String time = (String) DateFormat.format("HH:mm", date);
                checkOutTimeText.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            checkOutTimeText.setText("....");
        }

        // When the details flow is used, the free-text reason is hidden. validateReason also skips
        // its empty-reason check in this case.
        if (showDetails) {
            submitDetailsCheckBox.setVisibility(View.VISIBLE);
            reasonTitle.setVisibility(View.GONE);
            reasonInput.setVisibility(View.GONE);
        }
        submitDetailsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checking the box opens the details screen only with a connection. Offline, a
                // message is shown and the checkbox is left checked.
                if (NetworkUtils.isNetworkAvailable(ConfirmCheckInCheckOutActivity.this)) {
                    if (isChecked) {
                        // A check-in, or a check-out without an existing model, opens the add flow
                        // and waits for result 3232. Otherwise the existing model is opened for
                        // editing under the saved od_id, with no result expected.
                        if (AppConstants.attendanceMode == 1 || odDetailModel == null) {
                            startActivityForResult(AddODDetailsActivity.Companion.createIntent(ConfirmCheckInCheckOutActivity.this, 1, "", null, false, false), 3232);
                        } else {
                            startActivity(AddODDetailsActivity.Companion.createIntent(ConfirmCheckInCheckOutActivity.this, 2, PrefUtils.getString(ConfirmCheckInCheckOutActivity.this, "od_id"), odDetailModel, true, true));
                        }
                    }
                } else {
                    DialogUtils.showMessage(ConfirmCheckInCheckOutActivity.this, "Not Connected To Internet");
                }
            }
        });

    }

    // Great-circle distance in metres between two points given in degrees
    private double calculateDistance(float originLatitude, float originLongitude, float destinationLatitude, float destinationLongitude) {
        // 57.29578 is the number of degrees in one radian, so these lines convert degrees to
        // radians.
        double radLatOrigin = originLatitude / 57.29578f;
        double radLongOrigin = originLongitude / 57.29578f;
        double radLatDestination = destinationLatitude / 57.29578f;
        double radLongDestination = destinationLongitude / 57.29578f;
        double distance = 0.0d;
        try {
            // Spherical law of cosines with an Earth radius of 6,366,000 m. The three products
            // reduce to cos lat1 cos lat2 cos(lon1 - lon2) + sin lat1 sin lat2. Example: two
            // points 0.01 degrees of latitude apart on the same meridian give 6366000 × 0.00017453
            // ≈ 1111 m. Inputs are floats, so coordinates carry only about 7 significant digits.
            distance = 6366000.0d * Math.acos((Math.cos(radLatOrigin) * Math.cos(radLongOrigin) * Math.cos(radLatDestination) * Math.cos(radLongDestination)) + (Math.cos(radLatOrigin) * Math.sin(radLongOrigin) * Math.cos(radLatDestination) * Math.sin(radLongDestination)) + (Math.sin(radLatOrigin) * Math.sin(radLatDestination)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    /**
     * Runs after a successful submission, just before leaving with RESULT_OK. After an office
     * check-in at a matched location with the attendance check on, it registers the office
     * geofence. An office check-out removes the geofence if the active flag was ever stored. OD
     * attendance only sets or clears the trip flags that the tracking code reads.
     */
    private void finishWithResult() {
        if (AppConstants.attendanceType == 1) {
            if (AppConstants.attendanceMode == 1) {
                if (geofenceMatched) {
                    if (isAttendanceChecked) {
                        PrefUtils.putBoolean(context, PrefUtils.geofenceActiveKey, true);
                        addGeofence(ConfirmCheckInCheckOutActivity.this);
                    }
                }
            } else {
                // hasKey guards removal, so a check-out without an earlier geofence setup never
                // calls the geofencing client.
                if (PrefUtils.hasKey(context, PrefUtils.geofenceActiveKey)) {
                    PrefUtils.putBoolean(context, PrefUtils.geofenceActiveKey, false);
                    removeGeofence();
                }
            }

        }

        if (AppConstants.attendanceType == 2) {
            if (AppConstants.attendanceMode == 1) {
                PrefUtils.setBoolean(context, PrefUtils.tripActiveKey, true);
                new LocationTrackerPreferences().writeBoolean(context, LocationKeys.Companion.getTripKey(), true);
                PrefUtils.saveBoolean(context, "is_trip_ongoing", true);
            } else {
                PrefUtils.saveBoolean(ConfirmCheckInCheckOutActivity.this, "is_trip_ongoing", false);
            }
        }
        setResult(RESULT_OK);
        onBackPressed();
    }

    private void removeGeofence() {
        // The active flag is set to false on both success and failure, so a failed removal never
        // leaves preferences claiming a live geofence.
        geofencingClient.removeGeofences(geofenceHelper.getGeofencePendingIntent()).addOnSuccessListener((Activity) context, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d("onRemoveSuccess", "geofence removed");
                PrefUtils.putBoolean(context, PrefUtils.geofenceActiveKey, false);
            }
        }).addOnFailureListener((Activity) context, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                PrefUtils.putBoolean(context, PrefUtils.geofenceActiveKey, false);
                Log.d("onRemoveFailure", "geofence not removed");
            }
        });
    }

    /**
     * Maps the view model's status codes to UI outcomes. Code 164 shows the message and re-enables
     * the button for a retry. Codes 162 and 165 show a failure dialog that leaves the screen, and
     * 165 also re-enables back navigation. Code 161 shows success and runs finishWithResult. Code
     * 166 shows success and opens the home screen. For any other code, submitting is cleared, but
     * the loader and the button are left as they were.
     */
    private void handleSubmitResponse(ApiResponse body) {
        submitting = false;
        if (body.getStatusCode() == 164) {
            stateView.showMessage(body.getMessage());
            updateButtonState();
        } else if (body.getStatusCode() == 162) {
            stateView.hideLoader();
            DialogUtils.showInfoDialog(this, "Failed", body.getMessage(), "Ok", this::onBackPressed, true, false);
        } else if (body.getStatusCode() == 165) {
            stateView.hideLoader();
            DialogUtils.showInfoDialog(this, "Failed", body.getMessage(), "Ok", this::onBackPressed, true, false);
            setBackEnabled(true);
        } else if (body.getStatusCode() == 161) {
            stateView.showSuccess();
            DialogUtils.showSuccessDialog(this, (AppConstants.attendanceMode == 1 ? "Successfully Check-In" : "Successfully Check-Out"), () -> finishWithResult());
        } else if (body.getStatusCode() == 166) {
            stateView.showSuccess();
            DialogUtils.showSuccessDialog(this, (AppConstants.attendanceMode == 1 ? "Successfully Check-In" : "Successfully Check-Out"), () -> goHome());
        }
    }

    /**
     * Marks the result OK and opens HomeActivity in a new task. This screen is not finished here.
     */
    private void goHome() {
        setResult(RESULT_OK);
        startActivity(new Intent(ConfirmCheckInCheckOutActivity.this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * On devices below Q, tracking starts once the office geofence is registered. On failure only
     * the error is logged and no service starts.
     */
    private void onGeofenceAdded(Void aVoid) {
        Log.d(TAG, "onSuccess: Geofence Added...");
        startLocationService();
    }

    private void onGeofenceFailed(Exception e) {
        String errorMessage = geofenceHelper.getErrorMessage(e);
        Log.d(TAG, "onFailure: " + errorMessage);
    }

    /**
     * On Q and above, this is the success path after a registration that needed background
     * permission. It likewise starts the location service.
     */
    private void onBackgroundGeofenceAdded(Void aVoid) {
        Log.d(TAG, "onSuccess: Geofence Added...");
        startLocationService();
    }

    private void onBackgroundGeofenceFailed(Exception e) {
        String errorMessage = geofenceHelper.getErrorMessage(e);
        Log.d(TAG, "onFailure: " + errorMessage);
    }


    private void goBack() {
        onBackPressed();
    }

    /**
     * Request code 3 sends the result to the background branch of onRequestPermissionsResult.
     */
    private void requestBackgroundLocation() {
        ActivityCompat.requestPermissions(ConfirmCheckInCheckOutActivity.this,
                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                3);
    }

    /**
     * Request code 4 makes a denial there show the toast asking for location permission.
     */
    private void requestFineLocation() {
        ActivityCompat.requestPermissions(ConfirmCheckInCheckOutActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                4);
    }

    /**
     * Submits after the user accepts the forced check-in or check-out dialog. It sends the same
     * data as submitAttendance, including notInGeofence, which is true at this point. It also
     * disables back navigation while the request runs. It does not call updateButtonState, so the
     * button keeps its previous state until a reply arrives.
     */
    private void submitForced(boolean isCheckIn, boolean isAutoSubmit) {
        stateView.showLoader();
        setBackEnabled(false);
        submitting = true;
        pendingSubmit = true;
        viewModel
                .uploadVisitingFiles(
                        isCheckIn,
                        filePath,
                        currentLocation != null ? new double[]{currentLocation.getLatitude(), currentLocation.getLongitude()} : new double[]{0, 0},
                        address,
                        AppConstants.attendanceType == 2 ? "7" : "1",
                        reasonInput.getText().toString().trim(),
                        notInGeofence,
                        false,
                        0,
                        showDetails,
                        submitDetailsCheckBox.isChecked(),
                        odDetailsResult,
                        0.0,
                        0,
                        AppConstants.attendanceType,
                        DateUtils.getCurrentTimestamp("yyyy-MM-dd'T'HH:mm:ss'Z'", true),
                        locationId,
                        null,
                        String.valueOf(new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getDistanceKey())),
                        PrefUtils.getBoolean(this, PrefUtils.autoSubmitKey)
                        , "", isAutoSubmit
                );
    }

    /**
     * Adds a progress bar to ll_progress_bar if the layout has one, then shows the loader layout
     * in a dialog. The dialog is kept in loaderDialog so bindViews can cancel it.
     */
    private void showLoader() {
        View loader = getLayoutInflater().inflate(R.layout.layout_dahsboard_loader, null);
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout layout = findViewById(R.id.ll_progress_bar);
        if (layout != null) {
            layout.addView(progressBar);
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, 5);
        builder.setView(loader);
        loaderDialog = builder.create();
        loaderDialog.show();

    }


    /**
     * Runs on confirm for office attendance when online. It recomputes the match from the current
     * fix, with office locations first and then geofence locations, and records the first
     * containing location. Without a location id, a required attendance check ends in the
     * not-available dialog. Without the check, the user is offered a forced submission instead.
     * Any other type, or a known id, goes straight to submitAttendance.
     */
    private void checkGeofences(boolean submittingCheckIn) {
        // Reset first, so a match from an earlier press or from the observer cannot carry over
        // when the user has since moved.
        notInGeofence = true;

        if (AppConstants.attendanceType==1) {

            for (int i = 0; i < officeLocations.size(); i++) {
                if (currentLocation != null && officeLocations.get(i).getLatitude() != 0 && officeLocations.get(i).getLongitude() != 0) {

                    double distance = calculateDistance((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
                            (float) officeLocations.get(i).getLatitude(), (float) officeLocations.get(i).getLongitude());
                    if (distance <= officeLocations.get(i).getRadius()) {
                        officeLatitude = officeLocations.get(i).getLatitude();
                        officeLongitude = officeLocations.get(i).getLongitude();
                        // An office match sets the fixed office id string. A geofence match below
                        // sets that location's own id instead.
                        locationId = "WRNGLOCATIONID";
                        geofenceMatched=true;
                        PrefUtils.putFloat(ConfirmCheckInCheckOutActivity.this, PrefUtils.geofenceDistanceKey, officeLocations.get(i).getRadius());
                        PrefUtils.putSessionString(SessionManager.getAppContext(), PrefUtils.lastLocationIdKey, locationId);
                        notInGeofence = false;
                        break;
                    }
                }
            }

            if (notInGeofence) {
                for (int i = 0; i < geofenceLocations.size(); i++) {
                    if (currentLocation != null && geofenceLocations.get(i).getLatitude() != 0 && geofenceLocations.get(i).getLongitude() != 0) {
                        double distance = calculateDistance((float) currentLocation.getLatitude(), (float) currentLocation.getLongitude(),
                                (float) geofenceLocations.get(i).getLatitude(), (float) geofenceLocations.get(i).getLongitude());
                        if (distance <= geofenceLocations.get(i).getRadius()) {
                            officeLatitude = geofenceLocations.get(i).getLatitude();
                            officeLongitude = geofenceLocations.get(i).getLongitude();
                            notInGeofence = false;
                            geofenceMatched = true;
                            PrefUtils.putFloat(ConfirmCheckInCheckOutActivity.this, PrefUtils.geofenceDistanceKey, geofenceLocations.get(i).getRadius());
                            locationId = geofenceLocations.get(i).getLocationId();
                            PrefUtils.putSessionString(SessionManager.getAppContext(), PrefUtils.lastLocationIdKey, locationId);
                            break;
                        }
                    }
                }
            }

            // A picker selection or an id left from an earlier match also counts here, because
            // only an empty locationId is rejected.
            if (isAttendanceChecked) {
                selectedLocationText.setVisibility(View.GONE);
                if (locationId.isEmpty()) {
                    showNotAvailable(submittingCheckIn);
                    return;
                }
            } else {
                if (AppConstants.attendanceType != 2) {
                    selectedLocationText.setVisibility(View.VISIBLE);
                }
                if (locationId.isEmpty()) {
                    showForcedDialog(submittingCheckIn, false);
                    return;
                }
            }
        }

        submitAttendance(submittingCheckIn, false);
    }

    /**
     * Returns the entries not yet granted, in their original order. An empty input gives an empty
     * list.
     */
    private ArrayList<String> filterMissingPermissions(ArrayList<String> permissions) {
        ArrayList<String> missing = new ArrayList<>();
        Iterator<String> it = permissions.iterator();
        while (it.hasNext()) {
            String permission = it.next();
            if (!isPermissionGranted(permission)) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Starts a submission after the confirm gates pass. Online, any pending offline OD records are
     * synced first, and nothing new is submitted on that press. Otherwise, an OD check-in needs
     * background permission and a reason, an OD check-out uploads its tracking points through
     * saveOdLocation, and office attendance goes through the geofence check. Offline,
     * checkOfficeAndSubmit submits with the saved location id and no distance check.
     */
    private void startAttendance() {
        new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getDistanceKey());
        // Set on every press, before the network check.
        AppConstants.offlineMode = true;
        if (NetworkUtils.isNetworkAvailable(this)) {

            if (pendingLocations.getAll().size() > 0) {
                // The connection flag from onNetworkChanged is passed on, not the fresh check
                // above. If it is false, syncData starts nothing.
                syncData(internetConnected);
            } else {
                clearSession();

                if (AppConstants.attendanceType == 2) {
                    if (AppConstants.attendanceMode == 1) {
                        if (backgroundPermissionGranted) {
                            // An OD check-in without a reason stops at the toast, unless the
                            // details flow replaces the reason.
                            if (validateReason()) {
                                submitAttendance(true, true);
                            }
                        } else {
                            // Without the background permission, the disclaimer asks for it.
                            // Android Q and above request background location (code 3), older
                            // devices request fine location (code 4). The user must press confirm
                            // again once it is granted. Deny leaves the screen.
                            DialogUtils.showConfirmDialog(this, "Disclaimer", HtmlCompat.fromHtml(disclaimerHtml, 0)
                                            + "\n" + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.disclaimer), "Allow",
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAndroidQ) {
                                                ActivityCompat.requestPermissions(ConfirmCheckInCheckOutActivity.this,
                                                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                        3);
                                            } else {
                                                ActivityCompat.requestPermissions(ConfirmCheckInCheckOutActivity.this,
                                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                        4);
                                            }
                                        }
                                    }, "Deny", () -> goBack(), false, false, false, false, R.drawable.info_warning);
                        }
                    } else {

                        // An OD check-out does not submit directly. saveOdLocation uploads the
                        // tracking points, and sendLocationBatch submits the check-out once that
                        // upload succeeds.
                        saveOdLocation();
                    }
                } else {
                    if (AppConstants.attendanceMode == 1) {
                        // validateReason only checks OD check-in, so for office attendance it
                        // always returns true here.
                        if (validateReason())
                            checkGeofences(true);
                    } else {
                        checkGeofences(false);
                    }
                }
            }
        } else {
            clearSession();
            // Offline, mode 1 means check-in and any other mode means check-out.
            checkOfficeAndSubmit(AppConstants.attendanceMode == 1 ? true : false, false);
        }


    }

    /**
     * For an OD check-in it only sets the trip flags. For a check-out it adds the distance from
     * the last stored tracker position to the current fix onto the stored trip distance. It then
     * appends one final point for the current position to the cached tracking points and uploads
     * them through sendLocationBatch. All three branches build that final point the same way,
     * whether the cache has points, is empty or is null.
     */
    private void saveOdLocation() {
        if (AppConstants.attendanceType == 2) {
            if (AppConstants.attendanceMode == 1) {
                PrefUtils.setBoolean(context, PrefUtils.tripActiveKey, true);
                new LocationTrackerPreferences().writeBoolean(context, LocationKeys.Companion.getTripKey(), true);
                PrefUtils.saveBoolean(context, "is_trip_ongoing", true);
            } else {
                try {
                    PrefUtils.saveBoolean(this, "is_trip_ongoing", false);
                    double totalDistance = 0.0;
                    try {
                        if (currentLocation != null) {
                            float latitude = Float.parseFloat(String.valueOf(currentLocation.getLatitude()));
                            float longitude = Float.parseFloat(String.valueOf(currentLocation.getLongitude()));
                            // The stored tracker coordinates are the last recorded point. Without
                            // a current fix, totalDistance stays 0 and the stored distance is
                            // rewritten unchanged.
                            totalDistance = calculateDistance(latitude, longitude, new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getLatitudeKey()), new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getLongitudeKey()));
                        }

                        float totalDistanceValid = new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getDistanceKey()) + Float.parseFloat(String.valueOf(totalDistance));
                        new LocationTrackerPreferences().writeFloat(this, LocationKeys.Companion.getDistanceKey(), totalDistanceValid);
                        Log.d("totalDistanceValid", String.valueOf(totalDistanceValid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ArrayList<AttendanceTrackingModel> locationData;
                    if (locationCache.getTrackingList() != null) {
                        if (locationCache.getTrackingList().size() > 0) {
                            locationData = locationCache.getTrackingList();
                            Log.d("Oddlistdata", locationData.toString());
                            if (locationData.size() > 100) {
                                for (int i = 0; i < locationData.size(); i++) {
                                    if (i >= locationData.size()) {

                                        break;
                                    }
                                }
                            }

                            AttendanceTrackingModel trackingModel = new AttendanceTrackingModel();
                            // The timestamp includes milliseconds and a numeric zone offset,
                            // unlike the UTC Z format sent with the submission.
                            trackingModel.setCreatedOn(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").toString());
                            trackingModel.setOnline(NetworkUtils.getNetworkType(this) != NetworkUtils.NETWORK_NONE);
                            if (currentLocation != null) {
                                trackingModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                                trackingModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                                double accuracy = currentLocation.getAccuracy();
                                // Accuracy is kept only when strictly between 0 and 20 metres, and
                                // -1 is sent otherwise. Example: 12.5 is sent as 12.5, while 35.0
                                // or 0 becomes -1.
                                trackingModel.setAccuracy(accuracy > 0 && accuracy < 20 ? String.valueOf(accuracy) : "-1");
                            }

                            // A zero distance is written as 0.0 explicitly. Otherwise the computed
                            // leg distance is written as text.
                            if (totalDistance == 0) {
                                trackingModel.setAppDistance("0.0");
                            } else {
                                trackingModel.setAppDistance(String.valueOf(totalDistance));
                            }
                            locationData.add(trackingModel);

                            Log.d("Oddlistdata", locationData.toString());

                            // Uses the OD id saved in preferences under od_id. With no connection,
                            // sendLocationBatch does nothing and the final point is not stored.
                            sendLocationBatch(locationData, PrefUtils.getString(context, "od_id"));
                        } else {
                            locationData = new ArrayList<>();

                            AttendanceTrackingModel trackingModel = new AttendanceTrackingModel();
                            trackingModel.setCreatedOn(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").toString());
                            trackingModel.setOnline(NetworkUtils.getNetworkType(this) != NetworkUtils.NETWORK_NONE);
                            if (currentLocation != null) {
                                trackingModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                                trackingModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                                double accuracy = currentLocation.getAccuracy();
                                trackingModel.setAccuracy(accuracy > 0 && accuracy < 20 ? String.valueOf(accuracy) : "-1");
                            }

                            if (totalDistance == 0) {
                                trackingModel.setAppDistance("0.0");
                            } else {
                                trackingModel.setAppDistance(String.valueOf(totalDistance));
                            }

                            locationData.add(trackingModel);


                            sendLocationBatch(locationData, PrefUtils.getString(context, "od_id"));
                        }
                    } else {
                        locationData = new ArrayList<>();

                        AttendanceTrackingModel trackingModel = new AttendanceTrackingModel();
                        trackingModel.setCreatedOn(DateUtils.format(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ").toString());
                        trackingModel.setOnline(NetworkUtils.getNetworkType(this) != NetworkUtils.NETWORK_NONE);
                        if (currentLocation != null) {
                            trackingModel.setLatitude(String.valueOf(currentLocation.getLatitude()));
                            trackingModel.setLongitude(String.valueOf(currentLocation.getLongitude()));
                            double accuracy = currentLocation.getAccuracy();
                            trackingModel.setAccuracy(accuracy > 0 && accuracy < 20 ? String.valueOf(accuracy) : "-1");
                        }

                        if (totalDistance == 0) {
                            trackingModel.setAppDistance("0.0");
                        } else {
                            trackingModel.setAppDistance(String.valueOf(totalDistance));
                        }

                        locationData.add(trackingModel);

                        sendLocationBatch(locationData, PrefUtils.getString(context, "od_id"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the disclaimer only when a needed permission is missing. Without fine location it asks
     * for fine location (code 4). On Q and above, with fine granted but background missing, it
     * asks for background (code 3). If everything needed is granted, it returns without a dialog.
     * Deny always leaves the screen.
     */
    private void showLocationDisclaimer(Context context) {
        String message;
        Runnable positive;
        Runnable negative;
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            message = HtmlCompat.fromHtml(disclaimerHtml, 0) + "\n" + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.disclaimer);
            positive = () -> requestFineLocation();
            negative = this::onBackPressed;
        } else {
            // Below Q, background location is not a separate permission, so fine location is
            // enough and no dialog is shown.
            if (!isAndroidQ) {
                isMarshmallowOrAbove();
            }
            if (!isAndroidQ) {
                return;
            }
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                message = HtmlCompat.fromHtml(disclaimerHtml, 0) + "\n" + getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.disclaimer);
                positive = () -> requestBackgroundLocation();
                negative = this::onBackPressed;
            } else {
                isMarshmallowOrAbove();
                return;
            }
        }
        DialogUtils.showConfirmDialog(this, "Disclaimer", message, "Allow", positive, "Deny", negative, false, false, false, false, R.drawable.info_warning);
    }

    private boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }


    /**
     * From API 26, a background start needs startForegroundService, and older versions use
     * startService. Start failures are only logged, and attendance continues.
     */
    private void startLocationService() {
        Intent intent = new Intent(this, LocationUpdateServiceNew.class);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the office geofence around the matched centre, using the radius saved by the
     * matcher. A saved radius of 0, which also covers no saved value, falls back to 200 m. The
     * centre is saved to preferences first. Registration happens only with the permissions the
     * platform needs, which includes background location on Q and above. Without them nothing is
     * registered and no error is shown.
     */
    @SuppressLint("MissingPermission")
    private void addGeofence(Context context) {
        try {
            float radius = PrefUtils.getFloat(context, PrefUtils.geofenceDistanceKey);
            Log.d("geofence distance", String.valueOf(radius));
            PrefUtils.putString(this, PrefUtils.geofenceLatitudeKey, String.valueOf(officeLatitude));
            PrefUtils.putStringValue(this, PrefUtils.geofenceLongitudeKey, String.valueOf(officeLongitude));
            Location location = new Location("");
            location.setLatitude(officeLatitude);
            location.setLongitude(officeLongitude);
            Log.d("geofenceLocation", location.toString());
            Geofence geofence;
            if (radius == 0) {
                geofence = geofenceHelper.buildGeofence(AppConstants.officeGeofenceId, location, 200.0f, 7);
            } else {
                geofence = geofenceHelper.buildGeofence(AppConstants.officeGeofenceId, location, radius, 7);
            }
            GeofencingRequest geofencingRequest = geofenceHelper.buildGeofencingRequest(geofence);
            PendingIntent pendingIntent = geofenceHelper.getGeofencePendingIntent();
            if (isAndroidQ) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(this::onBackgroundGeofenceAdded).addOnFailureListener(this::onBackgroundGeofenceFailed);
                }
            } else {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(this::onGeofenceAdded).addOnFailureListener(this::onGeofenceFailed);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offline submission path. Only office attendance with the attendance check on is stopped, and
     * only when there is no location id. That id comes from the value saved when bindViews ran
     * offline. No distance check runs here.
     */
    private void checkOfficeAndSubmit(boolean submittingCheckIn, boolean isAutoSubmit) {
        if (AppConstants.attendanceType == 1) {
            if (isAttendanceChecked) {
                if (locationId.isEmpty()) {
                    showNotAvailable(submittingCheckIn);
                    return;
                }
            }
        }

        submitAttendance(submittingCheckIn, isAutoSubmit);
    }

    /**
     * True when fine location is granted and, on Q and above, background location too.
     */
    private boolean hasLocationPermissions(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (!isAndroidQ) {
                return true;
            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Yes submits anyway through submitForced. No leaves the screen. The dialog title and text
     * follow whether this is a check-in or a check-out.
     */
    private void showForcedDialog(boolean submittingCheckIn, boolean isAutoSubmit) {
        DialogUtils.showConfirmDialog(this, (submittingCheckIn ? "Forced Check-In" : "Forced Check-Out"),
                getString((submittingCheckIn ? R.string.force_checkin : R.string.force_checkout))
                , "Yes",
                () -> submitForced(submittingCheckIn, isAutoSubmit),
                "No",
                new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, true, true, false, false, R.drawable.info_warning);
    }

    /**
     * Only an OD check-in without the details flow needs a typed reason. Whitespace alone counts
     * as empty.
     */
    private boolean validateReason() {
        if (!showDetails && AppConstants.attendanceType == 2 && AppConstants.attendanceMode == 1) {
            if (reasonInput.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, "Please enter reason!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the attendance through the view model. It passes the photo path, the current fix (0,0
     * without one), the geocoded address, the attendance code (7 for OD, 1 otherwise), the trimmed
     * reason, the geofence result, the details, the current UTC time, the location id, the stored
     * trip distance and the auto-submit preference. The reply comes back through the apiResponse
     * observer in setupViews. The loader and the disabled button stay until handleSubmitResponse
     * runs.
     */
    private void submitAttendance(boolean isCheckIn, boolean isAutoSubmit) {
        stateView.showLoader();
        submitting = true;
        pendingSubmit = true;
        updateButtonState();
        viewModel
                .uploadVisitingFiles(
                        isCheckIn,
                        filePath,
                        currentLocation != null ? new double[]{currentLocation.getLatitude(), currentLocation.getLongitude()} : new double[]{0, 0},
                        address,
                        AppConstants.attendanceType == 2 ? "7" : "1",
                        reasonInput.getText().toString().trim(),
                        notInGeofence,
                        false,
                        0,
                        showDetails,
                        submitDetailsCheckBox.isChecked(),
                        odDetailsResult,
                        0.0,
                        0,
                        AppConstants.attendanceType,
                        DateUtils.getCurrentTimestamp("yyyy-MM-dd'T'HH:mm:ss'Z'", true),
                        locationId,
                        null,
                        String.valueOf(new LocationTrackerPreferences().readFloat(this, LocationKeys.Companion.getDistanceKey())),
                        PrefUtils.getBoolean(this, PrefUtils.autoSubmitKey)
                        , "", isAutoSubmit
                );
    }

    /**
     * A result of 0 is ConnectionResult.SUCCESS. A problem the user can fix shows Google's error
     * dialog. Any other problem finishes the activity, because location and maps cannot work
     * without Play Services.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode != 0) {
            if (availability.isUserResolvableError(resultCode)) {
                availability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Draws one marker at the current fix, since clearing first removes the previous marker. It
     * then geocodes the address that the submission sends, shows the accuracy in metres and marks
     * the location as ready. Until onMapReady has run, map is null and the exception handler
     * swallows the failure, so the address is not refreshed.
     */
    private void updateLocationOnMap() {
        try {
            this.map.clear();
            if (this.currentLocation != null) {
                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude()));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.location));
                this.map.addMarker(marker);
                // The geocoder lookup runs on the calling thread every time a fix arrives.
                String completeAddressString = GeocoderUtils.getAddressFromLocation(this, currentLocation.getLatitude(), currentLocation.getLongitude());
                this.address = completeAddressString;
                addressText.setText(completeAddressString);
                locationReady = true;
                accuracyText.setText("" + currentLocation.getAccuracy());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user they are at no allowed office location. Ok leaves the screen without
     * submitting.
     */
    private void showNotAvailable(boolean isCheckIn) {
        DialogUtils.showInfoDialog(this, (isCheckIn ? "Check-In Not Available" : "Check-Out Not Available"), "You are not available at office location", "Ok",
                new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                }, false, false);
    }

    /**
     * The dialog cannot be cancelled with back. Yes opens the system location settings, and No
     * only closes the dialog.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Priority 100 is high accuracy in the fused API, with updates every 5 s and no faster than
     * every 2 s. The request is kept in a field. Without permission a toast is shown, but the
     * request is still made.
     */
    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();
        this.locationRequest = locationRequest;
        locationRequest.setPriority(100);
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(2000);
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "You need to enable permissions to display location !", Toast.LENGTH_SHORT).show();
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, locationRequest, this);
    }

    /**
     * Uploads pending offline OD records through OfflineAttendanceSync. If the network type
     * changed since the last stored value, or there is none, it resets the retry count, stores the
     * new type and cancels queued attendance requests. A sync starts only when none is running,
     * the passed flag says connected and records exist. The syncRunning flag is set before the
     * sync starts, so a second press does not start another.
     */
    private void syncData(boolean isConnected) {
        OfflineOdRepository offlineRepository = new OfflineOdRepository(this);
        if (NetworkUtils.getNetworkType(this) != PrefUtils.getIntValue(this, PrefUtils.networkTypeKey) || NetworkUtils.getNetworkType(this) == NetworkUtils.NETWORK_NONE) {
            AppConstants.retryCount = 0;
            PrefUtils.putInt(this, PrefUtils.networkTypeKey, NetworkUtils.getNetworkType(this));
            ApiClient.getInstance(this).getRequestQueue().cancelAll(AppConstants.attendanceModule);
        }
        if (!AppConstants.syncRunning) {
            Log.d("CALL FOR SYNCING", String.valueOf(isConnected));
            if (isConnected) {
                if (offlineRepository.getAll().size() > 0) {
                    OfflineAttendanceSync locationSyncHelper = new OfflineAttendanceSync(this);
                    AppConstants.syncRunning = true;
                    locationSyncHelper.syncAttendance();
                }
            }
        }

    }


}
