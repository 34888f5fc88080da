package com.gardavik;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks{

    public static final String TAG = MyApplication.class.getCanonicalName();
    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;
    private static Application application;


    /**
     * This is valid only after onCreate has assigned application. Before that the field is null
     * and this call throws NullPointerException.
     */
    public static Context getContext(){
        return application.getApplicationContext();
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        // The count rises for every created activity. The step from 0 to 1 logs foreground unless
        // the previous stop was a configuration change.
        if (++activityReferences == 1 && ! isActivityChangingConfigurations) {
            Log.d(TAG, "App enters foreground");
        }
        Log.d(TAG, "activityReferences count-> " + activityReferences);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        // An activity left the foreground. Checking if the app goes to the background or
        // this is only a configuration change.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // The flag stays set so that the next onActivityCreated skips the foreground log after a
        // rotation.
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            Log.d(TAG," App enters background");
        }
        Log.d(TAG, "activityReferences count-> " + activityReferences);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }


    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(this);

        Picasso picasso = new Picasso.Builder(this).build();
        picasso.setIndicatorsEnabled(true);
        picasso.setLoggingEnabled(true);
        // Picasso accepts the singleton only once. This must run before anything else obtains the
        // shared instance.
        Picasso.setSingletonInstance(picasso);

        application = this;
    }
}
