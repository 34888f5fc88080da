/*
 * Binds expense claims into list rows whose layout depends on whether callerType equals the USER
 * role string. That caller sees the claim code and a status label, while any other caller sees the
 * code, the raw status and the claimant's name with designation. The holder hides one of the two
 * info blocks in its init, and onBindViewHolder fills only the matching views before the shared
 * dates, bill count, amounts and click handlers. Taps on the trail area or on the whole row pass
 * the claim id to the ReimbursementClickListener.
 */
package com.gardavik.adapters2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.ViewIds
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.models.reimbursement.ExpenseModel
import com.gardavik.util.DateUtils

class ReimbursementListAdapter(private val itemList: ArrayList<ExpenseModel>, private val callerType: String,
                               val onItemClickListener: ReimbursementClickListener) : RecyclerView.Adapter<ReimbursementListAdapter.ReimbursementViewHolder>() {

    override fun onBindViewHolder(holder: ReimbursementViewHolder, pos: Int) {
        if (callerType == AppConstants.UserRole.USER.toString()){
            holder.code.text = itemList[pos].code
            // Here the status code is turned into a display label through StatusType.toLabel,
            // whereas the approver branch shows the status as stored.
            holder.status.text = AppConstants.StatusType.toLabel(itemList[pos].status)

            // A null color leaves the text color unchanged, and the literal string "null" selects
            // the dark gray resource. Any other value goes to Color.parseColor, for example
            // "#FF0000".
            val color = itemList[pos].statusColor
            if (color != null) {
                if (color == "null")
                    holder.status.setTextColor(holder.status.context.resources.getColor(R.color.colorDarkGray))
                else
                    holder.status.setTextColor(Color.parseColor(itemList[pos].statusColor))
            }



        } else {
            holder.approverCode.text = itemList[pos].code
            holder.approverStatus.text = itemList[pos].status

            // The designation follows the name in parentheses and is rendered bold through
            // legacy-mode HTML parsing.
            holder.name?.text =
                HtmlCompat.fromHtml(itemList[pos].name + " <B><font color='000000'>(" + itemList[pos].designation+")</font></B>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY)


            val color = itemList[pos].statusColor
            if (color != null) {
                if (color == "null")
                    holder.approverStatus.setTextColor(holder.approverStatus.context.resources.getColor(R.color.colorDarkGray))
                else
                    holder.approverStatus.setTextColor(Color.parseColor(itemList[pos].statusColor))
            }
        }
        (holder.itemView.findViewById<TextView>(ViewIds.fromDateText)).text = DateUtils.formatDate(itemList[pos].dateFrom,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","dd MMM, yyyy")
        (holder.itemView.findViewById<TextView>(ViewIds.toDateText)).text = DateUtils.formatDate(itemList[pos].dateTo,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","dd MMM, yyyy")
        holder.billCount.text = itemList[pos].billCount.toString()
        // Like the from and to dates above, this reads a timestamp pattern with milliseconds and a
        // zone offset and shows day, short month and year.
        holder.dateTime.text = DateUtils.formatDate(itemList[pos].date,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","dd MMM, yyyy")
        holder.billAmount.text = itemList[pos].billAmount.toString()
        // A positive approved amount is shown as its number, for example 250.0, while zero or a
        // negative value shows "_".
        holder.approveAmount.text = if (itemList[pos].approveAmount!! > 0.0) itemList[pos].approveAmount.toString() else "_"

        // Both listeners use the pos captured at bind time and fire only when the claim has an id.
        // The trail area goes to onTrailClick and the rest of the row to onCallerClick.
        holder.trailLayout.setOnClickListener {
            view -> if (itemList[pos].id != null) onItemClickListener.onTrailClick(itemList[pos].id!!)
        }
        holder.rowView.setOnClickListener {
            view -> if (itemList[pos].id != null) onItemClickListener.onCallerClick(itemList[pos].id!!)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): ReimbursementViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.row_reimbursement_list, group, false)
        return ReimbursementViewHolder(view, callerType, onItemClickListener)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    class ReimbursementViewHolder(itemView: View, callerType: String, private val onItemClickListener: ReimbursementClickListener): RecyclerView.ViewHolder(itemView){
        val rowView: View = itemView
        val trailLayout: RelativeLayout = itemView.findViewById(R.id.ll_trail)
        val code: TextView = itemView.findViewById(R.id.tv_code)
        val approverCode = itemView.findViewById<TextView>(R.id.tv_code_approver)
        val status: TextView = itemView.findViewById(R.id.tv_status)
        val approverStatus = itemView.findViewById<TextView>(R.id.tv_status_approver)
        val name = itemView.findViewById<TextView>(R.id.tv_name)
        val billCount: TextView = itemView.findViewById(R.id.tv_no_of_bill)
        val dateTime: TextView = itemView.findViewById(R.id.tv_date_time)
        val billAmount: TextView = itemView.findViewById(R.id.tv_bill_amount)
        val approveAmount: TextView = itemView.findViewById(R.id.tv_approve_amount)
        private val userInfo = itemView.findViewById<LinearLayout>(R.id.ll_user_info)
        private val approverInfo = itemView.findViewById<RelativeLayout>(R.id.ll_approver_info)

        /**
         * This uses the same USER-role comparison as onBindViewHolder, so the visible block
         * matches the views that get filled.
         */
        init {
            if (callerType.equals(AppConstants.UserRole.USER.toString())){
                userInfo.visibility = View.VISIBLE
                approverInfo.visibility = View.GONE
            }else{
                userInfo.visibility = View.GONE
                approverInfo.visibility = View.VISIBLE
            }
        }
    }

    interface ReimbursementClickListener{
        fun onTrailClick(id: String)
        fun onCallerClick(id: String)
    }
}
