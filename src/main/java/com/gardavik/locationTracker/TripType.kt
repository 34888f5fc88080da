package com.gardavik.locationTracker

/**
 * The trip keys of LocationKeys under the names the distance tracker uses, with the key of its
 * notification id and the least step it counts, in metres.
 */
object TripType {
    val tripOngoingKey get() = LocationKeys.getTripKey()
    val totalDistanceKey get() = LocationKeys.getDistanceKey()
    val latitudeKey get() = LocationKeys.getLatitudeKey()
    val longitudeKey get() = LocationKeys.getLongitudeKey()
    const val notificationIdKey = "tracker_notification_id"
    const val minDistance = 10.0
}
