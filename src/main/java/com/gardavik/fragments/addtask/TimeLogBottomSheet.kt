/*
 * Shows a bottom sheet where the user logs time on a task: a start and end date-time, a progress
 * percentage, optional work units done and a comment. The factory packs the start date, current
 * progress and task into arguments, which onViewCreated reads to seed the seek bar, the work-unit
 * field and the earliest pickable date. Each date pick runs a date dialog, then a time dialog,
 * then onTimeSet, which writes the display text and keeps the start and end millis ordered. On the
 * add button the inputs are validated, converted to an ISO-style date format and handed to the
 * hosting TaskDetailsActivity before the sheet closes.
 */
package com.gardavik.fragments.addtask

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import com.google.android.material.button.MaterialButton
import com.gardavik.ViewIds
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseBottomSheetFragment
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils

import java.util.Calendar

import kotlin.math.roundToInt

class TimeLogBottomSheet : BaseBottomSheetFragment() {

    private var closeButton: ImageView? = null
    private var progressBar: SeekBar? = null
    private var progressText: TextView? = null
    private var startTimeView: TextView? = null
    private var endTimeView: TextView? = null
    private var addButton: MaterialButton? = null
    private var commentField: EditText? = null
    /**
     * Earliest date the date picker allows, parsed from the task start date; it stays 0 if parsing
     * is never reached.
     */
    private var minDateMillis: Long = 0
    /**
     * Progress passed in by the caller; the seek bar is never allowed below this value.
     */
    private var progress: Double = 0.0
    /**
     * Millis of the chosen start and end times; 0 means "not chosen" for the end, which onTimeSet
     * relies on.
     */
    private var startDateMillis: Long = 0
    private var endDateMillis: Long = 0
    private var startDate: String = ""
    private var taskModel: TaskModel? = null
    /**
     * Value last reported by the seek bar listener; this is what gets submitted, not the
     * work-unit-derived percentage.
     */
    private var selectedProgress: Int = 0


    companion object Factory {
        /**
         * The bundle keys must match the ones read back in onViewCreated.
         */
        fun newInstance(startDate: String, progress: Double, taskModel: TaskModel): TimeLogBottomSheet {
            val fragment = TimeLogBottomSheet()
            val bundle = Bundle()
            bundle.putString("START_DATE", startDate)
            bundle.putDouble("PROGRESS", progress)
            bundle.putParcelable("TaskModel", taskModel)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.add_time_log_bottomsheet, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An exception at any step, such as a missing argument reaching !!, is printed and every
        // step after it in this block is skipped.
        try {
            startDate = arguments?.getString("START_DATE")!!
            progress = arguments?.getDouble("PROGRESS", 0.0)!!
            taskModel = arguments?.getParcelable("TaskModel")
            progressText?.text = "Progress so for (${progress.toInt()}%)"
            progressBar?.progress = progress.toInt()
            // Work units still open for this task
            var remainingWorkUnits = 0.0
            if (taskModel != null) {
                requireView().findViewById<EditText>(ViewIds.WORK_UNIT_LABEL).setText("Work Unit Done (${taskModel?.workUnitDone?.toDouble()?.toInt()}/${taskModel?.workUnitTotal?.toDouble()?.toInt()})")

                // Remaining units are only computed for a positive total, e.g. total 10 and done 4
                // give 6; otherwise they stay 0.
                if (taskModel?.workUnitTotal?.toDouble()!! > 0) {
                    remainingWorkUnits = taskModel?.workUnitTotal?.toDouble()!! - taskModel?.workUnitDone?.toDouble()!!
                }
            }

            // Shared with the text watcher below, which reassigns it on each edit.
            var computedProgress = 0
            // The completed layout and seek bar enablement change only when the sanitized text of
            // isCompleted is non-empty; a completed task locks the seek bar.
            if (!StringUtils.sanitize(taskModel?.isCompleted.toString()).equals("")) {
                if (taskModel!!.isCompleted == true) {
                    requireView().findViewById<LinearLayout>(ViewIds.COMPLETED_LAYOUT).visibility = View.VISIBLE
                    progressBar?.isEnabled = false
                    progressBar?.isFocusable = false
                    progressBar?.isClickable = false
                } else {
                    requireView().findViewById<LinearLayout>(ViewIds.COMPLETED_LAYOUT).visibility = View.GONE
                    progressBar?.isEnabled = true
                    progressBar?.isFocusable = true
                    progressBar?.isClickable = true
                }
            }

            // A total whose sanitized text is "0.0" means the task has no work units, so the input
            // is disabled.
            if (StringUtils.sanitize(taskModel?.workUnitTotal).equals("0.0", true)) {
                requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).isEnabled = false
                requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).isFocusable = false
            } else {
                requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).isEnabled = true
                requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).isFocusable = true
            }

            requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    val workUnitDoneInput = requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT)
                    // Clearing the field falls back to the stored ratio, e.g. done 4 of total 10
                    // shows 40%.
                    if (workUnitDoneInput.text.toString().trim().equals("")) {
                        computedProgress = (taskModel?.workUnitDone?.toDouble()!! / taskModel?.workUnitTotal?.toDouble()!! * 100).roundToInt()
                        progressText?.text = "Progress so for ($computedProgress%)"
                        progressBar?.progress = computedProgress
                    } else {
                        // Text that doesn't parse as a number leaves the progress display
                        // unchanged.
                        if (workUnitDoneInput.text.toString().toDoubleOrNull()?.isNaN() != false)
                            return
                        if (StringUtils.sanitize(taskModel?.workUnitTotal).equals("0.0", true))
                            return
                        // Entering more than the remaining units, e.g. 7 when 6 remain, resets the
                        // display to the stored ratio, clears the field and warns the user.
                        if (workUnitDoneInput.text.toString().toDouble() > remainingWorkUnits) {
                            computedProgress = (taskModel?.workUnitDone?.toDouble()!! / taskModel?.workUnitTotal?.toDouble()!! * 100).roundToInt()
                            progressText?.text = "Progress so for ($computedProgress%)"
                            progressBar?.progress = computedProgress
                            workUnitDoneInput.setText("")
                            Toast.makeText(activity, "You can't enter more than remaining workUnitDone ", Toast.LENGTH_SHORT).show()
                        } else {
                            if (StringUtils.sanitize(taskModel?.workUnitTotal).equals("", true))
                                return
                            // Adds the typed units to those already done, e.g. (4 + 3) / 10 * 100
                            // = 70%.
                            computedProgress = ((taskModel?.workUnitDone?.toDouble()!! + workUnitDoneInput.text.toString().toDouble()) / taskModel?.workUnitTotal?.toDouble()!! * 100).roundToInt()

                            progressText?.text = "Progress so for ($computedProgress%)"
                            progressBar?.progress = computedProgress
                        }
                    }
                }
            })

            // The 'z' pattern expects a time-zone designator at the end of the passed start date.
            minDateMillis = DateUtils.getMilliFromDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSSz")
            // Puts the seek bar back to the passed-in progress after setup.
            progressBar?.progress = progress.toInt()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun bindViews(view: View) {
        closeButton = view?.findViewById(R.id.iv_cross)
        progressBar = view?.findViewById(R.id.task_progress_seekbar)
        progressText = view?.findViewById(R.id.tv_progress)
        startTimeView = view?.findViewById(R.id.tv_start_time)
        endTimeView = view?.findViewById(R.id.tv_end_time)
        addButton = view?.findViewById(R.id.btn_add_time_log)
        commentField = view?.findViewById(R.id.et_comment)
    }

    override fun setListeners(view: View) {
        closeButton?.setOnClickListener(this)
        startTimeView?.setOnClickListener(this)
        endTimeView?.setOnClickListener(this)
        addButton?.setOnClickListener(this)
        // Dragging below the starting progress snaps the bar back; setting progress fires this
        // listener again, so selectedProgress ends at the starting value, e.g. 30 is replaced by
        // 40.
        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                progressText?.text = "Progress so for ($value%)"
                selectedProgress = value
                if (selectedProgress < progress) {
                    seekBar?.progress = progress.toInt()
                }

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_cross -> dismiss()
            R.id.tv_start_time -> showDatePicker(1)
            R.id.tv_end_time -> {
                // The end time can only be picked after a start time has text.
                if (requireView().findViewById<TextView>(ViewIds.START_TIME_TEXT).text == "") {
                    Toast.makeText(context, "Please select Start Time", Toast.LENGTH_SHORT).show()
                } else {
                    showDatePicker(2)
                }
            }
            R.id.btn_add_time_log -> {
                // Validation shows its own toast, so nothing else is needed on failure.
                if (!validateInput()) {
                    return
                }
                // Converts the "dd/MM/yyyy HH:mm" display text into the offset-bearing format that
                // submitTaskUpdate receives.
                val startDate = DateUtils.convertDate(startTimeView?.text.toString().trim(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                val endDate = DateUtils.convertDate(endTimeView?.text.toString().trim(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                (activity as TaskDetailsActivity).submitTaskUpdate(
                        comment = commentField?.text.toString().trim(),
                        progress = selectedProgress.toString(),
                        startDate = startDate,
                        endDate = endDate,
                        workUnitDone = requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT).text.toString().trim()
                )
                dismiss()
            }
        }
    }

    /**
     * Checks run in order, so only the first missing input is reported: start time, then end time,
     * then work units.
     */
    fun validateInput(): Boolean {
        var message = ""
        if (startTimeView?.text.toString().trim().isEmpty()) {
            message = "Please select start time"
        } else if (endTimeView?.text.toString().trim().isEmpty()) {
            message = "Please select end time"
        } else {
            // Work units are required only when the task's total is not "0.0".
            if (requireView().findViewById<EditText>(ViewIds.WORK_UNIT_DONE_INPUT)?.text.toString().trim().isEmpty() &&
                    !StringUtils.sanitize(taskModel?.workUnitTotal).equals("0.0", true)) {
                message = "Please enter work unit done"
            } else {
                return true
            }
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * dateType 1 picks the start time and 2 the end time; the value travels through onDateSet and
     * showTimePicker to onTimeSet.
     */
    private fun showDatePicker(dateType: Int) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
                requireActivity(),
                DatePickerDialog.OnDateSetListener { picker, year, month, day -> onDateSet(dateType, picker, year, month, day) },
                year,
                month,
                day
        )
        // The pickable range runs from the task start date up to now.
        datePickerDialog.datePicker.maxDate = System.currentTimeMillis() // Set maximum date to today
        datePickerDialog.datePicker.minDate = minDateMillis // Set minimum date to the task start date
        datePickerDialog.show()
    }

    private fun onDateSet(dateType: Int, view: DatePicker?, year: Int, month: Int, day: Int) {
        // DatePicker months are zero-based, so 1 is added before building the "dd/MM/yyyy" text.
        val selectedDate: String = DateUtils.convertDate("$day/${month + 1}/$year", "dd/MM/yyyy", "dd/MM/yyyy")
        showTimePicker(dateType, selectedDate)
    }

    private fun showTimePicker(dateType: Int, selectedDate: String) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // Passing false shows a 12-hour clock, though the result is stored from the 24-hour
        // hourOfDay value.
        val timePickerDialog = TimePickerDialog(activity, TimePickerDialog.OnTimeSetListener { picker, hourOfDay, selectedMinute -> onTimeSet(dateType, selectedDate, picker, hourOfDay, selectedMinute) }, hour, minute, false)
        timePickerDialog.show()
    }

    private fun onTimeSet(dateType: Int, selectedDate: String, view: TimePicker?, hourOfDay: Int, minute: Int) {
        if (dateType == 1) {
            startTimeView?.text = "$selectedDate $hourOfDay:$minute"
            startDateMillis = DateUtils.getMilliFromDate(startTimeView?.text.toString(), "dd/MM/yyyy HH:mm")
            println("startDateInMilli $startDateMillis")
            // The start is compared only once an end exists (endDateMillis not 0); a start later
            // than the end has its text cleared.
            if (endDateMillis != 0L && startDateMillis > endDateMillis) {
                Toast.makeText(context, "Please Select Time Less than End Time", Toast.LENGTH_SHORT).show()
                startTimeView?.text = ""
            }
        } else {
            endTimeView?.text = "$selectedDate $hourOfDay:$minute"
            endDateMillis = DateUtils.getMilliFromDate(endTimeView?.text.toString(), "dd/MM/yyyy HH:mm")
            println("startDateInMilli $startDateMillis")
            // An end earlier than the start is cleared and its millis reset to 0, so later start
            // picks aren't checked against a rejected end.
            if (startDateMillis > endDateMillis) {
                endTimeView?.text = ""
                Toast.makeText(context, "Please Select Time Greater than Start Time", Toast.LENGTH_SHORT).show()
                endDateMillis = 0L
            }
        }
    }
}
