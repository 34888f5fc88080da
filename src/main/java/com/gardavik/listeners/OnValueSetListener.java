package com.gardavik.listeners;

/**
 * Hears the text a dialog was closed with.
 */
public interface OnValueSetListener {
    void onValueSet(String value);
}
