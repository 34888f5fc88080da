/*
 * Shows one row per week-off entry: a week label and seven day boxes, where the boxes for the day
 * numbers in the entry's dayArray are filled with highlightColor. Each holder binds from
 * weekOffModels by position, and since binding never clears a highlight, onBindViewHolder turns
 * off recycling to keep one row's colours from reaching another.
 */
package com.gardavik.weekoff

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.cleardekho.R
import com.gardavik.databinding.WeekDaysBinding
import com.gardavik.models.UserProfileWeekOffModel
import com.gardavik.util.StringUtils

class WeekOffAdapter(private val context: Context, private val weekOffModels: ArrayList<UserProfileWeekOffModel>, private val highlightColor: Int) : RecyclerView.Adapter<WeekOffAdapter.WeekOffViewHolder>() {
    inner class WeekOffViewHolder(private val binding: WeekDaysBinding) : RecyclerView.ViewHolder(binding.root)
    {
        /**
         * Indexes 0 to 6 hold the boxes for day numbers 1 to 7.
         */
        private val dayLayouts = arrayOf(
            binding.rlDay1,
            binding.rlDay2,
            binding.rlDay3,
            binding.rlDay4,
            binding.rlDay5,
            binding.rlDay6,
            binding.rlDay7
        )
        init {
            val tvDay1 = binding.tvDay1
            val tvDay2 = binding.tvDay2
            val tvDay3 = binding.tvDay3
            val tvDay4 = binding.tvDay4
            val tvDay5 = binding.tvDay5
            val tvDay6 = binding.tvDay6
            val tvDay7 = binding.tvDay7
        }
        // Function to set day color
        private fun setDayColor(context: Context, color: Int, layout: RelativeLayout) {
            // The day box background must be a GradientDrawable, or this cast throws. It is mutated
            // first, so the colour stays this box's and not every bg_week_day's.
            val background = layout.background.mutate() as GradientDrawable
            val mode = PorterDuff.Mode.SRC_ATOP
            background.setColor(color)
            layout.background = background
        }

        fun bindWeekOff(context: Context, userProfileWeekOffModel: UserProfileWeekOffModel, position: Int,
                        highlightColor: Int)
        {
            // Set week text
            if (!StringUtils.nullToEmpty(userProfileWeekOffModel.weekNumber).equals("", ignoreCase = true))
                // For example weekNumber "3" gives "Week 3"; an empty value gives plain "Week".
                binding.tvWeek.text = "Week " + userProfileWeekOffModel.weekNumber
            else
                binding.tvWeek.text = "Week"


            // A null or empty dayArray leaves every box with its layout colour.
            val dayOfWeeks = userProfileWeekOffModel.dayArray
            if (dayOfWeeks != null && dayOfWeeks.isNotEmpty())
            {
                // Day numbers start at 1, layouts at index 0
                for (weekDayPosition in dayOfWeeks) {
                    for (dayLayout in dayLayouts.indices) {
                        // Each day number is matched against all seven slots, e.g. dayArray [1, 7]
                        // colours rlDay1 and rlDay7; numbers outside 1 to 7 match nothing and are
                        // ignored.
                        if (weekDayPosition == dayLayout + 1)
                            setDayColor(context, highlightColor, dayLayouts[dayLayout])
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: WeekOffViewHolder, position: Int) {
        // Binding only adds colour and never resets a box, so a reused holder would keep the last
        // row's highlights; marking it not recyclable avoids that.
        holder.setIsRecyclable(false)
        holder.bindWeekOff(context, weekOffModels[position], position, highlightColor)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekOffViewHolder {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.row_user_profile_week_off,
            parent,
            false
        )
        return WeekOffViewHolder(binding as WeekDaysBinding)
    }

    override fun getItemCount(): Int {
        return weekOffModels.size
    }
}
