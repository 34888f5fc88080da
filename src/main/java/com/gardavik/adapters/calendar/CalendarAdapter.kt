/*
 * Renders one calendar cell per AttendanceData entry, showing the day of month and tinting the
 * cell background by status code, and passes taps to an OnCellClickListener as the adapter
 * position. onCreateViewHolder inflates row_calendar_cell, and onBindViewHolder keeps the holder
 * out of recycling and calls bind. bind parses the "dd/MM/yyyy" date and writes the day text, then
 * setStatusColor picks a color that tintBackground applies to the view's GradientDrawable.
 * Exceptions while binding are printed and swallowed, so a bad value leaves the cell only partly
 * bound.
 */
package com.gardavik.adapters.calendar

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.gardavik.ViewIds
import com.gardavik.cleardekho.R
import com.gardavik.models.attendance.AttendanceData
import com.gardavik.util.StringUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class CalendarAdapter(context: Context, list: ArrayList<AttendanceData>, onItemListener: OnCellClickListener) : RecyclerView.Adapter<CalendarAdapter.CalendarViewHolder>() {
    private val context: Context
    /**
     * Holds the caller's list by reference, so getItemCount and onBindViewHolder read its current
     * contents.
     */
    private val attendanceList: ArrayList<AttendanceData>
    private val onItemListener: OnCellClickListener

    /**
     * Receives only the adapter position of the tapped cell; the listener has to look the entry up
     * itself.
     */
    interface OnCellClickListener {
        fun onItemClick(position: Int)
    }

    init {
        this.context = context
        attendanceList = list
        this.onItemListener = onItemListener
    }

    inner class CalendarViewHolder(binding: View, private val itemListener: OnCellClickListener) : RecyclerView.ViewHolder(binding) {
        private val cellView: View = binding
        fun bind(context: Context, position: Int, attendanceModel: AttendanceData) {
            try {
                val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                // A blank date hides the day text and returns early, so that cell gets no color
                // and no click listener.
                if (StringUtils.nullToEmpty(attendanceModel.date).equals("", ignoreCase = true)) {
                    cellView.findViewById<View>(ViewIds.cellDayText).visibility = View.GONE
                    return
                }
                // A date whose day field is 05 yields the day text "05".
                val date = simpleDateFormat.parse(attendanceModel.date)
                val day = DateFormat.format("dd", date) as String
                cellView.findViewById<TextView>(ViewIds.cellDayText).text = day
                try {
                    // In and out times are expected as timestamps with milliseconds and a numeric
                    // offset, which the Z pattern letter parses.
                    val df: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                    // Present-type statuses, or both punch times stored as the text "null"
                    if (attendanceModel.status == 1 || attendanceModel.status == 7 || attendanceModel.status == 4 || attendanceModel.status == 6
                            || (attendanceModel.inTime != null && attendanceModel.inTime.length > 0 && attendanceModel.inTime.equals("null", ignoreCase = true) && attendanceModel.outTime != null && attendanceModel.outTime.length > 0 && attendanceModel.outTime.equals("null", ignoreCase = true))){
                        // The UTC zone is set only in this branch, so the else branch parses with
                        // the device's default zone.
                        df.timeZone = TimeZone.getTimeZone("UTC")
                        if(attendanceModel.inTime != null && attendanceModel.inTime.length > 0 && !attendanceModel.inTime.equals("null", ignoreCase = true)){
                            val inTime = DateFormat.format("HH:mm", df.parse(attendanceModel.inTime)) as String
                        }
                        if(attendanceModel.outTime != null && attendanceModel.outTime.length == 0 && attendanceModel.outTime.equals("null", ignoreCase = true)){
                            val outTime = DateFormat.format("HH:mm", df.parse(attendanceModel.outTime)) as String
                        }
                        setStatusColor(cellView.findViewById(ViewIds.cellDayText), attendanceModel.status)
                    }
                    else{
                        // Both branches color the cell by status before any time parsing, so a
                        // time parse failure still leaves the color applied.
                        setStatusColor(cellView.findViewById(ViewIds.cellDayText), attendanceModel.status)

                        // Holidays (status 3) and blank in-times skip time parsing, and the
                        // out-time is parsed only when it is present and not the text "null".
                        if(attendanceModel.status != 3 && !StringUtils.nullToEmpty(attendanceModel.inTime).equals("", ignoreCase = true)){
                            val date2 = df.parse(attendanceModel.inTime)
                            val inTime = DateFormat.format("HH:mm", date2) as String

                            if(attendanceModel.outTime != null && attendanceModel.outTime.length > 0 && !attendanceModel.outTime.equals("null", ignoreCase = true)){
                                val date3 = df.parse(attendanceModel.outTime)
                                val outTime = DateFormat.format("HH:mm", date3) as String
                            }
                        }
                    }
                } catch (e: Exception) {
                    // This inner catch keeps a time parse failure from skipping the click listener
                    // below.
                    e.printStackTrace()
                }
                // The listener captures the position passed to bind and forwards it to the
                // holder's listener.
                cellView.findViewById<ConstraintLayout>(ViewIds.calCell).setOnClickListener { view: View? -> onCellClicked(this, position, view) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun onCellClicked(holder: CalendarViewHolder, position: Int, view: View?) {
            holder.itemListener.onItemClick(position)
        }

        private fun setStatusColor(view: TextView, status: Int) {
            // Status 6 and any code not listed keep R.color.none, even though status 6 takes the
            // first branch in bind.
            var colorId = R.color.none
            when (status) {
                1 -> colorId = R.color.present
                2 -> colorId = R.color.leave
                3 -> colorId = R.color.holiday
                4 -> colorId = R.color.halfday
                5 -> colorId = R.color.absent
                7 -> colorId = R.color.outdoor
                8 -> colorId = R.color.lwp
            }
            tintBackground(context, colorId, view)
        }

        private fun tintBackground(context: Context, colorId: Int, view: TextView) {
            // The row's background must be a GradientDrawable; any other drawable throws here, and
            // bind's outer catch swallows it.
            val myGrad: GradientDrawable = (view.background as GradientDrawable)
            val mode = PorterDuff.Mode.SRC_ATOP
            myGrad.setColor(context.resources.getColor(colorId))
            view.setBackground(myGrad)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        // attachToRoot is false, so RecyclerView adds the inflated view to the parent itself.
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.row_calendar_cell, parent, false)
        return CalendarViewHolder(layout, onItemListener)
    }

    override fun getItemCount(): Int {
        return attendanceList.size
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        // bind sets the day text to GONE on blank dates and never makes it visible again, so
        // keeping holders out of the recycle pool stops that state from reaching another position.
        holder.setIsRecyclable(false)
        holder.bind(context, position, attendanceList[position])
    }
}
