/*
 * Runs as a foreground service that gets a high-accuracy fused location fix about every 5 seconds
 * and adds the distance moved to a trip total kept in LocationTrackerPreferences. onCreate
 * prepares the client, request, callback and notification channel and posts startForeground.
 * onStartCommand and onConnected start the updates, and each fix goes from the callback to
 * onLocationChanged and then to updateTripDistance. The preferences hold the trip state: a
 * new-trip flag, the last accepted latitude and longitude, the total distance and the notification
 * id. The "is_trip_ongoing" flag in PrefUtils decides whether the service keeps running, and after
 * a set number of fixes the service stops and restarts itself.
 */
package com.gardavik.locationTracker

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.gardavik.cleardekho.R
import com.gardavik.util.PrefUtils
import com.gardavik.util.StringUtils

import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.sin

open class LocationUpdateServiceTracker : Service(), GoogleApiClient.ConnectionCallbacks, LocationListener,
    GoogleApiClient.OnConnectionFailedListener {


    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback? = null
    private var notificationManager: NotificationManager? = null
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Alternates between two values across starts; it is also the id re-posted with a fresh
     * timestamp in onLocationChanged.
     */
    private var notificationId = 0
    private var apiClient: GoogleApiClient? = null

    /**
     * Prepares everything a start needs before onStartCommand runs. The chosen id is the opposite
     * of the stored one: a stored 1239906 gives 1239905, and any other stored value gives 1239906.
     * The choice is saved at the end so that the next start flips again.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate LocationUpdateServiceTracker ")
        // Alternate between two notification ids on each start
        notificationId = if (LocationTrackerPreferences().readInt(
                this,
                TripType.notificationIdKey
            ) == 1239906
        ) 1239905 else 1239906
        Log.d("trackerNotificationId", notificationId.toString())
        buildGoogleApiClient()
        createLocationRequest()
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                val locationList: List<Location> = locationResult.locations
                for (location in locationList) {
                    if (location == null) continue
                    onLocationChanged(location)
                }
            }
        }
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var name: CharSequence = getString(R.string.app_name)
            val channel = NotificationChannel(
                "channel_02",
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager!!.createNotificationChannel(channel)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Handler() binds to the calling thread's looper, here the main thread, so
            // startForeground runs on a later loop pass after onCreate returns. A start through
            // startForegroundService needs this call within the system's time limit.
            Handler().post { startForeground(notificationId, buildNotification()) }
        }
        LocationTrackerPreferences().writeInt(
            this,
            TripType.notificationIdKey,
            notificationId
        )
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun buildNotification(): Notification {
        // Each call builds a new notification stamped with the current time, and setOnlyAlertOnce
        // keeps the repeated notify calls from alerting again. Priority 1 is
        // Notification.PRIORITY_HIGH, which only matters below Android O.
        val builder: Notification.Builder = Notification.Builder(applicationContext)
            .setContentText("App Distance Tracker")
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .setPriority(1)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker("Sharing location")
            .setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match the channel id created in onCreate.
            builder.setChannelId("channel_02")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From Android 12 on, asks the system to show the foreground notification at once
                // instead of deferring it.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
            }
        }

        return builder.build()
    }


    private fun stopLocationUpdates() {
        // Removes updates through the legacy API, and only while the GoogleApiClient is connected;
        // otherwise it does nothing, and stopTracking removes the callback through the fused
        // client.
        if (apiClient!!.isConnected()) {
            Log.d(TAG, "stopLocationUpdated")
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback)
        }
    }

    override fun onConnectionSuspended(i: Int) {
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    override fun onConnected(bundle: Bundle?) {
        Log.e(TAG, "onConnected")

        startLocationUpdates()

    }


    /**
     * If neither fine nor coarse location is granted, nothing is registered and no fix arrives.
     * Fixes are delivered on the main looper, so every preference update in updateTripDistance
     * runs on the main thread.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        // Can we access the user's current location?
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.e(TAG, "startLocationUpdate")
            fusedLocationClient!!.requestLocationUpdates(
                locationRequest!!, locationCallback!!, Looper.getMainLooper()
            )
        }
    }

    @Synchronized
    protected fun buildGoogleApiClient() {
        // Registers this service for connection callbacks, so a successful connection reaches
        // onConnected and starts updates.
        apiClient = GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e(TAG, "onConnectionFailed")
    }


    override fun onBind(intent: Intent?): IBinder? {
        Log.e(TAG, "onBind: ")
        return null
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(
            TAG,
            "onStartCommand"
        )
        startLocationUpdates()

        // START_STICKY makes the system recreate the service after it is killed and call
        // onStartCommand again with a null intent, which still only starts updates.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        // The shared flag is checked on every fix, and the first fix after it turns false stops
        // updates and the service. The notification is then re-posted only while the service is
        // still listed as running in the foreground.
        if (PrefUtils.readBoolean(this, "is_trip_ongoing")) {
            updateTripDistance(location)
        } else {
            stopLocationUpdates()
            stopTracking()

        }
        if (isServiceForeground(applicationContext)) {
            notificationManager!!.notify(
                notificationId,
                buildNotification()
            )
        }
    }

    /**
     * Keeps the total as the sum of hops between accepted fixes. While the new-trip flag is set,
     * the first fix resets the total to 0, stores itself as the reference point and clears the
     * flag. A later hop is added only if it is longer than TripType.minDistance and its accuracy
     * is at least 1 m and under 20 m; only then does that fix become the new reference. Small
     * jitter is therefore measured against a fixed point rather than summed.
     */
    private fun updateTripDistance(location: Location) {

        if (LocationTrackerPreferences().readBoolean(
                this,
                TripType.tripOngoingKey
            )
        ) {
            LocationTrackerPreferences().writeFloat(
                this,
                TripType.totalDistanceKey,
                0f
            )
            LocationTrackerPreferences().writeFloat(
                this,
                TripType.latitudeKey,
                location.latitude.toFloat()
            )
            LocationTrackerPreferences().writeFloat(
                this,
                TripType.longitudeKey, location.longitude.toFloat()
            )
            LocationTrackerPreferences().writeBoolean(
                this,
                TripType.tripOngoingKey,
                false
            )


        } else {
            val lat = LocationTrackerPreferences().readFloat(
                this,
                TripType.latitudeKey
            )

            val longt = LocationTrackerPreferences().readFloat(
                this,
                TripType.longitudeKey
            )


            // When this check fails, the fix is only stored as the reference point and nothing is
            // added.
            if (StringUtils.normalize(lat.toString()) != "" && StringUtils.normalize(longt.toString()) != "") {

                val distance = calculateDistance(
                    location.latitude.toFloat(),
                    location.longitude.toFloat(),
                    LocationTrackerPreferences().readFloat(
                        this,
                        TripType.latitudeKey
                    ),
                    LocationTrackerPreferences().readFloat(
                        this,
                        TripType.longitudeKey
                    )
                )
                // The counter is tested before it is incremented. Counting from 0, the test sees 4
                // on the fifth fix to reach this point, then stops updates and the service, starts
                // it again and resets the counter to 0. The increment below makes it 1, so the
                // next restart comes four such fixes later.
                if (trackerCounter == 4) {
                    stopLocationUpdates()
                    stopTracking()
                    startTrackingService()
                    trackerCounter = 0

                }

                Log.d("trackerCounter ", trackerCounter.toString())
                trackerCounter++

                if (distance > TripType.minDistance && location.accuracy < 20 && location.accuracy >= 1) {

                    // The hop has passed the distance and accuracy test: with a stored total of
                    // 120 and a hop of 15, 135 is written, and the reference moves to this fix.
                    val prevDistant = LocationTrackerPreferences().readFloat(
                        this,
                        TripType.totalDistanceKey
                    )
                    val totalDist = prevDistant + distance
                    Log.d("totalDistServiceValid", totalDist.toString())
                    LocationTrackerPreferences().writeFloat(
                        this,
                        TripType.totalDistanceKey,
                        totalDist
                    )
                    LocationTrackerPreferences().writeFloat(
                        this,
                        TripType.latitudeKey,
                        location.latitude.toFloat()
                    )
                    LocationTrackerPreferences().writeFloat(
                        this,
                        TripType.longitudeKey,
                        location.longitude.toFloat()
                    )

                }
            } else {
                LocationTrackerPreferences().writeFloat(
                    this,
                    TripType.latitudeKey,
                    location.latitude.toFloat()
                )
                LocationTrackerPreferences().writeFloat(
                    this,
                    TripType.longitudeKey,
                    location.longitude.toFloat()
                )


            }

        }

    }
    override fun onDestroy() {
        // Unregisters only if a callback was created.
        locationCallback?.let { fusedLocationClient?.removeLocationUpdates(it) }
        super.onDestroy()
        Log.e(TAG, "onDestroy")
    }

    /**
     * Divides degrees by 57.29578, the number of degrees in a radian, then applies the spherical
     * law of cosines on a sphere of radius 6366000 m. For example, two points 0.001 degrees of
     * latitude apart on one meridian are about 0.0000175 rad apart, or about 111 m. For identical
     * points, rounding can push the cosine sum just above 1, acos then returns NaN, and NaN fails
     * the greater-than test in updateTripDistance, so nothing is added.
     */
    private fun calculateDistance(
        latitude: Float,
        longitude: Float,
        previousLatitude: Float,
        previousLongitude: Float
    ): Float {
        // Degrees to radians
        val lat1Rad = (latitude / 57.29578f).toDouble()
        val lon1Rad = (longitude / 57.29578f).toDouble()
        val lat2Rad = (previousLatitude / 57.29578f).toDouble()
        val lon2Rad = (previousLongitude / 57.29578f).toDouble()


        val R = 6366000 // Earth's radius in meters
        val distance = R.toFloat() * acos(
            cos(lat1Rad) * cos(lon1Rad) * cos(lat2Rad) * cos(lon2Rad) +
                    cos(lat1Rad) * sin(lon1Rad) * cos(lat2Rad) * sin(lon2Rad) +
                    sin(lat1Rad) * sin(lat2Rad)
        ).toFloat()

        return distance


    }


    companion object {
        private const val TAG = "LocationUpdateTracker"
    }

    /**
     * Counts the fixes in this instance that reach the distance step, and drives the periodic
     * self-restart.
     */
    private var trackerCounter = 0

    private fun isServiceForeground(context: Context): Boolean {
        // From Android O this list holds only the app's own services; a match needs both this
        // class name and the foreground flag.
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (this.javaClass.name == service.service.className && service.foreground) {
                return true
            }
        }
        return false
    }

    private fun createLocationRequest() {
        // Uses 5000 ms for both the interval and the fastest interval; priority 100 is
        // LocationRequest.PRIORITY_HIGH_ACCURACY.
        locationRequest = LocationRequest()
        locationRequest!!.setInterval(5000)
        locationRequest!!.setFastestInterval(5000)
        locationRequest!!.setPriority(100)
    }
    /**
     * Removes the foreground state with its notification, unregisters the callback from the fused
     * client, cancels id 12345 and then every notification of the app, and stops the service. The
     * !! calls rely on onCreate having set the client, the callback and the manager.
     */
    fun stopTracking() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        }
        fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        notificationManager!!.cancel(12345)
        notificationManager!!.cancelAll()

        stopSelf()
    }

    /**
     * On Android O and above the service is started in the foreground, and onCreate meets that
     * requirement by posting startForeground.
     */
    private fun startTrackingService() {
        val serviceIntent = Intent(this, LocationUpdateServiceTracker::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
    }
}
