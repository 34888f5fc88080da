/*
 * Lists attendance records in a vertical RecyclerView and opens a details dialog for a tapped row.
 * onCreateView inflates the binding, sets up the loading helper, builds the adapter over the
 * records list and fills that list from the hosting ViewAttendanceListActivity. updateRecords
 * later refills it. The adapter keeps the list reference it was given, so after setupRecyclerView
 * the records are only changed in place.
 */
package com.gardavik.activities.hr.attendance.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.gardavik.activities.hr.attendance.ViewAttendanceListActivity
import com.gardavik.adapters.od.HrAttendanceAdapter
import com.gardavik.cleardekho.R
import com.gardavik.databinding.AttendanceBinding
import com.gardavik.fragments.dialogs.ViewAttendanceDialog
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.attendance.AttendanceData

class AttendanceListFragment : Fragment() {

    private val viewCache = mutableMapOf<Int, View?>()
    private lateinit var binding: AttendanceBinding
    private var loadingView: LoadingHelper? = null
    private var adapter: HrAttendanceAdapter? = null
    private var records: ArrayList<AttendanceData> = arrayListOf()

    /**
     * Returns true when the list has entries and passes that result to setLoading, so null and
     * empty both give false.
     */
    private fun updateEmptyState(list: ArrayList<AttendanceData>?): Boolean {
        if (list.isNullOrEmpty() || list.size == 0) {
            setLoading(false)
            return false
        }
        setLoading(true)
        return true
    }

    private fun hideLoading() {
        if (loadingView != null) {
            loadingView!!.hide()
        }
    }

    private fun initRecords() {
        // Replacing the list has to happen before setupRecyclerView, because the adapter keeps the
        // reference it receives and would not see a later new list.
        records = arrayListOf();
    }

    /**
     * Requires the host to be ViewAttendanceListActivity with a non-null attendanceList, otherwise
     * the cast or the !! throws. The adapter is notified only when records exist.
     */
    private fun loadRecords() {
        records?.clear()
        val activity = this.activity as ViewAttendanceListActivity

        val attendanceList = activity.attendanceList
        records.addAll(attendanceList!!)
        val isEmpty = updateEmptyState(records)
        if (isEmpty) {
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setupRecyclerView() {
        adapter = HrAttendanceAdapter(
            requireActivity(),
            records,
        ) { pos -> openDetails(pos) }
        binding!!.rvAttendanceList.layoutManager = LinearLayoutManager(requireActivity())
        binding!!.rvAttendanceList.setAdapter(adapter)
        adapter!!.notifyDataSetChanged()
    }

    private fun openDetails(pos: Int) {
        val att = records[pos]
        val df: DialogFragment = ViewAttendanceDialog.newInstance(att)
        df.show(requireActivity().supportFragmentManager, "Attendance Details")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun setLoading(isLoading: Boolean) {
        if (loadingView != null) {
            loadingView?.hide()
            loadingView?.show(isLoading)
        }
    }

    /**
     * Unlike the initial load, this notifies the adapter even for an empty list, so clearing the
     * rows shows an empty list.
     */
    fun updateRecords(list: ArrayList<AttendanceData>) {
        this.records?.clear()
        this.records?.addAll(list)
        updateEmptyState(this.records)
        adapter?.notifyDataSetChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_view_attendance_list,
                container,
                false
            )
        loadingView = LoadingHelper(binding!!.flRoot)
        loadingView?.show(true)
        // Content state, then no busy state; updateEmptyState later sets the final state.
        hideLoading()
        // The order matters here: a fresh list first, then the adapter built on it, then that list
        // filled from the activity.
        initRecords()
        setupRecyclerView()
        loadRecords()
        return binding!!.flRoot
    }
}
