/*
 * Wraps one private SharedPreferences file with typed read and write helpers for int, float and
 * boolean values, plus a clear. Each call fetches the preferences from the supplied Context, so
 * the object holds only the file name. Reads fall back to 0, 0f or false for a missing key; writes
 * use apply, which updates memory at once and saves to disk asynchronously.
 */
package com.gardavik.locationTracker;

import android.content.Context;
import android.content.SharedPreferences;

public final class LocationTrackerPreferences  {

    private final String prefName;

    public LocationTrackerPreferences() {
        prefName = "locationTrackerPref";
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }


    public final void clearPreferences(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Removes every key in this file, whatever its type.
        preferences.edit().clear().apply();
    }

    public final int readInt(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    public final void writeInt(Context context, String key,int value) {
        SharedPreferences preferences = getPreferences(context);
        // Each step is null-checked, so if any step yields null the write is skipped silently.
        if(preferences!=null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putInt(key,value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    public final float readFloat(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key returns 0f.
        return preferences.getFloat(key, 0f);
    }

    public final void writeFloat(Context context, String key,float value) {
        SharedPreferences preferences = getPreferences(context);
        if(preferences!=null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putFloat(key,value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }

    public final boolean readBoolean(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key returns false, the same as a stored false.
        return preferences.getBoolean(key, false);
    }

    public final void writeBoolean(Context context, String key,boolean value) {
        SharedPreferences preferences = getPreferences(context);
        if(preferences!=null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putBoolean(key,value);
                if (updated != null) {
                    updated.apply();
                }
            }
        }
    }
}
