/*
 * Shows a month of attendance records as a seven-column calendar grid under a month-and-year
 * heading, and opens a details dialog when a cell is tapped. Records come either from the hosting
 * ViewAttendanceListActivity in prepareData or from updateRecords. Both paths refill the one
 * shared records list in place, reverse it, pad its start with dateless cells and notify the
 * adapter, which holds that same list. initViews must run before prepareData, because prepareData
 * uses the lateinit recyclerView.
 */
package com.gardavik.activities.hr.attendance.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.activities.hr.attendance.ViewAttendanceListActivity
import com.gardavik.adapters.calendar.CalendarAdapter
import com.gardavik.cleardekho.R
import com.gardavik.fragments.BaseFragment
import com.gardavik.fragments.dialogs.ViewAttendanceDialog
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.attendance.AttendanceData
import com.gardavik.util.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class AttendanceCalendarFragment : BaseFragment() {

    private val viewCache = mutableMapOf<Int, View?>()
    private lateinit var recyclerView: RecyclerView
    private var loadingView: LoadingHelper? = null
    private var mainLayout: LinearLayout? = null
    private var weekDaysLayout: LinearLayout? = null
    private var monthYearText: TextView? = null

    private var adapter: CalendarAdapter? = null
    /**
     * Kept as one instance because CalendarAdapter receives this reference, so every update clears
     * and refills it rather than replacing it.
     */
    private val records: ArrayList<AttendanceData> = arrayListOf()

    // Inserts empty cells before the first record so it lands in its weekday column.
    private fun padCalendarDays() {
        if (records.isNullOrEmpty() || (records?.size ?: 0) <= 0) {
            return
        }
        // Copies the records before clearing so the blanks can go in front of the original
        // entries.
        val currentRecords = ArrayList(records)
        records.clear()

        val calendar = Calendar.getInstance()
        val sdf = SimpleDateFormat("dd/MM/yyyy")
        // The first record's date must be in dd/MM/yyyy form, or parse throws ParseException.
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek - 1 blanks are added.
        // A first date on a Wednesday (4) gets three blanks and lands in the fourth column.
        calendar.time = sdf.parse(currentRecords[0].date)
        var dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        System.out.println("dayOfWeek $dayOfWeek")
        for (i in 1 until dayOfWeek) {
            val empty = AttendanceData()
            empty.date = null
            records.add(empty)
        }
        for (i in currentRecords.indices) {
            records.add(currentRecords[i])
        }
    }

    /**
     * Returns true when the list has entries, showing the heading, weekday row and grid and
     * passing true to setLoading. On null or empty it hides all three and passes false.
     */
    private fun updateEmptyState(list: ArrayList<AttendanceData>?): Boolean {
        if (list.isNullOrEmpty() || list.size == 0) {
            setLayoutVisible(false)
            setLoading(false)
            return false
        }
        setLayoutVisible(true)
        setLoading(true)
        return true
    }

    private fun hideLoading() {
        if (loadingView != null) {
            loadingView?.hide()
        }
    }

    private fun setLayoutVisible(isVisible: Boolean) {
        if (isVisible) {
            weekDaysLayout?.visibility = View.VISIBLE
            mainLayout?.visibility = View.VISIBLE
            monthYearText?.visibility = View.VISIBLE
        } else {
            weekDaysLayout?.visibility = View.GONE
            mainLayout?.visibility = View.GONE
            monthYearText?.visibility = View.GONE
        }
    }

    /**
     * The cast throws ClassCastException under any other host activity, and a null attendanceList
     * throws at the !! below.
     */
    private fun loadRecords() {
        records?.clear()
        val activity = this.activity as ViewAttendanceListActivity

        val attendanceList = activity.attendanceList
        records.addAll(attendanceList!!)
        val isEmpty = updateEmptyState(records)
        if (isEmpty) {
            monthYearText?.text = DateUtils.getMonthName(activity.selectedMonth) + " " + activity.selectedYear
            // Reversing makes the last entry of the incoming list the first, and that entry's date
            // sets how many blanks padCalendarDays inserts.
            records.reverse()
            padCalendarDays()
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun initViews(view: View?) {
        recyclerView = view?.findViewById<RecyclerView>(R.id.calendarRecyclerView)!!
        monthYearText = view!!.findViewById(R.id.monthYearTV)
        loadingView = LoadingHelper(view.findViewById(R.id.root))
        mainLayout = view.findViewById(R.id.llMain)
        weekDaysLayout = view.findViewById(R.id.llWeekDays)
        hideLoading()
        loadingView?.show(true)
    }

    override fun setupListeners(view: View?) {

    }

    override fun prepareData() {
        super.prepareData()
        val activity = requireActivity()
        val listener = object : CalendarAdapter.OnCellClickListener {
            override fun onItemClick(pos: Int) {
                // pos indexes the padded list, so the leading positions hold the dateless blank
                // entries.
                val att = records[pos]
                val df: DialogFragment = ViewAttendanceDialog.newInstance(att)
                df.show(requireActivity().supportFragmentManager, "Attendance Details")
            }
        }
        adapter = CalendarAdapter(activity, records, listener)
        // Seven columns match the Sunday-first weekday count that padCalendarDays pads against.
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), 7)
        recyclerView.setAdapter(adapter)
        loadRecords()
        adapter!!.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_view_attendance_calendar, container, false)

        return root
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Calls hide before passing the flag to show, and does nothing until initViews has created the
     * helper.
     */
    fun setLoading(isLoading: Boolean) {
        if (loadingView != null) {
            loadingView?.hide()
            loadingView?.show(isLoading)
        }
    }

    /**
     * Same steps as loadRecords, but with a caller-supplied month and year. On an empty list only
     * the layout is hidden, and the adapter is not notified.
     */
    fun updateRecords(list: ArrayList<AttendanceData>, month: Int, year: Int) {
        this.records.clear()
        this.records.addAll(list)
        if (updateEmptyState(this.records)){
            this.records.reverse()
            padCalendarDays()
            monthYearText?.text = DateUtils.getMonthName(month) + " " + year
            adapter?.notifyDataSetChanged()
        }
    }
}
