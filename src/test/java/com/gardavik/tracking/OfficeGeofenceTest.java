package com.gardavik.tracking;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * An office check-in inside the Head Office adds the office geofence, centred on the office,
 * and starts the location service; the check-out removes the fence.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeGeofenceTest {

    /** The confirm screen as the attendance screen opens it, at the Head Office; once its office list is in, confirms and closes the answer. */
    private static void punch(int checkInOut) {
        AppConstants.attendanceType = 1;
        AppConstants.attendanceMode = checkInOut;
        PrefUtils.saveBoolean(context(), PrefUtils.attendanceCheckKey, false);
        ConfirmCheckInCheckOutActivity screen = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class,
                ConfirmCheckInCheckOutActivity.createIntent(context(), "", 1, checkInOut, "", "", false, 0, 0, null)).setup().get();
        waitFor(() -> PrefUtils.getBoolean(context(), PrefUtils.attendanceCheckKey));
        fixAt(12.9716, 77.5946);
        ((EditText) screen.findViewById(R.id.et_reason)).setText("Office day");
        screen.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("Successfully"));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOfficeCheckInFencesTheOfficeAndTheCheckOutLiftsIt() throws Exception {
        freshBackend();
        signIn("user", "user123");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        punch(1);
        assertTrue(PrefUtils.getBoolean(context(), PrefUtils.geofenceActiveKey));
        assertEquals(200f, PrefUtils.getFloat(context(), PrefUtils.geofenceDistanceKey), 0);
        assertEquals("12.9716", PrefUtils.getString(context(), PrefUtils.geofenceLatitudeKey));
        assertEquals("77.5946", PrefUtils.getString(context(), PrefUtils.geofenceLongitudeKey));
        Intent service = shadowOf((Application) context()).getNextStartedService();
        assertEquals(LocationUpdateServiceNew.class.getName(), service.getComponent().getClassName());

        // Punches carry whole seconds; one in the check-in's second would be taken as its repeat.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second)
            Thread.sleep(20);
        punch(2);
        assertFalse(PrefUtils.getBoolean(context(), PrefUtils.geofenceActiveKey));
    }
}
