/*
 * Uploads attendance records saved offline, one record at a time, in ascending id order.
 * syncAttendance checks the network and bearer token, refreshing the token first if it is empty.
 * loadRecords then copies the stored records into records, resets index and starts
 * processNextRecord. For the record at index, processNextRecord chooses which stored parts to
 * send: the open attendance, the tracking points and the close attendance. Each send is
 * asynchronous, and its success callback marks that part synced in the database, blanks it in
 * memory and starts the next step, so index advances only through this chain. After the last
 * record, synced rows are deleted and user images are uploaded. A rejected response stops the
 * chain by clearing AppConstants.syncRunning.
 */
package com.gardavik.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.gardavik.constants.AppConstants;
import com.gardavik.converter.DataConverter;
import com.gardavik.listeners.AttendanceResponseListener;
import com.gardavik.locationTracker.LocationKeys;
import com.gardavik.locationTracker.LocationTrackerPreferences;
import com.gardavik.models.AttendanceObject;
import com.gardavik.models.AttendanceResponseModel;
import com.gardavik.model.OdRemainingLocations;
import com.gardavik.model.attendance.AttendanceRecord2;
import com.gardavik.network.ApiClient;
import com.gardavik.repository.AttendanceRepository;
import com.gardavik.attendance3.AttendanceDetailsViewModel;
import com.gardavik.attendance3.AttendanceTrackingRepository;
import com.gardavik.attendance3.OfflineOdRepository;
import com.gardavik.attendance3.TrackingRemainingRepository;
import com.gardavik.services.UpdateRemainLocationTrackingService;
import com.gardavik.util.DateUtils;
import com.gardavik.util.NetworkUtils;
import com.gardavik.util.PrefUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;
import com.gardavik.venue.AttendanceTrackingModel;
import com.gardavik.viewmodels.DbViewModel;
import com.gardavik.viewmodels.MarkAttendanceViewModel;

import com.android.volley.VolleyError;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OfflineAttendanceSync {

    /**
     * Together with fileName, this names the user-images file in the app's external files
     * directory, which is uploaded once every record has been processed.
     */
    private final String folderName = "RapidModel";
    private final String fileName = AppConstants.userImagesFileName;
    /**
     * The constructor casts this to FragmentActivity, so any other kind of Context fails there
     * with a ClassCastException. It is also used for preferences, network checks and requests.
     */
    private Context context;
    private final AttendanceViewModel attendanceViewModel;
    private final DataConverter converter;
    /**
     * Set from the current record in processNextRecord and read later in the open-attendance
     * success callback. It still refers to that record because the chain keeps only one request in
     * flight.
     */
    private boolean isOutdoorDuty;
    /**
     * Position in records of the record being synced. processNextRecord treats a value equal to
     * records.size() as the end of the run.
     */
    private int index;
    private final DbViewModel dbViewModel;
    private final MarkAttendanceViewModel syncViewModel;
    private final File outputFile;
    /**
     * One main-looper Handler is shared by every retry post, so cancelRetry can remove all of them
     * with a single removeCallbacks.
     */
    private final Lazy<Handler> mainHandler = LazyKt.lazy(MainHandlerProvider.INSTANCE);
    /**
     * Posted after a failed or errored request. It only clears AppConstants.syncRunning. The
     * current record is not resent here, and index stays where it was.
     */
    private final Runnable retryRunnable = () -> clearSyncFlag();
    /**
     * Records are ordered by id ascending.
     */
    private final Comparator<AttendanceRecord2> idComparator = (o1, o2) -> compareById(o1, o2);

    /**
     * In-memory copy of the offline table, refilled by loadRecords. Success callbacks blank a part
     * here once it is synced so the same record is not sent twice.
     */
    private final ArrayList<AttendanceRecord2> records = new ArrayList<>();


    /**
     * Receives tracking points beyond the 100 sent in one request, keyed by duty id, for
     * UpdateRemainLocationTrackingService to send later.
     */
    private final TrackingRemainingRepository trackingHelper;
    private final Comparator<AttendanceTrackingModel> locationComparator = (o1, o2) -> compareLocations(o1, o2);

    /**
     * Touches only the shared flag. index and records keep their values, so a later syncAttendance
     * reloads and starts again from the first record.
     */
    private static final void clearSyncFlag() {
        AppConstants.syncRunning = false;
    }

    public final Context getContext() {
        return context;
    }

    /**
     * ViewModelProviders.of returns existing view models scoped to the activity when they already
     * exist, so the repositories built here are used only when a view model is first created.
     */
    public OfflineAttendanceSync(Context context) {

        converter = new DataConverter();


        this.context = context;
        attendanceViewModel =
                ViewModelProviders.of((FragmentActivity) this.context,
                        new AttendanceViewModel.Factory(new AttendanceRepository(this.context)))
                        .get(AttendanceViewModel.class);
        dbViewModel = ViewModelProviders.of((FragmentActivity) this.context, new DbViewModel.Factory(new OfflineOdRepository(this.context)))
                .get(DbViewModel.class);
        syncViewModel =
                ViewModelProviders.of((FragmentActivity) this.context,
                        new MarkAttendanceViewModel.Factory(new AttendanceDetailsViewModel(this.context)))
                        .get(MarkAttendanceViewModel.class);

        // If getExternalFilesDir returns null, the File is built from the bare file name with no
        // parent directory.
        outputFile = new File(this.context.getExternalFilesDir(folderName), fileName);

        new AttendanceTrackingRepository(this.context);
        this.trackingHelper = new TrackingRemainingRepository(this.context);
    }

    /**
     * Compares ids through Intrinsics.compare, which avoids the overflow that subtracting two ids
     * could cause.
     */
    private static final int compareById(AttendanceRecord2 lhs, AttendanceRecord2 rhs) {
        return Intrinsics.compare(lhs.getId(), rhs.getId());
    }

    /**
     * Orders tracking points by ascending createdOn, using that value's own compareTo.
     */
    private static final int compareLocations(AttendanceTrackingModel lhs, AttendanceTrackingModel rhs) {
        return lhs.getCreatedOn().compareTo(rhs.getCreatedOn());
    }

    /**
     * Sends the next unsent part of the record at index, or skips the record when it has nothing
     * to send. Every skip increments index and calls this method again directly; every send
     * continues from its callback. After the last record it runs the final cleanup and image
     * upload.
     */
    private final void processNextRecord() {
        // An empty list returns at once, without deleting rows or clearing syncRunning.
        if (records == null || records.size() <= 0) return;
        if (index < records.size()) {
            AttendanceRecord2 record = records.get(index);
            Log.d("tempId", String.valueOf(PrefUtils.getInt(context, PrefUtils.PREFS_TEMP_ID)));
            // The current duty id from preferences, or "1" when it is null or empty. For example,
            // an empty preference gives "1", and a stored "12" gives "12".
            String odId =
                    StringUtils.nullToEmpty(PrefUtils.getString(context, "od_id")).equals("")
                            ? "1"
                            : PrefUtils.getString(context, "od_id");

            isOutdoorDuty = record.isOutdoorDuty();
            // Outdoor-duty records carry no tracking points, only the open and close parts. Open
            // alone is sent alone; close alone goes straight to submitOnlineAttendance; with both
            // present, open is sent first and close follows from its callback.
            if (isOutdoorDuty) {
                AttendanceObject attendance = converter.toAttendanceObject(record.getOpenAttendance());
                AttendanceObject closeOutDoor = converter.toAttendanceObject(record.getCloseAttendance());

                if (attendance != null && closeOutDoor == null) {
                    submitOutdoorAttendance(attendance, null, null, record);
                } else if (attendance == null && closeOutDoor != null) {
                    submitOnlineAttendance(closeOutDoor, record);
                } else if (attendance != null && closeOutDoor != null) {
                    submitOutdoorAttendance(attendance, null, closeOutDoor, record);
                } else if (attendance == null && closeOutDoor == null) {
                    index++;
                    processNextRecord();
                }
            } else {


                Log.d("tempId", String.valueOf(PrefUtils.getInt(context, PrefUtils.PREFS_TEMP_ID)));

                // A record whose odId equals the stored temp id takes the else branch below, where
                // only its open attendance is sent.
                if (record.getOdId() != PrefUtils.getInt(context, PrefUtils.PREFS_TEMP_ID)) {

                    // A record of the current duty never has its open part sent here, only its
                    // tracking points and close part. For example, with the od_id preference
                    // empty, a record with odId 1 matches "1" and takes this path.
                    if (StringsKt.trim(String.valueOf(record.getOdId())).toString().equalsIgnoreCase(odId)) {
                        AttendanceObject closeAttendance = converter.toAttendanceObject(record.getCloseAttendance());
                        ArrayList<AttendanceTrackingModel> trackList =
                                converter.toTrackingList(record.getTrackingData());

                        if (closeAttendance != null) {
                            if (trackList != null && trackList.size() > 0) {
                                // Points go first, and the close attendance follows from the
                                // upload's success callback.
                                uploadLocations(trackList, closeAttendance, record);
                            } else {
                                submitOnlineAttendance(closeAttendance, record);
                            }
                        } else if (trackList != null && trackList.size() > 0) {
                            // closeAttendance is null here, so after the points are stored the
                            // upload callback moves on to the next record.
                            uploadLocations(trackList, closeAttendance, record);
                        } else {
                            index++;
                            processNextRecord();
                        }
                    } else {
                        AttendanceObject attendance = converter.toAttendanceObject(record.getOpenAttendance());
                        AttendanceObject closeAttendance = converter.toAttendanceObject(record.getCloseAttendance());
                        ArrayList<AttendanceTrackingModel> trackList =
                                converter.toTrackingList(record.getTrackingData());

                        // trackList only has to be non-null here, so an empty list still takes
                        // this branch. submitOutdoorAttendance then skips the points and sends the
                        // close part after the open one.
                        if (attendance != null && trackList != null && closeAttendance != null) {
                            submitOutdoorAttendance(attendance, trackList, closeAttendance, record);
                        } else if (attendance == null && closeAttendance != null && trackList != null && trackList.size() > 0) {
                            uploadLocations(trackList, closeAttendance, record);
                        } else if (attendance == null && closeAttendance != null && (trackList == null || trackList.size() == 0)) {
                            submitOnlineAttendance(closeAttendance, record);
                        } else {
                            index++;
                            processNextRecord();
                        }
                    }
                } else {
                    // Only the open part of a temp-id record is sent. Its tracking and close data
                    // are ignored because geoLocationList and closeOdAttendance are passed as
                    // null.
                    AttendanceObject newAttendance = converter.toAttendanceObject(record.getOpenAttendance());

                    if (newAttendance != null) {
                        submitOutdoorAttendance(newAttendance, null, null, record);
                    } else {
                        index++;
                        processNextRecord();
                    }
                }
            }

        } else {
            // End of the run. Synced rows are removed, the temp id is forgotten and the image sync
            // starts. Any exception is printed and swallowed, so the image upload is skipped if an
            // earlier step throws.
            try {
                dbViewModel.deleteSynced();

                AppConstants.syncRunning = false;
                PrefUtils.remove(context, PrefUtils.PREFS_TEMP_ID);

                Log.d("Attendance DB size", String.valueOf(dbViewModel.getOfflineRecords().size()));

                // The current time is formatted as local time in the ISO-style pattern, then
                // converted to UTC in the same pattern for the image sync request.
                String date =
                        DateUtils.localToUTCNew(
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                                DateUtils.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
                syncViewModel.syncUserImages(context, date, outputFile, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The Handler is built on first use, through MainHandlerProvider.
     */
    private final Handler getMainHandler() {
        return mainHandler.getValue();
    }

    /**
     * Sends a record's open attendance. On 200 or 409 it marks the open entry synced and blanks it
     * in memory, then chains. For outdoor duty the close comes next; otherwise the tracking
     * points, which chain to close, or the close itself when there are no points. With nothing
     * left to send, it advances to the next record.
     */
    private final void submitOutdoorAttendance(
            AttendanceObject odAttendance,
            ArrayList<AttendanceTrackingModel> geoLocationList,
            AttendanceObject closeOdAttendance,
            AttendanceRecord2 offlineEntity) {

        // A null open part means nothing to send, so the else branch moves to the next record.
        if (odAttendance != null) {
            // With no connection no request is made, and nothing is posted or advanced, so the
            // chain ends here with index still on this record.
            if (NetworkUtils.isNetworkAvailable(context)) {

                // The server-side outdoor status is always sent as 0. totalDistance comes from the
                // location tracker's stored distance, and the OD-needed flag from preferences, not
                // from the record as submitOnlineAttendance does.
                attendanceViewModel.postAttendance(
                        odAttendance.isCheckIn(),
                        odAttendance.getAttendanceType(),
                        odAttendance.getLastKnownLocation(),
                        odAttendance.getMarkedCloudPhoto(),
                        odAttendance.getAttendanceStartPhotoName(),
                        odAttendance.getAttendanceStartPhotoBase64(),
                        odAttendance.isUseLocalPhoto(),
                        odAttendance.isUseLastKnownLocation(),
                        odAttendance.getCreationMode(),
                        odAttendance.isCheckForOutdoor(),
                        odAttendance.isOffline(),
                        odAttendance.getCloseOdDetails(),
                        odAttendance.getDistance(),
                        0,
                        odAttendance.getReqId(),
                        odAttendance.getEmpId(),
                        odAttendance.getAccountId(),
                        new AttendanceResponseListener() {

                            @Override
                            public void onFailure(String errorMessage) {
                                // retryDelaySeconds is converted to milliseconds. retryRunnable
                                // only clears syncRunning, so the chain stops until syncAttendance
                                // runs again.
                                getMainHandler()
                                        .postDelayed(
                                                retryRunnable,
                                                AppConstants.retryDelaySeconds * 1000);
                            }

                            @Override
                            public void onSuccess(AttendanceResponseModel attendanceResponseModel) {
                                // 409 is handled like 200, so an open part the server already
                                // holds is still marked synced and the chain continues. parseInt
                                // throws NumberFormatException on a non-numeric status code.
                                if (Integer.parseInt(attendanceResponseModel.getStatusCode()) == 200
                                        || Integer.parseInt(attendanceResponseModel.getStatusCode()) == 409) {

                                    dbViewModel.markOpenSynced(offlineEntity.getId());

                                    // records may have been cleared and refilled by another
                                    // loadRecords while the request was in flight, so index is
                                    // checked before it is used.
                                    if (index < records.size()) {
                                        records.get(index).setOpenAttendance("");
                                    }
                                    AppConstants.retryCount = 0;

                                    if (index < records.size()) {

                                        // For outdoor duty, geoLocationList is ignored, and only a
                                        // close part can follow.
                                        if (isOutdoorDuty) {
                                            if (closeOdAttendance != null) {
                                                submitOnlineAttendance(closeOdAttendance, offlineEntity);
                                                return;
                                            }
                                        } else if (geoLocationList != null && geoLocationList.size() > 0) {
                                            uploadLocations(geoLocationList, closeOdAttendance, offlineEntity);
                                            return;
                                        } else if (closeOdAttendance != null) {
                                            submitOnlineAttendance(closeOdAttendance, offlineEntity);
                                            return;
                                        }
                                        // Reached when nothing is left to send for this record,
                                        // for example an outdoor record with no close part.
                                        index++;
                                        processNextRecord();
                                    }
                                } else {
                                    // A rejected open part stays unsynced in the database. index
                                    // does not move, and no retry is scheduled.
                                    AppConstants.syncRunning = false;
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                getMainHandler()
                                        .postDelayed(
                                                retryRunnable,
                                                AppConstants.retryDelaySeconds * 1000);
                            }
                        },
                        String.valueOf(
                                new LocationTrackerPreferences()
                                        .readFloat(context, LocationKeys.Companion.getDistanceKey())),
                        PrefUtils.getBoolean(context, PrefUtils.PREFS_OD_NEEDED),
                        odAttendance.getVenueId(),
                        true);
            }
        } else {
            // With no open part there is nothing to chain from, so the next record starts at once.
            index = index + 1;
            processNextRecord();
        }
    }

    /**
     * Sends a record's close attendance, always the last step for a record. On success it marks
     * the close synced, blanks it in memory and moves to the next record. With no network it does
     * nothing, and the chain ends.
     */
    private final void submitOnlineAttendance(AttendanceObject onlineAttendance, AttendanceRecord2 offlineEntity) {

        if (onlineAttendance != null) {
            if (NetworkUtils.isNetworkAvailable(context)) {

                // Unlike the open send, totalDistance and isOdNeeded come from the stored record,
                // so the values saved when the record was created are what the server receives.
                attendanceViewModel.postAttendance(
                        onlineAttendance.isCheckIn(),
                        onlineAttendance.getAttendanceType(),
                        onlineAttendance.getLastKnownLocation(),
                        onlineAttendance.getMarkedCloudPhoto(),
                        onlineAttendance.getAttendanceStartPhotoName(),
                        onlineAttendance.getAttendanceStartPhotoBase64(),
                        onlineAttendance.isUseLocalPhoto(),
                        onlineAttendance.isUseLastKnownLocation(),
                        onlineAttendance.getCreationMode(),
                        onlineAttendance.isCheckForOutdoor(),
                        onlineAttendance.isOffline(),
                        onlineAttendance.getCloseOdDetails(),
                        onlineAttendance.getDistance(),
                        0,
                        onlineAttendance.getReqId(),
                        onlineAttendance.getEmpId(),
                        onlineAttendance.getAccountId(),
                        new AttendanceResponseListener() {

                            @Override
                            public void onFailure(String errorMessage) {
                                getMainHandler()
                                        .postDelayed(
                                                retryRunnable,
                                                AppConstants.retryDelaySeconds * 1000);
                            }

                            @Override
                            public void onSuccess(AttendanceResponseModel attendanceResponseModel) {
                                // As with the open part, 409 is handled like 200, so a close
                                // already on the server is marked synced and the next record is
                                // processed.
                                if (Integer.parseInt(attendanceResponseModel.getStatusCode()) == 200
                                        || Integer.parseInt(attendanceResponseModel.getStatusCode()) == 409) {

                                    dbViewModel.markCloseSynced(offlineEntity.getId());

                                    if (index < records.size()) {
                                        records.get(index).setCloseAttendance("");
                                    }

                                    AppConstants.retryCount = 0;

                                    // When records was reloaded during the request and index now
                                    // points past its end, the callback stops without advancing.
                                    if (index < records.size()) {
                                        index++;
                                        processNextRecord();
                                    }
                                } else {
                                    // The close part stays unsynced, and the chain stops until the
                                    // next syncAttendance.
                                    AppConstants.syncRunning = false;
                                }
                            }

                            @Override
                            public void onError(VolleyError error) {
                                getMainHandler()
                                        .postDelayed(
                                                retryRunnable,
                                                AppConstants.retryDelaySeconds * 1000);
                            }
                        },
                        offlineEntity.getTotalDistance(),
                        offlineEntity.isOdNeeded(),
                        onlineAttendance.getVenueId(),
                        true);
            }
        } else {
            index++;
            processNextRecord();
        }
    }

    /**
     * Starts the service that sends tracking points stored beyond one request's limit. From API 26
     * a background app must use startForegroundService. A failure to start is printed and ignored.
     */
    private final void startTrackingService() {

        if (context != null) {
            Intent serviceIntent = new Intent(context, UpdateRemainLocationTrackingService.class);
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(context, serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only a non-empty offline table resets index to 0 and starts the chain. An empty table leaves
     * records, index and syncRunning as they were.
     */
    private final void loadRecords() {
        if (dbViewModel.getOfflineRecords() != null && dbViewModel.getOfflineRecords().size() > 0) {

            records.clear();
            index = 0;
            records.addAll(dbViewModel.getOfflineRecords());
            CollectionsKt.sortWith(records, idComparator);

            processNextRecord();
        }
    }

    /**
     * Cancels only pending retry posts. A request already sent can still complete and advance the
     * chain through its callback.
     */
    public final void cancel() {
        cancelRetry();
    }

    public final void cancelRetry() {
        getMainHandler().removeCallbacks(retryRunnable);
    }

    public final void startSync() {
        syncAttendance();
    }

    /**
     * With no network nothing happens. With an empty bearer token, the records are loaded only
     * after a successful refresh, and a failed refresh is silently dropped.
     */
    public final void syncAttendance() {

        if (NetworkUtils.isNetworkAvailable(context)) {

            if (StringUtils.bearerToken != null && StringUtils.bearerToken.length() != 0) {
                loadRecords();
            } else {
                SessionManager.refreshToken(context, new SessionManager.SessionCallback() {

                    @Override
                    public void onSuccess(String res) {
                        loadRecords();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
            }
        }
    }

    /** The duty a record's track points belong to. */
    private String dutyOf(AttendanceRecord2 record) {
        // For example, a record with odId 7 gives "7", and a record with odId -1 gives whatever is
        // stored under od_id.
        return record.getOdId() != -1 ? String.valueOf(record.getOdId()) : PrefUtils.getString(context, "od_id");
    }

    /**
     * Sends up to 100 of a record's tracking points, oldest first. It stores any extra points for
     * the tracking service, marks the points synced and then chains to the close part or the next
     * record. It sorts the caller's list in place.
     */
    private final void uploadLocations(ArrayList<AttendanceTrackingModel> geoLocationList, AttendanceObject closeOdAttendance, AttendanceRecord2 offlineEntity) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            //Sort the geoLocationList by createOn(date)
            CollectionsKt.sortWith(geoLocationList, locationComparator);
            if (geoLocationList != null && geoLocationList.size() > 0) {
                // A mutable holder so the anonymous listener below can read a flag set in this
                // method. It is set only when more than 100 points exist.
                Ref.BooleanRef outDoorDutyExceedMore = new Ref.BooleanRef();
                Log.d("odlist", geoLocationList.toString());
                JSONObject jsonObject = new JSONObject();
                // Starts as a full copy, and each point sent is removed, so only the unsent newer
                // points remain.
                ArrayList<AttendanceTrackingModel> remainingLocations = new ArrayList<>();

                remainingLocations.addAll(geoLocationList);
                // A JSONException from put is printed and swallowed, and the request is still sent
                // with whatever fields were added before it.
                try {

                    // The record's own duty, or for a record of no duty (-1) the raw od_id
                    // preference, without the "1" fallback applied in processNextRecord.
                    jsonObject.put("outdoorDutyId", dutyOf(offlineEntity));
                    jsonObject.put("deviceId", AppConstants.platform);
                    jsonObject.put("companyId", SessionManager.getCompanyId());

                    JSONArray jsonArray = new JSONArray();

                    // At most 100 locations go out per request; the rest is kept for the tracking service
                    if (geoLocationList.size() > 100) {
                        // For example, with 250 sorted points the 100 oldest are sent, and the 150
                        // newer ones stay in remainingLocations.
                        for (int i = 0; i < 100; i++) {

                            JSONObject innerObj = new JSONObject();
                            outDoorDutyExceedMore.element = true;
                            remainingLocations.remove(geoLocationList.get(i));
                            innerObj.put("latitude", geoLocationList.get(i).getLatitude());
                            innerObj.put("longitude", geoLocationList.get(i).getLongitude());
                            innerObj.put("createdOn", geoLocationList.get(i).getCreatedOn());
                            innerObj.put("accuracy", geoLocationList.get(i).getAccuracy());
                            innerObj.put("appDistance", geoLocationList.get(i).getAppDistance());
                            innerObj.put("isOnline", geoLocationList.get(i).isOnline());
                            jsonArray.put(innerObj);
                        }

                    } else {
                        for (int n = 0; n < geoLocationList.size(); n++) {
                            JSONObject innerObj = new JSONObject();
                            innerObj.put("latitude", geoLocationList.get(n).getLatitude());
                            innerObj.put("longitude", geoLocationList.get(n).getLongitude());
                            innerObj.put("createdOn", geoLocationList.get(n).getCreatedOn());
                            innerObj.put("accuracy", geoLocationList.get(n).getAccuracy());
                            innerObj.put("appDistance", geoLocationList.get(n).getAppDistance());
                            innerObj.put("isOnline", geoLocationList.get(n).isOnline());
                            jsonArray.put(innerObj);
                        }
                    }

                    jsonObject.put("geolocations", jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The bearer token is read when the request is made. The point upload succeeds or
                // fails on the status field of the JSON body, not on the attendance status codes.
                SessionManager.getApiClient()
                        .postJson(
                                context,
                                "https://servicesv1.example:81/api/payroll/od_location_track/v2/add",
                                StringUtils.bearerToken,
                                jsonObject,
                                new ApiClient.ResponseListener() {

                                    @Override
                                    public void onResponse(JSONObject response) {
                                        Log.d("TAG", response.toString());

                                        // optInt returns 0 when status is missing or not a number,
                                        // which counts as a failure below.
                                        int status = response.optInt("status");

                                        if (status == 200) {

                                            // Remaining points are stored under the same duty
                                            // before this batch is marked synced.
                                            if (outDoorDutyExceedMore.element) {
                                                String odId = dutyOf(offlineEntity);
                                                String odRemainingStringList =
                                                        converter.fromTrackingList(remainingLocations);

                                                OdRemainingLocations odRemainingLocations =
                                                        new OdRemainingLocations();

                                                odRemainingLocations.setOutdoorDutyId(odId);
                                                odRemainingLocations.setTrackingData(odRemainingStringList);

                                                trackingHelper.insertRemaining(odRemainingLocations);

                                                startTrackingService();
                                            }

                                            // The remaining points are saved before this call, so
                                            // they are already stored when the record's tracking
                                            // data is marked synced and later deleted.
                                            dbViewModel.markLocationsSynced(offlineEntity.getId());

                                            if (index < records.size()) {
                                                records.get(index).setTrackingData("");
                                            }

                                            AppConstants.retryCount = 0;

                                            if (index < records.size()) {

                                                // A non-null close part comes either from
                                                // processNextRecord or from the open callback, so
                                                // the close is always sent after the points.
                                                if (closeOdAttendance != null) {
                                                    submitOnlineAttendance(closeOdAttendance, offlineEntity);
                                                } else {
                                                    index++;
                                                    processNextRecord();
                                                }
                                            }
                                        } else {
                                            // A rejected batch leaves the tracking data unsynced,
                                            // and no retry is scheduled.
                                            AppConstants.syncRunning = false;
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        Log.e("TAG", error.toString());
                                        AppConstants.syncRunning = false;
                                    }
                                },
                                false);
            } else {
                index = 0;
                syncAttendance();
            }
        }
    }
}
