package com.gardavik.tracking;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.facerecognition.AdvancedAttendanceFaceRecognitionActivity;
import com.gardavik.facerecognition.CameraConnectionFragment;
import com.gardavik.facerecognition.DetectorActivity;
import com.gardavik.facerecognition.classifier.Classifier;
import com.gardavik.facerecognition.classifier.ClassifierFactory;
import com.gardavik.ui.attendance.AttendanceViewModel;
import com.gardavik.util.PrefUtils;
import com.gardavik.venue.Venue;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import backend.Backend;

import static com.gardavik.TestSupport.context;
import static com.gardavik.TestSupport.freshBackend;
import static com.gardavik.TestSupport.signIn;
import static com.gardavik.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face attendance opened from its tile, on a device at the head office: the face file
 * and removed employees, pending entries sent, a face enrolled, attendance marked by face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceAttendanceTest {

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        freshBackend();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location office = new Location(LocationManager.GPS_PROVIDER);
        office.setLatitude(12.9716);
        office.setLongitude(77.5946);
        office.setAccuracy(5f);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(office);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private static AdvancedAttendanceFaceRecognitionActivity openFaceAttendance() {
        return Robolectric.buildActivity(AdvancedAttendanceFaceRecognitionActivity.class,
                AdvancedAttendanceFaceRecognitionActivity.createIntent(context())).setup().get();
    }

    private static File faceFile() {
        return new File(context().getExternalFilesDir("RapidModel"), AppConstants.imagesFileName);
    }

    /** Once the face data is in, taps the card and opens the camera screen it started (the office match may start one too). */
    private static DetectorActivity openCamera(AdvancedAttendanceFaceRecognitionActivity screen, int card, boolean register) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        screen.findViewById(card).performClick();
        Intent intent;
        do {
            intent = shadowOf(screen).getNextStartedActivity();
        } while (intent.getBooleanExtra("RegisterCard", false) != register);
        return Robolectric.buildActivity(DetectorActivity.class, intent).setup().get();
    }

    /** A 640x480 NV21 camera frame: a red face on a dark background. */
    private static byte[] faceFrame() {
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean face = x >= 200 && x < 440 && y >= 120 && y < 360;
                nv21[y * w + x] = (byte) (face ? 82 : 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) (face ? 240 : 128);
                    nv21[uv + 1] = (byte) (face ? 90 : 128);
                }
            }
        }
        return nv21;
    }

    private static void showFace(DetectorActivity camera) {
        ((CameraConnectionFragment) camera.getSupportFragmentManager().findFragmentById(R.id.container)).deliverFrame(faceFrame());
    }

    @Test
    public void openingDownloadsTheFaceFileAndDropsRemovedEmployees() throws Exception {
        signIn("admin", "admin123");
        Backend.state().company().add("faceFile", Backend.obj("version", 4, "faces",
                JsonParser.parseString("{\"GV109\":{\"embedding\":[[0.5]]},\"GV102\":{\"embedding\":[[0.1]]}}")));
        openFaceAttendance();

        waitFor(() -> Backend.state().list("faceRemovedEmployees").size() == 0);
        JsonObject file = Backend.state().company().getAsJsonObject("faceFile");
        assertEquals(5, file.get("version").getAsInt());
        assertFalse(file.getAsJsonObject("faces").has("GV109"));
        assertTrue(file.getAsJsonObject("faces").has("GV102"));
        assertEquals(4, PrefUtils.getInt(context(), AppConstants.faceFileVersionKey));
        assertTrue(faceFile().exists());
    }

    private static Dialog refusal() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && "You have no permission!".contentEquals(message.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void withoutTheAdminRoleTheScreenRefuses() throws Exception {
        signIn("user", "user123");
        openFaceAttendance();

        waitFor(() -> refusal() != null);
    }

    @Test
    public void pendingEntriesAreSentWhenTheScreenOpens() throws Exception {
        signIn("admin", "admin123");
        Venue pending = new Venue();
        pending.setTimestamp(1700000000000L);
        pending.setCity("GV103");
        pending.setLatitude(12.9716);
        pending.setLongitude(77.5946);
        pending.setDescription("2024-05-06T09:00:00.000+0530");
        pending.setRating(1);
        PrefUtils.putString(context(), AttendanceViewModel.ENTRIES_KEY, new Gson().toJson(Collections.singletonList(pending)));
        openFaceAttendance();

        waitFor(() -> Backend.state().find("faceAttendance", "employeeCode", "GV103") != null);
        JsonObject sent = Backend.state().find("faceAttendance", "employeeCode", "GV103");
        assertEquals(1, sent.get("checkInState").getAsInt());
        assertEquals("2024-05-06T09:00:00.000+0530", sent.get("timestamp").getAsString());
        waitFor(() -> PrefUtils.getString(context(), AttendanceViewModel.ENTRIES_KEY).contains("\"level\":1"));
    }

    private static DetectorActivity enrol(String code) throws Exception {
        signIn("admin", "admin123");
        DetectorActivity camera = openCamera(openFaceAttendance(), R.id.card_register, true);
        camera.findViewById(R.id.fab_add).performClick();
        showFace(camera);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_input_empId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_input_empId)).setText(code);
        dialog.findViewById(R.id.tv_ok).performClick();
        return camera;
    }

    @Test
    public void aNewFaceIsEnrolledUnderItsEmployeeCode() throws Exception {
        DetectorActivity camera = enrol("gv103");

        waitFor(camera::isFinishing);
        assertEquals("Face registered for GV103", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.state().company().getAsJsonObject("faceFile").getAsJsonObject("faces").has("GV103"));
    }

    @Test
    public void anUnknownEmployeeCodeUndoesTheEnrolment() throws Exception {
        DetectorActivity camera = enrol("GV999");

        waitFor(camera::isFinishing);
        assertEquals("Employee code GV999 not found", ShadowToast.getTextOfLatestToast());
        assertNull(Backend.state().company().get("faceFile"));
        Classifier classifier = ClassifierFactory.create(context().getAssets(), "mobile_face_net.tflite", "", 112, false, context(), "ADMIN");
        assertEquals("?", classifier.recognizeImage(Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888), false).get(0).getTitle());
    }

    @Test
    public void aKnownFaceMarksTheEmployeesAttendance() throws Exception {
        Classifier classifier = ClassifierFactory.create(context().getAssets(), "mobile_face_net.tflite", "", 112, false, context(), "ADMIN");
        Bitmap red = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        classifier.register("GV103", classifier.recognizeImage(red, true).get(0), context());
        signIn("admin", "admin123");
        DetectorActivity camera = openCamera(openFaceAttendance(), R.id.card_mark_attendance, false);
        showFace(camera);

        waitFor(() -> Backend.state().find("faceAttendance", "employeeCode", "GV103") != null);
        JsonObject entry = Backend.state().find("faceAttendance", "employeeCode", "GV103");
        assertEquals(0, entry.get("checkInState").getAsInt());
        assertEquals(12.9716, entry.get("latitude").getAsDouble(), 1e-6);
    }

    /** South and west of 0°, 0°: the fix's coordinates are negative, and attendance is marked all the same. */
    @Test
    public void aKnownFaceMarksAttendanceSouthAndWestOfZero() throws Exception {
        Location site = new Location(LocationManager.GPS_PROVIDER);
        site.setLatitude(-23.5505);
        site.setLongitude(-46.6333);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(site);
        Classifier classifier = ClassifierFactory.create(context().getAssets(), "mobile_face_net.tflite", "", 112, false, context(), "ADMIN");
        Bitmap red = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        classifier.register("GV103", classifier.recognizeImage(red, true).get(0), context());
        signIn("admin", "admin123");
        showFace(openCamera(openFaceAttendance(), R.id.card_mark_attendance, false));

        waitFor(() -> Backend.state().find("faceAttendance", "employeeCode", "GV103") != null);
        assertEquals(-46.6333, Backend.state().find("faceAttendance", "employeeCode", "GV103").get("longitude").getAsDouble(), 1e-6);
    }
}
