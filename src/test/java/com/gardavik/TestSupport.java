package com.gardavik;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.android.volley.VolleyError;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.ActionButtonsFragment;
import com.gardavik.models.EmployeeDetails;
import com.gardavik.network.ApiClient;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh backend stand-in, a signed-in session, and waiting for answers, which
 * arrive on the main looper.
 */
public final class TestSupport {
    public static final String LOGIN_URL = "http://api.example:81/api/auth/v1/login";

    public static void freshBackend() {
        Backend.start();
        Backend.reset();
        SessionManager.saveToken("");
    }

    public static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts through the app's client; the answer, or the HTTP status of an error as "http:N". */
    public static JSONObject post(String url, JSONObject body) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        ApiClient.getInstance(context()).postRequest(context(), url, body, new ApiClient.ResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }

            @Override
            public void onError(VolleyError error) {
                answer.set(new JSONObject(Collections.singletonMap("http", error.networkResponse == null ? 0 : error.networkResponse.statusCode)));
            }
        }, false);
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's actions sheet and presses one of its buttons (btn_action_1 ...). */
    public static void pressAction(FragmentActivity activity, int buttonId) {
        activity.findViewById(R.id.btn_show_actions).performClick();
        idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ActionButtonsFragment)
                fragment.requireView().findViewById(buttonId).performClick();
        }
        idle();
    }

    public static JSONObject loginAnswer(String username, String password) throws Exception {
        return post(LOGIN_URL, new JSONObject().put("username", username).put("password", password).put("deviceId", "test"));
    }

    /** Signs in as the app does: the employee and its session are stored, then a token fetched. */
    public static void signIn(String username, String password) throws Exception {
        JSONObject data = loginAnswer(username, password).getJSONObject("data");
        EmployeeDetails details = new Gson().fromJson(data.getJSONObject("employee").toString(), EmployeeDetails.class);
        details.setSessionId(data.getString("sessionId"));
        PrefUtils.saveEmployeeDetails(context(), details);
        AtomicReference<String> result = new AtomicReference<>();
        SessionManager.refreshSession(context(), new SessionManager.SessionCallback() {
            @Override
            public void onSuccess(String token) {
                result.set(token);
            }
        });
        waitFor(() -> result.get() != null);
        assertTrue(!StringUtils.authToken.isEmpty());
    }

    /** The last AlertDialog shown (progress dialogs aside), or null. */
    public static AlertDialog latestDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    public static String dialogMessage() {
        AlertDialog dialog = latestDialog();
        return dialog == null ? null : String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /**
     * FileProvider keeps the folders it serves once per process, while Robolectric gives every
     * test new ones: a test that takes a photo through it calls this first.
     */
    public static void resetFileProvider() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row view at the position, after laying the list out on a phone-sized screen. */
    public static View listRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The texts (view textId) of a list's rows, space-separated, once its first page shows and it
     * is scrolled to its end and laid out as it changes, as a screen is, until it holds all the rows.
     */
    public static String scrolledTexts(RecyclerView list, int firstPage, int rows, int textId) {
        waitFor(() -> list.getAdapter().getItemCount() == firstPage);
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter().getItemCount() == rows;
        });
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(row, i);
            texts.append(((TextView) row.itemView.findViewById(textId)).getText()).append(' ');
        }
        return texts.toString().trim();
    }

    /** Waits for the screen's camera request, passing over what else it starts, and answers it with a picture. */
    public static void takePhoto(Activity screen) {
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
            if (started != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()))
                shadowOf(screen).getNextStartedActivityForResult();
            return started != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction());
        });
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    /** A fresh GPS fix at the place, then the time the screens take to settle on it. */
    public static void fixAt(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5f);
        fix.setElapsedRealtimeNanos(System.nanoTime());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }
}
