package com.gardavik.listeners;

public interface OnItemSelectedListener {
    void onItemSelected(int groupPosition, int position);
}
