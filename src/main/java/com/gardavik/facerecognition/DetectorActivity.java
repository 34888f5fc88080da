/*
 * Implements an attendance camera screen. It finds faces in camera frames, matches them against
 * registered employees and either records a check-in/out or registers a new face. Each preview
 * frame goes through processImage to the ML Kit detector. Frames with faces then go through
 * processRecognitions, which scales each face to 112x112 for the classifier.
 * showRecognitionResults passes the results to the overlay tracker. A confident match makes the
 * view model look up the employee's last attendance; the lastAttendance observer then builds and
 * submits a new entry, and may add or remove an office geofence. Shared flags (computingDetection,
 * recognitionLocked, timedOut, addFacePending) keep at most one frame in detection, gate lookups
 * and control the inactivity timeout.
 */
package com.gardavik.facerecognition;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.facerecognition.classifier.Classifier;
import com.gardavik.facerecognition.classifier.ClassifierFactory;
import com.gardavik.facerecognition.customview.OverlayView;
import com.gardavik.facerecognition.tracking.MultiBoxTracker;
import com.gardavik.facerecognition.util.BorderedText;
import com.gardavik.facerecognition.util.ImageUtils;
import com.gardavik.facerecognition.util.Logger;
import com.gardavik.geofence.GeofenceHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.AttachedFile;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.services.LocationUpdateServiceNew;
import com.gardavik.ui.attendance.AttendanceViewModel;
import com.gardavik.util.AnalyticsHelper;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.venue.Venue;

import io.github.muddz.styleabletoast.StyleableToast;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Camera activity that receives preview frames from CameraActivity and runs them through face
 * detection and recognition. Location comes from a fused location client started in onStart, and
 * attendance results arrive through AttendanceViewModel LiveData observers registered in onCreate.
 */
public class DetectorActivity extends CameraActivity
implements ImageReader.OnImageAvailableListener {
   private static final Logger logger = new Logger();
   /**
    * Only one mode exists, so the switch in processRecognitions has a single empty case.
    */
   private static final DetectorMode MODE = DetectorMode.TF_OD_API;
   OverlayView trackingOverlay;
   private Integer sensorOrientation;
   private Classifier classifier;
   private FaceDetector detector;
   private long lastInferenceTime;
   private BorderedText borderedText;
   /**
    * Requested preview size; with a 90 or 270 degree sensor the rotated frame is 480x640 and the
    * detector crop is half that, 240x320.
    */
   private static final Size previewSize = new Size(640, 480);
   private String logTag = "DETECTOR ACTIVITY";
   private boolean shouldGeofence = false;
   private double geofenceLatitude = 0.0d;
   private double geofenceLongitude = 0.0d;
   private String geofenceLatitudeKey = "GEOFENCE_LATITUDE";
   private String geofenceLongitudeKey = "GEOFENCE_LONGITUDE";
   private String geofenceFlagKey = "SHOULD_GEOFENCING_BE_MADE";
   private String markAttendanceKey = "FROM_MARK_ATTENDANCE_CARD";
   private boolean fromMarkAttendance = false;
   private File dataFile;
   private String registerCardKey = "RegisterCard";
   private ImageView addFab;
   private AlertDialog dialog = null;
   private String cacheDirName = "RapidModel";
   private Handler mainHandler;
   private Handler timeoutHandler;
   private MultiBoxTracker tracker;
   private int attemptCount = 0;
   private Bitmap rgbFrameBitmap = null;
   private Bitmap croppedBitmap = null;
   private Bitmap cropCopyBitmap = null;
   /**
    * True while a frame is inside detection or recognition; processImage skips new frames until
    * showRecognitionResults clears it.
    */
   private boolean computingDetection = false;
   boolean addFacePending;
   private long frameCounter = 0L;
   private Bitmap rgbCroppedBitmap = null;
   private Matrix frameToCropTransform;
   private Matrix cropToFrameTransform;
   private Bitmap faceBmp = null;
   private Boolean alreadyRegistered = false;
   /**
    * Set once an employee lookup has been sent, so later matches don't send more until
    * recognitionRetryTask clears it 10 seconds later.
    */
   private boolean recognitionLocked = false;
   /**
    * True while the "unable to recognise" choice dialog is showing; matches then start no lookup
    * until cancelTimeout clears it.
    */
   private boolean timedOut = false;
   private String callerType = "";
   private AttendanceViewModel viewModel;
   private String callerTypeKey = "CALLER_TYPE";
   private String checkedInKey = "IS_CHECKEDIN_BOOLEAN";
   private FusedLocationProviderClient fusedLocationClient = null;
   /**
    * Employee code of the match that started the current lookup; the lastAttendance observer
    * copies it into the submitted entry.
    */
   private String recognisedEmpCode = "";
   private LocationRequest locationRequest;
   private LocationCallback locationCallback;
   private String backgroundPermissionMessage = "Please Select \"Allow All The Time\" on Next Screen.";
   /**
    * 1 or 0 is written as the rating of the submitted attendance entry. USER callers take it from
    * the intent extra; other callers derive it from the previous entry's rating.
    */
   int checkInState = 0;
   private GeofencingClient geofencingClient;
   private GeofenceHelper geofenceHelper;
   /**
    * Stays 0.0 until a location fix arrives, and while both coordinates are zero no attendance
    * lookup starts.
    */
   private double userLatitude = 0.0d;
   private double userLongitude = 0.0d;
   /**
    * Inactivity limit before timeoutTask fires; onCreate lowers it to 15000 ms for USER callers.
    */
   long timeoutMillis = 30000;
   private final Boolean isQOrLater = Build.VERSION.SDK_INT >= 29;
   private final String dataFileName = AppConstants.imagesFileName;
   private File tempFile;
   private final String tempFileName = AppConstants.userImagesFileName;
   /**
    * Upper-cased code from the add-face dialog; the apiResponse observer unregisters it from the
    * classifier when the upload fails.
    */
   String pendingEmpCode = "";
   /**
    * Posted 10 seconds after a lookup starts. It lifts the lock, turns processing back on and
    * reruns processImage so recognition resumes if the activity is still open.
    */
   private Runnable recognitionRetryTask = new Runnable() {
      @Override
      public void run() {
         recognitionLocked = false;
         processingEnabled = true;
         processImage();
      }
   };
   /**
    * Fires after timeoutMillis without a match or user touch. ADMIN callers just close the screen.
    * Other callers get a choice: "Yes" runs captureResultTask and returns RESULT_OK; "No" runs
    * resumeTask and restarts the timer.
    */
   private Runnable timeoutTask = new Runnable() {
      @Override
      public void run() {
         if (callerType.equals("ADMIN")) {
            recognitionLocked = false;
            finish();
         } else {
            timedOut = true;
            DialogUtils.showChoiceDialog(DetectorActivity.this, "Unable To Recognise Your Face,Please Try In Better Lighting Conditions OR Do you want to capture your image", "Yes", captureResultTask, "No", resumeTask);
         }
      }
   };

   /**
    * Registers one geofence centred on the intent's coordinates and stores that centre in
    * preferences. On success it starts the location service through onGeofenceAdded or
    * onBackgroundGeofenceAdded. Any exception, including from the helper or preferences, is only
    * printed.
    */
   private void addGeofences(Context mContext) {
      try {
         float distance = PrefUtils.getFloat(mContext, PrefUtils.distanceKey);
         Log.d("geofence distance", String.valueOf(distance));
         PrefUtils.putLatitude(this, PrefUtils.latitudeKey, String.valueOf(geofenceLatitude));
         PrefUtils.putLongitude(this, PrefUtils.longitudeKey, String.valueOf(geofenceLongitude));
         Location geofenceLocation = new Location("");
         geofenceLocation.setLatitude(geofenceLatitude);
         geofenceLocation.setLongitude(geofenceLongitude);
         Log.d("geofenceLocation", geofenceLocation.toString());
         Geofence geofence;
         // A stored distance of 0 falls back to a 200 m radius; the transition mask 7 combines
         // enter, exit and dwell (1|2|4).
         if (distance == 0) {
            geofence = this.geofenceHelper.getGeofence(AppConstants.officeGeofenceId, geofenceLocation, 200.0F, 7);
         } else {
            geofence = this.geofenceHelper.getGeofence(AppConstants.officeGeofenceId, geofenceLocation, distance, 7);
         }
         GeofencingRequest geofencingRequest = this.geofenceHelper.getGeofencingRequest(geofence);
         PendingIntent pendingIntent = this.geofenceHelper.getPendingIntent();

         // From Android 10 (API 29) a geofence also needs the background location permission; a
         // result of 0 is PERMISSION_GRANTED. Without the needed permissions no geofence is added
         // and nothing is reported.
         if(isQOrLater) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_BACKGROUND_LOCATION") == 0) {
               geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(this::onBackgroundGeofenceAdded).addOnFailureListener(Exception -> onBackgroundGeofenceFailed(Exception));
            }
         } else if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            geofencingClient.addGeofences(geofencingRequest, pendingIntent).addOnSuccessListener(this::onGeofenceAdded).addOnFailureListener(e -> onGeofenceFailed(e));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private boolean isBackgroundLocationGranted() {
      return false;
   }

   /**
    * True only when both coarse and fine location are granted; onStart uses it to decide between
    * asking for permissions and fetching a location.
    */
   private Boolean hasLocationPermissions() {
      int coarsePermissionGranted = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
      int finePermissionGranted = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
      return coarsePermissionGranted == 0 && finePermissionGranted == 0;
   }

   /**
    * Builds the fused client, request and callback once; onStart calls it only while
    * fusedLocationClient is still null, so later starts reuse them.
    */
   @SuppressLint("MissingPermission")
   private void initLocationClients() {
      fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
      createLocationRequest();
      createLocationCallback();
   }

   /**
    * Rotates the source around its centre and moves it to the target centre. With 640x480 and 90
    * degrees, the point (320,240) goes to the origin, is rotated, and lands at (240,320) in a
    * 480x640 target. A rotation of 0 gives the identity matrix.
    */
   private Matrix createTransformMatrix(int sourceWidth, int sourceHeight, int targetWidth, int targetHeight, int appliedRotation) {
      Matrix matrix = new Matrix();
      if(appliedRotation != 0) {
         if(appliedRotation % 90 != 0) {
         }

         matrix.postTranslate(-sourceWidth / 2.0F, -sourceHeight / 2.0F);
         matrix.postRotate((float)appliedRotation);
      }

      if(appliedRotation != 0) {
         matrix.postTranslate(targetWidth / 2.0F, targetHeight / 2.0F);
      }

      return matrix;
   }

   /**
    * Seeds userLatitude/userLongitude from the last known fix when one exists, then subscribes to
    * continuous updates on the main looper. The permissions are checked again inside the callback
    * because it runs later and they may have changed.
    */
   @SuppressLint("MissingPermission")
   private void fetchLastKnownLocation() {
      if(ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
         fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
               if(location != null) {
                  userLatitude = location.getLatitude();
                  userLongitude = location.getLongitude();
               }

               if(ContextCompat.checkSelfPermission(DetectorActivity.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(DetectorActivity.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                  fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
               }

            }
         });
      }

   }

   /**
    * Geofence success on API 29+ starts the background location service; onGeofenceAdded does the
    * same for older releases.
    */
   private void onBackgroundGeofenceAdded(Void aVoid) {
      Log.d(this.logTag, "onSuccess: Geofence Added...");

      startLocationService();
   }

   private void onBackgroundGeofenceFailed(Exception e) {
      String errorMessage = this.geofenceHelper.getErrorString(e);
      Log.d(this.logTag, "onFailure: " + errorMessage);
   }

   private void onGeofenceAdded(Void aVoid) {
      Log.d(this.logTag, "onSuccess: Geofence Added...");
      startLocationService();
   }

   private void onGeofenceFailed(Exception e) {
      String errorMessage = this.geofenceHelper.getErrorString(e);
      Log.d(this.logTag, "onFailure: " + errorMessage);
   }

   @Override
   protected Size getDesiredPreviewFrameSize() {
      return previewSize;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.tfe_od_camera_connection_fragment_tracking;
   }

   /**
    * Runs once the camera size is known. It creates the classifier and all frame-sized bitmaps and
    * matrices. processImage and processRecognitions depend on these existing, so frames must not
    * be processed before this returns.
    */
   @Override
   public void onPreviewSizeChosen(Size size, int rotation) {
      float textSizePx = TypedValue.applyDimension(1, 10.0F, this.getResources().getDisplayMetrics());
      this.borderedText = new BorderedText(textSizePx);
      this.borderedText.setTypeface(Typeface.MONOSPACE);
      this.tracker = new MultiBoxTracker(this);

      try {
         // Storage permissions are only requested here; classifier creation continues without
         // waiting for the answer.
         if(ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0 || ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                                    "android.permission.READ_EXTERNAL_STORAGE"}, 1);
         }

         // The model takes a 112-pixel input, matching faceBmp below. If loading fails with
         // IOException, a toast is shown and the activity finishes.
         this.classifier = ClassifierFactory.create(this.getAssets(), "mobile_face_net.tflite", "file:///android_asset/labelmap.txt", 112, false, this, callerType);
      } catch (IOException e) {
         e.printStackTrace();
         logger.error(e, "Exception initializing classifier!");
         Toast.makeText(this.getApplicationContext(), "Classifier could not be initialized", Toast.LENGTH_SHORT).show();
         this.finish();
      }

      this.previewWidth = size.getWidth();
      this.previewHeight = size.getHeight();
      // Difference between the camera rotation and the screen orientation, in degrees; 90 or 270
      // means width and height swap below.
      this.sensorOrientation = rotation - this.getScreenOrientation();
      logger.info("Camera orientation relative to screen canvas: %d", this.sensorOrientation);
      logger.info("Initializing at size %dx%d", this.previewWidth, this.previewHeight);
      this.rgbFrameBitmap = Bitmap.createBitmap(this.previewWidth, this.previewHeight, Bitmap.Config.ARGB_8888);
      int targetWidth;
      int targetHeight;
      if(this.sensorOrientation == 90 || this.sensorOrientation == 270) {
         targetHeight = this.previewWidth;
         targetWidth = this.previewHeight;
      } else {
         targetWidth = this.previewWidth;
         targetHeight = this.previewHeight;
      }

      // Detection runs on a half-size image: a 480x640 target becomes a 240x320 crop, which makes
      // detection cheaper.
      int cropWidth = (int)(targetWidth / 2.0);
      int cropHeight = (int)(targetHeight / 2.0);
      this.croppedBitmap = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
      this.rgbCroppedBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
      this.faceBmp = Bitmap.createBitmap(112, 112, Bitmap.Config.ARGB_8888);
      // Maps full preview frames into the half-size crop with the sensor rotation applied; its
      // inverse is used later to map detected boxes back to frame coordinates.
      this.frameToCropTransform = ImageUtils.getTransformationMatrix(this.previewWidth, this.previewHeight, cropWidth, cropHeight, this.sensorOrientation, false);
      this.cropToFrameTransform = new Matrix();
      this.frameToCropTransform.invert(this.cropToFrameTransform);
      ImageUtils.getTransformationMatrix(this.previewWidth, this.previewHeight, targetWidth, targetHeight, this.sensorOrientation, false);
      this.trackingOverlay = this.findViewById(R.id.tracking_overlay);
      // The overlay asks the tracker to draw the current boxes on each redraw, and adds debug
      // drawing when debug mode is on.
      this.trackingOverlay.setDrawCallback(new OverlayView.DrawCallback() {
         @Override
         public void drawCallback(Canvas canvas) {
            tracker.draw(canvas);
            if(DetectorActivity.this.isDebug()) {
               tracker.drawDebug(canvas);
            }

         }
      });
      this.tracker.setFrameConfiguration(this.previewWidth, this.previewHeight, this.sensorOrientation);
   }

   /**
    * Called per frame. Only one frame is analysed at a time, and computingDetection makes the
    * others get skipped. The RGB buffer is copied into rgbFrameBitmap before readyForNextImage
    * hands the buffer back. Detector failures and empty results still go through
    * showRecognitionResults, so the flag is cleared for the next frame.
    */
   @Override
   protected void processImage() {
      ++this.frameCounter;
      final long currTimestamp = frameCounter;
      this.trackingOverlay.postInvalidate();
      // A frame that arrives while one is still being processed is released unused.
      if(this.computingDetection) {
         this.readyForNextImage();
      } else {
         this.computingDetection = true;
         logger.info("Preparing image " + currTimestamp + " for detection in bg thread.");
         // Copy the pixels out first: after readyForNextImage the camera may reuse the buffer
         // behind getRgbBytes.
         this.rgbFrameBitmap.setPixels(this.getRgbBytes(), 0, this.previewWidth, 0, 0, this.previewWidth, this.previewHeight);
         this.readyForNextImage();
         // Draw the frame through frameToCropTransform, so the detector gets the rotated,
         // half-size image at rotation 0.
         new Canvas(this.croppedBitmap).drawBitmap(this.rgbFrameBitmap, this.frameToCropTransform, null);
         InputImage image = InputImage.fromBitmap(this.croppedBitmap, 0);
         this.detector.process(image).addOnSuccessListener(new OnSuccessListener<List<Face>>() {
            @Override
            public void onSuccess(List<Face> faces) {
               if(faces.size() == 0) {
                  showRecognitionResults(currTimestamp, new LinkedList<>());
               } else {
                  // Recognition runs off the callback thread. addFacePending is cleared after one
                  // frame that has faces, so each tap on the add button affects a single frame.
                  runInBackground(new Runnable() {
                     @Override
                     public void run() {
                        try {
                           processRecognitions(currTimestamp, faces, addFacePending);
                        } catch (JSONException e) {
                           e.printStackTrace();
                        }

                        addFacePending = false;
                     }
                  });
               }

            }
         }).addOnFailureListener(e -> showRecognitionResults(currTimestamp, new LinkedList<>()));
      }
   }

   /**
    * Both classifier settings are queued through runInBackground, the same route
    * processRecognitions takes.
    */
   @Override
   protected void setNumThreads(final int numThreads) {
      runInBackground(() -> applyNumThreads(numThreads));
   }

   @Override
   protected void setUseNNAPI(final boolean useNNAPI) {
      runInBackground(() -> applyUseNnapi(useNNAPI));
   }

   private void applyNumThreads(int numThreads) {
      this.classifier.setNumThreads(numThreads);
   }

   private void applyUseNnapi(boolean useNnapi) {
      this.classifier.setUseNNAPI(useNnapi);
   }

   /**
    * Stores the coordinates of every location in a batch in turn, so the last one in the list
    * wins; a null result is ignored.
    */
   public final void createLocationCallback() {
      locationCallback = new LocationCallback() {
         @Override
         public void onLocationResult(LocationResult locationResult) {
            if(locationResult == null) {
               return;
            }

            for(Location location : locationResult.getLocations()) {
               if(location != null) {
                  userLatitude = location.getLatitude();
                  userLongitude = location.getLongitude();
               }
            }

         }
      };
   }

   /**
    * Asks for updates every second with priority 100, which is high accuracy.
    */
   public final void createLocationRequest() {
      locationRequest = LocationRequest.create();
      locationRequest.setInterval(TimeUnit.SECONDS.toMillis(1L));
      locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(1L));
      locationRequest.setMaxWaitTime(TimeUnit.SECONDS.toMillis(1L));
      locationRequest.setPriority(100);
   }

   /**
    * Reads the caller settings from the intent, wires up the view model observers and geofencing
    * helpers, and builds the ML Kit detector. The inactivity timeout starts only when a caller
    * type is given.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d(this.logTag, "onCreate Called");
      this.mainHandler = new Handler();
      this.timeoutHandler = new Handler();
      new Handler();
      // The observers are registered before any frame can start a lookup, so view model results
      // always reach this screen.
      viewModel = (AttendanceViewModel)ViewModelProviders.of(this, new AttendanceViewModel.Factory(new AttendanceRepository(this))).get(AttendanceViewModel.class);
      observeViewModel();
      geofenceHelper = new GeofenceHelper(this);
      geofencingClient = LocationServices.getGeofencingClient(this);
      dataFile = new File(getExternalFilesDir(cacheDirName),dataFileName);
      alreadyRegistered = getIntent().getBooleanExtra(registerCardKey, false);
      callerType = getIntent().getStringExtra(callerTypeKey);
      shouldGeofence = getIntent().getBooleanExtra(geofenceFlagKey, false);
      geofenceLatitude = getIntent().getDoubleExtra(geofenceLatitudeKey, 0.0d);
      geofenceLongitude = getIntent().getDoubleExtra(geofenceLongitudeKey, 0.0d);
      // Only USER callers get the shorter 15-second timeout, the mark-attendance flag and a
      // check-in state taken from the intent.
      if (callerType != null) {
         if (callerType.equals("USER")) {
            timeoutMillis = 15000;
            fromMarkAttendance = getIntent().getBooleanExtra(markAttendanceKey,false);
            if (getIntent().getBooleanExtra(checkedInKey, false)) {
               checkInState = 1;
            } else {
               checkInState = 0;
            }
         }
         startTimeout();
      }

      addFab = findViewById(R.id.fab_add);
      addFab.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onAddFaceClicked();
         }}
      );
      // The manual add-face button only shows on the register path (RegisterCard extra true).
      addFab.setVisibility(alreadyRegistered ? View.VISIBLE : View.GONE);
      FaceDetectorOptions.Builder options = new FaceDetectorOptions.Builder();
      options.setPerformanceMode(1);
      options.setContourMode(1);
      options.setLandmarkMode(1);
      this.detector = FaceDetection.getClient(options.build());
   }

   /**
    * Removes the pending retry and timeout callbacks, so they cannot fire on a destroyed activity.
    * It also stops location updates and closes the detector.
    */
   @Override
   public synchronized void onDestroy() {
      super.onDestroy();
      mainHandler.removeCallbacks(recognitionRetryTask);
      timeoutHandler.removeCallbacks(timeoutTask);
      if (fusedLocationClient != null && locationCallback != null) {
         fusedLocationClient.removeLocationUpdates(locationCallback);
      }
      detector.close();
      AnalyticsHelper.release(this);
   }

   /**
    * Runs on every start. With location services off it shows the GPS dialog instead of creating
    * clients. Missing permissions lead to a permission request; otherwise a fix is fetched if the
    * client exists.
    */
   @Override
   public synchronized void onStart() {
      super.onStart();
      if(DialogUtils.isLocationEnabled(this)) {
         if(fusedLocationClient == null) {
            initLocationClients();
         }
      } else {
         DialogUtils.showGpsDialog(this);
      }

      if(!this.hasLocationPermissions()) {
         showLocationRationale();
      } else if (fusedLocationClient != null) {
         fetchLastKnownLocation();
      }

   }

   /**
    * The rationale result is only logged; permissions are requested in either case.
    */
   private void showLocationRationale() {
      boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION");
      Log.i("Activity", shouldProvideRationale?"Displaying permission rationale to provide additional context.":"Requesting permission");
      requestLocationPermissions();
   }

   /**
    * Runs on the background runner for a frame with at least one face. It maps each ML Kit box
    * from crop coordinates to the rotated full-size frame and scales that region into the 112x112
    * faceBmp for the classifier. It builds one tracker result per face, then passes the list to
    * showRecognitionResults, which clears computingDetection.
    */
   final void processRecognitions(long currTimestamp, List<Face> mappedRecognitions1, boolean addPending) throws JSONException {
      this.cropCopyBitmap = Bitmap.createBitmap(this.croppedBitmap);
      Canvas canvas = new Canvas(this.cropCopyBitmap);
      Paint paint = new Paint();
      paint.setColor(-65536);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(2.0F);
      switch(MODE) {
         case TF_OD_API:
            break;
      }
      List<Classifier.Recognition> mappedRecognitions = new LinkedList<>();
      // rgbCroppedBitmap gets the whole frame rotated upright, at full size, so face crops and
      // add-face thumbnails are cut from this image.
      Matrix frameTransform = this.createTransformMatrix(this.rgbFrameBitmap.getWidth(), this.rgbFrameBitmap.getHeight(), this.rgbCroppedBitmap.getWidth(), this.rgbCroppedBitmap.getHeight(), this.sensorOrientation);
      (new Canvas(this.rgbCroppedBitmap)).drawBitmap(this.rgbFrameBitmap, frameTransform, null);
      Canvas frame = new Canvas(this.faceBmp);
      for (Face face : mappedRecognitions1) {
         RectF location = new RectF(face.getBoundingBox());
         // Crop coordinates to frame coordinates: a box at (50,60)-(150,180) in the 240x320 crop
         // becomes about (100,120)-(300,360) in frame scale, before rotation.
         this.cropToFrameTransform.mapRect(location);
         RectF faceBB = new RectF(location);
         // Apply the same rotation used for rgbCroppedBitmap, so faceBB lines up with that
         // bitmap's pixels.
         frameTransform.mapRect(faceBB);
         // Scale factors that stretch the face box to 112x112; a 200x240 box gives sx 0.56 and sy
         // about 0.467.
         float sx = 112.0F / faceBB.width();
         float sy = 112.0F / faceBB.height();
         Matrix matrix = new Matrix();
         matrix.postTranslate(-faceBB.left, -faceBB.top);
         matrix.postScale(sx, sy);
         frame.drawBitmap(this.rgbCroppedBitmap, matrix, null);
         String label = "";
         float confidence = -1.0F;
         Integer color = -16776961;
         Object extra = null;
         Bitmap faceCrop = null;
         // When adding a face, the box is first clipped to the bitmap bounds, so createBitmap
         // never reads past the edges.
         if (addPending) {
            RectF cropBB = new RectF(faceBB);
            cropBB.intersect(0.0F, 0.0F, this.rgbCroppedBitmap.getWidth(), this.rgbCroppedBitmap.getHeight());
            faceCrop = Bitmap.createBitmap(this.rgbCroppedBitmap, (int)cropBB.left, (int)cropBB.top, (int)cropBB.width(), (int)cropBB.height());
         }

         long startTime = SystemClock.uptimeMillis();
         // The classifier reuses faceBmp, so its contents belong only to the face being processed
         // at this step.
         List<Classifier.Recognition> resultsAux = this.classifier.recognizeImage(this.faceBmp, addPending);
         this.lastInferenceTime = SystemClock.uptimeMillis() - startTime;

         // only the closest match is considered
         if (resultsAux.size() > 0) {
            // The first result carries the distance and any extra payload. The extra is attached
            // to the tracker result even when the distance is too large, and
            // showRecognitionResults opens the add-face dialog when it is non-null.
            Classifier.Recognition nna = resultsAux.get(0);
            extra = nna.getExtra();
            float conf = nna.getDistance();
            // Smaller distance means a closer match; 0.55 is accepted, 0.7 or more is ignored and
            // leaves the face unlabelled. Matches are drawn in ARGB green (-16711936) when the
            // result id is "0" and in red (-65536) otherwise.
            if(conf < 0.7f) {
               confidence = conf;
               label = nna.getTitle() + " ";
               if(nna.getId().equals("0")) {
                  color = -16711936;
               } else {
                  color = -65536;
               }

               if (!alreadyRegistered) {
                  // An attendance lookup starts only when no lookup is already running, the
                  // timeout dialog is not up, and a location fix with coordinates other than zero
                  // has arrived. Until then, matching faces only get labelled on the
                  // overlay.
                  if (!recognitionLocked && !timedOut && (userLatitude != 0.0 || userLongitude != 0.0)) {
                     // The lookup's reply comes back through the lastAttendance observer, which
                     // uses recognisedEmpCode. The retry task is scheduled and the timeout
                     // cancelled, so the "unable to recognise" dialog does not appear while it
                     // waits.
                     recognisedEmpCode = nna.getTitle();
                     viewModel.fetchEmployeeStatus(nna.getTitle());
                     recognitionLocked = true;
                     processingEnabled = true;
                     mainHandler.postDelayed(recognitionRetryTask, 10000);
                     cancelTimeout();
                  }
               } else {
                  // On the register path a confident match means the face is already on file, so
                  // the screen closes instead of registering it again.
                  runOnUiThread(() -> {
                     Toast.makeText(this, "Already Registered with emp code "+ nna.getTitle(), Toast.LENGTH_SHORT).show();
                     finish();
                  });
               }
            }
         }

         // Camera facing 0 is the front lens. Its preview is mirrored, so boxes are flipped around
         // the preview centre: horizontally normally, vertically when the sensor is turned 90 or
         // 270 degrees.
         if(this.getCameraFacing().intValue() == 0) {
            Matrix flip_matrix = new Matrix();
            if(this.sensorOrientation.intValue() != 90 && this.sensorOrientation.intValue() != 270) {
               flip_matrix.postScale(-1.0F, 1.0F, (float)this.previewWidth / 2.0F, (float)this.previewHeight / 2.0F);
            } else {
               flip_matrix.postScale(1.0F, -1.0F, (float)this.previewWidth / 2.0F, (float)this.previewHeight / 2.0F);
            }

            flip_matrix.mapRect(location);
         }

         // Unmatched faces keep an empty label, confidence -1 and ARGB blue (-16776961).
         Classifier.Recognition result = new Classifier.Recognition("0", label, confidence, location);
         result.setColor(color);
         result.setLocation(location);
         result.setExtra(extra);
         result.setCrop(faceCrop);
         mappedRecognitions.add(result);
      }

      this.showRecognitionResults(currTimestamp, mappedRecognitions);
   }

   /**
    * Clears the geofenceActive preference whether removal succeeds or fails.
    */
   private void removeGeofences() {
      try {
         geofencingClient.removeGeofences(geofenceHelper.getPendingIntent())
                 .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                       Log.d("onRemoveSuccess", "geofence removed");
                       PrefUtils.putBoolean(DetectorActivity.this, PrefUtils.geofenceActiveKey, false);
                    }
                 }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
               PrefUtils.putBoolean(DetectorActivity.this, PrefUtils.geofenceActiveKey, false);
               Log.d("onRemoveFailure", "geofence not removed");
            }
         });
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Also clears timedOut, so a dismissed timeout no longer blocks lookups.
    */
   private void cancelTimeout() {
      timedOut = false;
      timeoutHandler.removeCallbacks(timeoutTask);
   }

   private void requestLocationPermissions() {
      ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 10);
   }

   /**
    * From API 26 the service has to start in the foreground; a start failure is only printed.
    */
   private void startLocationService() {
      Intent serviceIntent = new Intent(this, LocationUpdateServiceNew.class);
      try {
         if (Build.VERSION.SDK_INT >= 26) {
            ContextCompat.startForegroundService(this, serviceIntent);
         } else {
            startService(serviceIntent);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Replaces the user images file with a new one holding only this employee's face data. It also
    * sets tempFile, which onSaveFaceClicked reads next for the upload path.
    */
   private void saveRecognitionToFile(String empCode, Classifier.Recognition faceData) throws IOException {
      try {
         tempFile = new File(getExternalFilesDir(cacheDirName),AppConstants.userImagesFileName);
         if (tempFile.exists()) {
            tempFile.delete();
         }
         tempFile.createNewFile();
         HashMap<String, Classifier.Recognition> data = new HashMap<>();
         data.put(empCode, faceData);
         writeRecognitionsToFile(data, tempFile);
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Three observers handle the view model's replies: the face upload result, a submitted
    * attendance, and the last-attendance lookup that decides whether to submit.
    */
   private void observeViewModel() {
      viewModel.apiResponse().observe(this, new Observer<ApiResponse>() {
         @Override
         public void onChanged(ApiResponse OutletCheckedIn) {
            Toast.makeText(DetectorActivity.this, OutletCheckedIn.getMessage(), Toast.LENGTH_SHORT).show();
            // A non-200 upload reply undoes the local classifier registration for pendingEmpCode.
            // In every case the temporary images file is deleted and the screen closes.
            if (OutletCheckedIn.getStatusCode() != 200) {
               try {
                  classifier.unregister(pendingEmpCode, DetectorActivity.this);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            try {

               tempFile = new File(getExternalFilesDir(cacheDirName),tempFileName);
               if (tempFile.exists()) {
                  tempFile.delete();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
            finish();
         }
      });

      // Confirms a submitted entry with a sound and a toast. The MediaPlayer is released when
      // playback completes.
      viewModel.attendanceResult().observe(this, new Observer<Venue>() {
         @Override
         public void onChanged(Venue OutletCheckedIn) {
            MediaPlayer mp = MediaPlayer.create(DetectorActivity.this, R.raw.positive_response);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
            String status;
            if (callerType.equals("ADMIN")) {
               status = "Attendance Marked";
            } else {
               // For non-ADMIN callers, a rating of 0 on the returned entry is shown as CheckIn,
               // anything else as CheckOut.
               if (OutletCheckedIn.getRating() == 0) {
                  status = "CheckIn";
               } else {
                  status = "CheckOut";
               }
            }
            StyleableToast.makeText(DetectorActivity.this, status, R.style.successToast).show();
         }
      });

      // Receives the employee's previous entry, or null when there is none. It decides whether
      // enough time has passed, sets checkInState for non-USER callers, and then either submits a
      // new entry or shows a wait message.
      viewModel.lastAttendance().observe(this, new Observer<Venue>() {
         @Override
         public void onChanged(Venue attendance) {
            boolean flag = false;
            if (attendance != null) {
               String lastCreatedOn = DateUtils.convertFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                       "yyyy-MM-dd'T'HH:mm:ss.SSSZ",attendance.getDescription());
               // The entry's description holds its creation time, parsed in the same format that
               // new entries are given below.
               long lastCreatedOnTimeMillis = DateUtils.toMillis(lastCreatedOn, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
               Log.d("lastCreatedOn",attendance.getDescription());
               long timeDiff = System.currentTimeMillis() - lastCreatedOnTimeMillis;
               // Integer division in whole minutes: a 90000 ms gap gives 1, which is refused,
               // while 120000 ms gives 2, which is allowed. A gap of zero or less is also allowed.
               long secondsInMilli = 1000;
               // an entry right after the previous one is refused
               if (timeDiff <= 0 || timeDiff / secondsInMilli / 60 > 1) flag = true;
               // For non-USER callers the state alternates: a previous rating of 0 makes this
               // entry 1, anything else makes it 0.
               if (!callerType.equals("USER")) {
                  if (attendance.getRating() == 0) {
                     checkInState = 1;
                  } else {
                     checkInState = 0;
                  }
               }
            } else {
               flag = true;
            }
            Activity activity = DetectorActivity.this;
            if (flag) {
               WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
               // The Wi-Fi IPv4 address is turned into dotted text and sent as the entry's url.
               String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
               Venue newAttendance = new Venue();
               // The Venue fields carry attendance data: city holds the employee code, rating the
               // check-in state and description the time.
               newAttendance.setCity(recognisedEmpCode);
               newAttendance.setLatitude(userLatitude);
               newAttendance.setLongitude(userLongitude);
               String ld = DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
               ld = DateUtils.advanceTime("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                       "yyyy-MM-dd'T'HH:mm:ss.SSSZ",ld);
               newAttendance.setDescription(ld);

               String advanceTime = DateUtils.advanceTime("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                       "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                       DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
               Log.d("advanceTime", advanceTime);
               newAttendance.setUrl(ip);
               newAttendance.setRating(checkInState);
               newAttendance.setLevel(0);
               viewModel.submitAttendance(newAttendance);
               // Only the mark-attendance path touches geofencing. State 0 adds the office
               // geofence when requested, and state 1 clears the pending flag and removes an
               // active geofence; both steps first check isBackgroundLocationGranted.
               if (fromMarkAttendance) {
                  if (checkInState == 0) {
                     if (shouldGeofence) {
                        if (isBackgroundLocationGranted()) {
                           PrefUtils.saveCheckInFlag(DetectorActivity.this, PrefUtils.pendingCheckInKey, true);
                           PrefUtils.putBoolean(DetectorActivity.this, PrefUtils.geofenceActiveKey, true);
                           addGeofences(DetectorActivity.this);
                        }
                     }
                  } else {
                     if (isBackgroundLocationGranted()) {
                        PrefUtils.saveCheckInFlag(DetectorActivity.this, PrefUtils.pendingCheckInKey, false);
                        if (PrefUtils.hasKey(DetectorActivity.this, PrefUtils.geofenceActiveKey)) {
                           PrefUtils.putBoolean(DetectorActivity.this, PrefUtils.geofenceActiveKey, false);
                           removeGeofences();
                        }
                     }
                  }
               }
            } else {
               Toast.makeText(activity, "Please wait for next check-In or check-Out!", Toast.LENGTH_SHORT).show();
            }
         }
      });
   }

   /**
    * Shows the add-face form with the cropped face. It replaces any open dialog, cannot be
    * dismissed by back or outside taps, and Cancel closes the whole screen.
    */
   private void showAddFaceDialog(Classifier.Recognition rec) {
      if (this.dialog != null && this.dialog.isShowing()) {
         this.dialog.dismiss();
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      LayoutInflater inflater = this.getLayoutInflater();
      View dialogLayout = inflater.inflate(R.layout.image_edit_dialog, null);
      builder.setView(dialogLayout);
      ImageView ivFace = dialogLayout.findViewById(R.id.dlg_image);
      TextView tvTitle = dialogLayout.findViewById(R.id.dlg_title);
      EditText etName = dialogLayout.findViewById(R.id.dlg_input_name);
      EditText etEmpId = dialogLayout.findViewById(R.id.dlg_input_empId);

      TextView tvInputNameError = dialogLayout.findViewById(R.id.tv_dlg_inputName_error);
      TextView tvInputEmpIdError = dialogLayout.findViewById(R.id.tv_dlg_inputEmpId_error);

      TextView cancelTV = dialogLayout.findViewById(R.id.tv_cancel);
      TextView okTV = dialogLayout.findViewById(R.id.tv_ok);

      tvInputNameError.setVisibility(View.GONE);
      tvInputEmpIdError.setVisibility(View.GONE);

      tvTitle.setText("Add Face");
      ivFace.setImageBitmap(rec.getCrop());
      etName.setHint("Input Employee Name");
      etEmpId.setHint("Employee Code");

      cancelTV.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog.cancel();
            finish();
         }
      });

      okTV.setOnClickListener(click -> onSaveFaceClicked(etName, etEmpId, tvInputEmpIdError, rec, click));

      builder.setView(dialogLayout);
      dialog = builder.create();
      dialog.setCancelable(false);
      dialog.getWindow().getAttributes().windowAnimations = R.drawable.dialog_bg;
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.show();

      // Turns off frame processing while the form is open, so no new recognitions queue behind it.
      this.processingEnabled = false;
   }

   private void startTimeout() {
      timeoutHandler.postDelayed(timeoutTask, timeoutMillis);
   }

   /**
    * "Yes" on the timeout dialog: returns RESULT_OK with an empty intent so the caller can take
    * its own capture route.
    */
   private Runnable captureResultTask = new Runnable () {
      @Override
      public void run() {
         Intent returnIntent = new Intent();
         setResult(RESULT_OK, returnIntent);
         finish();
      }
   };

   /**
    * "No" on the timeout dialog: clears timedOut and starts a full new timeout period.
    */
   private Runnable resumeTask = new Runnable() {
      @Override
      public void run() {
         cancelTimeout();
         startTimeout();
      }
   };

   /**
    * Validates the employee code, registers the face with the classifier and writes the
    * single-entry temp file. It then uploads both the images file and the temp file; the
    * apiResponse observer handles the reply. An empty code only shows the error text and leaves
    * the dialog open.
    */
   private void onSaveFaceClicked(EditText etName, EditText etEmpId, TextView tvInputEmpIdError, Classifier.Recognition rec, View click) {
      String name = etName.getText().toString();
      pendingEmpCode = etEmpId.getText().toString().toUpperCase();
      if (pendingEmpCode.isEmpty()) {
         tvInputEmpIdError.setVisibility(View.VISIBLE);
      } else {
         try {
            // Registration happens locally before the upload, and apiResponse reverses it if the
            // server rejects it.
            classifier.register(pendingEmpCode, rec, DetectorActivity.this);

            saveRecognitionToFile(pendingEmpCode, rec);
            if (dataFile != null) {
               AttachedFile dataAttachedFile = new AttachedFile(dataFileName,dataFile.getAbsolutePath(),"");
               AttachedFile tempAttachedFile = new AttachedFile(tempFileName,tempFile.getAbsolutePath(),"");
               ArrayList<AttachedFile> fileList = new ArrayList<>();
               fileList.add(dataAttachedFile);
               fileList.add(tempAttachedFile);
               viewModel.uploadFaceImages(fileList, pendingEmpCode,new ArrayList<>(), attemptCount);
            } else {
               Toast.makeText(this, "File Path Not Found", Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * The flag is read by the next frame that has faces, which passes it to the classifier and cuts
    * a face crop for the dialog.
    */
   private void onAddFaceClicked() {
      this.addFacePending = true;
   }

   /**
    * Shared end point for every analysed frame. It updates the tracker, redraws the overlay and
    * clears computingDetection. When the first result carries classifier extra data, it opens the
    * add-face dialog on the UI thread and refreshes the frame, crop and inference-time labels.
    */
   final void showRecognitionResults(long currTimestamp, List<Classifier.Recognition> mappedRecognitions) {
      this.tracker.trackResults(mappedRecognitions, currTimestamp);
      this.trackingOverlay.postInvalidate();
      this.computingDetection = false;
      if (mappedRecognitions.size() > 0) {
         Classifier.Recognition rec = mappedRecognitions.get(0);
         if (rec.getExtra() != null) {
            runOnUiThread(() -> showAddFaceDialog(rec));
         }
      }

      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            showFrameInfo(DetectorActivity.this.previewWidth + "x" + DetectorActivity.this.previewHeight);
            showCropInfo(DetectorActivity.this.croppedBitmap.getWidth() + "x" + DetectorActivity.this.croppedBitmap.getHeight());
            showInference(DetectorActivity.this.lastInferenceTime + "ms");
         }
      });
   }

   /**
    * Serialises the map to a JSON string with Gson, then writes that string through an
    * ObjectOutputStream. The file therefore holds a Java-serialised String, not plain JSON text,
    * and must be read back with ObjectInputStream. Errors are only printed.
    */
   public void writeRecognitionsToFile(HashMap<String, Classifier.Recognition> recognitions, File outputFile) {
      try {
         Gson gson = new Gson();
         FileOutputStream fos = new FileOutputStream(outputFile);
         Type type = (new TypeToken<HashMap<String, Classifier.Recognition>>() {
         }).getType();
         ObjectOutputStream oos = new ObjectOutputStream(fos);
         oos.writeObject(gson.toJson(recognitions, type));
         oos.close();
         fos.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Single-value mode selector read in processRecognitions.
    */
   enum DetectorMode {
      TF_OD_API;
   }

   /**
    * Any touch restarts the full inactivity timeout, so the dialog only appears after
    * timeoutMillis without input; with no caller type only the cancel happens.
    */
   @Override
   public void onUserInteraction() {
      super.onUserInteraction();
      cancelTimeout();
      if (callerType != null) {
         startTimeout();
      }
   }
}
