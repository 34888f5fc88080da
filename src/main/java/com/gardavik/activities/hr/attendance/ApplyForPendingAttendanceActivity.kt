/*
 * Lets the user ask for a missed attendance record to be regularized by choosing a check-in date
 * and time, a check-out date and time, a status, a work type and a reason, and by attaching up to
 * five images. On creation it loads the status list with a POST and the work type list with a GET,
 * and fills one spinner with each. Each date or time choice clears the fields that depend on it,
 * and choosing the check-out time computes a duration shown as hours.minutes. Apply first
 * validates the form, then uploads the attachments one at a time and keeps each returned id. Only
 * after the last upload does it post the request, and the apply button stays disabled until a
 * failure or the final server reply.
 */
package com.gardavik.activities.hr.attendance

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.gardavik.activities.BaseActivity
import com.gardavik.cleardekho.R
import com.gardavik.models.AttachedFile
import com.gardavik.models.attendance.LeaveType
import com.gardavik.models.attendance.WorkType
import com.gardavik.models.settings.PendingStatus
import com.gardavik.network.ApiClient
import com.gardavik.network.FileUploader.FileUploadTask
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.FileUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.helpers.LoadingHelper
import com.android.volley.VolleyError
import java.io.File
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Hashtable
import org.json.JSONArray
import org.json.JSONObject

class ApplyForPendingAttendanceActivity : BaseActivity() {

    /**
     * Builds the launch intent so callers do not have to name the activity class themselves.
     */
    companion object {

        /**
         * Creates an intent for the ApplyForPendingAttendanceActivity
         * @param context The context to use
         * @return Intent to launch ApplyForPendingAttendanceActivity
         */
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, ApplyForPendingAttendanceActivity::class.java)
        }
    }
    private lateinit var backIcon: ImageView
    private lateinit var checkInDateView: TextView
    private lateinit var durationView: TextView
    private lateinit var checkOutDateView: TextView
    private lateinit var reasonInput: EditText
    private lateinit var reasonError: TextView
    private lateinit var checkInTimeError: TextView
    private lateinit var checkInDateError: TextView
    private lateinit var durationError: TextView
    private lateinit var checkOutDateError: TextView
    private lateinit var checkInTimeView: TextView
    private lateinit var checkOutTimeError: TextView
    private lateinit var checkOutTimeView: TextView
    private lateinit var chooseFileButton: MaterialButton
    private lateinit var applyButton: MaterialButton
    private lateinit var chipGroup: ChipGroup
    /**
     * Absolute path of the attachment currently being handled. createImageFile sets it before the
     * camera starts, and the gallery branch of onActivityResult sets it from the picked URI.
     */
    private var currentPhotoPath: String? = null
    /**
     * URI of the last photo: the FileProvider URI handed to the camera, or the URI the gallery
     * returned.
     */
    private var photoUri: Uri? = null
    private lateinit var photoOptions: Array<CharSequence>
    /**
     * Earliest day the check-out picker allows: midnight of the chosen check-in date.
     */
    private var minCheckOutDateMillis: Long = 0
    /**
     * Midnight of the day after check-in. The check-out picker may not go past it, so check-out
     * can fall on the check-in day or the next day only.
     */
    private var maxCheckOutDateMillis: Long = 0
    private var selectedCheckInDateMillis: Long = 0
    /**
     * Check-in hour and minute as raw picker ints. updateDuration needs them after the check-in
     * field shows only a formatted string.
     */
    private var checkInHour: Int = 0
    private var checkInMinute: Int = 0
    /**
     * Filled from the status response in server order. Spinner position i maps straight to index i
     * here because the adapter receives the labels in that same order.
     */
    private lateinit var attendanceStatuses: ArrayList<LeaveType>
    private lateinit var statusLabels: ArrayList<String>
    private var selectedStatus: LeaveType? = null
    /**
     * Work types in response order. Like the status list, spinner positions index into it
     * directly.
     */
    private lateinit var workTypes: ArrayList<WorkType>
    private lateinit var workTypeLabels: ArrayList<String>
    private var selectedWorkType: WorkType? = null
    private lateinit var attendanceStatusSpinner: Spinner
    private lateinit var workTypeSpinner: Spinner
    private lateinit var statusAdapter: ArrayAdapter<String>
    private lateinit var workTypeAdapter: ArrayAdapter<String>
    /**
     * Attachments in the order they were added, five at most. The upload chain later fills in the
     * server id of each one, and submitAttendance sends them as fileDto.
     */
    private val attachedFiles = ArrayList<AttachedFile>()
    /**
     * Starting index for the upload chain. The chain moves forward through its own index argument.
     */
    private var uploadIndex = 0
    /**
     * Overlay shown during each network call and hidden in every success and error callback.
     */
    private lateinit var progressOverlay: LoadingHelper
    private lateinit var attendanceRestrictions: ArrayList<PendingStatus>
    /**
     * Set by loadRestrictions when the settings hold a usable regularization limit. It changes the
     * earliest check-in date from six months back to restrictionDays back.
     */
    private var hasRestriction = false
    private var restrictionDays = 0

    /**
     * The two fetches use progressOverlay, the list fields and both adapters, which are all
     * lateinit. bindViews, setListeners and loadData must therefore have run before these calls,
     * or they would fail on uninitialized properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_for_pending_attendance)
        fetchPendingStatuses()
        fetchWorkTypes()
    }

    /**
     * Finds every view and sets the starting state of the screen. The chip group stays hidden
     * until the first attachment is added.
     */
    override fun bindViews() {
        progressOverlay = LoadingHelper(findViewById<View>(R.id.root))
        progressOverlay.hide()
        // Created here, before setListeners calls loadRestrictions, which adds into it.
        attendanceRestrictions = ArrayList()
        backIcon = findViewById(R.id.iv_toolbar_back_icon)
        checkInDateView = findViewById(R.id.tv_checkIn_date)
        checkOutDateView = findViewById(R.id.tv_checkout_date)
        durationView = findViewById(R.id.tv_duration)
        chipGroup = findViewById(R.id.chip_group_pendingAttendance)
        chipGroup.visibility = View.GONE
        reasonInput = findViewById(R.id.et_reason)
        checkInTimeView = findViewById(R.id.tv_check_in_time)
        checkOutTimeView = findViewById(R.id.tv_check_out_time)
        chooseFileButton = findViewById(R.id.btn_choose_file)
        checkInDateError = findViewById(R.id.tv_checkin_date_error)
        checkOutDateError = findViewById(R.id.tv_checkout_date_error)
        checkInTimeError = findViewById(R.id.tv_check_in_time_error)
        checkOutTimeError = findViewById(R.id.tv_check_out_time_error)
        durationError = findViewById(R.id.tv_duration_error)
        reasonError = findViewById(R.id.tv_reason_error)
        applyButton = findViewById(R.id.btn_apply)
        attendanceStatusSpinner = findViewById(R.id.spinner_attendance_status)
        workTypeSpinner = findViewById(R.id.spinner_work_type)
        setToolbarTitleAndSubtitle("Apply Attendance Regularization", false, false)

    }

    override fun setupToolbar() { }

    /**
     * Creates the backing lists, routes all clicks to onClick, loads restrictions and attaches the
     * input listeners. The lists must exist before either fetch callback clears and refills them.
     */
    override fun setListeners() {
        statusLabels = ArrayList()
        attendanceStatuses = ArrayList()
        workTypeLabels = ArrayList()
        workTypes = ArrayList()
        backIcon.setOnClickListener(this)
        checkInDateView.setOnClickListener(this)
        checkInTimeView.setOnClickListener(this)
        checkOutTimeView.setOnClickListener(this)
        checkOutDateView.setOnClickListener(this)
        applyButton.setOnClickListener(this)
        chooseFileButton.setOnClickListener(this)
        // Runs before the user can open any date picker, so hasRestriction and restrictionDays are
        // already set when the minimum check-in date is worked out.
        loadRestrictions()
        reasonInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Any edit to the reason clears its red error border and hides its error text, so the
            // error lasts only until the user types.
            override fun afterTextChanged(s: Editable) {
                setFieldState(reasonInput, "right")
                reasonError.visibility = View.GONE
            }
        })
        attendanceStatusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Stores the picked status object for submitAttendance. Nothing is selected until the
            // list arrives, so selectedStatus can still be null at submit time.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d("Spinner Selection", "" + attendanceStatuses[position].getId())
                selectedStatus = attendanceStatuses[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        workTypeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Same mapping for work types. selectedWorkType stays null if no item is ever picked.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                Log.d("Spinner Selection", "" + workTypes[position].getId())
                selectedWorkType = workTypes[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    override fun loadData() {
        setupStatusSpinner()
        setupWorkTypeSpinner()
    }

    /**
     * All clickable views share this handler. Each date or time field resets the fields that come
     * after it, so the duration shown always matches the current check-in and check-out values.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_toolbar_back_icon) {
            onBackPressed()
        } else if (id == R.id.tv_check_in_time) {
            // A new check-in time makes the earlier check-out and duration stale. It keeps the
            // check-in date, though, so the check-out date limits stay valid.
            checkOutDateView.text = ""
            checkOutTimeView.text = ""
            durationView.text = "0.0"
            showTimePicker(1)
        } else if (id == R.id.tv_check_out_time) {
            showTimePicker(2)
        } else if (id == R.id.tv_checkIn_date) {
            // A new check-in date changes the check-out date limits, so every later field is
            // cleared.
            checkInDateView.text = ""
            checkInTimeView.text = ""
            checkOutDateView.text = ""
            checkOutTimeView.text = ""
            durationView.text = "0.0"
            showDatePicker(1)
        } else if (id == R.id.tv_checkout_date) {
            // The duration depends on the check-out date, so the time and duration are cleared and
            // must be picked again.
            checkOutTimeView.text = ""
            durationView.text = "0.0"
            showDatePicker(2)
        } else if (id == R.id.btn_apply) {
            if (validateForm()) {
                // Disabling the button prevents a second submission while uploads and the final
                // POST run. Each failure path and the final response turn it back on.
                applyButton.isClickable = false
                applyButton.isFocusable = false
                uploadNextFile(attachedFiles, uploadIndex)
            }
        } else if (id == R.id.btn_choose_file) {
            // Five attachments at most. When permissions are missing, hasCameraPermissions asks
            // for them and this tap does nothing more.
            if (attachedFiles.size < 5) {
                if (hasCameraPermissions(this)) {
                    openPhotoOptions()
                }
            } else {
                Toast.makeText(this, "Maximum File Limit Reached", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * timeField 1 sets the check-in time and 2 sets the check-out time. The dialog opens at the
     * current time in 12-hour mode.
     */
    fun showTimePicker(timeField: Int) {
        val cal = Calendar.getInstance()
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        val timePickerDialog = TimePickerDialog(this,
                object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minuteOfHour: Int) {
                        // Picker values are not zero-padded. Nine hours and five minutes give
                        // "9:5", which is then passed through DateUtils.formatDate with an HH:mm
                        // pattern on both sides.
                        val time = "$hourOfDay:$minuteOfHour"
                        val modTimeString = DateUtils.formatDate(time, "HH:mm", "HH:mm")
                        if (timeField == 1) {
                            checkInHour = hourOfDay
                            checkInMinute = minuteOfHour
                            checkInTimeView.text = modTimeString
                        } else {
                            // A check-out time means nothing without a check-in time to measure
                            // from, so it is refused and cleared until one exists.
                            if (!checkInTimeView.text.toString().trim { it <= ' ' }
                                            .isEmpty()) {
                                checkOutTimeView.text = modTimeString
                                updateDuration(checkInHour, checkInMinute, hourOfDay, minuteOfHour)
                            } else {
                                Toast.makeText(this@ApplyForPendingAttendanceActivity,
                                        "Please select Check In time first", Toast.LENGTH_SHORT)
                                        .show()
                                checkOutTimeView.text = ""
                            }
                        }
                    }
                }, hour, minute, false)
        timePickerDialog.show()
    }

    /**
     * Joins each date field with its time, parses both, rejects bad ranges and writes the length
     * of the shift to durationView as hours.minutes. An invalid range clears the check-out time so
     * the user has to pick it again.
     */
    private fun updateDuration(checkInHour: Int, checkInMinute: Int, checkOutHour: Int, checkOutMinute: Int) {
        val checkInTime = "$checkInHour:$checkInMinute"
        val checkOutTime = "$checkOutHour:$checkOutMinute"
        // The default lenient parser also accepts unpadded values such as "5/3/<year> 9:5", which
        // the picker strings contain.
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm")
        val modCheckInTime: String = checkInDateView.text.toString().trim { it <= ' ' } + " " + checkInTime
        val modCheckOutTime: String = checkOutDateView.text.toString().trim { it <= ' ' } + " " + checkOutTime
        println(modCheckInTime)
        println(modCheckOutTime)
        var dateTimeCheckIn: Date? = null
        var dateTimeCheckOut: Date? = null

        var difference: Long = 0
        try {
            dateTimeCheckIn = simpleDateFormat.parse(modCheckInTime.trim { it <= ' ' })
            dateTimeCheckOut = simpleDateFormat.parse(modCheckOutTime.trim { it <= ' ' })
            // Check-out must lie in the past, because this records attendance that was missed.
            if (dateTimeCheckOut.time >= System.currentTimeMillis()) {
                Toast.makeText(this, "Please Select Valid Time", Toast.LENGTH_SHORT).show()
                checkOutTimeView.text = ""
                return
            }
            // A zero or negative range is refused before any arithmetic, so difference is positive
            // whenever parsing works.
            if (dateTimeCheckOut.time <= dateTimeCheckIn.time) {
                Toast.makeText(this, "CheckOut Time Must be greater than CheckIn Time",
                        Toast.LENGTH_SHORT).show()
                checkOutTimeView.text = ""
                return
            }
            val checkInStartTime: Long = dateTimeCheckIn.time
            val checkInEndTime: Long = dateTimeCheckOut.time
            // Duration between the checkin and checkout time
            difference = checkInEndTime - checkInStartTime
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Example: 09:00 to 17:30 on the same day gives 30,600,000 ms, so min = 30, hr = 8 and day
        // = 0, and the duration shown is "8.30". If parsing fails, difference stays 0 and the
        // range is rejected below.
        val min = (difference / (1000 * 60) % 60).toInt()
        var hr = (difference / (1000 * 60 * 60) % 24).toInt()
        val day = (difference / (1000 * 60 * 60 * 24)).toInt() % 365

        println(hr)
        println(min)
        println(day)

        // A range of a full day or more pushes hr to 24 or higher. For example 25 h gives hr 1,
        // day 1, then hr 25, so the check below rejects it.
        if (day > 0) {
            hr += 24
        }
        println(hr)
        // Valid durations are 1 minute to 23 h 59 min. A 45-minute range has hr 0 and min 45 and
        // shows "0.45". The minutes are padded so that 8 h 5 min shows "8.05" and not "8.5".
        if (hr > 0) {
            if (hr < 24) {
                durationView.text = "$hr.${min.toString().padStart(2, '0')}"
                return
            }
        } else {
            if (min >= 1) {
                durationView.text = "$hr.${min.toString().padStart(2, '0')}"
                return
            }
        }
        // Reached when the range is 24 hours or more, under a minute, or unparseable.
        Toast.makeText(this, "Please Select Valid Work Hours", Toast.LENGTH_SHORT).show()
        durationView.text = ""
        checkOutTimeView.text = ""
    }

    /**
     * GETs the work type list and rebuilds workTypes and workTypeLabels from it. Each JSON object
     * becomes one WorkType in response order.
     */
    private fun fetchWorkTypes() {
        progressOverlay.show()
        val url = "http://api.example:81/api/payroll/api/v1/worktype"
        val jsonArrayCallback = object : ApiClient.JsonArrayCallback {
            override fun onSuccess(response: JSONArray?) {
                progressOverlay.hide()
                if (response != null) {
                    workTypes.clear()
                    workTypeLabels.clear()
                    var i = 0
                    while (i < response.length()) {
                        val json = response.optJSONObject(i)
                        val workType = WorkType()
                        workType.setId(json.optString("id"))
                        workType.setName(json.optString("name"))
                        workType.setCode(json.optString("code"))
                        workType.setActive(json.optBoolean("active"))
                        workTypes.add(workType)
                        workTypeLabels.add(workType.getName())
                        i++
                    }
                }
                // The labels are appended to the adapter, which starts empty, so spinner positions
                // line up with indexes in workTypes. A null response adds whatever the cleared
                // lists still hold.
                workTypeAdapter.addAll(workTypeLabels)
            }

            override fun onError(error: VolleyError?) {
                progressOverlay.hide()
                DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed",
                        "Something went wrong!", "Ok", null,
                        true, false)
            }
        }

        SessionManager.getApiClient().getJsonArray(this, url, jsonArrayCallback, false, false, StringUtils.authHeader)
    }

    /**
     * Checks, in this order, check-in date, check-in time, check-out time, check-out date and
     * reason, and stops at the first empty one, showing its error. Only these five fields decide
     * whether submission goes ahead.
     */
    private fun validateForm(): Boolean {
        durationError.visibility = View.GONE
        if (checkInDateView.text.toString().trim { it <= ' ' }.isEmpty()) {
            setFieldState(checkInDateView, "error")
            checkInDateError.visibility = View.VISIBLE
            return false
        } else if (checkInTimeView.text.toString().trim { it <= ' ' }.isEmpty()) {
            checkInTimeError.visibility = View.VISIBLE
            return false
        } else if (!checkOutTimeView.text.toString().trim { it <= ' ' }.isEmpty()) {
            if (checkOutDateView.text.toString().trim { it <= ' ' }.isEmpty()) {
                setFieldState(checkOutDateView, "error")
                checkOutDateError.visibility = View.VISIBLE
                return false
            }
            // Reached only when the dates and times are all filled, so a non-blank reason
            // completes a valid form.
            if (!reasonInput.text.toString().trim { it <= ' ' }.isEmpty()) {
                return true
            }
            setFieldState(reasonInput, "error")
            reasonError.visibility = View.VISIBLE
            return false
        } else {
            checkOutTimeError.visibility = View.VISIBLE
            return false
        }
    }

    /**
     * mode 1 opens the check-in date picker and mode 2 the check-out date picker. Any other value
     * returns without showing anything.
     */
    private fun showDatePicker(mode: Int) {
        // Get Current Date
        val calendarInstance = Calendar.getInstance()
        val year = calendarInstance.get(Calendar.YEAR)
        val month = calendarInstance.get(Calendar.MONTH)
        val day = calendarInstance.get(Calendar.DAY_OF_MONTH)
        val minCalendar = GregorianCalendar()
        minCalendar.time = Date()
        // Example: a restriction value of 2 lets the check-in date go back two days from now. With
        // no restriction the earliest date is six months back.
        if (hasRestriction) {
            minCalendar.add(Calendar.DAY_OF_MONTH, -restrictionDays)
        } else {
            minCalendar.add(Calendar.MONTH, -6)
        }
        val maxCalendar = GregorianCalendar()
        maxCalendar.time = Date()
        // Computed but not applied to either picker. Both pickers are capped at now or earlier.
        maxCalendar.add(Calendar.MONTH, 6)
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val picker: DatePickerDialog
        if (mode == 1) {
            picker = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    // The text is written unpadded, in day/month/year order, and parsed back with
                    // the same dd/MM/yyyy format to get the limits for check-out.
                    checkInDateView.text = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                    try {
                        // The day number is simply increased by one. For the 31st of January this
                        // gives "32/1/<year>", which the lenient parser rolls over to the 1st of
                        // February at midnight.
                        val nextDayText = "${dayOfMonth +1}/${(month + 1)}/$year"
                        val minDate = dateFormat.parse(checkInDateView.text.toString().trim {
                            it <= ' '
                        })
                        selectedCheckInDateMillis = minDate.time
                        minCheckOutDateMillis = selectedCheckInDateMillis
                        val maxDate = dateFormat.parse(nextDayText.trim { it <= ' ' })
                        maxCheckOutDateMillis = maxDate.time

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    setFieldState(checkInDateView, "right")
                    checkInDateError.visibility = View.GONE
                }
            }, year, month, day)

            // Check-in may not be later than today.
            picker.datePicker.minDate = minCalendar.timeInMillis
            picker.datePicker.maxDate = calendarInstance.timeInMillis
        } else if (mode == 2) {
            picker = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    checkOutDateView.text = dayOfMonth.toString() + "/" + (month + 1) + "/" + year
                    try {
                        val date = dateFormat.parse(checkOutDateView.text.toString().trim {
                            it <= ' '
                        })
                        selectedCheckInDateMillis = date.time

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    setFieldState(checkOutDateView, "right")
                    checkOutDateError.visibility = View.GONE
                }
            }, year, month, day)

            // Check-out cannot come before the check-in day. It needs a check-in date first;
            // otherwise this limit is still 0.
            picker.datePicker.minDate = minCheckOutDateMillis

            // The upper limit is the earlier of now and midnight after check-in. So the next day
            // can only be chosen once the current time has reached it.
            if (calendarInstance.timeInMillis >= maxCheckOutDateMillis) {
                picker.datePicker.maxDate = maxCheckOutDateMillis
            } else {
                picker.datePicker.maxDate = calendarInstance.timeInMillis
            }
        } else {
            return
        }
        picker.show()
    }

    /**
     * Marks a field by replacing its background with a rounded 5 dp rectangle. Any state
     * containing "error" draws a 2 dp red border, and every other state draws a 1 dp gray one.
     */
    private fun setFieldState(field: View, state: String) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE

        // Set the border width and color
        drawable.cornerRadius = DateUtils.dpToPx(5).toFloat()
        if (state.contains("error")) {
            drawable.setStroke(DateUtils.dpToPx(2), resources.getColor(R.color.colorRed))
        } else {
            drawable.setStroke(DateUtils.dpToPx(1), resources.getColor(R.color.colorGray))
        }
        field.background = drawable
    }

    private fun setupStatusSpinner() {
        val statusArray = ArrayList<String>()
        statusArray.add("Select Status")
        // The adapter starts empty. fetchPendingStatuses fills it later with labels in the same
        // order as attendanceStatuses.
        statusAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item)
        attendanceStatusSpinner.adapter = statusAdapter
    }

    private fun setupWorkTypeSpinner() {
        val workTypeArray = ArrayList<String>()
        workTypeArray.add("Select Status")
        workTypeAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item)
        workTypeSpinner.adapter = workTypeAdapter
    }

    /**
     * Returns true only when camera, write-storage and read-storage access are all granted.
     * Otherwise, on API 23 and later, it asks for all three with request code 232 and returns
     * false, so the current tap does not open the photo options.
     */
    private fun hasCameraPermissions(context: Context): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions((context as Activity), arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 232)
        }
        return false
    }

    /**
     * Request code 42 is a gallery pick and 41 is a camera capture. Both add an AttachedFile and a
     * removable chip, and both check the five-file limit again.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 42 && resultCode == RESULT_OK && null != data) {
            photoUri = data.data
            // The gallery gives a content URI, which DateUtils.getPath turns into a file path for
            // FileUtils.getFile.
            currentPhotoPath = DateUtils.getPath(photoUri, this).trim { it <= ' ' }
            val file = FileUtils.getFile(this, currentPhotoPath)
            // A gallery file whose name is already attached is refused. Attachments are matched by
            // name only, because the chip text is also what the remove handlers match on.
            if (!isFileNotAttached(file)) {
                return
            }

            // The limit is checked again here because onClick only checked it when the options
            // were opened.
            if (attachedFiles.size < 5) {
                attachedFiles.add(AttachedFile(file.name, file.absolutePath, "1"))
                val chip = Chip(this)
                chip.setPadding(10, 5, 10, 2)
                chip.text = file.name
                chip.isCloseIconVisible = true
                chip.isCheckable = false
                chip.isClickable = false
                chipGroup.addView(chip)
                chipGroup.visibility = View.VISIBLE
                chip.setOnCloseIconClickListener { v -> removeAttachedFile(chip, v) }
                println("Camera Image URI :$photoUri")
                println("File List :$attachedFiles")
            } else {
                Toast.makeText(this, "Maximum File Limit Reached", Toast.LENGTH_SHORT).show()
            }
        } else if (requestCode == 41 && resultCode == RESULT_OK) {
            // The camera wrote into the file that createImageFile made, so its path comes from
            // currentPhotoPath and not from the result intent.
            println("Camera Image URI :$currentPhotoPath")
            val file = FileUtils.getFile(this, currentPhotoPath)
            if (attachedFiles.size < 5) {
                attachedFiles.add(AttachedFile(file.name, file.absolutePath, "1"))
                val chip = Chip(this)
                chip.text = file.name
                chip.setPadding(10, 5, 10, 2)
                chip.isCloseIconVisible = true
                chip.isCheckable = false
                chip.isClickable = false
                chipGroup.addView(chip)
                chipGroup.visibility = View.VISIBLE
                // Captured files get a timestamped name, so they skip the duplicate-name check
                // used for gallery picks.
                chip.setOnCloseIconClickListener { v -> removeCapturedFile(chip, v) }
            } else {
                Toast.makeText(this, "Maximum File Limit Reached", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Finds the attachment whose name equals the chip text, then removes both the chip and that
     * entry. count holds the matching index, and any value of 5 or more means no match yet. This
     * works because at most five files are held, at indexes 0 to 4.
     */
    private fun removeCapturedFile(chip: Chip, v: View) {
        var count = 6
        var i = 0
        while (i < attachedFiles.size) {
            val attachedFile = attachedFiles[i]
            if (chip.text == attachedFile.getFileName()) {
                count = i
            }
            // Once the match is removed, count goes back to the no-match value so later passes
            // through the loop change nothing.
            if (count < 5) {
                chipGroup.removeView(chip)
                attachedFiles.removeAt(count)
                count = 7
            }
            i++
        }
        println("File List after Removing :$attachedFiles")
    }

    /**
     * Same name matching as removeCapturedFile, used for chips that came from the gallery.
     */
    private fun removeAttachedFile(chip: Chip, v: View) {
        var count = 7
        var i = 0
        while (i < attachedFiles.size) {
            val attachedFile = attachedFiles[i]
            if (chip.text == attachedFile.getFileName()) {
                count = i
            }
            if (count < 5) {
                chipGroup.removeView(chip)
                attachedFiles.removeAt(count)
                count = 7
            }
            i++
        }
        println("File List after Removing :$attachedFiles")
    }

    /**
     * Returns false, and shows a toast, when an attached file already has this file's name. An
     * empty list always returns true.
     */
    private fun isFileNotAttached(file: File): Boolean {
        if (attachedFiles.size > 0) {
            for (i in attachedFiles.indices) {
                val attachedFile = attachedFiles[i]
                if (attachedFile.getFileName() == file.name) {
                    Toast.makeText(this, "Same File Cannot Be Added Twice", Toast.LENGTH_SHORT).show()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Creates an empty .jpg in the app's external pictures directory for the camera to write into.
     * The current time in milliseconds, as the prefix, keeps names distinct. It throws IOException
     * if the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName = System.currentTimeMillis().toString()
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        val image = File.createTempFile(
                "IMG_$imageFileName", /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        )
        // Remember the path so the captured image can be attached afterwards
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Builds the three option labels from string resources. showPhotoOptions compares against the
     * same resources to tell which one was tapped.
     */
    private fun openPhotoOptions() {
        photoOptions = arrayOf<CharSequence>(resources.getString(R.string.takePhoto), resources.getString(R.string.chooseFromGalary), resources.getString(R.string.cancelOnSelectingImage))
        showPhotoOptions(photoOptions)
    }

    private fun showPhotoOptions(options: Array<CharSequence>) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Add photo")
        builder.setItems(options,
                object : DialogInterface.OnClickListener {
                    @SuppressLint("IntentReset")
                    override fun onClick(dialog: DialogInterface, itemPosition: Int) {
                        // Options are told apart by comparing label text with the string
                        // resources, not by position.
                        if (options[itemPosition] == getString(R.string.takePhoto)) {
                            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // Create the File where the photo should go
                            var photoFile: File? = null
                            // If the file cannot be created, the exception is ignored and
                            // photoFile stays null, so nothing is launched.
                            try {
                                photoFile = createImageFile()
                            } catch (ex: IOException) {
                            }

                            // Continue only if the File was successfully created
                            if (photoFile == null) {
                                return
                            }
                            // The authority given here must match the provider declared for the
                            // app. The camera writes to this content URI, and the result is read
                            // back through currentPhotoPath.
                            photoUri = FileProvider.getUriForFile(this@ApplyForPendingAttendanceActivity,
                                    "com.gardavik.cleardekho.provider", photoFile)
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                            startActivityForResult(takePictureIntent, 41)
                        } else if (options[itemPosition] == getString(R.string.chooseFromGalary)) {
                            val pickPhotoIntent = Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                            pickPhotoIntent.type = "image/*"
                            startActivityForResult(pickPhotoIntent, 42)
                        } else if (options[itemPosition] == getString(R.string.cancelOnSelectingImage)) {
                            dialog.dismiss()
                        }
                    }
                })
        builder.show()
    }

    /**
     * POSTs the company, site and user ids with getPending true and fills attendanceStatuses and
     * statusLabels from the data array. A 401 error shows "Unauthorized"; every other failure
     * shows a generic message.
     */
    private fun fetchPendingStatuses() {
        progressOverlay.show()
        val url = "http://api.example:81/api/payroll/missed_attendance/getAttendnaceStatus"
        val requestData = JSONObject()
        try {
            requestData.put("companyId", SessionManager.getCompanyId())
            requestData.put("siteId", SessionManager.getSiteId())
            requestData.put("userId", SessionManager.getUserId())
            requestData.put("userType", "USER")
            requestData.put("getPending", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SessionManager.getApiClient().postJsonObject(SessionManager.getAppContext(), url,
                StringUtils.authHeader, requestData,
                object : ApiClient.ResponseListener {
                    override fun onSuccess(response: JSONObject) {
                        progressOverlay.hide()
                        Log.d("Response", response.toString())
                        // Success is judged by the status field in the body, not only by the HTTP
                        // result. Any other value shows the server's responseDescription.
                        if (response.optInt("status") == 200) {
                            val data = response.optJSONArray("data")
                            if (data != null) {
                                attendanceStatuses.clear()
                                statusLabels.clear()

                                for (i in 0 until data.length()) {
                                    val statusObj = data.optJSONObject(i)
                                    val attendanceStatus = LeaveType()
                                    attendanceStatus.setId(statusObj.optInt("id"))
                                    attendanceStatus.setName(statusObj.optString("name"))
                                    attendanceStatus.setCode(statusObj.optString("code"))
                                    attendanceStatus.setRgbCode(statusObj.optString("rgbCode"))
                                    attendanceStatuses.add(attendanceStatus)
                                    statusLabels.add(attendanceStatus.getName())
                                }
                            }
                            // Appends the labels to the empty adapter, so spinner position i is
                            // attendanceStatuses[i].
                            statusAdapter.addAll(statusLabels)
                        } else {
                            DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed",
                                    response.optString("responseDescription"), "Ok", null,
                                    true, false)
                        }
                    }

                    override fun onError(error: VolleyError?) {
                        progressOverlay.hide()
                        if (error == null || error.networkResponse == null || error.networkResponse.statusCode != 401) {
                            DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed",
                                    "Something went wrong!", "Ok", null,
                                    true, false)
                        } else {
                            DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed", "Unauthorized",
                                    "Ok", null, true, false)
                        }

                    }
                }, false)
    }
    /**
     * Builds the regularization request from the form strings, the uploaded file ids and the two
     * picked objects, then POSTs it. It runs only at the end of the upload chain, so every
     * AttachedFile already has a file id.
     */
    private fun submitAttendance(checkInDate: String, checkOutDate: String, checkInTime: String, checkOutTime: String,
                                 duration: String, reason: String, selectedStatus: LeaveType?, selectedWorkType: WorkType?) {
        progressOverlay.show()
        val url = "http://api.example:81/api/payroll/missed_attendance/applyMissAtt"
        val requestData = JSONObject()
        try {
            requestData.put("userId", SessionManager.getUserId())
            requestData.put("siteId", SessionManager.getSiteId())
            requestData.put("companyId", SessionManager.getCompanyId())
            val files = JSONArray()
            // Each entry pairs the id returned by the upload with the file name.
            if (attachedFiles.size > 0) {
                for (i in attachedFiles.indices) {
                    val attachedFile = attachedFiles[i]
                    val file = JSONObject()
                    file.put("fileId", attachedFile.getFileId())
                    file.put("fileName", attachedFile.getFileName())
                    files.put(file)
                    println(files)
                }
            }
            println(files)
            // Date and time are joined without a space. For example "5/3/<year>" and "09:30" give
            // "5/3/<year>09:30", which matches the dd/MM/yyyyHH:mm input pattern for the
            // conversion to yyyy-MM-dd'T'HH:mm.
            val modCheckInDateString = checkInDate + checkInTime
            val modCheckOutDateString = checkOutDate + checkOutTime
            var sendCheckInDate = DateUtils.formatDate(modCheckInDateString, "dd/MM/yyyyHH:mm", "yyyy-MM-dd'T'HH:mm")
            var sendCheckOutDate = DateUtils.formatDate(modCheckOutDateString, "dd/MM/yyyyHH:mm", "yyyy-MM-dd'T'HH:mm")

            sendCheckInDate = DateUtils.normalizeDate("yyyy-MM-dd'T'HH:mm", sendCheckInDate)
            sendCheckOutDate = DateUtils.normalizeDate("yyyy-MM-dd'T'HH:mm", sendCheckOutDate)

            println(sendCheckInDate)
            println(sendCheckOutDate)

            requestData.put("fileDto", files)
            requestData.put("checkInTime", sendCheckInDate)
            requestData.put("checkOutTime", sendCheckOutDate)

            requestData.put("duration", duration)
            requestData.put("reason", reason)
            // The date field is the check-in timestamp, so a shift that crosses midnight counts
            // under its check-in day.
            requestData.put("date", sendCheckInDate)
            requestData.put("createdBy", SessionManager.getUserId())

            // createdOn is the current time in a yyyy-MM-dd'T'HH:mm:ss'Z' pattern, read through
            // DateUtils.getCurrentDate and normalizeDate.
            var createdOn = DateUtils.getCurrentDate("yyyy-MM-dd'T'HH:mm:ss'Z'", true)
            createdOn = DateUtils.normalizeDate("yyyy-MM-dd'T'HH:mm:ss'Z'", createdOn)
            requestData.put("createdOn", createdOn)
            val attendanceStatusObj = JSONObject()
            // With no status chosen, an empty object is sent. With no work type chosen,
            // JSONObject.put with a null value removes the key, so workType is left out of the
            // body.
            if (selectedStatus != null) {
                attendanceStatusObj.put("id", selectedStatus.getId())
                attendanceStatusObj.put("name", selectedStatus.getName())
                attendanceStatusObj.put("code", selectedStatus.getCode())
                attendanceStatusObj.put("rgbCode", selectedStatus.getRgbCode())
            }
            requestData.put("attendanceStatus", attendanceStatusObj)
            requestData.put("workType", selectedWorkType?.getId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SessionManager.getApiClient().postJsonObject(SessionManager.getAppContext(), url,
                StringUtils.authHeader, requestData,
                object : ApiClient.ResponseListener {
                    override fun onSuccess(response: JSONObject) {
                        progressOverlay.hide()
                        Log.d("Response", response.toString())
                        // Only a status of 200 in the body counts as success. Its dialog closes
                        // the activity when Ok is pressed, while the failure dialog keeps the form
                        // so it can be sent again.
                        if (response.optInt("status") == 200) {
                            DialogUtils.showDialogWithIcon(this@ApplyForPendingAttendanceActivity, "Attendance Applied",
                                    response.optString("message"),
                                    "Ok", Runnable { finish() }, true, true, R.drawable.applied)
                            applyButton.isClickable = true
                            applyButton.isFocusable = true

                        } else {
                            DialogUtils.showDialogWithIcon(this@ApplyForPendingAttendanceActivity, "Failed",
                                    response.optString("message"),
                                    "Ok", null, true, true, R.drawable.rejected)

                        }
                        // The button is turned back on after both outcomes, which also lets the
                        // user retry after a rejection.
                        applyButton.isClickable = true
                        applyButton.isFocusable = true

                    }

                    override fun onError(error: VolleyError) {
                        progressOverlay.hide()
                        // A 401 response gets its own message. Everything else, including errors
                        // that carry no network response, shows the generic failure.
                        if (error.networkResponse == null || error.networkResponse.statusCode != 401) {
                            DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed",
                                    "Something went wrong!", "Ok", null,
                                    true, false)
                        } else {
                            DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity,
                                    "Failed",
                                    "Unauthorized",
                                    "Ok",
                                    null,
                                    true,
                                    false)
                        }
                        applyButton.isClickable = true
                        applyButton.isFocusable = true
                    }
                },
                false
        )
    }

    /**
     * Uploads the attached files one after another, then submits the attendance.
     */
    private fun uploadNextFile(files: ArrayList<AttachedFile>, index: Int) {
        // files.size > index means at least one upload is left. uploadFile and this method call
        // each other until the index passes the end, and then the form values are read and
        // submitted.
        if (files.size > index) {
            uploadFile(files, index)
        } else {
            // All files uploaded, proceed to submit attendance data
            val checkInDateStr = checkInDateView.text.toString().trim()
            val checkOutDateStr = checkOutDateView.text.toString().trim()
            val checkInTimeStr = checkInTimeView.text.toString().trim()
            val checkOutTimeStr = checkOutTimeView.text.toString().trim()
            val durationStr = durationView.text.toString().trim()
            val reasonStr = reasonInput.text.toString().trim()
            
            submitAttendance(checkInDateStr, checkOutDateStr, checkInTimeStr, checkOutTimeStr, 
                durationStr, reasonStr, selectedStatus, selectedWorkType)
        }
    }

    /**
     * Uploads files[index] as the multipart field "file", together with company, site, user and
     * name parameters. On success it stores the returned id and moves on to index + 1. When index
     * is past the end, it hands back to uploadNextFile, which submits.
     */
    private fun uploadFile(files: ArrayList<AttachedFile>, index: Int) {
        if (files.size > index) {
            val file = files[index]
            val params = Hashtable<String, String>()
            params["companyId"] = SessionManager.getCompanyId().toString()
            params["createdBy"] = SessionManager.getUserId().toString()
            params["name"] = file.getFileName()
            params["siteId"] = SessionManager.getSiteId().toString()
            val url = "http://api.example:81/api/hrm_master/files"
            // Each upload starts only from the callback of the previous one, so the uploads run
            // one at a time in list order.
            val fileUploadTask = FileUploadTask(this, url,
                    file.getFilePath(), params, "file",
                    StringUtils.authHeader, false,
                    object : FileUploadTask.UploadCallback {
                        override fun onUploaded(response: String?) {
                            println("Response is $response")
                            var uploaded = false

                            if (response != null) {
                                try {
                                    // The data field of the JSON reply is taken as the file id. A
                                    // reply that is not JSON throws, and uploaded stays false.
                                    val responseObj = JSONObject(response)
                                    files[index].setFileId(responseObj.optString("data"))
                                    println("File List after Adding Id is" + files[index].toString())
                                    uploaded = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                            }
                            // A failed upload stops the chain: nothing later is uploaded, the
                            // attendance is not submitted, and the button is turned back on for a
                            // retry.
                            if (!uploaded) {
                                DialogUtils.showDialog(this@ApplyForPendingAttendanceActivity, "Failed",
                                        "Something went wrong!", "Ok", null,
                                        true, false)
                                applyButton.isClickable = true
                                applyButton.isFocusable = true
                                return
                            }
                            // Calls uploadFile directly rather than uploadNextFile. Past the last
                            // file, uploadFile's else branch leads to submission.
                            uploadFile(files, index + 1)
                        }
                    })
            fileUploadTask.execute()
        } else {
            uploadNextFile(files, index)
        }
    }

    // Reads the attendance regularization restriction from the saved settings.
    private fun loadRestrictions() {
        // Any exception while reading the settings is printed and ignored, which leaves the
        // six-month default in place.
        try {
            if (PrefUtils.getSettings(this) != null) {
                attendanceRestrictions.addAll(PrefUtils.getSettings(this))
                if (attendanceRestrictions.size > 0) {
                    for (i in 0 until attendanceRestrictions.size) {
                        val code: String? = attendanceRestrictions[i].getCode()
                        // Only the AR_REQ_RESTRICT_TILL_24HRS code with a non-empty value counts.
                        // If several entries match, the last one sets the day count.
                        if (StringUtils.safeString(code).trim { it <= ' ' } == "AR_REQ_RESTRICT_TILL_24HRS"
                                && !StringUtils.safeString(attendanceRestrictions[i].getValue().toString())
                                        .equals("", ignoreCase = true)) {
                            hasRestriction = true
                            // Used as a number of days in showDatePicker. For example, 1 limits
                            // check-in dates to yesterday and today.
                            restrictionDays = attendanceRestrictions[i].getValue()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
