package com.google.android.gms.maps.model;

/** Stand-in for Play services' marker icon: a drawable resource, or the default marker at a hue. */
public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
