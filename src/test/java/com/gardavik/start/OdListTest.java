package com.gardavik.start;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;

import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity;
import com.gardavik.activities.odexpense.UserODListActivity;
import com.gardavik.activities.odexpense.UserODSelectionActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The employee's outdoor duty list, opened as the Outdoor Duty tile's screen
 * opens it, and an outdoor duty check-in from it.
 */
@RunWith(RobolectricTestRunner.class)
public class OdListTest {
    private UserODListActivity list;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
        UserODSelectionActivity selection = Robolectric.buildActivity(UserODSelectionActivity.class).setup().get();
        selection.findViewById(R.id.tv_my_od).performClick();
        list = Robolectric.buildActivity(UserODListActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        waitFor(() -> list.findViewById(R.id.btn_check_in).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theListOffersTheCheckInWhileCheckedOut() {
        assertEquals(View.GONE, list.findViewById(R.id.btn_check_out).getVisibility());
        assertEquals(1, AppConstants.attendanceMode);
    }

    @Test
    public void anOutdoorDutyCheckInIsRecorded() {
        resetFileProvider();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((PowerManager) context().getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(context().getPackageName(), true);
        list.findViewById(R.id.btn_check_in).performClick();
        takePhoto(list);
        Intent confirmIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ConfirmCheckInCheckOutActivity.class.getName(), confirmIntent.getComponent().getClassName());
        assertEquals(2, AppConstants.attendanceType);

        int before = Backend.state().list("attendance").size();
        ConfirmCheckInCheckOutActivity confirm = Robolectric.buildActivity(ConfirmCheckInCheckOutActivity.class, confirmIntent).setup().get();
        fixAt(17.385, 78.486);
        ((EditText) confirm.findViewById(R.id.et_reason)).setText("Supplier visit");
        confirm.findViewById(R.id.tv_confirm_checkin_checkout).performClick();
        waitFor(() -> String.valueOf(dialogMessage()).startsWith("Successfully"));
        assertEquals(before + 1, Backend.state().list("attendance").size());
        assertEquals("7", Backend.text(Backend.state().list("attendance").get(before).getAsJsonObject(), "statusId"));
    }

    @Test
    public void aDeniedCameraIsNotAskedForAgain() {
        list.findViewById(R.id.btn_check_in).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(asked.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(list).getLastRequestedPermission());
    }
}
