/*
 * Lists attendance records waiting for sync, with one row showing the day of month, the in-time
 * from openAttendance and the out-time from closeAttendance. DataConverter parses each punch
 * string into a Result. Its timestamp is reformatted through DateUtils and parsed with a
 * literal-'Z' pattern, and the out-punch falls back to Result.date as "yyyy-MM-dd" when the
 * timestamp is blank. The day comes from the in-punch, or from the out-punch when there is no
 * in-punch. No exceptions are caught, so a parse failure propagates out of onBindViewHolder.
 */
package com.gardavik.adapters.sync

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.gardavik.ViewIds
import com.gardavik.cleardekho.R
import com.gardavik.converter.DataConverter
import com.gardavik.model.Result
import com.gardavik.model.attendance.AttendanceRecord2
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class AttendanceSyncAdapter(context: Context, private val attendanceList: ArrayList<AttendanceRecord2>) : RecyclerView.Adapter<AttendanceSyncAdapter.AttendanceSyncViewHolder>() {

    class AttendanceSyncViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        /**
         * Each holder owns one DataConverter and reuses it for every record it binds.
         */
        private val timeParser = DataConverter()

        fun bind(odOfflineMainModel: AttendanceRecord2, position: Int) {

            // Holds the day text from the in-punch and stays empty when there is no in-punch,
            // which the out-punch block checks.
            var date = ""

            if(!StringUtils.nullToEmpty(odOfflineMainModel.openAttendance).equals("")) {

                val parsedResult: Result = timeParser.parse(odOfflineMainModel.openAttendance)

                // The quoted 'Z' is matched as literal text, so the timestamp is read in the
                // device's default zone rather than as UTC.
                val df: SimpleDateFormat = SimpleDateFormat ("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'")
                val dtStr: String = DateUtils.reformat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", parsedResult.timestamp)
                val date2: Date = df.parse(dtStr)

                date = DateFormat.format("dd", date2) as String
                itemView.findViewById<TextView>(ViewIds.tvDate).text = date

                // Both parsing and formatting use the default zone, so a timestamp ending in
                // T08:30:00Z displays "08:30".
                val inTime = DateFormat.format("HH:mm", date2) as String
                itemView.findViewById<TextView>(ViewIds.tvInDate).text = inTime
            }
            else {
                // A missing in-punch shows "-", and the day field is left for the out-punch block
                // to fill.
                itemView.findViewById<TextView>(ViewIds.tvInDate).text = "-"
            }

            if(!StringUtils.nullToEmpty(odOfflineMainModel.closeAttendance).equals("")){

                val parsedResult: Result = timeParser.parse(odOfflineMainModel.closeAttendance)

                val df: SimpleDateFormat = SimpleDateFormat ("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'")
                val outDate: Date
                // A blank timestamp falls back to the date alone, which parses to midnight and
                // displays as "00:00".
                if(!StringUtils.nullToEmpty(parsedResult.timestamp).equals("")) {
                    val dtStr: String = DateUtils.reformat("yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", "yyyy-MM-dd\'T\'HH:mm:ss\'Z\'", parsedResult.timestamp)
                    val date2: Date = df.parse(dtStr)
                    outDate = date2
                }
                else{
                    outDate = SimpleDateFormat("yyyy-MM-dd").parse(parsedResult.date)
                }

                val outTime = DateFormat.format("HH:mm", outDate) as String
                itemView.findViewById<TextView>(ViewIds.tvOutDate).text = outTime

                // No in-punch day was shown, so take the day from the out-punch
                if(date.equals("")){
                    date = DateFormat.format("dd", outDate) as String
                    itemView.findViewById<TextView>(ViewIds.tvDate).text = date
                }
            }
            else{
                // A missing out-punch shows empty text, unlike the "-" used for a missing
                // in-punch.
                itemView.findViewById<TextView>(ViewIds.tvOutDate).text = ""
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttendanceSyncViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.row_attendance_for_sync, parent, false)
        return AttendanceSyncViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return attendanceList.size
    }

    override fun onBindViewHolder(holder: AttendanceSyncViewHolder, position: Int) {
        holder.bind(attendanceList[position], position)
    }
}
