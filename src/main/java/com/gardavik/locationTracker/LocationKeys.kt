package com.gardavik.locationTracker

/** Keys of the trip values kept in LocationTrackerPreferences. */
class LocationKeys {
    companion object {
        /** Whether an outdoor duty trip is being tracked. */
        val tripKey = "trip_active"

        /** Metres travelled on the trip so far (float). */
        val distanceKey = "trip_distance"

        /** The last counted position of the trip (floats). */
        val latitudeKey = "trip_latitude"
        val longitudeKey = "trip_longitude"
    }
}
