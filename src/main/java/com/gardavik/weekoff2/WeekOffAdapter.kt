/*
 * Shows one card per week-off row in a RecyclerView, each with up to seven day cells filled from
 * that row's date entries. The adapter creates a view holder per row and gives every holder the
 * same listener and the same WeekDaySelectedModel, so all rows read and write one shared selection
 * object. On bind, a holder titles the card, formats and colours each day by its status and
 * remark, and disables the cells when the row has a remark. A click first highlights that cell and
 * clears the rest of the row, then toggles the day in the shared model, and then reports the week
 * name and day text to the listener.
 */
package com.gardavik.weekoff2

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.gardavik.cleardekho.R
import com.gardavik.databinding.ApplyWeekOffCardBinding
import com.gardavik.model.weekoff.ApplyWeekOffDayModel
import com.gardavik.model.weekoff.DateEntry
import com.gardavik.model.weekoff.WeekDaySelectedModel
import com.gardavik.util.DateUtils
import com.gardavik.util.StringUtils

/**
 * The adapter reads applyWeekOffDayModels by position and uses its size as the item count, so
 * later changes to that list only show after the matching RecyclerView notify call. The context is
 * used for the colour lookups in every holder.
 */
class WeekOffAdapter(
    private val context: Context,
    private val applyWeekOffDayModels: ArrayList<ApplyWeekOffDayModel>,
    private val onClick: DayClickListener,
    private val weekDaySelectedModel: WeekDaySelectedModel
) : RecyclerView.Adapter<WeekOffAdapter.WeekOffViewHolder>() {

    // Interface for item click events
    interface DayClickListener {
        /**
         * Receives the row's weekName and the clicked cell's day text as displayed, such as "09".
         * It is called after the shared selection model has already been updated.
         */
        fun onDayClick(week: String, day: String)
    }

    // onBindViewHolder called when a new item needs to be displayed
    override fun onBindViewHolder(holder: WeekOffViewHolder, position: Int) {
        // Holders are kept out of the recycle pool, so a highlight set by a click is never carried
        // into another week's card. A row scrolled out and back gets a new holder and is drawn
        // again from its model.
        holder.setIsRecyclable(false)
        holder.bind(context, applyWeekOffDayModels[holder.adapterPosition], holder.adapterPosition)
    }

    // onCreateViewHolder to inflate layout and create ViewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekOffViewHolder {
        // Inflates the row layout through data binding without attaching it to parent, because
        // RecyclerView attaches item views itself.
        val rowCardBinding = DataBindingUtil.inflate<ApplyWeekOffCardBinding>(
            LayoutInflater.from(parent.context),
            R.layout.row_apply_weekoff_card, parent, false
        )
        // The adapter's own context is passed rather than parent.context, and the listener and
        // selection model are the same instances for every holder.
        return WeekOffViewHolder(rowCardBinding, context, onClick, weekDaySelectedModel)
    }

    // getItemCount to return the number of items in the list
    override fun getItemCount(): Int {
        return applyWeekOffDayModels.size
    }

    // ViewHolder that binds the layout for each item
    class WeekOffViewHolder(
        private val binding: ApplyWeekOffCardBinding,
        private val context: Context,
        private val onClick: DayClickListener,
        private val weekDaySelectedModel: WeekDaySelectedModel
    ) : RecyclerView.ViewHolder(binding.root) {

        private val dayClickMap: MutableMap<String, Boolean> = HashMap()
        private var selectedDays: MutableSet<String> = HashSet()

        // Layout references inside the ViewHolder
        private val dayLayouts: Array<RelativeLayout>
        private val dayTextViews: Array<TextView>
        private val weekDayTextViews: Array<TextView>

        /**
         * The three arrays must list the cells in the same order, 1 to 7. resetDaySelection walks
         * each of them and compares views by identity to find the clicked cell.
         */
        init {
            // Initializing layout and text views for days
            dayLayouts = arrayOf(binding.rlDay1, binding.rlDay2, binding.rlDay3, binding.rlDay4, binding.rlDay5, binding.rlDay6, binding.rlDay7)
            dayTextViews = arrayOf(binding.tvDayText1, binding.tvDayText2, binding.tvDayText3, binding.tvDayText4, binding.tvDayText5, binding.tvDayText6, binding.tvDayText7)
            weekDayTextViews = arrayOf(binding.tvWeekDay1, binding.tvWeekDay2, binding.tvWeekDay3, binding.tvWeekDay4, binding.tvWeekDay5, binding.tvWeekDay6, binding.tvWeekDay7)
        }

        // Binding method to set up views with data
        fun bind(context: Context, applyWeekOffDayModel: ApplyWeekOffDayModel, pos: Int) {
            // Bind week off title
            binding.tvWeekTitle.text = "Week - " + applyWeekOffDayModel.weekName

            // Bind date entries
            if (applyWeekOffDayModel.dateEntries.isNotEmpty()) {
                // With an empty list, no cell text, colour or visibility is set here, so the cells
                // keep whatever the inflated layout gives them.
                bindDayViews(applyWeekOffDayModel.dateEntries)
            }

            // If remark is available, disable the day layouts
            if (!StringUtils.nullToEmpty(applyWeekOffDayModel.remark).equals("", ignoreCase = true)) {
                // The listeners below are still attached, but a disabled view does not perform
                // clicks, so the days of a week that has a remark cannot be selected.
                disableDayLayouts()
            }

            // Set click listeners for each day
            binding.rlDay1.setOnClickListener { onDay1Click(applyWeekOffDayModel, binding.rlDay1) }
            binding.rlDay2.setOnClickListener { onDay2Click(applyWeekOffDayModel, binding.rlDay2) }
            binding.rlDay3.setOnClickListener { onDay3Click(applyWeekOffDayModel, binding.rlDay3) }
            binding.rlDay4.setOnClickListener { onDay4Click(applyWeekOffDayModel, binding.rlDay4) }
            binding.rlDay5.setOnClickListener { onDay5Click(applyWeekOffDayModel, binding.rlDay5) }
            binding.rlDay6.setOnClickListener { onDay6Click(applyWeekOffDayModel, binding.rlDay6) }
            binding.rlDay7.setOnClickListener { onDay7Click(applyWeekOffDayModel, binding.rlDay7) }
        }

        // Bind the dates to the respective views
        private fun bindDayViews(list: ArrayList<DateEntry>) {
            // pos is the 1-based cell number for the loop's current entry, and list[pos - 1] is
            // that same entry. Entries past the seventh fall to else -> null and are skipped.
            // Cells beyond the list's size are not touched.
            var pos = 1
            for (dateEntry in list) {
                val viewElements = when (pos) {
                    1 -> {
                        // Dates must be in yyyy-MM-dd form. "EEE" gives the short weekday name and
                        // "dd" the two-digit day, so in an English locale a Monday falling on the
                        // ninth shows "Mon" above "09".
                        binding.tvWeekDay1.text = DateUtils.formatDate(list[0].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText1.text = DateUtils.formatDate(list[0].date, "yyyy-MM-dd", "dd")
                        // A cell is made visible only here, once it has a date.
                        binding.rlDay1.visibility = View.VISIBLE
                        Triple(binding.rlDay1, binding.tvDayText1, binding.tvWeekDay1)
                    }
                    2 -> {
                        binding.tvWeekDay2.text = DateUtils.formatDate(list[1].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText2.text = DateUtils.formatDate(list[1].date, "yyyy-MM-dd", "dd")
                        binding.rlDay2.visibility = View.VISIBLE
                        Triple(binding.rlDay2, binding.tvDayText2, binding.tvWeekDay2)
                    }
                    3 -> {
                        binding.tvWeekDay3.text = DateUtils.formatDate(list[2].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText3.text = DateUtils.formatDate(list[2].date, "yyyy-MM-dd", "dd")
                        binding.rlDay3.visibility = View.VISIBLE
                        Triple(binding.rlDay3, binding.tvDayText3, binding.tvWeekDay3)
                    }
                    4 -> {
                        binding.tvWeekDay4.text = DateUtils.formatDate(list[3].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText4.text = DateUtils.formatDate(list[3].date, "yyyy-MM-dd", "dd")
                        binding.rlDay4.visibility = View.VISIBLE
                        Triple(binding.rlDay4, binding.tvDayText4, binding.tvWeekDay4)
                    }
                    5 -> {
                        binding.tvWeekDay5.text = DateUtils.formatDate(list[4].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText5.text = DateUtils.formatDate(list[4].date, "yyyy-MM-dd", "dd")
                        binding.rlDay5.visibility = View.VISIBLE
                        Triple(binding.rlDay5, binding.tvDayText5, binding.tvWeekDay5)
                    }
                    6 -> {
                        binding.tvWeekDay6.text = DateUtils.formatDate(list[5].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText6.text = DateUtils.formatDate(list[5].date, "yyyy-MM-dd", "dd")
                        binding.rlDay6.visibility = View.VISIBLE
                        Triple(binding.rlDay6, binding.tvDayText6, binding.tvWeekDay6)
                    }
                    7 -> {
                        binding.tvWeekDay7.text = DateUtils.formatDate(list[6].date, "yyyy-MM-dd", "EEE")
                        binding.tvDayText7.text = DateUtils.formatDate(list[6].date, "yyyy-MM-dd", "dd")
                        binding.rlDay7.visibility = View.VISIBLE
                        Triple(binding.rlDay7, binding.tvDayText7, binding.tvWeekDay7)
                    }
                    else -> null
                }

                // The triple carries the cell just filled, so one styling path serves all seven
                // positions.
                viewElements?.let {
                    val (dayLayout, dayText, weekDayText) = it
                    val status = list[pos - 1].status
                    // A null or empty remark counts as absent; only a day with a remark gets a
                    // status colour in applyDayStyle.
                    val applyReasonAvailable = !StringUtils.nullToEmpty(list[pos - 1].remark).equals("", ignoreCase = true)
                    applyDayStyle(dayLayout, dayText, weekDayText, status, applyReasonAvailable)
                }
                pos++
            }
        }

        // Click handlers for each day
        private fun onDay1Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            // Order matters here. resetDaySelection first paints this cell as selected and every
            // other cell plain. toggleDaySelection may then undo this cell's highlight if its day
            // was already stored. Only after that is the listener told, so it sees the updated
            // model.
            resetDaySelection(binding.rlDay1, binding.tvDayText1, binding.tvWeekDay1, "")
            // The day text read back from the cell, such as "09", is the value stored in and
            // matched against the shared model.
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText1.text.toString(), binding.rlDay1, binding.tvDayText1, binding.tvWeekDay1)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText1.text.toString())
        }

        /**
         * Follows the same reset, toggle and notify sequence as onDay1Click, applied to cell 2's
         * binding fields.
         */
        private fun onDay2Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay2, binding.tvDayText2, binding.tvWeekDay2, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText2.text.toString(), binding.rlDay2, binding.tvDayText2, binding.tvWeekDay2)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText2.text.toString())
        }

        /**
         * Same sequence as onDay1Click, using cell 3's layout and text views.
         */
        private fun onDay3Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay3, binding.tvDayText3, binding.tvWeekDay3, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText3.text.toString(), binding.rlDay3, binding.tvDayText3, binding.tvWeekDay3)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText3.text.toString())
        }

        /**
         * Same sequence as onDay1Click, using cell 4's layout and text views.
         */
        private fun onDay4Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay4, binding.tvDayText4, binding.tvWeekDay4, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText4.text.toString(), binding.rlDay4, binding.tvDayText4, binding.tvWeekDay4)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText4.text.toString())
        }

        /**
         * Same sequence as onDay1Click, using cell 5's layout and text views.
         */
        private fun onDay5Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay5, binding.tvDayText5, binding.tvWeekDay5, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText5.text.toString(), binding.rlDay5, binding.tvDayText5, binding.tvWeekDay5)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText5.text.toString())
        }

        /**
         * Same sequence as onDay1Click, using cell 6's layout and text views.
         */
        private fun onDay6Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay6, binding.tvDayText6, binding.tvWeekDay6, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText6.text.toString(), binding.rlDay6, binding.tvDayText6, binding.tvWeekDay6)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText6.text.toString())
        }

        /**
         * Same sequence as onDay1Click, using cell 7's layout and text views.
         */
        private fun onDay7Click(applyWeekOffDayModel: ApplyWeekOffDayModel, view: View) {
            resetDaySelection(binding.rlDay7, binding.tvDayText7, binding.tvWeekDay7, "")
            toggleDaySelection(applyWeekOffDayModel.weekName, binding.tvDayText7.text.toString(), binding.rlDay7, binding.tvDayText7, binding.tvWeekDay7)
            onClick.onDayClick(applyWeekOffDayModel.weekName, binding.tvDayText7.text.toString())
        }

        // Update the style of each day based on its status
        private fun applyDayStyle(
            dayLayout: RelativeLayout, dayText: TextView, weekDayText: TextView, status: String, applyReasonAvailable: Boolean
        ) {
            // Only a day with a remark gets white text on a status colour: APPROVED is green,
            // REJECTED red and APPLIED black. Any other status sets no background, so the cell
            // keeps its current fill.
            if (applyReasonAvailable) {
                dayText.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                weekDayText.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                when (status) {
                    "APPROVED" -> setLayoutColor(context, R.color.colorGreen, dayLayout)
                    "REJECTED" -> setLayoutColor(context, R.color.colorRed, dayLayout)
                    "APPLIED" -> setLayoutColor(context, R.color.colorBlack, dayLayout)
                }
            } else {
                // Without a remark the status is ignored and the cell gets black text on white.
                // toggleDaySelection uses this same look to clear a selection.
                dayText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                weekDayText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack))
                setLayoutColor(context, R.color.colorWhite, dayLayout)
            }
        }

        // Highlight the given day and reset the styles of all other days
        private fun resetDaySelection(dayLayout: RelativeLayout, dayText: TextView, weekDayText: TextView, status: String) {
            // Views are compared by identity, so only the passed cell turns white on black. The
            // other six cells go back to black on white, including any that bindDayViews had
            // coloured by status.
            for (textView in dayTextViews) {
                textView.setTextColor(if (textView == dayText) ContextCompat.getColor(context, R.color.colorWhite) else ContextCompat.getColor(context, R.color.colorBlack))
            }
            for (weekDayTextView in weekDayTextViews) {
                weekDayTextView.setTextColor(if (weekDayTextView == weekDayText) ContextCompat.getColor(context, R.color.colorWhite) else ContextCompat.getColor(context, R.color.colorBlack))
            }
            for (layout in dayLayouts) {
                if (layout == dayLayout) {
                    setLayoutColor(context, R.color.colorBlack, layout)
                } else {
                    setLayoutColor(context, R.color.colorWhite, layout)
                }
            }
        }

        // Helper method to set layout color
        private fun setLayoutColor(context: Context, color: Int, relativeLayout: RelativeLayout) {
            // mutate() gives this view its own drawable state, so changing the colour does not
            // recolour other cells that share the same background resource. The cast requires each
            // cell's background to be a GradientDrawable; any other background throws
            // ClassCastException.
            val drawable = relativeLayout.background.mutate() as GradientDrawable
            // color is a colour resource id, resolved here to the actual colour value.
            drawable.setColor(context.resources.getColor(color))
            relativeLayout.setBackground(drawable)
        }

        // Helper method to disable all day layouts
        private fun disableDayLayouts() {
            // Only the enabled flag changes; the colours set by bindDayViews stay as they are.
            for (layout in dayLayouts) {
                layout.isEnabled = false
            }
        }

        // Methods for updating week day model based on selection
        private fun updateWeekDayModel(day: String, weekName: String) {
            // The slot is chosen by week name, and only "1" to "6" store anything; other week
            // names change nothing.
            when (weekName) {
                "1" -> weekDaySelectedModel.day1 = day
                "2" -> weekDaySelectedModel.day2 = day
                "3" -> weekDaySelectedModel.day3 = day
                "4" -> weekDaySelectedModel.day4 = day
                "5" -> weekDaySelectedModel.day5 = day
                "6" -> weekDaySelectedModel.day6 = day
            }
        }

        // Method for toggling day selection
        private fun toggleDaySelection(
            weekName: String,
            day: String,
            rlDay: RelativeLayout,
            tvDayText: TextView,
            tvWeekDay: TextView
        ) {
            // The clicked day's text is looked for in day1 to day6, in that order, and the first
            // matching slot is cleared whichever week it belongs to. For example, if day3 holds
            // "09" and week "1" clicks "09", day3 becomes "" and no slot is set.
            if (day == weekDaySelectedModel.day1) {
                weekDaySelectedModel.day1 = ""
            } else if (day == weekDaySelectedModel.day2) {
                weekDaySelectedModel.day2 = ""
            } else if (day == weekDaySelectedModel.day3) {
                weekDaySelectedModel.day3 = ""
            } else if (day == weekDaySelectedModel.day4) {
                weekDaySelectedModel.day4 = ""
            } else if (day == weekDaySelectedModel.day5) {
                weekDaySelectedModel.day5 = ""
            } else if (day == weekDaySelectedModel.day6) {
                weekDaySelectedModel.day6 = ""
            } else {
                // No slot held this day, so it is stored in the slot for weekName. The return
                // skips the restyle below, so the cell keeps the highlight that resetDaySelection
                // just gave it.
                updateWeekDayModel(day, weekName)
                return
            }
            // This line is reached only when a slot was cleared. The cell goes back to black on
            // white, so a second click on a selected day deselects it and leaves the whole row
            // plain.
            applyDayStyle(rlDay, tvDayText, tvWeekDay, "", false)
        }
    }
}
