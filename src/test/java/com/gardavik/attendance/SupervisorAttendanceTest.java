package com.gardavik.attendance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavik.activities.hr.attendance.SupervisorAttendanceActivity;
import com.gardavik.activities.hr.attendance.SupervisorMarkAttendanceActivity;
import com.gardavik.attendance3.AttendanceImageRepository;
import com.gardavik.cleardekho.R;
import com.gardavik.model.AttendanceImageModel;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

import static com.gardavik.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A supervisor marks an employee's attendance by code. */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAttendanceTest {
    private SupervisorAttendanceActivity activity;

    @Before
    public void setUp() throws Exception {
        freshBackend();
        signIn("supervisor", "super123");
        new AttendanceImageRepository(context()).clearAll();
        activity = Robolectric.buildActivity(SupervisorAttendanceActivity.class).setup().get();
    }

    private SupervisorMarkAttendanceActivity openFor(String code) {
        activity.findViewById(R.id.btn_enter_manually).performClick();
        ((EditText) activity.findViewById(R.id.et_emp_code)).setText(code);
        activity.findViewById(R.id.btn_get_details).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SupervisorMarkAttendanceActivity.class, opened).setup().get();
    }

    @Test
    public void theSupervisorChecksAnEmployeeInWithTheirPhoto() {
        SupervisorMarkAttendanceActivity mark = openFor("GV103");
        TextView button = mark.findViewById(R.id.btn_mark);
        waitFor(() -> "Meena Das".contentEquals(((TextView) mark.findViewById(R.id.tv_name)).getText()));
        assertEquals("Check In", button.getText().toString());

        resetFileProvider();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        button.performClick();
        waitFor(() -> shadowOf(mark).peekNextStartedActivity() != null);
        shadowOf(mark).receiveResult(shadowOf(mark).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitFor(() -> "Checked in Meena Das".equals(dialogMessage()));

        JsonObject record = Backend.state().list("attendance").get(0).getAsJsonObject();
        assertEquals(103, record.get("empId").getAsInt());
        assertEquals(2, record.get("markedBy").getAsInt());
        AttendanceImageModel photo = new AttendanceImageRepository(context()).getImages().get(0);
        assertTrue(photo.isSupervisor());
        assertEquals(103, photo.getEmployeeId());
        assertEquals(record.get("id").getAsInt(), photo.getRecordId());
    }

    @Test
    public void aScannedCodeOpensThatEmployeeAndAnUnknownOneIsReported() {
        activity.findViewById(R.id.btn_scan_qr).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "GV101"));
        assertEquals("GV101", shadowOf(activity).getNextStartedActivity().getStringExtra("EMP_CODE"));

        openFor("GV999");
        waitFor(() -> "No employee with code GV999".equals(dialogMessage()));
        assertEquals(0, Backend.state().list("attendance").size());
    }
}
