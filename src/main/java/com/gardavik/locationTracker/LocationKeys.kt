package com.gardavik.locationTracker

/** Keys of the trip values kept in LocationTrackerPreferences. */
class LocationKeys {
    companion object {
        /** Whether an outdoor duty trip is being tracked. */
        fun getTripKey() = "trip_active"

        /** Metres travelled on the trip so far (float). */
        fun getDistanceKey() = "trip_distance"

        /** The last counted position of the trip (floats). */
        fun getLatitudeKey() = "trip_latitude"
        fun getLongitudeKey() = "trip_longitude"
    }
}
