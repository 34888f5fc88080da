/*
 * Shows the signed-in user's outdoor-duty requests, from seven days before now up to now, and
 * drives check-in and check-out for them. When online, the view model loads the list and
 * fetchAttendanceDetails reads the day's attendance state from the server. observeOdList orders
 * the list by date, and both paths decide which of the two buttons shows and remember the latest
 * open request and its details in PrefUtils. When offline, loadUserStatus and groupOdById rebuild
 * the same state from what the last successful fetch stored. A button tap opens the camera through
 * AttachmentHelper, and the capture result for request code 13 starts the confirm screen with the
 * photo path, the mode and the open request's details, taken from the shared fields checkedIn,
 * attendanceMode, checkInType and selectedOdDetail.
 */
package com.gardavik.activities.odexpense

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.button.MaterialButton
import com.gardavik.activities.FallbackCallbackActivity
import com.gardavik.activities.hr.attendance.ConfirmCheckInCheckOutActivity
import com.gardavik.adapters.od2.OdRequestAdapter
import com.gardavik.attendance3.AttendanceTrackingRepository
import com.gardavik.attendance3.OfflineOdRepository
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.helpers.AttachmentHelper
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.odexpense.ODDetails
import com.gardavik.models.hr.OdRequest
import com.gardavik.models.attendance.AttendanceRecord
import com.gardavik.network.ApiClient
import com.gardavik.repository.AttendanceRepository
import com.gardavik.liveTracking.LiveTrackingActivity
import com.gardavik.viewmodels.hr.AttendanceViewModel2
import com.gardavik.services.LocationUpdateServiceNew
import com.gardavik.util.DialogUtils
import com.gardavik.util.NetworkUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.android.volley.VolleyError
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

/**
 * Overrides the hooks of FallbackCallbackActivity. setListeners creates odList and registers the
 * list observer, so both exist only after it has run. Many fields are declared at the end of the
 * class and are shared by the online, offline and capture paths.
 */
class UserODListActivity : FallbackCallbackActivity() {

    private var odRequestList: RecyclerView? = null
    private var menuIcon: ImageView? = null
    private var backIcon: ImageView? = null
    private var toolbarTitle: TextView? = null
    private var adapter: OdRequestAdapter? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var loader: LoadingHelper? = null
    private var checkInButton: MaterialButton? = null
    private var checkOutButton: MaterialButton? = null
    private var viewModel: AttendanceViewModel2? = null
    private var fromDate: String? = null
    private var toDate: String? = null
    private var userType: String? = null
    /**
     * Flat list the adapter shows. observeOdList and groupOdById clear and refill this same
     * instance rather than replacing it.
     */
    private var odList: ArrayList<OdRequest>? = null
    /**
     * Set from the server response or from the stored AttendanceRecord. False means the check-in
     * button is offered and attendanceMode becomes 1.
     */
    private var checkedIn = false
    /**
     * When true after either status load, a dialog tells the user no action is needed, and its
     * button calls onBackPressed.
     */
    private var autoAttendanceAllowed = false
    /**
     * Set before the camera opens, so the onRestart that follows leaving for the camera skips
     * reloading the list and status. onRestart clears it after one skip, and the pending-sync
     * branch and the capture-result branch clear it too.
     */
    private var ignoreNextRestart = false
    private var cameraHelper: AttachmentHelper? = null
    /**
     * onFileReady sets both paths to the new capture. pendingImagePath is what the confirm screen
     * receives, and a capture result that is not RESULT_OK sets it back to capturedImagePath.
     */
    private var capturedImagePath: String? = null
    private var pendingImagePath: String? = null


    /**
     * Both capture buttons work only on API 23 or newer. Below that, they show a message instead.
     */
    private fun isAndroidMOrAbove(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    /**
     * Builds a seven-day window ending now. toDate is the current time and fromDate is the same
     * time of day seven days earlier, both in dateFormat's pattern with milliseconds, and userType
     * is fixed to USER. Every loadOdList call in this class sends this range and type.
     */
    override fun loadData() {
        val cal = Calendar.getInstance()
        val toDate = cal.time
        this.toDate = dateFormat.format(toDate)
        // The Calendar is moved back only after toDate has been formatted, because both dates come
        // from the same Calendar.
        cal.add(Calendar.DAY_OF_YEAR, -7)
        val fromDate = cal.time
        this.fromDate = dateFormat.format(fromDate)
        userType = "USER"
    }

    /**
     * Wires each row action to the screen it opens and attaches a vertical LinearLayoutManager.
     * Tapping a row itself does nothing.
     */
    override fun setupAdapter() {
        adapter = OdRequestAdapter(this, odList, object : OdRequestAdapter.OdItemListener {
            override fun onRowClick(odRequest: OdRequest) {
            }

            override fun onMapClick(position: Int, odRequest: OdRequest) {
                // Passes the whole request under the ODRequestModel key, so OdRequest has to be a
                // type that Intent extras accept.
                startActivity(
                    Intent(
                        this@UserODListActivity,
                        LiveTrackingActivity::class.java
                    ).putExtra("ODRequestModel", odRequest)
                )
            }

            override fun onDetailsClick(odRequest: OdRequest) {
                // When details exist, they are passed along with the editability worked out below
                // and a trailing true. Otherwise the same screen opens with null details and both
                // trailing flags false. For example, a request with status "rejected" and details
                // opens with isEditable false.
                if (odRequest?.odDetails != null) {
                    // Requests with status Approved, Partially Approved (with or without the space) or
                    // Rejected, in any letter case, open read-only. Any other status opens as editable.
                    val isEditable =
                        !(odRequest.status.equals("Approved", ignoreCase = true) || odRequest.status.equals(
                            "Partially Approved",
                            ignoreCase = true
                        ) || odRequest.status.equals("PartiallyApproved", ignoreCase = true)
                                || odRequest.status.equals("Rejected", ignoreCase = true))
                    startActivity(
                        AddODDetailsActivity.createIntent(
                            this@UserODListActivity,
                            2,
                            odRequest.id,
                            odRequest.odDetails,
                            isEditable,
                            true
                        )
                    )
                } else {
                    startActivity(
                        AddODDetailsActivity.createIntent(
                            this@UserODListActivity,
                            2,
                            odRequest?.id, null, false, false
                        )
                    )
                }
            }

            override fun onExpenseClick(odRequest: OdRequest) {
                // With a saved expense, the expense screen gets it and true. Without one, it gets
                // null and false. The request's status is passed in both cases.
                if (odRequest?.expenseModel != null) {
                    startActivity(
                        AddODExpenseActivity.companion.createIntent(
                            this@UserODListActivity,
                            odRequest.id, odRequest.expenseModel, true, odRequest.status
                        )
                    )
                } else {
                    startActivity(
                        AddODExpenseActivity.companion.createIntent(
                            this@UserODListActivity,
                            odRequest?.id, null, false, odRequest!!.status
                        )
                    )
                }
            }
        })
        odRequestList?.layoutManager = LinearLayoutManager(this)
        odRequestList?.adapter = adapter
    }

    /**
     * Restores the attendance state that a successful fetchAttendanceDetails saved, and sets the
     * buttons by the same rules as that method. It runs offline and when the server call fails or
     * returns a non-200 code. If no sync has been done yet, it only shows a dialog that finishes
     * the activity.
     */
    private fun loadUserStatus() {
        if (PrefUtils.isFlagSet(this, PrefUtils.syncDoneKey)) {
            val record = PrefUtils.getAttendanceRecord(this)
            if (record != null) {
                lastAttendanceStatusId = record.statusId
                firstCheckInTime = record.firstCheckInTime
                lastCheckoutTime = record.lastCheckoutTime
                odAllowed = record.odAllowed
                autoAttendanceAllowed = record.autoAttendanceAllowed
                checkedIn = record.checkedIn

                if (StringUtils.clean(
                        record.statusId
                    ) != ""
                ) {
                    lastAttendanceStatusId = record.statusId
                }

                // Sync Check Flow
                if (NetworkUtils.isOnline(this) && checkedIn == true) {
                    // Online and checked in with no stored sync data: a dialog whose button
                    // finishes the activity sends the user away.
                    if (PrefUtils.getSyncData(this) == null) {
                        DialogUtils.showDialog(
                            this, "Oops", "Please Sync For First Time", "OK",
                            { finish() },
                            false,
                            false
                        )
                    }
                }



                // Check-in shows when the user is not checked in and check-out when they are. The
                // steps below may still hide both.
                if (!checkedIn) {
                    checkInButton?.visibility = View.VISIBLE
                    checkOutButton?.visibility = View.GONE
                    // attendanceMode and AppConstants.attendanceMode are 1 for check-in and 2 for
                    // check-out. The confirm screen receives attendanceMode.
                    attendanceMode = 1
                    AppConstants.attendanceMode = 1
                } else {
                    checkInButton?.visibility = View.GONE
                    checkOutButton?.visibility = View.VISIBLE
                    attendanceMode = 2
                    AppConstants.attendanceMode = 2
                }
                // When checked in with a known status, status "7" keeps check-out and sets
                // checkInType to 2, and any other non-empty status hides both buttons. For
                // example, checkedIn true with status "3" leaves neither button.
                if (lastAttendanceStatusId != "" && checkedIn == true) {
                    if (StringUtils.clean(lastAttendanceStatusId) != "") {
                        if (lastAttendanceStatusId == "7") {
                            checkInType = 2
                        } else {
                            checkOutButton?.visibility = View.GONE
                            checkInButton?.visibility = View.GONE
                        }
                    }
                }


                // OD not allowed overrides every earlier choice and hides both buttons, so this
                // check has to stay after the others.
                if (!odAllowed) {
                    checkOutButton?.visibility = View.GONE
                    checkInButton?.visibility = View.GONE
                }


                if (autoAttendanceAllowed) {
                    DialogUtils.showDialog(
                        this@UserODListActivity, "Auto Attendance", "No Action Required",
                        "Ok", { onBackPressed() }, false, false
                    )
                }
            }
        } else {
            // The sync-done flag is missing, so there is no stored record to restore, and the
            // dialog's button finishes the activity.
            DialogUtils.showDialog(
                this, "Oops", "Please Sync For First Time", "OK",
                { finish() },
                false,
                false
            )
        }
    }

    /**
     * When the user is not checked in, clears all stored trip state: the is_trip_ongoing flag that
     * makes onRestart restart location updates, the stored od_id and OD state, and both the
     * tracking and offline OD repositories. Does nothing when checkedIn is true.
     * fetchAttendanceDetails calls it with the value just read from the server.
     */
    fun resetOdState(context: Context, checkedIn: Boolean) {
        if (!checkedIn) {
            PrefUtils.putBoolean(context, "is_trip_ongoing",
                false)
            PrefUtils.clearPref(context, "od_id")
            PrefUtils.clearPref(context, PrefUtils.odStateKey)
            trackingRepository.clearAll()
            offlineOdStore.clearAll()
        }
    }

    /**
     * Posts userId, companyId, siteId and the given date to the attendance details endpoint and
     * applies the answer. Does nothing at all when offline. A 200 response with data replaces the
     * in-memory status, sets the buttons, and stores an AttendanceRecord plus the sync-done flag
     * that loadUserStatus needs later. A 200 response without data only stops the loader and the
     * spinner.
     */
    private fun fetchAttendanceDetails(currentDate: String) {
        if (NetworkUtils.isOnline(this@UserODListActivity)) {
            loader?.show()
            // A failed put is only printed, so the request is still sent with whatever fields were
            // added before it.
            val jsonObject = JSONObject()
            try {
                jsonObject.put("userId", SessionManager.getUserId())
                jsonObject.put("companyId", SessionManager.getCompanyId())
                jsonObject.put("siteId", SessionManager.getSiteId())
                jsonObject.put("attendanceDate", currentDate)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            SessionManager.getApiClient().postRequest(
                SessionManager.getAuthToken(),
                "http://api.example:81/api/payroll/v1/user/attendance/details",
                StringUtils.bearerToken,
                jsonObject,
                object : ApiClient.ResponseListener {
                    override fun onResponse(response: JSONObject) {
                        loader?.hide()
                        swipeRefresh?.isRefreshing = false
                        Log.d("Response", response.toString())
                        if (response.optInt("responseCode") == 200) {
                            val data = response.optJSONObject("data")
                            if (data != null) {
                                // Missing keys read as defaults: optString gives an empty string
                                // and optBoolean gives false. So a response without odallowed
                                // hides both buttons further down, and one without checkedIn
                                // triggers resetOdState.
                                firstCheckInTime = data.optString("firstCheckInTime")
                                lastCheckoutTime = data.optString("lastCheckoutTime")
                                odAllowed = data.optBoolean("odallowed")
                                checkedIn = data.optBoolean("checkedIn")
                                officeAttendanceAllowed =
                                    data.optBoolean("isOfficeAttendanceAllowed")

                                // Stored under strictOdKey. A response without strictOd stores
                                // false, because optBoolean defaults to false.
                                val isStrictOd = data.optBoolean("strictOd")
                                if (StringUtils.clean(isStrictOd.toString()) != "") {
                                    PrefUtils.putBoolean(
                                        this@UserODListActivity,
                                        PrefUtils.strictOdKey,
                                        isStrictOd
                                    )
                                } else {
                                    PrefUtils.putBoolean(
                                        this@UserODListActivity,
                                        PrefUtils.strictOdKey,
                                        false
                                    )
                                }

                                /**
                                 * [START]
                                 * Resetting od state...
                                 */

                                resetOdState(this@UserODListActivity, checkedIn)

                                /**
                                 * [END]
                                 * Resetting od state...
                                 */

                                autoAttendanceAllowed = data.optBoolean("autoAttendanceAllowed")
                                // lastAttendanceStatusId keeps its previous value when the
                                // response has no lastCheckedInAttendanceStatus object.
                                val lastCheckedInAttendanceStatus =
                                    data.optJSONObject("lastCheckedInAttendanceStatus")
                                if (lastCheckedInAttendanceStatus != null) {
                                    lastAttendanceStatusId =
                                        lastCheckedInAttendanceStatus.optString("id")
                                }
                                // Same button rules as loadUserStatus, applied to the fresh
                                // values.
                                if (!checkedIn) {
                                    checkInButton?.visibility = View.VISIBLE
                                    checkOutButton?.visibility = View.GONE
                                    attendanceMode = 1
                                    AppConstants.attendanceMode = 1
                                } else {
                                    checkInButton?.visibility = View.GONE
                                    checkOutButton?.visibility = View.VISIBLE
                                    attendanceMode = 2
                                    AppConstants.attendanceMode = 2
                                }
                                if (lastAttendanceStatusId != "" && checkedIn == true) {
                                    if (lastAttendanceStatusId == "7") {
                                        checkInType = 2
                                    } else {
                                        checkOutButton?.visibility = View.GONE
                                        checkInButton?.visibility = View.GONE
                                    }
                                }
                                if (!odAllowed) {
                                    checkOutButton?.visibility = View.GONE
                                    checkInButton?.visibility = View.GONE
                                }
                                // Reads whatever odList holds when this response arrives, which
                                // depends on whether the list load finished first. Any exception
                                // here is only printed.
                                try {
                                    if (odList?.size!! > 0) {
                                        val odRequest =
                                            odList?.lastOrNull()
                                        // od_id is kept only while checked in. An open request,
                                        // one whose checkOutTime is null, empty or the text
                                        // "null", becomes the saved current request, and its
                                        // details become selectedOdDetail.
                                        if (checkedIn) {
                                            PrefUtils.putString(
                                                this@UserODListActivity,
                                                "od_id",
                                                odRequest?.id
                                            )
                                        }
                                        if (odRequest?.checkOutTime.isNullOrEmpty()
                                            || "null".equals(
                                                odRequest?.checkOutTime,
                                                ignoreCase = true
                                            )
                                        ) {
                                            PrefUtils.saveOdRequest(
                                                this@UserODListActivity,
                                                odRequest
                                            )
                                            selectedOdDetail = odRequest?.odDetails
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (autoAttendanceAllowed) {
                                    DialogUtils.showDialog(
                                        this@UserODListActivity, "Auto Attendance",
                                        "No Action Required", "Ok",
                                        { onBackPressed() }, false, false
                                    )
                                }


                                /**
                                 /* [START]
                                  * Store Attendance status to local...*/
                                 */
                                val attendanceRecord = AttendanceRecord()
                                // The record mirrors the fields that loadUserStatus reads back.
                                // The sync-done flag below is written only after the record is
                                // saved.
                                attendanceRecord.statusId = lastAttendanceStatusId
                                attendanceRecord.firstCheckInTime = firstCheckInTime
                                attendanceRecord.lastCheckoutTime = lastCheckoutTime as String
                                attendanceRecord.odAllowed = odAllowed
                                attendanceRecord.autoAttendanceAllowed = autoAttendanceAllowed
                                attendanceRecord.officeAttendanceAllowed = officeAttendanceAllowed
                                attendanceRecord.checkedIn = checkedIn
                                if (StringUtils.clean(lastAttendanceStatusId) != "") {
                                    attendanceRecord.statusId = lastAttendanceStatusId
                                }

                                /**
                                 /* [END]
                                  * Store Attendance status to local...*/
                                 */

                                PrefUtils.saveAttendanceRecord(
                                    this@UserODListActivity,
                                    attendanceRecord
                                )

                                PrefUtils.putBoolean(
                                    this@UserODListActivity,
                                    PrefUtils.syncDoneKey,
                                    true
                                )
                            }
                        } else {
                            // Non-200 codes use the stored state instead of the response.
                            loadUserStatus()
                        }
                    }

                    // Network errors hide the loader and fall back to the stored state.
                    override fun onError(error: VolleyError) {
                        loader?.hide()
                        loadUserStatus()
                    }
                },
                false
            )
        }
    }

    override fun bindViews() {
        // The dialog is shown and cancelled at once. This leaves the lateinit progressBar and
        // loadingDialog fields initialised.
        showLoadingDialog()
        loadingDialog.cancel()
        swipeRefresh = findViewById(R.id.swipe_refresh)
        loader = LoadingHelper(findViewById(R.id.root))
        odRequestList = findViewById(R.id.rv_od_request)
        menuIcon = findViewById(R.id.iv_menu)
        backIcon = findViewById(R.id.iv_toolbar_back_icon)
        toolbarTitle = findViewById(R.id.tv_toolbar_title)
        checkInButton = findViewById(R.id.btn_check_in)
        checkOutButton = findViewById(R.id.btn_check_out)
        toolbarTitle?.text = "Outdoor Duty"
    }

    /**
     * Creates the capture helper and the empty odList, routes button clicks to onClick, sets the
     * pull-to-refresh handler and starts observing the list.
     */
    override fun setListeners() {
        cameraHelper = AttachmentHelper(
            this,
            this
        )
        odList = ArrayList()
        backIcon?.setOnClickListener(this)
        menuIcon?.setOnClickListener(this)
        checkInButton?.setOnClickListener(this)
        checkOutButton?.setOnClickListener(this)
        swipeRefresh?.setOnRefreshListener {
            if (NetworkUtils.isOnline(this@UserODListActivity)) {
                // Without a bearer token, a pull stops at once without loading. Unlike onCreate,
                // it does not fetch a session first.
                if (StringUtils.bearerToken == null || StringUtils.bearerToken!!.isEmpty()) {
                    swipeRefresh?.isRefreshing = false
                    return@setOnRefreshListener
                }
                viewModel?.loadOdList(
                    this@UserODListActivity,
                    1,
                    fromDate,
                    toDate,
                    userType,
                    userId,
                    ""
                )
                // The attendance call gets today's date as yyyy-MM-dd, not the timestamp pattern
                // used for the list range.
                val currentDate = DateFormat.format("yyyy-MM-dd", Date().time)
                // Fetch attendance details only when no offline OD is waiting to sync
                if (offlineOdStore.all.size == 0) {
                    fetchAttendanceDetails(currentDate.toString())
                }
            } else {
                swipeRefresh?.isRefreshing = false
            }
        }
        observeOdList()
    }

    override fun setupToolbar() {}
    /**
     * Each emitted list replaces odList. Requests are bucketed by their date string in a TreeMap
     * and appended bucket by bucket in ascending string order, keeping arrival order within a
     * date. For example, requests dated d2, d1, d2 come out as d1, then both d2 entries in the
     * order received. The latest open request is then remembered, and the content view shows only
     * if rows remain.
     */
    private fun observeOdList() {
        viewModel?.odListLiveData?.observe(
            this,
            { odRequests ->
                loader?.hide()
                swipeRefresh?.isRefreshing = false
                odList?.clear()
                // Group By Date
                val odRequestGroups: MutableMap<String, ArrayList<OdRequest>> =
                    TreeMap()
                // The TreeMap uses natural String order, so every request needs a non-null date.
                for (odRequest in odRequests) {
                    if (!odRequestGroups.containsKey(odRequest.date)) {
                        odRequestGroups[odRequest.date] = ArrayList()
                    }
                    val group = odRequestGroups[odRequest.date]
                    group?.add(odRequest)
                }
                val dateKeys = ArrayList(odRequestGroups.keys)
                dateKeys.sort()
                odList?.clear()
                for (key in dateKeys) {
                    val odRequest = OdRequest()
                    odRequest.isGroupHeader = true
                    odRequest.date = key
                    // The list is saved again after each date group, so the final write holds the
                    // whole grouped list.
                    odList?.addAll(odRequestGroups[key]!!)
                    // Delete Existing Grouping Id
                    PrefUtils.resetGroupState(
                        this@UserODListActivity,
                        PrefUtils.groupedOdKey
                    )
                    // Save OdList
                    PrefUtils.saveOdList(
                        this@UserODListActivity,
                        odList
                    )
                }

                // Remember the latest OD request
                if (odList?.size!! > 0) {
                    // The last entry is the last request under the largest date key. Its id is stored
                    // only while check-out is showing, that is, while the user is checked in.
                    val odRequest : OdRequest? = odList?.lastOrNull()
                    if(checkOutButton?.visibility == View.VISIBLE){
                        PrefUtils.putString(
                            this@UserODListActivity,
                            "od_id",
                            odRequest?.id
                        )
                    }
                    // Same open-request test as in fetchAttendanceDetails: an empty, null or
                    // "null" checkOutTime marks the request as the current one, and its details go
                    // to the confirm screen.
                    if (odRequest?.checkOutTime.isNullOrEmpty()
                        || "null".equals(
                            odRequest?.checkOutTime,
                            ignoreCase = true
                        )
                    ) {
                        PrefUtils.saveOdRequest(this@UserODListActivity, odRequest)
                        selectedOdDetail = odRequest?.odDetails
                    }
                }
                // Content is visible only when odList has rows. The adapter is then told that the
                // whole list changed.
                loader?.setContentVisible(odList?.size!! > 0)
                adapter?.notifyDataSetChanged()
            })
    }

    /**
     * Offline counterpart of observeOdList. It orders the stored list by numeric request id
     * through a TreeMap keyed by id.toLong(), so each id has to parse as a Long. For example, ids
     * "12", "3", "12" come out as 3, 12, 12. It then saves the last entry as the current request
     * if it has no check-out time. Unlike observeOdList, it neither stores od_id nor saves the
     * list.
     */
    private fun groupOdById(odLists: ArrayList<OdRequest>) {
        // Group Leave List
        val odRequestGroups: MutableMap<Long, ArrayList<OdRequest>> =
            TreeMap()
        for (odRequest in odLists) {
            if (!odRequestGroups.containsKey(odRequest.id.toLong())) {
                odRequestGroups[odRequest.id.toLong()] = ArrayList()
            }
            val group = odRequestGroups[odRequest.id.toLong()]
            group?.add(odRequest)
        }
        val keys = ArrayList(odRequestGroups.keys)
        odList?.clear()
        keys.sort()
        for (key in keys) {
            val odRequest = OdRequest()
            odRequest.isGroupHeader = true
            odRequest.id = key.toString()
            odList?.addAll(odRequestGroups[key]!!)
            adapter?.notifyDataSetChanged()
        }

        if (odList?.size!! > 0) {
            val odRequest = odList?.lastOrNull()
            if (odRequest?.checkOutTime.isNullOrEmpty()
                || "null".equals(
                    odRequest?.checkOutTime,
                    ignoreCase = true
                )
            ) {
                PrefUtils.saveOdRequest(this, odRequest)
                selectedOdDetail = odRequest?.odDetails
            }
        }
    }

    /**
     * Both buttons behave the same apart from their message. Offline, or online with no offline OD
     * waiting, the camera opens with a file prefix of the user id and an underscore. Online with
     * offline ODs waiting, the user is asked to sync first, and the restart skip is cancelled.
     */
    override fun onClick(view: View?) {
        super.onClick(view)
        // A new OfflineOdRepository is built on each click. offlineOdStore is the lazy instance
        // that the rest of the class uses.
        val pendingOdStore = OfflineOdRepository(this)
        when (view?.id) {
            R.id.btn_check_in -> if (isAndroidMOrAbove()) {
                // Set before capture so that coming back from the camera does not reload in
                // onRestart.
                ignoreNextRestart = true
                // When App has no Internet Connect
                if (!NetworkUtils.isOnline(this@UserODListActivity)) {
                    cameraHelper?.captureImage(SessionManager.getUserId().toString() + "_", true)
                } else if (pendingOdStore.all.size == 0) {
                    cameraHelper?.captureImage(SessionManager.getUserId().toString() + "_", true)
                } else {
                    ignoreNextRestart = false
                    DialogUtils.showMessage(this, "Please Sync Previous OD First")
                }
            } else {
                DialogUtils.showMessage(
                    this@UserODListActivity,
                    "Your Device OS Version Does not support this feature."
                )
            }
            R.id.btn_check_out -> if (isAndroidMOrAbove()) {
                ignoreNextRestart = true
                // When no internet connection is available
                if (!NetworkUtils.isOnline(this@UserODListActivity)) {
                    cameraHelper?.captureImage(SessionManager.getUserId().toString() + "_", true)
                } else if (pendingOdStore.all.size == 0) {
                    cameraHelper?.captureImage(SessionManager.getUserId().toString() + "_", true)
                } else {
                    ignoreNextRestart = false
                    DialogUtils.showMessage(this, "Please Wait To Sync OD First")
                }
            } else {
                DialogUtils.showMessage(
                    this@UserODListActivity,
                    "Your Device OS Version Does not support this feature."
                )
            }
        }
    }

    /**
     * When online, loads the list and the attendance status, fetching a session first if there is
     * no bearer token. When offline, restores both from prefs. syncRunning is reset each time the
     * screen is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is created with a factory around AttendanceRepository before any load, so
        // loadOdList has a target.
        viewModel = ViewModelProvider(
            this,
            AttendanceViewModel2.Factory(AttendanceRepository(this))
        ).get(
            AttendanceViewModel2::class.java
        )
        setContentView(R.layout.activity_user_od_list)
        AppConstants.syncRunning = false
        if (NetworkUtils.isOnline(this)) {
            // With no token, a session is fetched first, and both loads run only in onSuccess.
            // onFailure shows the error text in a dialog.
            if (StringUtils.bearerToken == null || StringUtils.bearerToken!!.isEmpty()) {
                loader?.show()
                SessionManager.fetchSession(
                    this@UserODListActivity,
                    object : SessionManager.SessionCallback {
                        override fun onSuccess(token: String) {
                            viewModel?.loadOdList(
                                this@UserODListActivity,
                                1,
                                fromDate,
                                toDate,
                                userType,
                                userId,
                                ""
                            )
                            val currentDate = DateFormat.format("yyyy-MM-dd", Date().time)
                            // Fetch attendance details only when no offline OD is waiting to sync
                            if (offlineOdStore.all.size == 0) {
                                fetchAttendanceDetails(currentDate.toString())
                            }
                        }

                        override fun onFailure(error: String) {
                            loader?.hide()
                            DialogUtils.showDialog(
                                this@UserODListActivity,
                                "Failed",
                                error,
                                "Ok",
                                null,
                                true,
                                false
                            )
                        }
                    })
            } else {
                loader?.show()
                viewModel?.loadOdList(this, 1, fromDate, toDate, userType, userId, "")
                val currentDate = DateFormat.format("yyyy-MM-dd", Date().time)
                // Fetch attendance details only when no offline OD is waiting to sync
                if (offlineOdStore.all.size == 0) {
                    fetchAttendanceDetails(currentDate.toString())
                }
            }
        } else {
            loader?.hide()
            loadUserStatus()
            // Offline, the list comes from PrefUtils.getUserOdList and is ordered by id, not by
            // date. An empty or missing list leaves odList as it is.
            val odList = PrefUtils.getUserOdList(this)
            if (odList != null && odList.size > 0) {
                groupOdById(odList)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 10 retries the capture once the camera permission is granted.
        if (requestCode == 10 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraHelper?.captureImage(SessionManager.getUserId().toString() + "_", true)
        }
    }

    /**
     * Restarts location updates whenever the is_trip_ongoing flag is set. Then it repeats the
     * onCreate loading, unless a capture set ignoreNextRestart, in which case that one reload is
     * skipped and the flag is cleared.
     */
    override fun onRestart() {
        super.onRestart()
        if (PrefUtils.isFlagSet(this, "is_trip_ongoing")) {
            startLocationService()
        }
        if (ignoreNextRestart) {
            ignoreNextRestart = false
        } else {
            if (NetworkUtils.isOnline(this)) {
                if (StringUtils.bearerToken == null || StringUtils.bearerToken!!.isEmpty()) {
                    loader?.show()
                    SessionManager.fetchSession(
                        this@UserODListActivity,
                        object : SessionManager.SessionCallback {
                            override fun onSuccess(token: String) {
                                viewModel?.loadOdList(
                                    this@UserODListActivity,
                                    1,
                                    fromDate,
                                    toDate,
                                    userType,
                                    userId,
                                    ""
                                )
                                val currentDate = DateFormat.format("yyyy-MM-dd", Date().time)
                                // Fetch attendance details only when no offline OD is waiting to sync
                                if (offlineOdStore.all.size == 0) {
                                    fetchAttendanceDetails(currentDate.toString())
                                }
                            }

                            override fun onFailure(error: String) {
                                loader?.hide()
                                DialogUtils.showDialog(
                                    this@UserODListActivity,
                                    "Failed",
                                    error,
                                    "Ok",
                                    null,
                                    true,
                                    false
                                )
                            }
                        })
                } else {
                    loader?.show()
                    viewModel?.loadOdList(this, 1, fromDate, toDate, userType, userId, "")
                    val currentDate = DateFormat.format("yyyy-MM-dd", Date().time)
                    // Fetch attendance details only when no offline OD is waiting to sync
                    if (offlineOdStore.all.size == 0) {
                        fetchAttendanceDetails(currentDate.toString())
                    }
                }
            } else {
                loadUserStatus()
                val odList = PrefUtils.getUserOdList(this)
                if (odList != null && odList.size > 0) {
                    groupOdById(odList)
                }
            }
        }
    }

    /**
     * The capture helper calls this with the path of the new image, and both path fields take it.
     */
    override fun onFileReady(imagePath: String, file: File?) {
        capturedImagePath = imagePath
        pendingImagePath = imagePath
        Log.d("onFilePathCreated", imagePath + "")
    }

    /**
     * Handles the capture result for request code 13. With RESULT_OK and a path, it sets
     * attendanceType to 2 and opens the confirm screen with the image, checkInType,
     * attendanceMode, the day's first check-in and last check-out times, the location fields and
     * an OD detail. Without a path, it only shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 13) {
            if (resultCode == RESULT_OK) {
                Log.d("onActivityResult", pendingImagePath.toString() + "")
                if (pendingImagePath == null) {
                    showToast("Please capture image first!")
                } else {
                    ignoreNextRestart = false
                    AppConstants.attendanceType = 2
                    var odDetail: ODDetails? = null
                    // A check-in starts without OD details even when an open request is
                    // remembered. When the check-in button is not showing, the remembered details
                    // go along, or null if there are none. For example, check-out visible and
                    // selectedOdDetail set sends that detail.
                    if (checkInButton?.visibility == View.VISIBLE && selectedOdDetail != null) {
                        odDetail = null
                    } else if (selectedOdDetail != null) {
                        odDetail = selectedOdDetail
                    }
                    startActivity(
                        ConfirmCheckInCheckOutActivity.createIntent(
                            this,
                            pendingImagePath,
                            checkInType,
                            attendanceMode,
                            firstCheckInTime,
                            lastCheckoutTime,
                            true,
                            latitude,
                            longitude,
                            odDetail
                        )
                    )
                }
            } else {
                // A capture result other than RESULT_OK sets pendingImagePath back to
                // capturedImagePath.
                pendingImagePath = capturedImagePath
            }
        }
    }

    /**
     * Builds and shows a dialog from the dashboard loader layout. A new ProgressBar is added to
     * ll_progress_bar only if that view is in the activity layout, because findViewById searches
     * the activity, not dialogView.
     */
    private fun showLoadingDialog() {
        val dialogBuilder = AlertDialog.Builder(this, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        val inflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.layout_dahsboard_loader, null)
        progressBar = ProgressBar(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        progressBar.layoutParams = params
        val linearLayout = findViewById<LinearLayout>(R.id.ll_progress_bar)
        linearLayout?.addView(progressBar)
        dialogBuilder.setView(dialogView)
        loadingDialog = dialogBuilder.create()
        loadingDialog.show()
    }

    /**
     * Starts LocationUpdateServiceNew as a foreground service on API 26 or newer and as a plain
     * service below that. Any exception from starting it is printed and ignored.
     */
    private fun startLocationService() {
        val intent = Intent(applicationContext, LocationUpdateServiceNew::class.java)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, intent)
            } else {
                startService(intent)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        /**
         * Carries no extras, so this screen takes all its state from prefs and the server.
         */
        fun createIntent(context: Context?): Intent {
            return Intent(context, UserODListActivity::class.java)
        }
    }

    /**
     * Both are set by showLoadingDialog, which bindViews calls. Reading either before that throws.
     */
    private lateinit var progressBar: ProgressBar
    private lateinit var loadingDialog: AlertDialog
    /**
     * Created on first use with this activity as context. resetOdState clears it together with
     * offlineOdStore.
     */
    private val trackingRepository by lazy { AttendanceTrackingRepository(this) }
    /**
     * Its size gates every attendance fetch: a fetch runs only when it holds no offline OD.
     */
    private val offlineOdStore by lazy { OfflineOdRepository(this) }
    private var userId = ""
    private var firstCheckInTime: String = ""
    private var lastCheckoutTime: String? = ""
    private var officeAttendanceAllowed: Boolean = true
    private var odAllowed: Boolean = true
    /**
     * Empty until a status id is read. While it is empty, the status-based button rule is skipped.
     */
    private var lastAttendanceStatusId: String = ""
    /**
     * Passed unchanged to the confirm screen. Status "7" sets it to 2.
     */
    private var checkInType: Int = 2
    /**
     * Starts at 1, the check-in mode, before any status has been loaded.
     */
    private var attendanceMode = 1
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Details of the latest open request. Any of the three places that remember that request sets
     * it, and check-out sends it to the confirm screen.
     */
    private var selectedOdDetail: ODDetails? = null
    /**
     * Pattern for the list range dates. No locale or time zone is given, so the defaults apply.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
}
