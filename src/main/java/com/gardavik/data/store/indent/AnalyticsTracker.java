package com.gardavik.data.store.indent;

import android.content.Context;

import com.gardavik.repository.store.indent.IndentRepository;

/**
 * Opens an indent from outside its lists (a notification): loads it into the IndentSession.
 * reset forgets the indent when the indent screens are left.
 */
public final class AnalyticsTracker {

    public interface DetailsCallback {
        void onResult(boolean success, String message);
    }

    private AnalyticsTracker() {
    }

    public static void reset() {
        IndentSession.getInstance().setIndent(null);
    }

    /** type 0 is an open indent, 1 a closed one. The server knows the employee from the session. */
    public static void fetchDetails(Context context, int indentId, int type, int empId, DetailsCallback callback) {
        new IndentRepository(context).loadIndent(indentId, type == 0, (indent, message) -> {
            if (indent != null)
                IndentSession.getInstance().setIndent(indent);
            callback.onResult(indent != null, message);
        });
    }
}
