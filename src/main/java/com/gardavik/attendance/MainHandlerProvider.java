/*
 * A Kotlin zero-argument function whose invoke builds a new Handler on the main thread's Looper on
 * each call; OfflineAttendanceSync wraps INSTANCE in a lazy value, so it runs once per sync
 * object.
 */
package com.gardavik.attendance;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainHandlerProvider extends Lambda<Handler> implements Function0<Handler> {
    public static final MainHandlerProvider INSTANCE = new MainHandlerProvider();

    MainHandlerProvider() {
        super(0);
    }

    @Override
    public final Handler invoke() {
        return new Handler(Looper.getMainLooper());
    }
}
