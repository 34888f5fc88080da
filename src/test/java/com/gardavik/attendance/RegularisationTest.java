package com.gardavik.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.hr.attendance.ApplyForPendingAttendanceActivity;
import com.gardavik.activities.hr.attendance.PendingAttendanceStatusActivity;
import com.gardavik.cleardekho.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Attendance regularisation: applying with a photo and the user's own requests. */
@RunWith(RobolectricTestRunner.class)
public class RegularisationTest {
    private ApplyForPendingAttendanceActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("user", "user123");
    }

    private void openForm() {
        activity = Robolectric.buildActivity(ApplyForPendingAttendanceActivity.class).setup().get();
        Spinner statuses = activity.findViewById(R.id.spinner_attendance_status);
        Spinner workTypes = activity.findViewById(R.id.spinner_work_type);
        waitFor(() -> statuses.getAdapter().getCount() == 2 && workTypes.getAdapter().getCount() == 2);
        workTypes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        text(R.id.tv_checkIn_date, "6/5/2024");
        text(R.id.tv_check_in_time, "09:00");
        text(R.id.tv_check_out_time, "17:30");
        text(R.id.tv_duration, "8.30");
        text(R.id.et_reason, "Forgot to punch");
    }

    private void text(int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private JsonArray requests() {
        return Backend.state().list("regularisations");
    }

    @Test
    public void aRegularisationIsAppliedWithItsPhoto() {
        openForm();
        text(R.id.tv_checkout_date, "6/5/2024");
        resetFileProvider();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.btn_choose_file).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);

        activity.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> requests().size() == 2);

        JsonObject applied = requests().get(1).getAsJsonObject();
        assertEquals("Forgot to punch", Backend.text(applied, "reason"));
        assertEquals("2024-05-06T09:00:00", Backend.text(applied, "date"));
        assertEquals("2024-05-06T17:30:00.000", Backend.text(applied, "checkOut"));
        assertEquals("8.30", Backend.text(applied, "workingHours"));
        assertEquals("Site", Backend.text(applied, "workType"));
        assertEquals(1, applied.getAsJsonArray("attachments").size());
        waitFor(() -> "Your attendance regularisation has been applied".equals(dialogMessage()));
    }

    @Test
    public void aMissingCheckOutDateOrReasonStopsTheApplication() {
        openForm();
        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_checkout_date_error).getVisibility());

        text(R.id.tv_checkout_date, "6/5/2024");
        text(R.id.et_reason, " ");
        activity.findViewById(R.id.btn_apply).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_reason_error).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, requests().size());
    }

    @Test
    public void myRegularisationsListOnlyMine() throws Exception {
        signIn("supervisor", "super123");
        PendingAttendanceStatusActivity list = Robolectric.buildActivity(PendingAttendanceStatusActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_requests);
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Ravi Menon(GV102)", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Pending", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
    }
}
