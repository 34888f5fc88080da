package com.gardavik.listeners;

public interface OnLocationSelectedListener {
    void onLocationSelected(int type, String address, String locationId);
}
