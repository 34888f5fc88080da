/*
 * Renders a RecyclerView list of week cards, each with up to seven day cells, and reports the
 * user's day taps to an OnDayClickListener. onBindViewHolder hands a week model to
 * WeekOffViewHolder.bind, which fills the cells through bindDays and applyDayStyle and then wires
 * taps to selectDay. applyDayStyle colours days that already carry a request status and drops them
 * from the holder's three index-aligned view lists, so later enabling and recolouring skip them.
 * selectDay keeps the tapped cell, the current selection and a reference day in holder fields and
 * passes the tapped day and the reference day to the listener.
 */
package com.gardavik.weekoff2

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat.getColor
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.gardavik.cleardekho.R
import com.gardavik.databinding.ApplyWeekOffCardBinding
import com.gardavik.model.weekoff.ApplyWeekOffDayModel
import com.gardavik.model.weekoff.DateEntry
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils

class ApplyWeekOffAdapter(
    private val context: Context,
    private val dayModels: ArrayList<ApplyWeekOffDayModel>,
    private val clickListener: OnDayClickListener)
    : RecyclerView.Adapter<ApplyWeekOffAdapter.WeekOffViewHolder>() {

    /**
     * Holds per-week selection state in mutable fields and lists that bind never resets, so a
     * holder must stay with the week it was first bound to; onBindViewHolder makes holders
     * non-recyclable for that reason.
     */
    class WeekOffViewHolder(private val binding: ApplyWeekOffCardBinding,
                            private val context: Context,
                            private val clickListener: OnDayClickListener)
        : RecyclerView.ViewHolder(binding.root){

        /**
         * Cell currently painted green as the user's pick, or null when nothing is picked;
         * selectDay compares it by identity with the tapped layout.
         */
        private var selectedLayout: RelativeLayout? = null
        /**
         * Becomes true only in bind for a week with no request id; it decides what selectDay
         * reports as the reference day when a selection is cleared.
         */
        private var allowSelection = false
        /**
         * Reference day: set by applyDayStyle to an APPLIED day's text, otherwise to the first day
         * tapped while it is still empty; it is never cleared.
         */
        private var selectedDayText = ""

        /**
         * The three lists below are index-aligned (index i is day i + 1), and applyDayStyle
         * removes one entry from each together to keep that alignment.
         */
        private val dayLayouts = arrayListOf(
            binding.rlDay1,
            binding.rlDay2,
            binding.rlDay3,
            binding.rlDay4,
            binding.rlDay5,
            binding.rlDay6,
            binding.rlDay7)

        private val dayTextViews = arrayListOf(
            binding.tvDayText1,
            binding.tvDayText2,
            binding.tvDayText3,
            binding.tvDayText4,
            binding.tvDayText5,
            binding.tvDayText6,
            binding.tvDayText7)

        private val weekDayTextViews = arrayListOf(
            binding.tvWeekDay1,
            binding.tvWeekDay2,
            binding.tvWeekDay3,
            binding.tvWeekDay4,
            binding.tvWeekDay5,
            binding.tvWeekDay6,
            binding.tvWeekDay7)


        /**
         * Touches only the layouts still in dayLayouts, so days with a known status keep their
         * enabled state.
         */
        private fun setDaysEnabled(status : Boolean){

            for ( layout in dayLayouts) {
                layout.isEnabled = status
            }
        }

        /**
         * Reaches the listener only when the tapped layout is still in dayLayouts. Fresh-week
         * example: tapping "12" with nothing picked paints it green, sets the reference to "12"
         * and reports ("12", "12"); tapping "13" reports ("13", "12") and the else branch whitens
         * "12"; tapping "13" again clears it and reports ("12", ""). The text argument is not
         * read.
         */
        private fun selectDay(applyWeekOffDayModel: ApplyWeekOffDayModel, layout: RelativeLayout, dayText: TextView, weekText: TextView, text : String) {

            // Text of days removed by applyDayStyle is not in these lists, so those days keep
            // their white status text.
            for ( view in dayTextViews) {
                view.setTextColor(if (view == dayText) getColor(context, R.color.colorWhite) else getColor(context, R.color.colorBlack))
            }

            for ( view in weekDayTextViews) {
                view.setTextColor(if (view == weekText) getColor(context, R.color.colorWhite) else getColor(context, R.color.colorBlack))
            }

            for ( child in dayLayouts) {

                // Every other remaining cell falls to the final else and is painted white, which
                // is how a previous pick loses its green.
                if(child == layout) {

                    if(selectedLayout != null) {

                        if(child == selectedLayout) {

                            // Tapping the selected day again clears the selection
                            applyLayoutColor(context, R.color.colorWhite, child)
                            dayText.setTextColor(getColor(context, R.color.colorBlack))
                            weekText.setTextColor(getColor(context, R.color.colorBlack))
                            selectedLayout = null

                            // A week that already has a request reports the reference day as both
                            // values when the pick is cleared; a fresh week reports an empty
                            // applied day instead.
                            if(!allowSelection)
                                clickListener.onDaySelected(applyWeekOffDayModel.weekId, selectedDayText,  selectedDayText)
                            else
                                clickListener.onDaySelected(applyWeekOffDayModel.weekId,selectedDayText, "")

                        } else{

                            applyLayoutColor(context, R.color.green_color, child)
                            selectedLayout = child
                            clickListener.onDaySelected(applyWeekOffDayModel.weekId, dayText.text.toString(), selectedDayText)
                        }

                    }else{

                        applyLayoutColor(context, R.color.green_color, child)
                        selectedLayout = child
                        // Only the first pick fills an empty reference, so later picks keep
                        // pointing back to it.
                        if(selectedDayText == ""){
                            selectedDayText = dayText.text.toString()
                        }
                        clickListener.onDaySelected(applyWeekOffDayModel.weekId, dayText.text.toString(), selectedDayText)
                    }
                } else{
                    applyLayoutColor(context, R.color.colorWhite, child)
                }
            }
        }

        /**
         * Each of the seven handlers differs only in which binding views it passes to selectDay,
         * always with an empty text argument.
         */
        private fun onDay1Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay1,
                holder.binding.tvDayText1,
                holder.binding.tvWeekDay1, "")
        }

        private fun onDay2Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay2,
                holder.binding.tvDayText2,
                holder.binding.tvWeekDay2, "")
        }

        private fun onDay3Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay3,
                holder.binding.tvDayText3,
                holder.binding.tvWeekDay3,"")
        }

        private fun onDay4Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay4,
                holder.binding.tvDayText4,
                holder.binding.tvWeekDay4,"")
        }

        private fun onDay5Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay5,
                holder.binding.tvDayText5,
                holder.binding.tvWeekDay5,"")
        }

        private fun onDay6Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay6,
                holder.binding.tvDayText6,
                holder.binding.tvWeekDay6,"")
        }

        private fun onDay7Clicked(holder: WeekOffViewHolder, applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            holder.selectDay(applyWeekOffDayModel,
                holder.binding.rlDay7,
                holder.binding.tvDayText7,
                holder.binding.tvWeekDay7,"")
        }

        /**
         * statusAvailable comes from bindDays and is true when the day's request id is non-empty;
         * the status string is matched case-sensitively.
         */
        private fun applyDayStyle(layout: RelativeLayout, dayText: TextView, weekText: TextView, status : String, statusAvailable : Boolean) {

            if(statusAvailable){
                dayText.setTextColor(getColor(context, R.color.colorWhite))
                weekText.setTextColor(getColor(context, R.color.colorWhite))
                // Any status other than the three listed returns here before the removal below, so
                // such a day keeps white text over its existing background and stays selectable.
                when (status){
                    "APPLIED" -> {
                        applyLayoutColor(context, R.color.colorBlack, layout)
                        // An APPLIED day becomes the reference that selectDay reports back while
                        // the user picks another day.
                        selectedDayText = dayText.text.toString()
                        println(selectedDayText)
                    }
                    "REJECTED" -> {
                        applyLayoutColor(context, R.color.colorRed, layout)
                    }
                    "APPROVED" -> {
                        applyLayoutColor(context, R.color.colorGreen, layout)
                    }
                    else -> return
                }
                // Days with a known status can no longer be selected
                dayLayouts.remove(layout)
                dayTextViews.remove(dayText)
                weekDayTextViews.remove(weekText)
            } else{
                dayText.setTextColor(getColor(context, R.color.colorBlack))
                weekText.setTextColor(getColor(context, R.color.colorBlack))
                // A day without a request keeps a white cell and black text and stays in the
                // lists, so it remains selectable.
                applyLayoutColor(context, R.color.colorWhite, layout)
            }
        }

        /**
         * The background must be a GradientDrawable or the cast throws. mutate() gives this view
         * its own drawable state, so the colour change does not spread to other views inflated
         * from the same drawable resource.
         */
        private fun applyLayoutColor(context: Context, colorRes: Int, layout: RelativeLayout) {
            val drawable = layout.background.mutate() as GradientDrawable
            drawable.setColor(context.resources.getColor(colorRes))
            layout.background = drawable
        }

        /**
         * Maps entries by position to cells 1 to 7; count has no branch past 7, so an eighth or
         * later entry is ignored, and cells past the list's length are not touched.
         */
        private fun bindDays(list: ArrayList<DateEntry>) {

            var count = 1

            for (dateEntry in list) {

                when(count) {
                    1 -> {
                        // Each date is parsed with the yyyy-MM-dd pattern and shown twice, once
                        // with EEE in the upper text and once with dd in the day text that
                        // selectDay reports.
                        binding.tvWeekDay1.text = DateUtils.formatDate(list[0].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText1.text = DateUtils.formatDate(list[0].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay1.visibility = View.VISIBLE
                        // applyDayStyle runs after the day text is set, because an APPLIED status
                        // copies that text into selectedDayText.
                        applyDayStyle(binding.rlDay1, binding.tvDayText1, binding.tvWeekDay1, list[0].status, !StringUtils.nullSafe(list[0].requestId).equals("", true))
                    }
                    2 -> {
                        binding.tvWeekDay2.text = DateUtils.formatDate(list[1].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText2.text = DateUtils.formatDate(list[1].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay2.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay2, binding.tvDayText2, binding.tvWeekDay2, list[1].status, !StringUtils.nullSafe(list[1].requestId).equals("", true))
                    }
                    3 -> {
                        binding.tvWeekDay3.text = DateUtils.formatDate(list[2].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText3.text = DateUtils.formatDate(list[2].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay3.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay3, binding.tvDayText3, binding.tvWeekDay3, list[2].status, !StringUtils.nullSafe(list[2].requestId).equals("", true))
                    }
                    4 -> {
                        binding.tvWeekDay4.text = DateUtils.formatDate(list[3].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText4.text = DateUtils.formatDate(list[3].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay4.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay4, binding.tvDayText4, binding.tvWeekDay4, list[3].status, !StringUtils.nullSafe(list[3].requestId).equals("", true))
                    }
                    5 -> {
                        binding.tvWeekDay5.text = DateUtils.formatDate(list[4].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText5.text = DateUtils.formatDate(list[4].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay5.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay5, binding.tvDayText5, binding.tvWeekDay5, list[4].status, !StringUtils.nullSafe(list[4].requestId).equals("", true))
                    }
                    6 -> {
                        binding.tvWeekDay6.text = DateUtils.formatDate(list[5].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText6.text = DateUtils.formatDate(list[5].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay6.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay6, binding.tvDayText6, binding.tvWeekDay6, list[5].status, !StringUtils.nullSafe(list[5].requestId).equals("", true))
                    }
                    7 -> {
                        binding.tvWeekDay7.text = DateUtils.formatDate(list[6].date, "yyyy-MM-dd" ,"EEE")
                        binding.tvDayText7.text = DateUtils.formatDate(list[6].date, "yyyy-MM-dd" ,"dd")
                        binding.rlDay7.visibility = View.VISIBLE
                        applyDayStyle(binding.rlDay7, binding.tvDayText7, binding.tvWeekDay7, list[6].status, !StringUtils.nullSafe(list[6].requestId).equals("", true))
                    }
                }
                count++
            }
        }

        /**
         * Must run bindDays before setDaysEnabled, so the days removed from dayLayouts for having
         * a status are left out of the enable and disable pass.
         */
        fun bind(context: Context, applyWeekOffDayModel: ApplyWeekOffDayModel, position: Int) {
            binding.tvWeekTitle.text = "Week - " + applyWeekOffDayModel.weekId

            if(applyWeekOffDayModel.dateList.size > 0 ) {
                bindDays(applyWeekOffDayModel.dateList)
            }

            // A week with a request and a status other than APPLIED (compared case-insensitively)
            // has its remaining days disabled; an APPLIED week keeps the enabled state from the
            // layout and allowSelection stays false.
            if(!StringUtils.nullSafe(applyWeekOffDayModel.requestId).equals("", true)) {
                if(!applyWeekOffDayModel.status.equals("APPLIED", true)) {
                    setDaysEnabled(false)
                }
            } else {
                allowSelection = true
                setDaysEnabled(true)
            }

            // Listeners are set on all seven cells, including status days and hidden cells; a tap
            // on a cell no longer in dayLayouts only whitens the remaining cells and calls no
            // listener.
            binding.rlDay1.setOnClickListener {
                onDay1Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay2.setOnClickListener {
                onDay2Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay3.setOnClickListener {
                onDay3Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay4.setOnClickListener {
                onDay4Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay5.setOnClickListener {
                onDay5Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay6.setOnClickListener {
                onDay6Clicked(this, applyWeekOffDayModel, it)
            }
            binding.rlDay7.setOnClickListener {
                onDay7Clicked(this, applyWeekOffDayModel, it)
            }

        }
    }

    /**
     * The holder gets the adapter's own context rather than parent.context; it uses that context
     * for every colour lookup.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekOffViewHolder {
        val viewBinding = DataBindingUtil.inflate<ApplyWeekOffCardBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_apply_weekoff_card, parent, false
        )

        return WeekOffViewHolder(viewBinding, context, clickListener)
    }

    override fun getItemCount(): Int {
        return dayModels.size
    }

    override fun onBindViewHolder(holder: WeekOffViewHolder, position: Int) {
        // Keeps this holder out of the RecyclerView pool, because its trimmed lists and selection
        // fields would otherwise carry over to a different week.
        holder.setIsRecyclable(false)
        // Reads holder.adapterPosition instead of the position argument; both index the same
        // dayModels list.
        holder.bind(context, dayModels[holder.adapterPosition], holder.adapterPosition)
    }


    /**
     * selectedDay is the tapped day number or the reference day; appliedDay is the reference day
     * or an empty string.
     */
    interface OnDayClickListener {
        /**
         * Called from selectDay on every tap that hits a remaining day cell, with the week's
         * weekId so one listener can tell the cards apart.
         */
        fun onDaySelected(weekId : String, selectedDay: String, appliedDay : String)
    }
}
