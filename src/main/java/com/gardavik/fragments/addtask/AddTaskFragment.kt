/*
 * Runs one step of an admin add-or-edit-task form that collects the start date, end date, end
 * time, estimated hours and minutes, a repetition type, and a weekday or month day for weekly or
 * monthly repeats. Task types, weekdays and the month-day count arrive from TaskViewModel
 * LiveData. They fill the dropdown adapters and the mirror lists that validation checks against.
 * Picking a type sets repetitionType, resets the day choice and shows or hides the week, month,
 * forever and custom-repeat sections. In edit mode the host activity's task prefills the form
 * first. Next validates, copies the values into the host's models and calls showStep(3).
 */
package com.gardavik.fragments.addtask

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.core.text.HtmlCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.gardavik.activities.taskmanagement.admin.AdminAddTaskActivity
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseFragment
import com.gardavik.models.ProjectModels.FilterItem as PriorityModel
import com.gardavik.models.ProjectModels.TaskModel
import com.gardavik.task.viewmodel.TaskRepository
import com.gardavik.task.viewmodel.TaskViewModel
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * The host activity must be an AdminAddTaskActivity, because several methods cast activity to it
 * without a check and would throw ClassCastException otherwise.
 */
class AddTaskFragment : BaseFragment() {

    /**
     * Mirror copies of the loaded dropdown data, used by validateForm and by the edit-mode index
     * lookups. They are created in initViews, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var taskTypeList: ArrayList<PriorityModel>
    private lateinit var weekDayList: ArrayList<PriorityModel>
    /**
     * Holds month days in ascending order starting at 1, so index i holds day i + 1.
     */
    private lateinit var monthDayList: ArrayList<Int>

    private var taskTypeView: AutoCompleteTextView? = null
    private var weekDayView: AutoCompleteTextView? = null
    private var monthDateView: AutoCompleteTextView? = null

    private var weekLayout: TextInputLayout? = null
    private var monthLayout: TextInputLayout? = null

    private var startDateField: TextInputEditText? = null
    private var endDateField: TextInputEditText? = null
    private var endTimeField: TextInputEditText? = null
    private var hoursField: TextInputEditText? = null
    private var minutesField: TextInputEditText? = null

    private var foreverCheckBox: CheckBox? = null

    private var viewModel: TaskViewModel? = null

    /**
     * Epoch millis of the chosen start date, used as the minimum for the end-date picker. It
     * starts as now in onViewCreated and is then replaced from the edited task or the start
     * picker.
     */
    private var startMillis: Long = 0

    /**
     * Passed unchanged to every loadRepetition call; nothing in this class changes it.
     */
    private var repeatInterval = "1"
    /**
     * repetitionType holds the chosen type name, compared below against ONCE, DAILY, WEEKLY and
     * MONTHLY. repetitionOn holds the selected weekday id or month day as text and is the value
     * that gets saved. repetitionDay is set only from an edited task and is read as a 1-based
     * position.
     */
    private var repetitionType = ""
    private var repetitionOn = ""
    private var repetitionDay = ""
    /**
     * Records the last type whose views were applied, and onResume reads it to decide whether the
     * forever box shows.
     */
    private var lastRepetitionType = ""

    /**
     * Opens a 24-hour picker preset to the current time; the result lands in endTimeField through
     * onTimePicked.
     */
    private fun showTimePicker() {
        val calendar = Calendar.getInstance()

        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)

        val timePickerDialog = TimePickerDialog(
            activity,
            TimePickerDialog.OnTimeSetListener(::onTimePicked),
            hour,
            minute,
            true
        )

        timePickerDialog.show()
    }

    private fun onTimePicked(view: TimePicker, hourOfDay: Int, minute: Int) {
        // The values are not zero-padded, so hour 9 and minute 5 give "9:5", unlike the HH:mm text
        // that populateTask writes.
        endTimeField?.setText("$hourOfDay:$minute")
    }

    /**
     * Returns false for a null or empty list, a blank day, or a day that does not parse as an
     * Int.
     */
    private fun isValidMonthDay(day: String, list: ArrayList<Int>?): Boolean {
        if (list != null && list.size > 0) {
            for (listDay in list) {
                // The blank and parse checks sit inside the loop, so they run on the first pass
                // and return before any comparison. A day of "7" checked against a list starting
                // at 1 matches on the seventh pass.
                if (StringUtils.checkEmptyOrNull(day.trim()).equals("", true)) {
                    return false
                }
                val dayNumber = day.trim().toIntOrNull() ?: return false
                if (dayNumber == listDay) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Matches name against each item's name, trimmed and ignoring case, so " weekly " matches an
     * item named "WEEKLY". Returns false for a null or empty list.
     */
    private fun isValidListItem(
        name: String,
        items: ArrayList<PriorityModel>?
    ): Boolean {
        if (items != null && items.size > 0) {
            for (item in items) {
                if (name.trim().equals(item.name.trim(), true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Called after the user picks a task type, and clears the previous weekday or month-day choice
     * through resetRepeatState.
     */
    private fun refreshRepetitionFields() {
        resetRepeatState()
    }

    private fun setRepetitionOn(value: String) {
        this.repetitionOn = value
    }

    private fun setRepetitionType(value: String) {
        this.repetitionType = value
    }

    /**
     * The adapter receives items itself, while taskTypeList receives a copy of its elements. Each
     * emission appends, so repeated emissions leave duplicates, which do not change
     * isValidListItem results.
     */
    private fun onTaskTypesLoaded(items: ArrayList<PriorityModel>) {
        setTaskTypeAdapter(items)
        taskTypeList.addAll(items)
    }

    private fun onWeekDaysLoaded(items: ArrayList<PriorityModel>) {
        setWeekDayAdapter(items)
        // weekDayList must be filled before updateWeeklyVisibility runs, because that method
        // indexes into it.
        weekDayList.addAll(items)
        if ((activity as AdminAddTaskActivity).isEditMode) {
            updateWeeklyVisibility()
        }
    }

    private fun onMonthDaysLoaded(count: Int) {
        val days = ArrayList<Int>()
        // Builds days 1 through count minus one. A count of 1 or less yields an empty list, and
        // updateMonthlyVisibility then does nothing.
        for (i in 1 until count) {
            days.add(i)
        }
        setMonthDayAdapter(days)
        monthDayList.addAll(days)
        if ((activity as AdminAddTaskActivity).isEditMode) {
            updateMonthlyVisibility()
        }
    }

    private fun updateMonthlyVisibility() {
        // The MONTHLY check here is case-sensitive, unlike the weekly one. repetitionDay is a
        // 1-based position, so "15" reads monthDayList[14], which is 15 because the list starts at
        // 1. A non-numeric value throws NumberFormatException, and a value beyond the list size
        // throws IndexOutOfBoundsException.
        if (monthDayList.size > 0 && StringUtils.checkEmptyOrNull(repetitionType)
                .equals("MONTHLY")
        ) {
            weekLayout?.visibility = View.GONE
            monthLayout?.visibility = View.VISIBLE
            if (!StringUtils.checkEmptyOrNull(repetitionDay)
                    .equals("", ignoreCase = true)
            ) {
                println("parameter " + monthDayList[repetitionDay.trim().toInt() - 1])
                monthDateView?.setText((monthDayList[repetitionDay.trim().toInt() - 1]).toString())
            }
        }
    }

    /**
     * Shows the sections for the current type without clearing any selection, so a prefilled
     * repetitionOn survives; populateTask calls it for that reason. Unlike resetRepeatState, its
     * ONCE and DAILY branches leave lastRepetitionType unchanged, and any other value, including
     * empty, changes nothing.
     */
    private fun updateRepeatViews() {
        when (repetitionType) {
            "ONCE" -> {
                foreverCheckBox?.visibility = View.GONE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.GONE
                foreverCheckBox?.isChecked = false
                // view!! throws if this runs while the fragment has no view.
                view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
            }
            "DAILY" -> {
                foreverCheckBox?.visibility = View.GONE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.GONE
                foreverCheckBox?.isChecked = false
                view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
            }
            "WEEKLY" -> {
                foreverCheckBox?.visibility = View.VISIBLE
                weekLayout?.visibility = View.VISIBLE
                monthLayout?.visibility = View.GONE
                lastRepetitionType = repetitionType
            }
            "MONTHLY" -> {
                foreverCheckBox?.visibility = View.VISIBLE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.VISIBLE
                lastRepetitionType = repetitionType
            }
        }
    }

    private fun updateWeeklyVisibility() {
        if (weekDayList.size > 0 && StringUtils.checkEmptyOrNull(repetitionType)
                .equals("WEEKLY", true)
        ) {
            weekLayout?.visibility = View.VISIBLE
            monthLayout?.visibility = View.GONE
            if (!StringUtils.checkEmptyOrNull(repetitionDay)
                    .equals("", ignoreCase = true)
            ) {
                // Selects the weekday by position, so repetitionDay "3" shows weekDayList[2].name.
                // By contrast, setWeekDayAdapter matches repetitionOn by item id. The same parse
                // and bounds rules as the monthly version apply.
                weekDayView?.setText(weekDayList[repetitionDay.trim().toInt() - 1].name)
            }
        }
    }

    /**
     * Runs when the user picks a type. It applies the same visibility as updateRepeatViews but
     * also clears repetitionOn and the matching dropdown text, and records lastRepetitionType in
     * all four branches. As a result, validateForm then demands a fresh day or date for WEEKLY and
     * MONTHLY.
     */
    private fun resetRepeatState() {
        when (repetitionType) {
            "ONCE" -> {
                foreverCheckBox?.visibility = View.GONE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.GONE
                repetitionOn = ""
                lastRepetitionType = repetitionType
                foreverCheckBox?.isChecked = false
                view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
            }
            "DAILY" -> {
                foreverCheckBox?.visibility = View.GONE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.GONE
                repetitionOn = ""
                foreverCheckBox?.isChecked = false
                lastRepetitionType = repetitionType
                view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
            }
            "WEEKLY" -> {
                foreverCheckBox?.visibility = View.VISIBLE
                weekLayout?.visibility = View.VISIBLE
                monthLayout?.visibility = View.GONE
                repetitionOn = ""
                weekDayView?.setText("")
                lastRepetitionType = repetitionType
            }
            "MONTHLY" -> {
                foreverCheckBox?.visibility = View.VISIBLE
                weekLayout?.visibility = View.GONE
                monthLayout?.visibility = View.VISIBLE
                repetitionOn = ""
                monthDateView?.setText("")
                lastRepetitionType = repetitionType
            }
        }
    }

    /**
     * Prefills the form from an existing task, and returns with nothing changed if the task is
     * null. Dates are parsed with the pattern yyyy-MM-dd'T'HH:mm:ss.SSSz, and a null, empty,
     * "null" or unparseable date leaves its field empty through formatDate. Both the end date and
     * the end time come from endDate.
     */
    private fun populateTask(data: TaskModel?) {
        if (data == null) return
        startMillis =
            DateUtils.getMilliFromDate(
                data.startDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSSz"
            ).toLong()
        startDateField?.setText(
            formatDate(
                data.startDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSSz",
                "dd/MM/yyyy"
            )
        )
        endDateField?.setText(
            formatDate(
                data.endDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSSz",
                "dd/MM/yyyy"
            )
        )
        endTimeField?.setText(
            formatDate(
                data.endDate,
                "yyyy-MM-dd'T'HH:mm:ss.SSSz", "HH:mm"
            )
        )
        repetitionType = data.repetationType
        repetitionOn = data.repetationOn
        // Both values come from repetationOn: repetitionOn is the value that gets saved, and
        // repetitionDay feeds the index lookups in the visibility updates.
        repetitionDay = data.repetationOn
        hoursField?.setText(data.hours.toString())
        minutesField?.setText(data.minutes.toString())
        taskTypeView?.setText(data.repetationType)
        val type = StringUtils.checkEmptyOrNull(data.repetationType)
        // For weekly or monthly tasks the forever state is inferred from repeatSummary. A summary
        // ending with "forever" checks the box, hides the custom-repeat section and sets forever
        // on the host's task object. An empty summary unchecks the box, and any other non-empty
        // summary leaves it as it is.
        if (type == "WEEKLY" || type == "MONTHLY") {
            if (!StringUtils.checkEmptyOrNull(data.repeatSummary)
                    .equals("", ignoreCase = true)
            ) {
                if (data.repeatSummary.endsWith("forever", ignoreCase = true)) {
                    foreverCheckBox?.isChecked = true
                    view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.GONE
                    data.forever = true
                }
            } else {
                foreverCheckBox?.isChecked = false
                view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
            }
        }
        // Runs last so the visibilities reflect the loaded type; for ONCE or DAILY it also
        // unchecks forever again.
        updateRepeatViews()
    }

    private fun setTaskTypeAdapter(items: ArrayList<PriorityModel>) {
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            items
        )
        taskTypeView?.setAdapter(adapter)
    }

    private fun setWeekDayAdapter(items: ArrayList<PriorityModel>) {
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            items
        )
        weekDayView?.setAdapter(adapter)
        // Pre-selects a weekday in edit mode by comparing repetitionOn to each item's id as text,
        // ignoring case, and showing the first match's name. An empty repetitionOn skips the
        // lookup.
        if (repetitionOn.isNotEmpty()) {
            for (i in items.indices) {
                if (repetitionOn.equals(items[i].id.toString(), true)) {
                    weekDayView?.setText(items[i].name)
                    break
                }
            }
        }
    }

    /**
     * Tag 1 edits the start date and any other tag edits the end date. The dialog opens on today.
     */
    private fun showDatePicker(tag: Int) {
        val calendar = Calendar.getInstance()

        // on below line we are getting our day, month and year.
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // on below line we are initializing our Date Picker Dialog
        val datePickerDialog = DatePickerDialog(
            requireActivity(),
            { datePicker, year, monthOfYear, dayOfMonth ->
                onDatePicked(
                    tag,
                    datePicker,
                    year,
                    monthOfYear,
                    dayOfMonth
                )
            },
            year,
            month,
            day
        )

        // Start dates cannot precede now, and end dates cannot precede startMillis, so picking a
        // start date first raises the minimum for the end date.
        datePickerDialog.datePicker.minDate =
            if (tag == 1) System.currentTimeMillis() else startMillis
        datePickerDialog.show()
    }

    private fun onDatePicked(
        tag: Int,
        datePicker: DatePicker,
        year: Int,
        month: Int,
        dayOfMonth: Int
    ) {
        // DatePicker months are zero-based, hence the +1. Day 5 in month index 2 becomes "5/3/"
        // followed by the year, which DateUtils then converts using dd/MM/yyyy on both sides.
        val pickedDate = ("$dayOfMonth/${month + 1}/$year")
        val formattedDate =
            DateUtils.convertDateFormat(
                pickedDate,
                "dd/MM/yyyy", "dd/MM/yyyy"
            )
        if (tag == 1) {
            startDateField?.setText(formattedDate)
            // startMillis is derived from the field text just written, so it follows the formatted
            // value.
            startMillis = DateUtils.getMilliFromDate(
                startDateField?.text.toString().trim(),
                "dd/MM/yyyy"
            ).toLong()

            // Rewrites the same date month first as MM/dd/yyyy, the same form onViewCreated passes
            // to loadRepetition.
            val monthFirstDate =
                DateUtils.convertDateFormat(
                    "$dayOfMonth/${month + 1}/$year",
                    "dd/MM/yyyy",
                    "MM/dd/yyyy"
                )

            viewModel?.loadRepetition(
                monthFirstDate,
                "",
                repeatInterval
            )
        } else {
            endDateField?.setText(formattedDate)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initViews(view: View?) {
        // The lists are created before observeViewModel registers observers, because the observer
        // callbacks append to them. observeViewModel also needs viewModel from onCreateView; if it
        // is still null, the ?. calls skip and no observer is attached.
        taskTypeList = ArrayList()
        weekDayList = ArrayList()
        monthDayList = ArrayList()

        taskTypeView = view?.findViewById(R.id.tv_auto_complete_task_type)
        weekDayView = view?.findViewById(R.id.tv_auto_complete_week_day)
        monthDateView = view?.findViewById(R.id.tv_auto_complete_month_date)

        startDateField = view?.findViewById(R.id.tv_start_date)
        endDateField = view?.findViewById(R.id.tv_end_date)
        endTimeField = view?.findViewById(R.id.tv_end_time)
        hoursField = view?.findViewById(R.id.et_hrs)
        minutesField = view?.findViewById(R.id.et_mins)
        foreverCheckBox = view?.findViewById(R.id.checkbox_forever)

        weekLayout = view?.findViewById(R.id.ll_week)
        monthLayout = view?.findViewById(R.id.ll_month)

        val tvEstTimeTitle = view?.findViewById<TextView>(R.id.tv_est_time_title)
        // Renders the title with "Optional" in grey through HTML font markup.
        tvEstTimeTitle?.text = HtmlCompat.fromHtml(
            "Est. Time <font color='#D3D3D3'>Optional</font>",
            HtmlCompat.FROM_HTML_MODE_COMPACT
        )

        observeViewModel()
    }

    override fun setupListeners(view: View?) {
        // The fragment itself is the click listener, and onClick dispatches by view id.
        view?.findViewById<MaterialButton>(R.id.btn_next)?.setOnClickListener(this)
        view?.findViewById<MaterialButton>(R.id.btn_previous)?.setOnClickListener(this)
        this.startDateField?.setOnClickListener(this)
        this.endDateField?.setOnClickListener(this)
        this.endTimeField?.setOnClickListener(this)
        this.view!!.findViewById<CheckBox>(R.id.checkbox_forever).setOnClickListener(this)

        this.taskTypeView?.setOnItemClickListener { parent, view, position, id ->
            println("Fragment2-> " + parent?.adapter?.getItem(position))
            // The cast holds because setTaskTypeAdapter fills this adapter with PriorityModel
            // items. Picking a type stores its name and then resets the day selection.
            val tasktypeItem = parent?.adapter?.getItem(position) as PriorityModel
            setRepetitionType(tasktypeItem.name)
            refreshRepetitionFields()
        }

        this.weekDayView?.setOnItemClickListener { parent, view, position, id ->
            println("Fragment2-> " + parent?.adapter?.getItem(position))
            val weekdayItem = parent?.adapter?.getItem(position) as PriorityModel
            // Stores the weekday's id, not its name; validateForm separately checks the displayed
            // name against weekDayList.
            setRepetitionOn(weekdayItem.id)
        }

        this.monthDateView?.setOnItemClickListener { parent, view, position, id ->
            println("Fragment2-> " + parent?.adapter?.getItem(position))
            val monthdayItem = parent?.adapter?.getItem(position)
            // The adapter item is an Int, so day 12 is stored as "12".
            setRepetitionOn(monthdayItem.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        // An empty lastRepetitionType is treated like ONCE or DAILY, so the forever box stays
        // hidden until WEEKLY or MONTHLY has been applied.
        if (lastRepetitionType == "ONCE" || lastRepetitionType == "DAILY" || lastRepetitionType == "") {
            foreverCheckBox?.visibility = View.GONE
            view!!.findViewById<TextInputLayout>(R.id.tv_input_layout_end_date).visibility =
                View.VISIBLE
        } else {
            foreverCheckBox?.visibility = View.VISIBLE
            view!!.findViewById<TextInputLayout>(R.id.tv_input_layout_end_date).visibility =
                View.VISIBLE
        }
        // Hides the custom-repeat section while forever is checked, matching the checkbox handler
        // in onClick. foreverCheckBox!! throws if initViews never bound it.
        if (foreverCheckBox!!.isChecked) {
            view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility = View.VISIBLE
        }

    }

    override fun observeData(view: View) {
    }

    /**
     * In edit mode the host's task prefills the form. Otherwise the start field gets today as
     * unpadded day/month/year, so day 5 of month 3 becomes "5/3/" plus the year. Either way,
     * loadRepetition then receives the month-first form of today.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val calendar = Calendar.getInstance()
        val day = calendar[Calendar.DAY_OF_MONTH]
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH] + 1
        // Serves as the default minimum for the end-date picker until a start date is picked or
        // loaded.
        startMillis = calendar.timeInMillis
        if ((activity as AdminAddTaskActivity).isEditMode) {
            populateTask((activity as AdminAddTaskActivity).taskModel)
        } else {
            startDateField?.setText("$day/$month/$year")
        }
        viewModel?.loadRepetition(
            "$month/$day/$year", "",
            repeatInterval
        )

    }

    fun observeViewModel() {

        // Each observer uses the fragment as its lifecycle owner and hands every emission to the
        // matching on*Loaded handler.
        viewModel?.taskTypes()?.observe(this) {
            onTaskTypesLoaded(it)
        }
        viewModel?.weekDays()?.observe(this) {
            onWeekDaysLoaded(it)
        }
        viewModel?.monthDays()?.observe(this) {
            onMonthDaysLoaded(it)
        }
    }

    /**
     * Returns "" for null, empty or literal "null" input, and also on any parse or format failure
     * after printing the stack trace. SimpleDateFormat uses the default locale and time zone.
     */
    fun formatDate(mDate: String?, mInputFormat: String?, mOutputFormat: String?): String {
        var formattedDate = ""
        if (mDate != null && mDate.isNotEmpty() && !mDate.equals("null", ignoreCase = true)) {
            try {
                val newDate = SimpleDateFormat(mInputFormat).parse(mDate)
                formattedDate = SimpleDateFormat(mOutputFormat).format(newDate)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return formattedDate
    }

    /**
     * Returns true only when every check passes; otherwise it shows one toast and returns false.
     * The checks run in order: start date, type chosen, day or date chosen for weekly or monthly,
     * end date and end time, then whether the dropdown text is valid.
     */
    fun validateForm(): Boolean {
        val message: String = if (startDateField?.text.toString().trim().isEmpty()) {
            "Please select start date!"
        } else if (repetitionType.isEmpty()) {
            "Please select task type"
        } else if (repetitionType == "WEEKLY" && repetitionOn.isEmpty()) {
            "Please select day"
        } else if (repetitionType == "MONTHLY" && repetitionOn.isEmpty()) {
            "Please select date"
        } else {
            if (repetitionType == "ONCE" ||
                repetitionType == "DAILY"
            ) {
                if (endDateField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please select end date!", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
            }

            // Weekly and monthly tasks need an end date and time only when forever is unchecked.
            // ONCE and DAILY were checked above, and resetRepeatState unchecks the box for them.
            if (!foreverCheckBox!!.isChecked) {
                if (endDateField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please select end date!", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
            }

            if (repetitionType == "ONCE" ||
                repetitionType == "DAILY"
            ) {
                if (endTimeField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please select end time!", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
            }

            if (!foreverCheckBox!!.isChecked) {
                if (endTimeField?.text.toString().trim().isEmpty()) {
                    Toast.makeText(activity, "Please select end time!", Toast.LENGTH_SHORT)
                        .show()
                    return false
                }
            }

            // The inner if chain is the value of the outer else. A string it yields becomes
            // message and is shown in the toast at the end, while its return statements exit early
            // with true.
            val taskType: String =
                StringUtils.checkEmptyOrNull(taskTypeView?.text?.trim().toString())

            // Checks the visible text, not repetitionType. The typed type must match a loaded type
            // name. WEEKLY text, ignoring case, then needs the weekday text to match a loaded
            // weekday name, and MONTHLY needs the month text to parse to a loaded day. Other types
            // pass.
            if (!isValidListItem(taskType, taskTypeList)) {
                "Please Select Valid Task Type"
            } else if (taskTypeView?.text?.trim().toString()
                    .equals("WEEKLY", ignoreCase = true)
            ) {
                val weekDay: String =
                    StringUtils.checkEmptyOrNull(weekDayView?.text?.trim().toString())
                if (isValidListItem(weekDay, weekDayList)) {
                    return true
                }
                "Please Select Valid Week Day"
            } else if (taskTypeView?.text?.trim().toString()
                    .equals("MONTHLY", ignoreCase = true)
            ) {
                val monthDay: String =
                    StringUtils.checkEmptyOrNull(monthDateView?.text?.trim().toString())
                if (isValidMonthDay(monthDay, monthDayList)) {
                    return true
                }
                "Please Select Valid Month Day"
            } else {
                return true
            }
        }

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        return false
    }

    /**
     * In edit mode, shows repetitionOn as it stands, such as "12", without checking it against the
     * list.
     */
    fun setMonthDayAdapter(monthDateList: java.util.ArrayList<Int>) {
        val adapter = ArrayAdapter(requireContext(), R.layout.support_simple_spinner_dropdown_item, monthDateList)
        monthDateView?.setAdapter(adapter)
        if (repetitionOn.isNotEmpty()) {
            monthDateView?.setText(repetitionOn)
        }
    }

    /**
     * Creates viewModel here, scoped to this fragment through the factory with a TaskRepository
     * built on the host activity. Later methods call it with ?. and do nothing if it is unset.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val taskRepository = TaskRepository(requireActivity())
        viewModel = ViewModelProvider(
            this@AddTaskFragment, TaskViewModel.TaskViewModelFactory(taskRepository)
        )[TaskViewModel::class.java]

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_task_2, container, false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_start_date -> {
                showDatePicker(1)
            }

            R.id.tv_end_date -> {
                showDatePicker(2)
            }

            R.id.tv_end_time -> {
                showTimePicker()
            }

            // After validation, copies the form into the host's create-task model. endDate joins
            // the end date text and end time text with a space, such as a date followed by
            // "14:30", or is null when forever is checked. Hours and minutes go through
            // StringUtils.normalizeNumber.
            R.id.btn_next -> {
                if (validateForm()) {
                    val activity = this.activity as AdminAddTaskActivity
                    val task = activity.getCreateTaskModel()
                    task.repetitionType = repetitionType
                    task.repetitionOn = repetitionOn

                    task.startDate = startDateField?.text.toString().trim()
                    if (!foreverCheckBox!!.isChecked) {
                        task.endDate =
                            endDateField?.text.toString()
                                .trim() + " " + endTimeField?.text.toString().trim()
                    } else {
                        task.endDate = null
                    }
                    task.forever = foreverCheckBox?.isChecked
                    task.hours =
                        StringUtils.normalizeNumber(
                            hoursField?.text.toString().trim()
                        )
                    task.minutes =
                        StringUtils.normalizeNumber(
                            minutesField?.text.toString().trim()
                        )

                    // In edit mode the same values are also written into the host's taskModel,
                    // whose fields are named repetation*, and then both paths move to step 3.
                    if (activity.isEditMode) {
                        val editTask = activity.taskModel
                        editTask?.repetationOn = repetitionOn
                        editTask?.repetationType = repetitionType
                        editTask?.startDate = startDateField?.text.toString().trim()
                        if (!foreverCheckBox!!.isChecked) {
                            editTask?.endDate =
                                endDateField?.text.toString()
                                    .trim() + " " + endTimeField?.text.toString().trim()
                        } else {
                            editTask?.endDate = null
                        }
                        editTask?.forever = foreverCheckBox!!.isChecked
                        editTask?.hours =
                            StringUtils.normalizeNumber(
                                hoursField?.text.toString().trim()
                            )
                        editTask?.minutes =
                            StringUtils.normalizeNumber(
                                minutesField?.text.toString().trim()
                            )
                    }

                    activity.showStep(3)
                }
            }

            R.id.btn_previous -> {
                // Previous delegates to the activity's back handling.
                activity?.onBackPressed()
            }

            R.id.checkbox_forever -> {
                // Hides the custom-repeat section while forever is checked and shows it otherwise.
                if (requireView().findViewById<CheckBox>(R.id.checkbox_forever).isChecked) {
                    requireView().findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.ll_custom_repeat).visibility =
                        View.VISIBLE
                }
            }
        }
    }
}
