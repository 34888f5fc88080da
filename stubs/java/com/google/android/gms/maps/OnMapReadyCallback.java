package com.google.android.gms.maps;

/** Stand-in for Play services' map-ready callback: SupportMapFragment.getMapAsync calls it. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
