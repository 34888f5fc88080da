package com.gardavik;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

/**
 * Robolectric creates the application anew for every test in one process, while Picasso takes
 * its singleton only once per process: this clears it before MyApplication sets it again.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
