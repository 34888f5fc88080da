/*
 * Shows an approver two reimbursement lists for one month and an optional site: a monthly list
 * inside a swipe-to-refresh layout and a pending list, each with a count and a collapsible header.
 * The view model supplies both lists and a task trail through three LiveData streams observed in
 * loadData. The callbacks refill shared lists in place and notify the adapters. Month, site and
 * role are kept in fields that every reimbursement load reads, so changing month or site means
 * updating those fields before requesting again. Item taps open the details screen or fetch a
 * trail shown in a dialog, and the two headers act as an accordion where opening one closes the
 * other.
 */
package com.gardavik.activities.reimbrusement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gardavik.activities.BaseActivity
import com.gardavik.adapters2.ReimbursementListAdapter
import com.gardavik.repository.reimbursement.ReimbursementRepository
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.fragments.reimbursement.TrailDialog
import com.gardavik.fragments.search.DeviceFilterFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.ProjectModels.TaskTrail
import com.gardavik.models.filter.FilterListModel
import com.gardavik.models.reimbursement.ExpenseModel
import com.gardavik.viewmodels.reimbursement.ReimbursementViewModel
import com.gardavik.util.DateUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.util.ViewUtils
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class ApproverReimbursementActivity : BaseActivity() {

    private var loader: LoadingHelper? = null
    private var viewModel: ReimbursementViewModel? = null
    private var reimbursementList: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var reimbursementAdapter: ReimbursementListAdapter? = null
    private var calendarFilterText: TextView? = null
    /**
     * selectedMonth is one-based (January is 1) and is set from Calendar.MONTH plus one. Together
     * with selectedYear it builds the day-first string sent in every reimbursement request.
     */
    private var selectedYear = 0
    private var selectedMonth = 0
    private var monthlyLayout: RelativeLayout? = null
    private var pendingLayout: RelativeLayout? = null
    private var pendingList: RecyclerView? = null
    private var pendingAdapter: ReimbursementListAdapter? = null
    private var monthlyArrow: ImageView? = null
    private var pendingArrow: ImageView? = null
    private var pendingCount: TextView? = null
    private var monthlyCount: TextView? = null
    private var monthName: TextView? = null
    private lateinit var siteAutoComplete: AutoCompleteTextView
    private var sites: ArrayList<FilterListModel>? = null
    /**
     * Expansion flags for the two headers. The onClick branches collapse the other list when one
     * header is toggled, but onPendingLoaded sets monthlyExpanded without touching
     * pendingExpanded.
     */
    private var monthlyExpanded = false
    private var pendingExpanded = false
    /**
     * Only fetchTrail sets this, and it is cleared when the dialog opens. A trail emission that
     * arrives without a pending request therefore hides the loader but opens no dialog.
     */
    private var trailRequested = false
    /**
     * Backing lists handed to the two adapters. The load callbacks clear and refill them in place
     * rather than replacing them, then notify the matching adapter.
     */
    private val monthlyReimbursements: ArrayList<ExpenseModel> = ArrayList()
    /**
     * The approver role string sent with every load, trail and details request from this screen.
     */
    private var role = AppConstants.UserRole.APPROVER.toString()
    private val pendingReimbursements: ArrayList<ExpenseModel> = ArrayList()
    /**
     * Empty means no site filter. It is set by selectMatchingSite or the site picker and emptied
     * by clearSiteFilter.
     */
    private var selectedSiteId = ""


    /**
     * Registers the three observers with this activity as lifecycle owner. Then, if sites has been
     * created (bindViews does this), it preselects the site whose name matches the session's site.
     */
    override fun loadData() {
        viewModel?.monthlyLiveData()?.observe(this) { res-> onMonthlyLoaded(res) }
        viewModel?.trailLiveData()?.observe(this) { res -> showTrailDialog(res) }
        viewModel?.pendingLiveData()?.observe(this) { res -> onPendingLoaded(res) }

        sites?.let {
            selectMatchingSite(it)
        }
    }

    /**
     * Builds two adapters with identical click behaviour over the two backing lists. A row tap
     * opens ReimbursementDetailsActivity for that id with the approver role, and a trail tap
     * starts fetchTrail.
     */
    override fun setupAdapter() {
        reimbursementList?.layoutManager = LinearLayoutManager(this)
        reimbursementAdapter = ReimbursementListAdapter(
            monthlyReimbursements,
            role,
            object :
                ReimbursementListAdapter.ReimbursementClickListener {
                override fun onCallerClick(reimbursementId: String) {
                    startActivity(
                        ReimbursementDetailsActivity.companion.createIntent(
                            this@ApproverReimbursementActivity,
                            reimbursementId,
                            role
                        )
                    )
                }

                override fun onTrailClick(reimbursementId: String) {
                    fetchTrail(reimbursementId)
                }
            })
        reimbursementList?.adapter = reimbursementAdapter

        // Same setup as the monthly adapter, but over pendingReimbursements and bound to the
        // pending RecyclerView.
        pendingList?.layoutManager = LinearLayoutManager(this)
        pendingAdapter = ReimbursementListAdapter(
            pendingReimbursements,
            role,
            object :
                ReimbursementListAdapter.ReimbursementClickListener {
                override fun onCallerClick(reimbursementId: String) {
                    startActivity(
                        ReimbursementDetailsActivity.companion.createIntent(
                            this@ApproverReimbursementActivity,
                            reimbursementId,
                            role
                        )
                    )
                }

                override fun onTrailClick(reimbursementId: String) {
                    fetchTrail(reimbursementId)
                }
            })
        pendingList?.adapter = pendingAdapter
    }

    override fun setupToolbar() {
    }

    /**
     * Dispatches clicks for the views registered in setListeners: back icon, month label, site
     * field, clear icon and both headers.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_toolbar_back_icon -> onBackPressed()
            R.id.tv_calender_filter -> showMonthPicker()
            R.id.ivSiteClear -> clearSiteFilter(siteAutoComplete,findViewById(R.id.ivSiteClear))
            R.id.atvSelectSite -> showSitePicker()
            R.id.ll_monthly -> {
                monthlyExpanded = !monthlyExpanded
                // The swipe layout shows only when the header is expanded and the monthly list has
                // items. The arrow follows the flag alone.
                ViewUtils.setVisible(if(monthlyReimbursements.size > 0) monthlyExpanded else false, swipeRefreshLayout)
                monthlyArrow?.setImageResource(
                    if (monthlyExpanded) R.drawable.round_keyboard_arrow_down_black_24 else R.drawable.right_arrow_1
                )
                // Toggling the monthly header collapses the pending list if it was open, so this
                // branch never leaves both open.
                if (pendingExpanded) {
                    pendingExpanded = !pendingExpanded
                    ViewUtils.setVisible(pendingExpanded, pendingList)
                    pendingArrow?.setImageResource(
                        if (pendingExpanded) R.drawable.round_keyboard_arrow_down_black_24 else R.drawable.right_arrow_1
                    )
                }
            }
            R.id.ll_pending -> {
                pendingExpanded = !pendingExpanded
                ViewUtils.setVisible(pendingExpanded, pendingList)
                pendingArrow?.setImageResource(
                    if (pendingExpanded) R.drawable.round_keyboard_arrow_down_black_24 else R.drawable.right_arrow_1
                )
                // Mirror of the monthly branch: toggling the pending header collapses the monthly
                // list if it was open.
                if (monthlyExpanded) {
                    monthlyExpanded = !monthlyExpanded
                    ViewUtils.setVisible(monthlyExpanded, swipeRefreshLayout)
                    monthlyArrow?.setImageResource(
                        if (monthlyExpanded) R.drawable.round_keyboard_arrow_down_black_24 else R.drawable.right_arrow_1
                    )
                }
            }
        }
    }

    /**
     * Creates the view model through its factory with a repository bound to this activity and sets
     * the layout. The first load of both lists is posted to the main thread one second later
     * rather than called directly.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val repository = ReimbursementRepository(this)
        viewModel = ViewModelProvider(
            this,
            ReimbursementViewModel.ViewModelFactory(repository)
        ).get(
            ReimbursementViewModel::class.java
        )
        prepareData()
        setContentView(R.layout.activity_approver_reimbursement)
        Handler(Looper.getMainLooper()).postDelayed({
            loadAllReimbursements()
        }, 1000)
    }

    /**
     * Returning to this screen reloads both the false-flag and true-flag requests for the
     * selected month and site.
     */
    override fun onRestart() {
        super.onRestart()
        loadAllReimbursements()
    }

    /**
     * Looks up the views and copies the saved site list from PrefUtils into a new sites list.
     * Swipe-to-refresh triggers refreshMonthData, which sends only the false-flag request.
     */
    override fun bindViews() {
        (findViewById<View>(R.id.tv_toolbar_title) as TextView).text = "Reimbursement"
        calendarFilterText = findViewById(R.id.tv_calender_filter)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        loader = LoadingHelper(findViewById(R.id.root))
        reimbursementList = findViewById(R.id.rv_reimbursement_list)
        siteAutoComplete = findViewById(R.id.atvSelectSite)
        pendingList = findViewById(R.id.rv_pending_reimbursement_list)
        monthlyLayout = findViewById(R.id.ll_monthly)
        pendingLayout = findViewById(R.id.ll_pending)
        sites = ArrayList()
        monthlyArrow = findViewById(R.id.iv_monthly_arrow)
        pendingArrow = findViewById(R.id.iv_pending_arrow)
        pendingCount = findViewById(R.id.tv_pending_count)
        monthlyCount = findViewById(R.id.tv_monthly_count)
        monthName = findViewById(R.id.tv_month_name)
        sites?.addAll(PrefUtils.getSiteList(this))

        swipeRefreshLayout?.setOnRefreshListener {
            refreshMonthData()
        }
    }

    /**
     * Initialises the month filter to the current month. Calendar.MONTH is zero-based, so in March
     * it reads 2 and selectedMonth becomes 3. Both labels show that month's name, and the header
     * adds the year.
     */
    override fun setListeners() {
        (findViewById<View>(R.id.iv_toolbar_back_icon) as ImageView).setOnClickListener(this)
        siteAutoComplete.setOnClickListener(this)
        val calendar = Calendar.getInstance()
        selectedYear = calendar[Calendar.YEAR]
        selectedMonth = calendar[Calendar.MONTH] + 1
        calendarFilterText?.text = DateUtils.getMonthName(selectedMonth)
        monthName?.text =
            "This Month (" + DateUtils.getMonthName(selectedMonth) + " " + selectedYear + ")"
        calendarFilterText?.setOnClickListener(this)
        monthlyLayout?.setOnClickListener(this)
        pendingLayout?.setOnClickListener(this)
        findViewById<ImageView>(R.id.ivSiteClear).setOnClickListener(this)
    }

    private fun prepareData() {
    }

    /**
     * Hides the loader on every trail emission, but opens TrailDialog only when fetchTrail asked
     * for it. The flag is reset so the next emission is ignored unless another request is made.
     */
    private fun showTrailDialog(trail: ArrayList<TaskTrail>) {
        loader?.hide()
        if (!trailRequested) return
        trailRequested = false
        TrailDialog()
            .setData(trail)
            .show(supportFragmentManager, "Trail")
    }

    /**
     * Shows the loader and marks a trail request before asking the view model, so that
     * showTrailDialog accepts the result. The trail is requested with the role and the current
     * site id.
     */
    private fun fetchTrail(reimbursementId: String) {
        loader?.show()
        trailRequested = true
        viewModel?.loadTrail(reimbursementId, role, selectedSiteId)
    }

    /**
     * Stops the swipe spinner and the loader, then replaces the monthly items with the emitted
     * list and updates the count. A null list throws at the non-null assertion.
     */
    private fun onMonthlyLoaded(reimbursements: ArrayList<ExpenseModel>?) {
        Log.d("InActivity","OnSuccess=> $reimbursements")
        swipeRefreshLayout?.isRefreshing
        swipeRefreshLayout?.isRefreshing = false
        loader?.hide()
        monthlyReimbursements.clear()
        monthlyReimbursements.addAll(reimbursements!!)
        monthlyCount?.text = monthlyReimbursements.size.toString()
        reimbursementAdapter?.notifyDataSetChanged()
    }

    /**
     * Replaces the pending items and count like onMonthlyLoaded, then shows or hides the pending
     * header according to whether any items arrived.
     */
    private fun onPendingLoaded(reimbursements: ArrayList<ExpenseModel>) {
        loader?.hide()
        pendingReimbursements.clear()
        pendingReimbursements.addAll(reimbursements)
        pendingCount?.text = pendingReimbursements.size.toString()
        pendingAdapter?.notifyDataSetChanged()

        // The pending header shows only with pending items. With none, monthlyExpanded is set to
        // true. Unlike the ll_monthly branch, this shows the monthly list without
        // checking whether it has items.
        ViewUtils.setVisible(pendingReimbursements.size > 0, pendingLayout)
        if(pendingReimbursements.size < 1) {
            monthlyExpanded = true
            ViewUtils.setVisible(monthlyExpanded, swipeRefreshLayout)
            monthlyArrow?.setImageResource(
                if (monthlyExpanded) R.drawable.round_keyboard_arrow_down_black_24 else R.drawable.right_arrow_1
            )
        }
    }

    /**
     * Opens the site filter with position 1, which selects the site branch in showSiteFilter. With
     * a null or empty site list only a toast is shown.
     */
    private fun showSitePicker() {
        sites?.let {
            if(it.size > 0) {
                showSiteFilter(it, siteAutoComplete,1, "Select Site")
                return
            }
        }

        Toast.makeText(this,"No Sites Available To Show", Toast.LENGTH_SHORT).show()
    }

    /**
     * Reloads both flag variants for the current month and site. It is called from the delayed
     * site-selection callback.
     */
    private fun reloadSelectedMonth() {
        loadAllReimbursements()
    }

    /**
     * Reloads only the false-flag request for the selected month and site. The day is fixed at 1,
     * so for May 2024 the string passed is 1-5-2024, together with the patterns dd-MM-yyyy and
     * MMM-yyyy.
     */
    private fun refreshMonthData() {
        viewModel?.loadReimbursements(
            this,
            DateUtils.getFormattedDate(
            "1-"+selectedMonth+"-"+selectedYear,
            "dd-MM-yyyy",
            "MMM-yyyy"),
            role, false, selectedSiteId
        )
    }

    /**
     * The same month and site are requested twice, differing only in the boolean flag.
     * refreshMonthData and the month picker send only the false variant.
     */
    private fun loadAllReimbursements() {
        viewModel?.loadReimbursements(
            this,
            DateUtils.getFormattedDate(
            "1-"+selectedMonth+"-"+selectedYear,
            "dd-MM-yyyy",
            "MMM-yyyy"),
            role, false,selectedSiteId
        )
        viewModel?.loadReimbursements(
            this,
            DateUtils.getFormattedDate(
            "1-"+selectedMonth+"-"+selectedYear,
            "dd-MM-yyyy",
            "MMM-yyyy"),
            role, true, selectedSiteId
        )
    }

    /**
     * Empties the field and the site id and hides the clear icon, but sends no request. The next
     * load runs without a site filter.
     */
    private fun clearSiteFilter(view: AutoCompleteTextView, ivClear: ImageView) {
        view.setText("")
        selectedSiteId = ""
        ivClear.visibility = View.GONE
    }

    /**
     * Position 1 is the only case with extra handling: choosing a site shows the clear icon,
     * stores its id and reloads both lists after a one-second delay. For any other position only
     * the field text changes.
     */
    private fun showSiteFilter(list: ArrayList<FilterListModel>, view: AutoCompleteTextView, position: Int, placeholder: String) {
        val siteFilter = DeviceFilterFragment(this, list, placeholder)
        siteFilter.setListener(object : DeviceFilterFragment.OnDeviceSelectionListener{
            override fun onDeviceSelected(filterListModel: FilterListModel) {
                view.setText(filterListModel.name)

                if (position == 1) {
                    findViewById<ImageView>(R.id.ivSiteClear).visibility = View.VISIBLE
                    selectedSiteId = filterListModel.id

                        System.out.println("siteListId" + selectedSiteId)
                        Handler(Looper.getMainLooper()).postDelayed({
                            reloadSelectedMonth()
                        }, 1000)
                }
            }
        })
        siteFilter.show(supportFragmentManager, DeviceFilterFragment.Companion.tag)
    }

    /**
     * Lets the user pick a month up to the current one within the current year. On acceptance it
     * updates the one-based month fields and both labels, then reloads the false-flag list only.
     */
    private fun showMonthPicker() {
        // Use the current date as the default date in the picker
        val calendar = Calendar.getInstance()
        val currentMonth = calendar.get(Calendar.MONTH)
        val currentDay = calendar.get(Calendar.DAY_OF_MONTH)
        val currentYear = calendar.get(Calendar.YEAR)
        val myCalendarTo = GregorianCalendar()
        myCalendarTo.time = Date()
        myCalendarTo.add(Calendar.YEAR, 1)
        val maxDateMonth = myCalendarTo[Calendar.MONTH]
        val myCalendar = GregorianCalendar()
        myCalendar.time = Date()
        myCalendar.add(Calendar.MONTH, -6)
        val minDateMonth = myCalendar[Calendar.MONTH]
        val minDateYear = myCalendar[Calendar.YEAR]
        val builder = MonthPickerDialog(
            this,
            { selectedMonth, selectedYear ->
                Log.d("Selected Year and Month", "$selectedYear $selectedMonth")
                // The picker month is zero-based. A pick is rejected only when its year is the
                // current one and its month is later than the current month. In April
                // (currentMonth 3), May gives 4 - 1 >= 3 and is rejected, while April gives 2 >= 3
                // and passes.
                if (currentYear == selectedYear && selectedMonth - 1 >= currentMonth) {
                    Toast.makeText( this, "Please select previous or current month", Toast.LENGTH_SHORT).show()
                } else {
                    calendar[Calendar.YEAR] = selectedYear
                    calendar[Calendar.MONTH] = selectedMonth + 1
                    calendar[Calendar.DAY_OF_MONTH] = 0
                    calendar[Calendar.HOUR_OF_DAY] = 0
                    calendar[Calendar.MINUTE] = 0
                    calendar[Calendar.SECOND] = 0
                    calendar[Calendar.MILLISECOND] = 0
                    this.selectedYear = selectedYear
                    // Stores the picker's zero-based month plus one, matching the one-based
                    // convention set in setListeners.
                    this.selectedMonth = selectedMonth + 1
                    calendarFilterText?.text = DateUtils.getMonthName(this.selectedMonth)
                    monthName?.text =
                        "This Month (" + DateUtils.getMonthName(this.selectedMonth) + " " + this.selectedYear + ")"

                    // The request is sent only when StringUtils.bearerToken is non-null and
                    // non-empty. Otherwise the labels change but the lists keep their previous
                    // items.
                    StringUtils.bearerToken?.let { token ->
                        if (token.isNotEmpty()) {
                            viewModel?.loadReimbursements(
                                this,
                                DateUtils.getFormattedDate(
                                    "1-"+this.selectedMonth+"-"+this.selectedYear,
                                    "dd-MM-yyyy",
                                    "MMM-yyyy"),
                                role,
                                false,
                                selectedSiteId
                            )
                        }
                    }
                }
            },
            currentYear,
            currentMonth)
        builder.setMonth(6)
        builder.setMinYear(2020)
        builder.setYear(currentYear)
        builder.setMonth(currentMonth)
        builder.setTitle("Select month")
        // logMonthSelected only logs and ignoreMonth does nothing. The accepted month is handled
        // in the constructor callback above.
        builder.setOnMonthSelected { month: Int -> logMonthSelected(month) }
        builder.setOnMonthIgnored { month: Int -> ignoreMonth(month) }
        builder.create().show()
    }
    private fun logMonthSelected(month: Int) {
        Log.d("Month Selected", "" + month)
    }
    private fun ignoreMonth(month: Int) {
    }

    private fun selectMatchingSite(sitesList: ArrayList<FilterListModel>) {

        if (sitesList!=null && sitesList.size > 0) {
            for (siteListItem in sitesList) {
                // The site name is compared with SessionManager.getSiteName(),
                // trimmed and ignoring case. The loop does not stop at a match, so the last match
                // wins.
                if (siteListItem.name.toString().trim().equals(SessionManager.getSiteName().toString().trim(),
                        ignoreCase = true)) {
                    // A match sets both the filter id and the visible field text, but does not
                    // show the clear icon or start a load.
                    selectedSiteId = siteListItem.id
                    siteAutoComplete.setText(siteListItem.name)
                }
            }
        }
    }

    companion object {

        /**
         * Plain explicit intent with no extras; this screen fixes its role to approver itself.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ApproverReimbursementActivity::class.java)
        }
    }
}
