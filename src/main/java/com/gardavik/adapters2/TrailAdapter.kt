/*
 * Lists the entries of a task trail, one row per entry with its timestamp, status and remark,
 * inside a rounded box drawn in code. Each entry's status text color comes from its statusColor
 * string.
 */
package com.gardavik.adapters2

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.cleardekho.R
import com.gardavik.models.ProjectModels.TaskTrail
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils

class TrailAdapter(private val trailList: ArrayList<TaskTrail>) : RecyclerView.Adapter<TrailAdapter.TrailViewHolder>() {

    /**
     * Builds a new rectangle with 5dp corners on each call. Only status 1 gets a fill and a 1dp
     * border; any other status leaves a plain rounded shape with no color set.
     */
    private fun applyBackground(view: View, status: Int) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        gradientDrawable.cornerRadius = DateUtils.dpToPx(5).toFloat()
        if (status == 1) {
            gradientDrawable.setColor(Color.parseColor("#30ECFFED"))
            gradientDrawable.setStroke(DateUtils.dpToPx(1), Color.parseColor("#ECFFED"))
        }
        view.setBackground(gradientDrawable)
    }

    override fun onBindViewHolder(holder: TrailViewHolder, pos: Int) {
        // This always passes 1, so every row gets the filled, bordered background.
        applyBackground(holder.layout, 1)
        // The quoted pipe in the output pattern is literal, so the text reads as the date, a pipe,
        // then hours and minutes.
        holder.dateTime.text = DateUtils.formatDate(trailList[pos].dateTime,"yyyy-MM-dd'T'HH:mm:ss.SSSZ","dd MMM, yyyy '|' HH:mm")
        holder.status.text = trailList[pos].status
        holder.remark.text = StringUtils.format(trailList[pos].remark)

        // Same rule as the list adapter: a null color keeps the current one, the text "null" gives
        // dark gray, and anything else goes through Color.parseColor.
        val color = trailList[pos].statusColor
        if (color != null){
            if (!color.equals("null"))
                holder.status.setTextColor(Color.parseColor(color))
            else
                holder.status.setTextColor(holder.status.context.resources.getColor(R.color.colorDarkGray))
        }

    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): TrailViewHolder {
        val view = LayoutInflater.from(group.context).inflate(R.layout.row_reimbursement_trail, group, false)
        return TrailViewHolder(view)
    }

    override fun getItemCount(): Int {
        return trailList.size
    }

    class TrailViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val layout: LinearLayout = itemView.findViewById(R.id.ll_main)
        val dateTime: TextView = itemView.findViewById(R.id.tv_date_time)
        val status: TextView = itemView.findViewById(R.id.tv_status)
        val remark: TextView = itemView.findViewById(R.id.tv_remark)
    }
}
