/*
 * Runs as a foreground Android service that takes fused location fixes and, while a trip is
 * flagged in preferences, saves filtered points to a local tracking repository and uploads them in
 * batches. onCreate builds the repository, the location request, the fused client callback and the
 * notification channel. onStartCommand enters the foreground and requests updates. Each fix goes
 * through onLocationChanged, which picks geofence mode, trip mode (handleTripLocation) or
 * shutdown. Points go to uploadLocations, and its UploadResponseHandler deletes the sent rows and
 * applies settings sent back by the server. Shared state includes the uploadInFlight gate, the
 * companion nextUpdateTime and minDistance, and the last-point coordinates kept in
 * LocationTrackerPreferences.
 */
package com.gardavik.services

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.attendance3.AttendanceTrackingRepository
import com.gardavik.attendance3.OfflineOdRepository
import com.gardavik.locationTracker.LocationKeys
import com.gardavik.locationTracker.LocationTrackerPreferences
import com.gardavik.network.ApiClient
import com.gardavik.util.DateUtils
import com.gardavik.util.NetworkUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.venue.AttendanceTrackingModel
import com.android.volley.VolleyError

import kotlin.jvm.internal.Ref
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

import org.json.JSONArray
import org.json.JSONObject

/**
 * Fixes reach this class through fusedLocationClient and locationCallback, which forward to
 * onLocationChanged. The GoogleApiClient callbacks only matter if googleApiClient connects.
 */
class LocationUpdateServiceNew : Service(), GoogleApiClient.ConnectionCallbacks, LocationListener,
    GoogleApiClient.OnConnectionFailedListener {

    /**
     * Built in onCreate by buildGoogleApiClient. stopLocationUpdates removes updates through it
     * only while it reports itself connected.
     */
    private lateinit var googleApiClient: GoogleApiClient
    /**
     * Configured in createLocationRequest and used by every startLocationUpdates call, so changing
     * it changes the interval of each later request.
     */
    private lateinit var locationRequest: LocationRequest

    private lateinit var powerManager: PowerManager
    /**
     * A reset in handleTripLocation runs only when this is true and locationCounter has reached 6.
     */
    private var resetOnCount = false
    /**
     * Counts trip fixes that had a saved previous point. resetLocationTracking sets it back to 0.
     */
    private var locationCounter = 0
    /**
     * Set true just before a request is sent and cleared by both handler callbacks.
     * uploadLocations does nothing while it is true, so this class has at most one upload pending.
     */
    private var uploadInFlight = false
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationCallback: LocationCallback
    private lateinit var notificationManager: NotificationManager
    /**
     * Set once in onCreate. startForeground, notify and cancel all use it, so they all act on the
     * same notification.
     */
    private var notificationId = 0
    /**
     * Holds the tracking rows. handleTripLocation inserts them, uploadLocations reads them, and
     * the response handler deletes them by id.
     */
    private lateinit var locationStore : AttendanceTrackingRepository
    companion object {
        /**
         * Companion fields are shared by every instance. This value sets the request interval and
         * the default wait between uploads when the server sends no apiTimeDelay.
         */
        private var updateIntervalMs: Long = 5000
        /**
         * Minimum movement in metres before a trip fix is stored. It is reloaded from
         * KEY_MIN_DISTANCE on each trip fix and falls back to 10.0.
         */
        private var minDistance: Double = 10.0
        fun getUpdateInterval(): Long = updateIntervalMs
        /**
         * Epoch milliseconds after which a non-first trip fix may trigger an upload. It starts at
         * class-load time, so the first check passes, and onSuccess moves it forward.
         */
        private var nextUpdateTime = System.currentTimeMillis()
        fun setNextUpdateTime(value: Long) {
            nextUpdateTime = value
        }
        /**
         * Compares createdOn as text. With the yyyy-MM-dd'T'HH:mm:ss.SSSZ format and the same zone
         * offset, text order equals time order, e.g. "2020-01-01T09:00:00.000+0000" sorts before
         * "2020-01-01T10:00:00.000+0000".
         */
        private fun compareByCreatedOn(first: AttendanceTrackingModel, second: AttendanceTrackingModel): Int {
            return first.getCreatedOn().compareTo(second.getCreatedOn())
        }
        /**
         * Lets the response handler call the private stopLocationUpdates on the given instance.
         */
        fun stopLocationUpdatesStatic(lusn : LocationUpdateServiceNew){
            lusn.stopLocationUpdates()
        }
        /**
         * Calls startForeground with the instance's fixed id and a freshly built notification.
         * onCreate posts this call to the main looper.
         */
        private fun startForegroundNotification(lusn : LocationUpdateServiceNew) {
            lusn.startForeground(lusn.notificationId, lusn.buildNotification())
        }
    }
    /**
     * Used by uploadLocations to sort stored rows oldest first before it takes the first 100.
     */
    private val createdOnComparator : Comparator<AttendanceTrackingModel> = Comparator { record1, record2 ->
        compareByCreatedOn(record1, record2)
    }


    /**
     * Returns null, so binding gives no interface. The service works only through start requests.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.e("LocationUpdateService", "onBind: ")
        return null
    }

    /**
     * Requests fused updates again when googleApiClient reports it has connected.
     */
    override fun onConnected(bundle: Bundle?) {
        Log.e("LocationUpdateService", "onConnected")
        startLocationUpdates()
    }

    override fun onConnectionSuspended(cause: Int) {
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e("LocationUpdateService", "onConnectionFailed")
    }

    /**
     * Everything startLocationUpdates and onLocationChanged need (repository, request, client,
     * callback, notification manager) is set up here, before onStartCommand can run.
     */
    override fun onCreate() {
        super.onCreate()
        Log.e("LocationUpdateService", "onCreate LocationUpdateService New")
        notificationId = 1239808
        // The creation time becomes the baseline that updateServiceStartTime compares against on
        // the first trip fix.
        PrefUtils.putLong(
            this,
            PrefUtils.KEY_SERVICE_START_TIME,
            System.currentTimeMillis()
        )
        Log.d("serviceNotificationId", notificationId.toString())
        val pendingEntries = ArrayList<AttendanceTrackingModel>()
        val typeEntries = ArrayList<AttendanceTrackingModel>()
        locationStore = AttendanceTrackingRepository(this)
        // Initialize PowerManager
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Assigned only on API 23+. checkBatteryOptimization reads it only under the same
            // version check.
            powerManager = getSystemService(PowerManager::class.java)
        }
        // Initialize GoogleApiClient
        buildGoogleApiClient()
        createLocationRequest()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // One result can carry several fixes. Each non-null one is passed to onLocationChanged in
        // the order delivered.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                for (location in locationResult.locations) {
                    if (location == null) continue
                    this@LocationUpdateServiceNew.onLocationChanged(location)

                }
            }
        }

        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id must match the "channel_01" that buildNotification sets. On API 26+ a
        // notification needs an existing channel to be shown.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val channelName: CharSequence = getString(R.string.app_name)
            val notificationChannel: NotificationChannel
            val CHANNEL_ID = "channel_01"
            notificationChannel =
                NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // The post runs after onCreate returns. onStartCommand also calls startForeground with the
        // same id, which replaces the same notification rather than adding a second one.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){Handler(Looper.getMainLooper()).post {
            startForegroundNotification(this)
        }
        }
    }

    /**
     * Removes the fused callback so no fix is delivered to a destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e("LocationUpdateService", "onDestroy")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * The geofence flag is checked first, so when both flags are set the trip path is skipped.
     * When neither flag is set, the service shuts itself down.
     */
    override fun onLocationChanged(location: Location) {
        Log.d(
            "LocationUpdateService",
            "onLocationChanged: ${location?.latitude} ${location?.longitude}"
        )
        if (PrefUtils.readBoolean(
                this,
                PrefUtils.KEY_GEOFENCE_ACTIVE
            )
        ) {
            // The notification is refreshed only while this service is listed as foreground, so
            // the ongoing text follows the current mode.
            if (isServiceRunning(applicationContext)) {
                notificationManager.notify(notificationId, buildNotification())
            }
            // The distance from this fix to the coordinates saved under KEY_GEO_LATITUDE and
            // KEY_GEO_LONGITUDE is only logged. Nothing is stored or uploaded in this mode.
            Log.d("geoDistanceNow", calculateDistance(lat = location.latitude.toFloat(), lon = location.longitude.toFloat(), lastlat = PrefUtils.getPreviousLatitude(this, PrefUtils.KEY_GEO_LATITUDE).toFloat(), lastlng = PrefUtils.getPreviousLongitude(this, PrefUtils.KEY_GEO_LONGITUDE).toFloat()).toString())
        } else if (PrefUtils.getBoolean(
                this,
                "is_trip_ongoing"
            )
        ) {
            handleTripLocation(location)
        } else {
            // Stop updating location here as it's not relevant to geofence or tracking
            stopTracking()
            stopLocationUpdates()
        }
    }

    /**
     * Returns true for a null location or one not flagged as coming from a mock provider.
     * handleTripLocation ignores mock fixes entirely.
     */
    private fun isNotMockLocation(location: Location?): Boolean {
        return location == null || !location.isFromMockProvider
    }

    /**
     * Steps run in order: leave the foreground, remove fused updates, cancel the notification,
     * then stopSelf. An exception is printed and swallowed, so the steps after the failing one are
     * skipped.
     */
    fun stopTracking()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true)
            }
            fusedLocationClient.removeLocationUpdates(locationCallback)
            notificationManager.cancel(notificationId)
            stopSelf()
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * Every start request re-enters the foreground and requests updates again. START_STICKY lets
     * the system recreate the service after it is killed, in which case the intent may be null.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e("LocationUpdateService", "onStartCommand")

        // Create and display the foreground notification
        val notification = buildNotification()
        startForeground(notificationId, notification)

        startLocationUpdates()

        return Service.START_STICKY
    }

    /**
     * Measures the time since the stored KEY_SERVICE_START_TIME, then stores the current time. If
     * the gap exceeds AppConstants.requestTimeoutMillis, KEY_TRACKING_INTERRUPTED is set true. For
     * example, with a stored time 300000 ms ago and a smaller timeout, the flag is set.
     */
    private fun updateServiceStartTime() {
        try {
            val currentTime = System.currentTimeMillis()
            Log.d(
                "ServiceStartTime",
                (currentTime - PrefUtils.getLong(
                    this,
                    PrefUtils.KEY_SERVICE_START_TIME
                )).toString()
            )

            // A stored value of 0 means no time was recorded, so only the current time is saved
            // and nothing is flagged.
            if (PrefUtils.getLong(
                    this,
                    PrefUtils.KEY_SERVICE_START_TIME
                ) != 0L
            ) {
                val elapsedTime =
                    System.currentTimeMillis() - PrefUtils.getLong(
                        this,
                        PrefUtils.KEY_SERVICE_START_TIME
                    )

                if (elapsedTime > AppConstants.requestTimeoutMillis) {
                    if (!PrefUtils.getBoolean(
                            this,
                            PrefUtils.KEY_TRACKING_INTERRUPTED
                        )
                    ) {
                        PrefUtils.putBoolean(
                            this,
                            PrefUtils.KEY_TRACKING_INTERRUPTED,
                            true
                        )
                    }
                }

                PrefUtils.putLong(
                    this,
                    PrefUtils.KEY_SERVICE_START_TIME,
                    System.currentTimeMillis()
                )
            } else {
                PrefUtils.putLong(
                    this,
                    PrefUtils.KEY_SERVICE_START_TIME,
                    System.currentTimeMillis()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sets KEY_TRACKING_INTERRUPTED when the app is not exempt from battery optimizations. This
     * method only ever sets the flag and never clears it.
     */
    private fun checkBatteryOptimization() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                if (!(PrefUtils.getBoolean(
                        this,
                        PrefUtils.KEY_TRACKING_INTERRUPTED
                    ))
                ) {
                    // Battery optimizations are enabled, consider setting it to true
                    PrefUtils.putBoolean(
                        this,
                        PrefUtils.KEY_TRACKING_INTERRUPTED,
                        true
                    )
                }
            }
        }
    }

    /**
     * Both the normal interval and the fastest interval are 5000 ms with the default
     * updateIntervalMs, so fixes arrive about every five seconds.
     */
    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()

        locationRequest.setInterval(updateIntervalMs)
        locationRequest.setFastestInterval(5000L)
        locationRequest.setPriority(100)
    }

    /**
     * The text is chosen from the geofence flag at build time, so each notify call shows the
     * current mode. setOnlyAlertOnce keeps repeated updates under the same id silent. On API 31+
     * FOREGROUND_SERVICE_IMMEDIATE shows the notification without delay.
     */
    private fun buildNotification(): Notification {
        var builder = if (PrefUtils.readBoolean(
                applicationContext,
                PrefUtils.KEY_GEOFENCE_ACTIVE
            )
        ) {
            Notification.Builder(applicationContext)
                .setContentText("Sharing Location For Geofence")
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Sharing location For Geofence")
        } else {
            Notification.Builder(applicationContext)
                .setContentText("Sharing location")
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Sharing location")
        }

        // Set the Channel ID for Android O.
        builder = builder.setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_01") // Channel ID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
            }
        }

        return builder.build()
    }

    // Great-circle distance in metres (spherical law of cosines)
    private fun calculateDistance(
        lat: Float,
        lon: Float,
        lastlat: Float,
        lastlng: Float
    ): Float {
        // Each degree value is divided by 57.29578 to give radians. The first two terms combine to
        // cos(lat)cos(lastlat)cos(lon−lastlng). For example, 0.001° of latitude gives 6366000 ×
        // 0.001/57.29578 ≈ 111 m. If rounding makes the acos argument exceed 1, the result is NaN,
        // which fails every distance comparison in handleTripLocation.
        val distance =
            6366000f * acos(
                cos((lat / 57.29578f).toDouble()) * cos((lon / 57.29578f).toDouble()) * cos((lastlat / 57.29578f).toDouble()) * cos((lastlng / 57.29578f).toDouble()) +
                        cos((lat / 57.29578f).toDouble()) * sin((lon / 57.29578f).toDouble()) * cos((lastlat / 57.29578f).toDouble()) * sin((lastlng / 57.29578f).toDouble()) +
                        sin((lat / 57.29578f).toDouble()) * sin((lastlat / 57.29578f).toDouble())
            ).toFloat()
        return distance.toFloat()
    }

    /**
     * Looks for this class among the running services and returns true only if its entry is marked
     * foreground.
     */
    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns silently if neither fine nor coarse location permission is granted. Callbacks are
     * delivered on the main looper, so onLocationChanged and the upload decisions run one at a
     * time on the main thread.
     */
    private fun startLocationUpdates() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        Log.e("LocationUpdateService", "startLocationUpdate")
        fusedLocationClient.requestLocationUpdates(
            locationRequest,locationCallback,
            Looper.getMainLooper()
        )
    }
    /**
     * On API 26+ the new start must call startForeground soon, which onStartCommand does.
     */
    private fun restartService() {
        val serviceIntent = Intent(this, LocationUpdateServiceNew::class.java)
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        }
        else {
            startService(serviceIntent)
        }
    }
    /**
     * Clears the counter, stops updates and the current instance, then starts the service again,
     * so tracking resumes with fresh requests.
     */
    private fun resetLocationTracking() {
        locationCounter = 0

        stopLocationUpdates()
        stopTracking()

        // Restart the service
        restartService()
    }
    /**
     * Acts only while googleApiClient is connected and is otherwise a no-op. Callers pair it with
     * stopTracking, which removes the fused callback directly.
     */
    private fun stopLocationUpdates() {
        if(googleApiClient.isConnected()) {
            Log.d("LocationUpdateService","stopLocationUpdated")
            LocationServices.FusedLocationApi.removeLocationUpdates(
                googleApiClient,
                locationCallback
            )
        }
    }

    /**
     * A fix is handled only when a trip id is present. The trip key marks the first fix of a trip,
     * and later fixes are measured against the last saved point in LocationTrackerPreferences.
     */
    private fun handleTripLocation(location: Location) {
        if (isNotMockLocation(location)) {
            if (isServiceRunning(this)) {
                notificationManager.notify(notificationId, buildNotification())
            }

            // The string preference "od_id" takes priority. Otherwise KEY_OD_ID is used when it is
            // non-zero, e.g. 42 gives "42", and 0 gives "".
            var odId: String? = ""
            odId = if (StringUtils.nullSafe(
                    PrefUtils.getString(
                        this,
                        "od_id"
                    )
                ) != ""
            ) {
                PrefUtils.getString(
                    this,
                    "od_id"
                )
            } else {
                PrefUtils.getLong(
                    this,
                    PrefUtils.KEY_OD_ID
                ).takeIf { it != 0L }?.toString() ?: ""
            }
            // With no trip id the else branch stops the service and its updates.
            if (odId != null && odId.isNotEmpty()) {
                try {
                    // A true trip key means this is the first fix of the trip. It is stored with
                    // appDistance "0.0" and becomes the anchor for later distance checks.
                    if (LocationTrackerPreferences().readBoolean(
                            this,
                            LocationKeys.getTripKey()
                        )
                    ) {
                        LocationTrackerPreferences().writeFloat(
                            this,
                            LocationKeys.getLatitudeKey(),
                            location.latitude.toFloat()
                        )
                        LocationTrackerPreferences().writeFloat(
                            this,
                            LocationKeys.getLongitudeKey(),
                            location.longitude.toFloat()
                        )

                        val currentTime =
                            DateUtils.getDateFromMilli(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                        val odLocationTracking =
                            AttendanceTrackingModel()
                        val odList = ArrayList<AttendanceTrackingModel>()
                        odLocationTracking.setCreatedOn(currentTime.toString())
                        odLocationTracking.setLatitude(location.latitude.toString())
                        odLocationTracking.setLongitude(location.longitude.toString())
                        odLocationTracking.setOnline(
                            NetworkUtils.getConnectivityStatus(
                                this
                            ) != NetworkUtils.TYPE_NOT_CONNECTED
                        )
                        // Only an accuracy strictly between 0 and 20 is kept. For example, 12.5 is
                        // stored as "12.5" while 35.0 or 0.0 is stored as "-1".
                        val accuracy = location.accuracy.toDouble()

                        if (accuracy > 0 && accuracy < 20) {
                            odLocationTracking.setAccuracy(accuracy.toString())
                        } else {
                            odLocationTracking.setAccuracy("-1")
                        }
                        odLocationTracking.setAppDistance("0.0")
                        odList.add(odLocationTracking)
                        locationStore.insertTracking(odLocationTracking)
                        Log.d("odlist", odLocationTracking.toString())
                        // The interrupted flag is cleared first, then re-set if battery
                        // optimization is active or the gap since the stored start time is too
                        // long. Only the first-fix path clears it.
                        PrefUtils.putBoolean(
                            this,
                            PrefUtils.KEY_TRACKING_INTERRUPTED,
                            false
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            checkBatteryOptimization()
                        }
                        updateServiceStartTime()
                        // Resets the running distance total and clears the trip key, so every
                        // later fix takes the distance branch below.
                        LocationTrackerPreferences().writeFloat(
                            this,
                            LocationKeys.getDistanceKey(),
                            0F
                        )
                        LocationTrackerPreferences().writeBoolean(
                            this,
                            LocationKeys.getTripKey(),
                            false
                        )
                        // The first fix triggers an upload without checking nextUpdateTime.
                        if (locationStore.getRowCount() > 0) {
                            uploadLocations(locationStore.getTrackingList(),odId,0.0)
                        }
                    } else {
                        // Proceeds when both saved coordinates convert to non-empty text.
                        // Otherwise this fix only becomes the saved anchor.
                        if (!(StringUtils.nullSafe(
                                LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLatitudeKey()
                                ).toString()
                            )
                                .equals(
                                    "",
                                    ignoreCase = true
                                ) || StringUtils.nullSafe(
                                LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLongitudeKey()
                                ).toString()
                            )
                                .equals("", ignoreCase = true))
                        ) {
                            if (!StringUtils.nullSafe(
                                    PrefUtils.getString(
                                        this,
                                        PrefUtils.KEY_MIN_DISTANCE
                                    )
                                ).equals("", ignoreCase = true)
                            ) {
                                minDistance = PrefUtils.getString(
                                    this,
                                    PrefUtils.KEY_MIN_DISTANCE
                                ).toDouble()

                                if (minDistance.isNaN()) {
                                    minDistance = 10.0
                                }

                            } else {
                                minDistance = 10.0
                            }
                            // The stored delay is only logged here. Upload timing is controlled by
                            // nextUpdateTime.
                            val timeDelay = PrefUtils.getString(
                                this,
                                PrefUtils.KEY_API_TIME_DELAY
                            )
                            Log.d("timeDelay", ((timeDelay.toLongOrNull() ?: 0L) * 1000).toString())
                            // Distance in metres from the saved anchor to this fix.
                            val meterDistance = calculateDistance(
                                location.latitude
                                    .toFloat(),
                                location.longitude
                                    .toFloat(),
                                LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLatitudeKey()
                                ),
                                LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLongitudeKey()
                                )
                            )
                            // The counter is checked before it is incremented, so the reset
                            // condition is met on the seventh counted fix or later.
                            if (locationCounter >= 6 && resetOnCount) {
                                resetLocationTracking()
                            }
                            Log.d("locationCounter ", "$locationCounter")
                            locationCounter++
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                checkBatteryOptimization()
                            }
                            updateServiceStartTime()
                            Log.d(
                                "Previous Latitude", LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLatitudeKey()
                                ).toString()
                            )
                            Log.d(
                                "Previous Longitude", LocationTrackerPreferences().readFloat(
                                    this,
                                    LocationKeys.getLongitudeKey()
                                ).toString()
                            )

                            Log.d(
                                "meterdistance",
                                "$meterDistance ${DateUtils.getDateFromMilli(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss")}"
                            )
                            Log.d(
                                "accuracy",
                                "${location.accuracy} ${DateUtils.getDateFromMilli(System.currentTimeMillis(),"yyyy-MM-dd'T'HH:mm:ss")}"
                            )
                            // Accepts moves where minDistance ≤ distance < 2000. With minDistance
                            // 10, a 25 m move is stored. A 6 m move is ignored and the anchor
                            // stays, so small moves build up against the same anchor.
                            if (meterDistance.toDouble() >= minDistance && meterDistance < 2000) {
                                // With accuracy in [1, 20) the move is added to the running
                                // distance, the point is stored with its accuracy, and the anchor
                                // moves to this fix.
                                if (location.accuracy < 20 && location.accuracy >= 1) {
                                    LocationTrackerPreferences().writeFloat(
                                        this,
                                        LocationKeys.getDistanceKey(),
                                        (LocationTrackerPreferences().readFloat(
                                            this,
                                            LocationKeys.getDistanceKey()
                                        ) + meterDistance)
                                    )
                                    val currentTime =
                                        DateUtils.getDateFromMilli(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                    val odLocationTracking =
                                        AttendanceTrackingModel()
                                    odLocationTracking.setCreatedOn(currentTime.toString())
                                    odLocationTracking
                                        .setLatitude(location.latitude.toString())
                                    odLocationTracking
                                        .setLongitude(location.longitude.toString())
                                    odLocationTracking.setAppDistance(
                                        meterDistance
                                            .toString()
                                    )
                                    odLocationTracking.setAccuracy(
                                        location.accuracy
                                            .toString()
                                    )
                                    odLocationTracking.setOnline(
                                        NetworkUtils.getConnectivityStatus(
                                            this
                                        ) != NetworkUtils.TYPE_NOT_CONNECTED
                                    )
                                    // Only this insert has its own catch, so a failed insert still
                                    // lets the anchor move.
                                    try {
                                        locationStore.insertTracking(odLocationTracking)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    LocationTrackerPreferences().writeFloat(
                                        this,
                                        LocationKeys.getLatitudeKey(),
                                        location.latitude.toFloat()
                                    )
                                    LocationTrackerPreferences().writeFloat(
                                        this,
                                        LocationKeys.getLongitudeKey(),
                                        location.longitude.toFloat()
                                    )
                                } else {
                                    // Store the point with accuracy -1 when the reported accuracy is outside [1, 20)
                                    val currentTime =
                                        DateUtils.getDateFromMilli(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                                    // In this branch the distance total and the anchor stay
                                    // unchanged, so the next fix is still measured from the old
                                    // anchor.
                                    val odLocationTracking =
                                        AttendanceTrackingModel()
                                    odLocationTracking.setCreatedOn(currentTime.toString())
                                    odLocationTracking
                                        .setLatitude(location.latitude.toString())
                                    odLocationTracking
                                        .setLongitude(location.longitude.toString())
                                    odLocationTracking.setAppDistance(
                                        meterDistance
                                            .toString()
                                    )
                                    odLocationTracking.setAccuracy("-1")
                                    odLocationTracking.setOnline(
                                        NetworkUtils.getConnectivityStatus(
                                            this
                                        ) != NetworkUtils.TYPE_NOT_CONNECTED
                                    )
                                    locationStore.insertTracking(odLocationTracking)
                                }
                                if (locationStore.getRowCount() > 0) {
                                    // Upload stored points once at least one is stored and the API time delay has passed
                                    if(System.currentTimeMillis() > nextUpdateTime) {
                                        // Sends the whole stored list, not just this point. Any
                                        // earlier rows that are still unsent go along with it.
                                        uploadLocations(locationStore.getTrackingList(),odId,meterDistance.toDouble())
                                    }
                                }
                            } else if (meterDistance >= 2000) {
                                LocationTrackerPreferences().writeFloat(
                                    this,
                                    LocationKeys.getLatitudeKey(),
                                    location.latitude.toFloat()
                                )
                                LocationTrackerPreferences().writeFloat(
                                    this,
                                    LocationKeys.getLongitudeKey(),
                                    location.longitude.toFloat()
                                )
                            }
                        } else {
                            // With no usable saved anchor, this fix becomes the anchor and nothing
                            // is stored.
                            LocationTrackerPreferences().writeFloat(
                                this,
                                LocationKeys.getLatitudeKey(),
                                location.latitude.toFloat()
                            )
                            LocationTrackerPreferences().writeFloat(
                                this,
                                LocationKeys.getLongitudeKey(),
                                location.longitude.toFloat()
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in the trip body is printed and swallowed, and that fix is
                    // dropped.
                    e.printStackTrace()
                }
            } else {
                stopTracking()
                stopLocationUpdates()
            }
        }
    }

    /**
     * Sends only when no upload is pending, the network is available, the "od_id" string
     * preference is non-empty and OfflineOdRepository holds no rows. With 250 stored rows, the 100
     * oldest are sent and 150 wait for a later call.
     */
    private fun uploadLocations(locationStore: ArrayList<AttendanceTrackingModel>,odId: String,meterDistance : Double) {
        // Set true when more than 100 rows are present. The handler deletes sentIds in both cases.
        val batchFlag = Ref.BooleanRef()
        val db = OfflineOdRepository(this@LocationUpdateServiceNew)
        if (!uploadInFlight && NetworkUtils.isNetworkAvailable(this@LocationUpdateServiceNew) && !StringUtils.nullSafe(
                PrefUtils.getString(
                    this@LocationUpdateServiceNew,
                    "od_id"
                )
            ).equals("", ignoreCase = true)
            && db.getAll().size == 0) {
            // Sorts the caller's list in place so the oldest rows come first.
            locationStore.sortWith(createdOnComparator)
            val jData = JSONObject()
            // Collects the id of every row put into the payload, so onSuccess deletes exactly
            // those rows.
            val ids = ArrayList<Int>()
            try {
                jData.put("outdoorDutyId", odId)
                jData.put("deviceId", AppConstants.platform)
                jData.put("companyId", SessionManager.getCompanyId())
                // Caps each request at 100 points. Both branches build identical entries.
                if (locationStore.size > 100) {
                    batchFlag.element = true
                    try {
                        val geoLocationsList = JSONArray()
                        for (i in 0 until 100) {
                            ids.add(locationStore[i].getId())
                            val locationData = JSONObject()
                            locationData.put("latitude", locationStore[i].getLatitude())
                            locationData.put("longitude", locationStore[i].getLongitude())
                            locationData.put("createdOn", locationStore[i].getCreatedOn())
                            locationData.put("accuracy", locationStore[i].getAccuracy())
                            locationData.put("appDistance", locationStore[i].getAppDistance())
                            locationData.put("isOnline", locationStore[i].isOnline())

                            geoLocationsList.put(locationData)
                        }
                        jData.put("geolocations", geoLocationsList)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        val geoLocationsList = JSONArray()
                        for (i in 0 until locationStore.size) {
                            ids.add(locationStore[i].getId())
                            val locationData = JSONObject()
                            locationData.put("latitude", locationStore[i].getLatitude())
                            locationData.put("longitude", locationStore[i].getLongitude())
                            locationData.put("createdOn", locationStore[i].getCreatedOn())
                            locationData.put("accuracy", locationStore[i].getAccuracy())
                            locationData.put("appDistance", locationStore[i].getAppDistance())
                            locationData.put("isOnline", locationStore[i].isOnline())

                            geoLocationsList.put(locationData)
                        }
                        jData.put("geolocations", geoLocationsList)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Set before the request so fixes arriving before the response cannot send the same
            // rows again.
            uploadInFlight = true
            // UploadResponseHandler receives the sent ids and clears uploadInFlight on either
            // outcome.
            SessionManager.getApiClient().sendJsonRequest(
                applicationContext,
                "http://servicesv1.example:81/api/payroll/od_location_track/v2/add",
                StringUtils.requestMethod,
                jData,
                UploadResponseHandler(batchFlag, this,ids),
                false
            )
        }
    }

    /**
     * Registers this service for connection and failure callbacks with the LocationServices API.
     * It is synchronized on the service instance.
     */
    @Synchronized
    protected fun buildGoogleApiClient() {
        val mGoogleApiClientBuilder =
            GoogleApiClient.Builder(this)
        mGoogleApiClientBuilder.addConnectionCallbacks(this)
        mGoogleApiClientBuilder.addOnConnectionFailedListener(this)
        mGoogleApiClientBuilder.addApi(LocationServices.API)
        googleApiClient = mGoogleApiClientBuilder.build()
    }
    /**
     * Inner class, so it can change the service's uploadInFlight and locationStore directly.
     */
    inner class UploadResponseHandler(private val batchFlag: Ref.BooleanRef,private val service : LocationUpdateServiceNew,private val sentIds: ArrayList<Int>
    ): ApiClient.ResponseListener {
        /**
         * Rows are kept on error, so they are sent again by a later upload.
         */
        override fun onError(error: VolleyError) {
            uploadInFlight = false
            Log.e("LocationUpdateService",error.toString())
        }

        /**
         * The outcome is read from the "status" field in the response body. Statuses other than
         * 200 and 409 only clear uploadInFlight.
         */
        override fun onSuccess(response: JSONObject) {
            uploadInFlight = false
            Log.d("LocationUpdateService",response.toString())
            // Deletes only the rows that were sent, so rows inserted while the request was pending
            // stay stored.
            if(response.optInt("status")== 200) {
                if (batchFlag.element) {
                    locationStore?.deleteByIds(sentIds)
                } else {
                    locationStore?.deleteByIds(sentIds)
                }
                var data: JSONObject? = null
                data = response.optJSONObject("data")
                if (data != null) {
                    // Server settings arrive as text in "data". An empty value leaves the stored
                    // preference unchanged.
                    val timeDelay = data.optString("apiTimeDelay")
                    val minDistance = data.optString("minDistanceCheck")
                    Log.d("apitimeDelay", timeDelay)
                    Log.d("minDistanceCheck", minDistance)
                    if (!StringUtils.nullSafe(timeDelay)
                            .equals("", ignoreCase = true)
                    ) {
                        PrefUtils.putString(
                            service,
                            PrefUtils.KEY_API_TIME_DELAY,
                            timeDelay
                        )
                        // The next non-first upload waits apiTimeDelay seconds, e.g. "30" gives
                        // now + 30000 ms. toInt throws on non-integer text.
                        setNextUpdateTime(System.currentTimeMillis() + (timeDelay.toInt()) * 1000)
                    } else {
                        // Without a delay from the server, the wait falls back to
                        // updateIntervalMs, 5000 ms by default.
                        setNextUpdateTime(System.currentTimeMillis() + getUpdateInterval())
                    }

                    if (!StringUtils.nullSafe(minDistance)
                            .equals("", ignoreCase = true)
                    ) {
                        // Saved for handleTripLocation, which reloads minDistance from it on the
                        // next fix.
                        PrefUtils.putString(
                            service,
                            PrefUtils.KEY_MIN_DISTANCE,
                            minDistance
                        )
                    }
                }
            }
            else if(response.optInt("status")==409){
                // Status 409 stops the service and its updates and clears the trip flag, so any
                // later fix makes onLocationChanged shut tracking down.
                service.stopTracking()
                stopLocationUpdatesStatic(service)
                PrefUtils.putBoolean(this@LocationUpdateServiceNew, "is_trip_ongoing",false)
            }

        }
    }
}
