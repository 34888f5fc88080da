/*
 * Shows the recorded route for one request on a map and refreshes it every 10 seconds until the
 * request has a check-out time. onCreate reads the OdRequest from the intent, registers an
 * observer on the view model's tracking data and builds the poll runnable; onMapReady then starts
 * polling. Each poll asks the view model for points. The observer passes the list to updateRoute,
 * which rebuilds routePoints, and drawRoute then redraws the line, the camera and the two end
 * markers. One main-thread handler does all scheduling and is emptied on destroy.
 */
package com.gardavik.liveTracking

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.gardavik.activities.BaseActivity
import com.gardavik.cleardekho.R
import com.gardavik.repository.AttendanceRepository
import com.gardavik.model.TrackPoint
import com.gardavik.models.hr.OdRequest
import com.gardavik.viewmodels.hr.AttendanceViewModel2

class LiveTrackingActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Rebuilt from scratch on every data update; it holds the points of the last list received, in
     * list order.
     */
    private val routePoints = java.util.ArrayList<LatLng>()
    private lateinit var mMap: GoogleMap
    private var viewModel: AttendanceViewModel2? = null
    /**
     * The default is replaced in onCreate by the intent extra, so polling always uses the launched
     * request's id and check-out time.
     */
    private var odRequest = OdRequest()
    private lateinit var mapFragment: SupportMapFragment
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Created in onCreate, before onMapReady can post it; every !! on it relies on that order.
     */
    private var pollRunnable: Runnable? = null

    /**
     * Each run asks for a fresh fetch and, unless a check-out time is set, schedules itself again
     * 10000 ms later, so one chain has at most one run pending. A checkOutTime that is null, empty
     * or the text "null" in any case counts as not checked out: "NULL" keeps polling, while
     * "18:30" stops it after this last fetch.
     */
    private fun pollTrackingData(liveTrackingActivity: LiveTrackingActivity) {
        viewModel?.fetchTrackingData(liveTrackingActivity, odRequest.requestId)
        // Keep polling until the request has a check-out time
        val checkOutTime = odRequest.checkOutTime
        if (checkOutTime != null) {
            if (checkOutTime.isNotEmpty() && !checkOutTime.equals("null", ignoreCase = true)) {
                return
            }
        }
        handler.postDelayed(pollRunnable!!, 10000)
    }

    private fun observeTrackingData() {
        // LiveData delivers results on the main thread, and only while the activity is at least
        // started.
        viewModel?.trackingData()?.observe(this, Observer { list: java.util.ArrayList<TrackPoint>? ->
            updateRoute(this, list)
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the pending poll so no further fetch is scheduled while the activity finishes.
        handler.removeCallbacks(pollRunnable!!)
        finish()
    }


    override fun onDestroy() {
        // Passing null removes every pending callback and message on this handler, which ends the
        // polling chain whatever state it is in.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun bindViews() {
    }

    override fun setListeners() {
    }

    override fun setupToolbar() {
    }

    /**
     * A null list shows a toast and leaves the map as it was. A non-null list, even an empty one,
     * first clears routePoints and every shape on the map, so an empty list leaves the map blank.
     */
    private fun updateRoute(liveTrackingActivity: LiveTrackingActivity, list: ArrayList<TrackPoint>?) {
        if (list != null) {
            liveTrackingActivity.routePoints.clear()
            liveTrackingActivity.mMap.clear()
            val size: Int = list.size
            var i: Int = 0
            while (i < size) {
                println("object: $list")
                val latitude: Double = list.get(i).latitude
                val longitude: Double = list.get(i).longitude
                if (latitude != 0.0) {
                    val longitudeSign: Int = if (longitude < 0.0) -1 else if (longitude == 0.0) 0 else 1
                }
                // Every point is kept, including those at latitude 0.0, and list order becomes the
                // order of the polyline.
                liveTrackingActivity.routePoints.add(
                    com.google.android.gms.maps.model.LatLng(
                        latitude,
                        longitude
                    )
                )
                i++
            }

            liveTrackingActivity.drawRoute(liveTrackingActivity.routePoints)
        } else {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(liveTrackingActivity, "Data not found!", 0).show()
        }
    }

    private fun drawRoute(list: ArrayList<com.google.android.gms.maps.model.LatLng>) {
        if (list.size > 0) {
            val builder: LatLngBounds.Builder = com.google.android.gms.maps.model.LatLngBounds.Builder()
            for (lng in list) {
                builder.include(lng)
            }
            this.mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10))
            val polylineOptions: PolylineOptions = PolylineOptions()
            polylineOptions.color(Color.BLACK)
            polylineOptions.width(10.0f)
            polylineOptions.addAll(list)
            this.mMap.addPolyline(polylineOptions)
            val markerOptions: MarkerOptions = MarkerOptions()
            markerOptions.position(list[0])
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0f))
            this.mMap.addMarker(markerOptions)
            val markerOptions2: MarkerOptions = MarkerOptions()
            markerOptions2.position(list[list.size - 1])
            markerOptions2.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_startpoint))
            this.mMap.addMarker(markerOptions2)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_live_tracking)

        val factory = AttendanceViewModel2.Factory(AttendanceRepository(this))
        viewModel = ViewModelProviders.of(this, factory).get(
            AttendanceViewModel2::class.java
        )
        // The activity must be launched with an OdRequest under "ODRequestModel"; without it the
        // !! throws and creation fails.
        this.odRequest = getIntent().getParcelableExtra<OdRequest>("ODRequestModel")!!
        // The observer is registered before any fetch can start, so the first result reaches
        // updateRoute.
        this.observeTrackingData()
        pollRunnable = Runnable { pollTrackingData(this) }
        this.mapFragment = this.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    /**
     * mMap is lateinit and assigned only here; updateRoute and drawRoute both read it, so polling
     * starts here.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        handler.post(pollRunnable!!)
    }
}
