/*
 * Shows a list of OdRequest records as rows with check-in and check-out times, status, distance,
 * duration and buttons for expenses, details and maps. OdViewHolder looks up each row view once,
 * and onBindViewHolder fills those views from one request. The Expense and Details buttons are
 * shown or hidden by check-out state, status, whether data exists and whether a network is
 * available. applyStatusBackground draws the rounded row background, and every tap is passed to
 * OdItemListener with the bound request. Both onBindViewHolder and getItemCount read the same
 * requests list, and getItemCount throws if that list is null.
 */
package com.gardavik.adapters.od2

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.ViewIds
import com.gardavik.cleardekho.R
import com.gardavik.models.hr.OdRequest
import com.gardavik.util.DateUtils
import com.gardavik.util.NetworkUtils

/**
 * The context is used only for the network check. The list is read by position, and the listener
 * gets every click from every row.
 */
class OdRequestAdapter(private val context: Context, private val requests: ArrayList<OdRequest>?, private val listener:OdItemListener): RecyclerView.Adapter<OdRequestAdapter.OdViewHolder>() {

    /**
     * Holds each child view of one row so binding does not search the view tree again.
     */
    class OdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llMain: LinearLayout = itemView.findViewById(R.id.ll_main)
        val tvAppliedDate: TextView = itemView.findViewById(R.id.tv_applied_date)
        val tvStatusTitle : TextView = itemView.findViewById(R.id.tv_status_title)
        val tvStatus: TextView = itemView.findViewById(R.id.tv_status)
        val tvCheckIn: TextView = itemView.findViewById(R.id.tv_check_in)
        val tvCheckOut: TextView = itemView.findViewById(R.id.tv_checkout)
        val tvDetails: TextView = itemView.findViewById(R.id.tv_details)
        val tvExpense: TextView = itemView.findViewById(R.id.tv_expense)
        val llDistance: LinearLayout = itemView.findViewById(R.id.ll_layoutDistance)
        val tvDuration: TextView = itemView.findViewById(R.id.tv_duration)
        val tvDistance: TextView = itemView.findViewById(R.id.tv_distance)
        val ivCheckinMap: ImageView = itemView.findViewById(R.id.iv_checkin_map)
        val ivCheckoutMap: ImageView = itemView.findViewById(R.id.iv_checkout_map)

    }

    /**
     * Passing false for attachToRoot leaves it to RecyclerView to add the inflated row to the
     * parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OdViewHolder {
        val mView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.row_od_with_expense,
            parent, false
        )
        return OdViewHolder(mView)
    }

    override fun onBindViewHolder(holder: OdViewHolder, position: Int) {
        // The holder is never returned to the pool for another position. Some views, such as the
        // updated title, are only ever made visible and never hidden again, so they do not carry
        // over to other rows.
        holder.setIsRecyclable(false)

        // If this entry is null, the !! below throws. The catch at the end then swallows it and
        // leaves the row partly bound.
        val request =  requests?.get(position)
        // Any failure while binding is only printed. The views set before the failure keep their
        // values.
        try{
            holder.tvAppliedDate.text = DateUtils.convertDate(request?.appliedDate, "yyyy-MM-dd", "dd MMM, yyyy")
            holder.tvCheckIn.text = DateUtils.convertDateTime(request?.checkInTime, "yyyy-MM-dd HH:mm:ss", "dd/MM/yy HH:mm")
            // This only makes the title visible and never hides it, which relies on the holder not
            // being recycled.
            if(request!!.isUpdated)
            {
                holder.itemView.findViewById<TextView>(ViewIds.tv_updated_title).visibility = View.VISIBLE
            }
            holder.tvCheckOut.text = DateUtils.convertDateTime(request?.checkOutTime, "yyyy-MM-dd HH:mm:ss", "dd/MM/yy HH:mm")
            holder.tvStatus.text = request?.status
            // Long request numbers are shown by their last three digits only
            if (request.requestNo.toString().length > 10){
                // For example, requestNo 1234567890123 has 13 digits, so the row shows "Temp-123".
                // Values of 10 digits or fewer are shown in full.
                val reqNo = request.requestNo.toString().substring(request.requestNo.toString().length - 3, request.requestNo.toString().length)
                holder.itemView.findViewById<TextView>(ViewIds.tv_status_title).text = "Temp-$reqNo"
            }else{
                holder.itemView.findViewById<TextView>(ViewIds.tv_status_title).text = request.requestNo.toString()
            }
            // Without a check-out time the request is shown as pending
            if(request.checkOutTime.isNullOrEmpty() || request.checkOutTime.equals("null", true))
            {
                holder.itemView.findViewById<TextView>(ViewIds.tv_checkout_pending).visibility = View.VISIBLE
                holder.llDistance.visibility = View.GONE
                // Any status other than "Approved" gets the gray background, so the pending row is
                // drawn gray.
                applyStatusBackground(holder.llMain, "PartiallyApproved")
                holder.ivCheckoutMap.visibility = View.GONE
                // This replaces the status set above, so the server status is never shown while
                // check-out is missing.
                holder.tvStatus.text = "Pending"
                holder.tvStatus.setTextColor(holder.tvStatus.context.resources.getColor(R.color.yellow_color))
                // While offline, neither button is offered on a pending row.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    holder.tvExpense.visibility = View.VISIBLE
                    holder.tvDetails.visibility = View.VISIBLE
                } else {
                    holder.tvExpense.visibility = View.GONE
                    holder.tvDetails.visibility = View.GONE

                }
            }
            else
            {
                holder.itemView.findViewById<TextView>(ViewIds.tv_checkout_pending).visibility = View.GONE
                holder.ivCheckoutMap.visibility = View.VISIBLE
                holder.llDistance.visibility = View.VISIBLE
                holder.tvStatusTitle.visibility = View.VISIBLE
                holder.tvStatus.visibility = View.VISIBLE
                // The outer test is true for statuses other than the four final ones. Unlike the
                // colour matching below, these checks trim the status first.
                if (!(request.status.toString().trim().toString().equals("Approved", true) || request.status.toString().trim().toString().equals("Partially Approved", true) || request.status.toString().trim().toString().equals("PartiallyApproved", true) || request.status.toString().trim().toString().equals("Rejected", true))) {
                    // For Pending or Created, existing data shows "Expenses" or "Details". Missing
                    // data shows "Add Expenses" or "Pending Details", and only when a network is
                    // available.
                    if(request.status.toString().trim().toString().equals("Pending", true) || request.status.toString().trim().toString().equals("Created", true))
                    {
                        if (request.expenses!=null) {
                            holder.tvExpense.text = "Expenses"
                            holder.tvExpense.visibility = View.VISIBLE
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(context)) holder.tvExpense.visibility = View.GONE
                            else {
                                holder.tvExpense.text = "Add Expenses"
                                holder.tvExpense.visibility = View.VISIBLE
                            }
                        }
                        if (request.odDetails!=null) {
                            holder.tvDetails.text = "Details"
                            holder.tvDetails.visibility = View.VISIBLE
                        } else {
                            if (!NetworkUtils.isNetworkAvailable(context)) holder.tvDetails.visibility = View.GONE
                            else {
                                holder.tvDetails.text = "Pending Details"
                                holder.tvDetails.visibility = View.VISIBLE
                            }
                        }
                    }
                    else
                    {
                        // Any other unlisted status hides both buttons.
                        holder.tvDetails.visibility=View.GONE
                        holder.tvExpense.visibility=View.GONE
                    }
                }
                else
                {
                    // For final statuses a button appears only when its data exists. The label is
                    // still set when the button stays hidden.
                    if(request.expenses != null) {
                        holder.tvExpense.text = "Expenses"
                        holder.tvExpense.visibility = View.VISIBLE
                    }
                    else
                    {
                        holder.tvExpense.text = "Add Expense"
                        holder.tvExpense.visibility = View.GONE
                    }
                    if(request.odDetails == null)
                    {
                        holder.tvDetails.text = "Pending Details"
                        holder.tvDetails.visibility = View.GONE
                    }
                    else
                    {
                        holder.tvDetails.text = "Details"
                        holder.tvDetails.visibility = View.VISIBLE
                    }
                }
                try {
                    // Dividing by 1000 and adding "KM" treats distance as metres, so 12345 shows
                    // "12.35 KM". String.format uses the default locale, so the decimal separator
                    // can be a comma.
                    holder.tvDistance.text = String.format("%.2f", request.distance / 1000.0) + " KM"
                } catch (e: Exception) {
                    e.printStackTrace()
                    holder.tvDistance.text = "0 KM"
                }
                // A missing duration, or the text "null", shows a dash.
                if(request.duration.isNullOrEmpty() || request.duration.equals("null", true))
                    holder.tvDuration.text = "-"
                else
                {
                    // Duration comes as "hours:minutes"
                    var hr = 0
                    var m = 0
                    try {
                        // "2:45" gives "2 hrs 45 mins". "3" sets hr to 3, then get(1) throws, so
                        // it shows "3 hrs 0 mins". "x:10" fails on the first number and shows "0
                        // hrs 0 mins".
                        val dur = request.duration?.split(":")?.toTypedArray()
                        hr = dur?.get(0)?.toInt() ?: 0
                        m = dur?.get(1)?.toInt() ?: 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    holder.tvDuration.text = "$hr hrs $m mins"
                }

                // Matching ignores case but not surrounding spaces. Partially approved is matched
                // with or without the inner space.
                if (request?.status.equals("Approved", ignoreCase = true)) {
                    // Green text together with the green background marks an approved row.
                    holder.tvStatus.setTextColor(holder.tvStatus.context.resources.getColor(R.color.colorGreen))
                    applyStatusBackground(holder.llMain, "Approved")
                } else if (request.status.equals("PartiallyApproved", ignoreCase = true) || request.status.equals("Partially Approved", ignoreCase = true)) {
                    // The long status is shortened to fit the row. Partially approved gets orange
                    // text and, through applyStatusBackground, the gray background.
                    holder.tvStatus.text = "Partially App."
                    holder.tvStatus.setTextColor(holder.tvStatus.context.resources.getColor(R.color.orange_color))
                    applyStatusBackground(holder.llMain, "PartiallyApproved")
                } else if (request.status.equals("Rejected", ignoreCase = true)) {
                    holder.tvStatus.setTextColor(holder.tvStatus.context.resources.getColor(R.color.colorRed))
                    applyStatusBackground(holder.llMain, "Rejected")
                } else {
                    // Any status not matched above, such as Pending or Created, gets yellow text
                    // and the gray background.
                    holder.tvStatus.setTextColor(holder.tvStatus.context.resources.getColor(R.color.yellow_color))
                    applyStatusBackground(holder.llMain, "Other")
                }
            }

            // Listeners are set on every bind whatever the visibility. Past the earlier !!,
            // request is not null, so the listener always gets a non-null record.
            holder.tvDetails.setOnClickListener {
                listener.onDetailsClick(request)
            }
            holder.tvExpense.setOnClickListener {
                listener.onExpenseClick(request)
            }
            holder.ivCheckinMap.setOnClickListener {
                // The map type is 1 for the check-in map and 2 for the check-out map.
                listener.onMapClick(1, request)
            }
            holder.ivCheckoutMap.setOnClickListener {
                listener.onMapClick(2, request)
            }
            holder.itemView.setOnClickListener {
                listener.onRowClick(request)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        // A null list throws here, before any row is bound.
        return requests!!.size
    }

    /**
     * Builds a rectangle with 10dp corners and a 1dp stroke. Only "Approved", in any case, gets
     * the green stroke and approved fill. Every other string, including "PartiallyApproved",
     * "Rejected" and "Other", gets the gray stroke and holiday fill.
     */
    private fun applyStatusBackground(container: View, status: String) {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius = DateUtils.dpToPx(10).toFloat()

        when {
            status.equals("Approved", ignoreCase = true) -> {
                drawable.setStroke(DateUtils.dpToPx(1), container.context.resources.getColor(R.color.green_color))
                drawable.setColor(container.context.resources.getColor(R.color.light_approved_color))
            }
            else -> {
                drawable.setStroke(DateUtils.dpToPx(1), container.context.resources.getColor(R.color.colorGray))
                drawable.setColor(container.context.resources.getColor(R.color.holiday))
            }
        }
        container.setBackground(drawable)
    }

    /**
     * Receives taps from the row. onMapClick's type tells the check-in map (1) from the check-out
     * map (2).
     */
    interface OdItemListener {
        fun onDetailsClick(request: OdRequest)
        fun onExpenseClick(request: OdRequest)
        fun onRowClick(request: OdRequest)
        fun onMapClick(type: Int, request: OdRequest)
    }
}
