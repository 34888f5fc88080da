/*
 * A foreground service that uploads stored outdoor-duty tracking records to the server, using
 * fused location updates as a repeating trigger. Each location callback takes the first stored
 * record and converts its tracking data into a list of points. It posts at most 100 points, sorted
 * by createdOn. UploadResponseHandler then either rewrites the stored record with the points not
 * yet sent or deletes it. When no records remain, when location permission is missing, or when the
 * server answers 409, the service removes its location updates, cancels its notification and stops
 * itself.
 */
package com.gardavik.services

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
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.gardavik.cleardekho.R
import com.gardavik.attendance3.TrackingRemainingRepository
import com.gardavik.constants.AppConstants
import com.gardavik.converter.DataConverter
import com.gardavik.network.ApiClient
import com.gardavik.util.SessionManager
import com.gardavik.util.NetworkUtils
import com.gardavik.util.StringUtils
import com.gardavik.venue.AttendanceTrackingModel
import com.gardavik.model.OdRemainingLocations
import com.android.volley.VolleyError

import org.json.JSONArray
import org.json.JSONObject

class UpdateRemainLocationTrackingService : Service(), GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Built in onCreate; stopLocationUpdates removes updates through this client only while it
     * reports being connected.
     */
    private lateinit var apiClient: GoogleApiClient
    /**
     * Nullable, but assigned by createLocationRequest in onCreate, which runs before
     * onStartCommand passes it to requestLocationUpdates.
     */
    private var locationRequest: LocationRequest? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * The same callback instance must be used to request updates and to remove them, so it is kept
     * as a field.
     */
    private lateinit var locationCallback: LocationCallback

    /**
     * Holds the pending records, keyed by outdoor duty id; it is read here and updated by
     * UploadResponseHandler.
     */
    private lateinit var odRemainingRepo: TrackingRemainingRepository
    private lateinit var notificationManager: NotificationManager

    @SuppressLint("LongLogTag")
    override fun onCreate() {
        super.onCreate()

        Log.d("RemainLocationTrackingService:", "runnning")

        // instantiate fused location provider api to request location updates.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // database repository
        odRemainingRepo = TrackingRemainingRepository(this)

        // data converter
        dataConverter = DataConverter()

        // Both of these must run before onStartCommand, which needs the request object and,
        // through stopLocationUpdates, the api client.
        buildApiClient()
        createLocationRequest()

        // Creating a notification manager for creating notification channel.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Creating a notification channel for android 8 compatibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // "channel_02" must match the id that buildNotification sets, or the foreground
            // notification has no channel on Android 8 and later.
            val channel =
                NotificationChannel("channel_02", name, importance)
            notificationManager.createNotificationChannel(channel)
        }

        // Each non-null location in a result is forwarded on its own, so a result holding three
        // locations runs three processing passes.
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                super.onLocationResult(result)
                for (location in result.locations) {
                    if (location != null) onLocationChanged(location)
                }
            }
        }
    }

    @Synchronized
    protected fun buildApiClient() {
        val builder = GoogleApiClient.Builder(this)
        builder.addConnectionCallbacks(this)
        builder.addOnConnectionFailedListener(this)
        builder.addApi(LocationServices.API)
        apiClient = builder.build()
    }

    private fun createLocationRequest() {
        locationRequest = LocationRequest.create()
        // UPDATE_INTERVAL is 1000 * 30 = 30000 ms, the same as the fastest interval, so updates at
        // low-power priority arrive no more often than about every 30 s.
        locationRequest?.setInterval(UPDATE_INTERVAL.toLong())
        locationRequest?.setFastestInterval(30000L)
        locationRequest?.setPriority(LocationRequest.PRIORITY_LOW_POWER)
    }

    override fun onConnected(bundle: Bundle?) {
    }

    override fun onConnectionSuspended(cause: Int) {}

    override fun onConnectionFailed(result: ConnectionResult) {}

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // Every start command promotes the service to the foreground and registers the callback
        // for location updates.
        startForeground(NOTIFICATION_ID_02, buildNotification())

        startLocationUpdates()

        // With START_STICKY the system may recreate the service and call this again with a null
        // intent; the intent is not used here.
        return START_STICKY
    }

    /**
     * Assigned in onCreate; UploadResponseHandler also reads it through its service reference.
     */
    private lateinit var dataConverter: DataConverter

    private fun buildNotification(): Notification {

        val builder: Notification.Builder = Notification.Builder(applicationContext)
            .setContentText("Syncing")
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setTicker("Sharing Remaining Tracking Objects")
            .setWhen(System.currentTimeMillis())
            .setOnlyAlertOnce(true)

        // Set the Channel ID for Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("channel_02"); // Channel ID
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later this shows the notification at once instead of letting
                // the system defer it.
                builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
            }
        }

        return builder.build()
    }

    override fun onLocationChanged(location: Location) {
        Log.d("fetchedLocation", "onLocationChanged: " +location.latitude+" "+location.longitude)

        // The notification is re-posted only while the system lists this class as a foreground
        // service; rebuilding it refreshes the setWhen timestamp.
        if (isForegroundServiceRunning(applicationContext)) {
            notificationManager.notify(NOTIFICATION_ID_02, buildNotification());
        }

        // check for remaining tracking records that still have to be uploaded
        if (odRemainingRepo.getAll() != null && odRemainingRepo.getAll().size > 0) {

            // At least one stored record exists, so one of them is handled in this pass.
            processPendingRecords()

        } else {
            // Nothing is left to upload, so tracking stops and the service ends itself.
            stopLocationUpdates()
            shutdownTracking()
        }
    }

    /**
     * Handles one record per call: the first one the repository returns. A record with blank
     * tracking data, or whose data converts to an empty list, is deleted at once. For example,
     * with stored records A (blank) and B, this pass deletes A, and the next location processes B.
     */
    private fun processPendingRecords() {

        val remainingRecords = ArrayList<OdRemainingLocations>()
        remainingRecords.addAll(odRemainingRepo.all)

        if (remainingRecords.size > 0) {
            val singleRecord = remainingRecords[0]
            if (!StringUtils.safeString(singleRecord.getTrackingData()).equals("", true)) {
                val records = dataConverter.toTrackingList(singleRecord.getTrackingData())
                if (records != null && records.size > 0) {
                    // The return skips the delete below; an uploaded record is only shrunk or
                    // removed after a 200 response.
                    uploadLocations(records, singleRecord.getOutdoorDutyId().toString())
                    return
                }
            }
            odRemainingRepo.deleteByGivenId(singleRecord.getOutdoorDutyId().toString())
        } else {
            stopLocationUpdates()
            shutdownTracking()
        }
    }

    /**
     * Scans the running services for an entry whose class name matches this class and whose
     * foreground flag is set.
     */
    private fun isForegroundServiceRunning(context: Context): Boolean {
        val manager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service: ActivityManager.RunningServiceInfo in manager.getRunningServices(Int.MAX_VALUE)) {
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {

        // Either fine or coarse location permission is enough to request updates.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            Log.e("LocationUpdateService", "startLocationUpdate")
            // Callbacks are delivered on the main looper, so onLocationChanged and the upload
            // preparation run on the main thread.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )
        } else {
            // Without any location permission the service stops without ever requesting updates.
            shutdownTracking()
        }
    }

    private fun stopLocationUpdates() {
        // This removal goes through apiClient; shutdownTracking removes the same callback through
        // fusedLocationClient regardless of connection state.
        if (apiClient.isConnected()) {
            Log.d("RemaininLocationService", "stopLocationUpdated")
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback)
        }
    }

    private fun shutdownTracking() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Removes the foreground state and its notification on Android 8 and later; the
                // cancel below also clears the notification by id.
                stopForeground(true)
            }

            fusedLocationClient.removeLocationUpdates(locationCallback)

            notificationManager.cancel(NOTIFICATION_ID_02)

            // Any exception during shutdown is only printed, so a failure here can leave the
            // service running.
            stopSelf()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun uploadLocations(
        records: ArrayList<AttendanceTrackingModel>,
        dutyId: String
    ) {

        // Tells UploadResponseHandler whether to keep the unsent remainder or delete the whole
        // record on success.
        var isBatched = false

        // When offline, no request is sent and the record stays stored for a later location
        // callback.
        if (NetworkUtils.isNetworkAvailable(this)) {

            // Ascending createdOn order means the oldest points are sent first.
            records.sortWith(createdOnComparator)

            // A copy of the sorted list; in the batched case the loop removes each sent point from
            // it, leaving only the unsent points.
            val reversedRecords = ArrayList(records)

            val tBody = JSONObject()
            try {

                tBody.put("outdoorDutyId", dutyId)
                tBody.put("deviceId", AppConstants.platform)
                tBody.put("companyId", SessionManager.getCompanyId())
                val size = records.size

                // Example: 250 points send indices 0..99 and leave 150 in the copy. A 200 response
                // rewrites the record with those 150. Later passes send 100, then the final 50
                // unbatched, after which the record is deleted.
                if (size > 100) {

                    isBatched = true

                    try {
                        val jsonArray = JSONArray()
                        for (pos in 0..99) {
                            val locationObj = JSONObject()
                            // records sent in this batch are dropped from the copy kept as remaining
                            reversedRecords.remove(records[pos])
                            locationObj.put("latitude", records[pos].getLatitude())
                            locationObj.put("longitude", records[pos].getLongitude())
                            locationObj.put("createdOn", records[pos].getCreatedOn())
                            locationObj.put("accuracy", records[pos].getAccuracy())
                            locationObj.put("appDistance", records[pos].getAppDistance())
                            locationObj.put("isOnline", records[pos].isOnline())
                            jsonArray.put(locationObj)
                        }
                        tBody.put("geolocations", jsonArray)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // 100 points or fewer are all sent in one request, and on success the handler
                    // deletes the record instead of rewriting it.
                    val jsonArray = JSONArray()
                    for (pos in 0 until size) {
                        val locationObj = JSONObject()
                        locationObj.put("latitude", records[pos].getLatitude())
                        locationObj.put("longitude", records[pos].getLongitude())
                        locationObj.put("createdOn", records[pos].getCreatedOn())
                        locationObj.put("accuracy", records[pos].getAccuracy())
                        locationObj.put("appDistance", records[pos].getAppDistance())
                        locationObj.put("isOnline", records[pos].isOnline())
                        jsonArray.put(locationObj)
                    }
                    tBody.put("geolocations", jsonArray)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The record stays in the repository until the response arrives, so a location
            // callback that comes before then picks the same first record again.
            SessionManager.getRequestHandler().sendRequest(
                applicationContext,
                "http://services.example:81/api/payroll/od_location_track/v2/add",
                StringUtils.TYPE_ADD_DATA,
                tBody,
                UploadResponseHandler(
                    isBatched,
                    this@UpdateRemainLocationTrackingService,
                    reversedRecords,
                    dutyId
                ),
                false
            )
        }
    }


    /**
     * Holds the service itself so it can reach the service's repository and converter after the
     * asynchronous response.
     */
    class UploadResponseHandler(
        val isBatched: Boolean,
        val service: UpdateRemainLocationTrackingService,
        val records: ArrayList<AttendanceTrackingModel>,
        val dutyId: String
    ) : ApiClient.ResponseListener {
        /**
         * On a network error nothing is changed, so the record is retried on a later location
         * callback.
         */
        override fun onError(error: VolleyError) {
            Log.e("LocationUpdateService", error.toString())
        }

        override fun onResponse(response: JSONObject) {
            Log.d("LocationUpdateService", response.toString())
            // optInt gives 0 when "status" is absent, which matches neither branch, so the record
            // is left as it is.
            val status = response.optInt("status")
            if (status == 200) {
                if (isBatched) {
                    // The unsent remainder is serialized back into the stored record for this duty
                    // id.
                    val stringObject = service.dataConverter.fromTrackingList(records)
                    service.odRemainingRepo.updateTrackingObject(dutyId, stringObject)
                } else {
                    service.odRemainingRepo.deleteByGivenId(dutyId)
                }
            } else if (status == 409) {
                // On 409 tracking stops completely, and the record for this duty id is left in the
                // repository.
                service.shutdownTracking()
                service.stopLocationUpdates()
            }
        }
    }

    companion object {
        /**
         * The same id is used by startForeground, notify and cancel, so all three act on one
         * notification.
         */
        private const val NOTIFICATION_ID_02 = 1239908
        private var UPDATE_INTERVAL = 1000 * 30
        /**
         * Orders points by the natural ascending order of their createdOn values.
         */
        private val createdOnComparator =
            Comparator { o1: AttendanceTrackingModel, o2: AttendanceTrackingModel ->
                val createdOn1 = o1.getCreatedOn()
                val createdOn2 = o2.getCreatedOn()
                createdOn1.compareTo(createdOn2)
            }
    }
}
