/*
 * Shows a list of company holidays. A view model loads them through a CompanyRepository, this
 * screen keeps only those typed NH or FO, and a RecyclerView adapter shows them from a list the
 * activity refills in place. Loads start on create, on restart and on pull-to-refresh, and on
 * create a session is fetched first when no bearer token is held. With no network, a
 * non-cancelable alert appears whose OK finishes the screen. An adapter observer stops the refresh
 * spinner and updates the empty state after each data change.
 */
package com.gardavik.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gardavik.ViewIds
import com.gardavik.adapters.HolidayListAdapter
import com.gardavik.cleardekho.R
import com.gardavik.leave.CompanyRepository
import com.gardavik.helpers.LoadingHelper
import com.gardavik.models.Holiday
import com.gardavik.util.DialogUtils
import com.gardavik.util.NetworkUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.viewmodels.HolidayListViewModel

class HolidayListMainActivity : BaseActivity() {

    private lateinit var holidayListAdapter: HolidayListAdapter
    private lateinit var holidayListViewModel: HolidayListViewModel
    /**
     * Given to the adapter in setupAdapter, then cleared and refilled in place by onHolidaysLoaded
     * before notifyDataSetChanged is called.
     */
    private lateinit var holidayArrayList: ArrayList<Holiday>
    private lateinit var contentManager: LoadingHelper
    private lateinit var scrollObserver: RecyclerView.AdapterDataObserver

    // ── Lifecycle ──────────────────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        holidayListViewModel = ViewModelProvider(
            this,
            HolidayListViewModel.HolidayListViewModelFactory(CompanyRepository(this))
        )[HolidayListViewModel::class.java]
        setContentView(R.layout.activity_holiday_list_main)
        // The network check comes before the token check, so an offline user gets the alert even
        // without a token. contentManager is lateinit, so bindViews must already have set it here
        // or the access throws.
        when {
            !NetworkUtils.isNetworkAvailable(this) -> {
                contentManager.hideLoading()
                DialogUtils.showAlert(
                    this,
                    "No Internet Connection",
                    "There is No Internet Connection, Please Connect and Try again Later.",
                    "OK",
                    { finishAfterDialog() },
                    false,
                    false
                )
            }

            // Without a bearer token a session is fetched first, and holidays load only on its
            // success. On failure the error dialog is shown and no load is started.
            StringUtils.bearerToken.isNullOrEmpty() -> {
                contentManager.showLoading()
                SessionManager.fetchSession(this, object : SessionManager.SessionCallback {
                    override fun onSuccess(response: String) {
                        contentManager.hideLoading()
                        holidayListViewModel.loadHolidays(this@HolidayListMainActivity, true)
                    }

                    override fun onError(message: String) {
                        contentManager.hideLoading()
                        DialogUtils.showError(this@HolidayListMainActivity, message)
                    }
                })
            }

            else -> {
                holidayListViewModel.loadHolidays(this, true)
            }
        }
    }

    /**
     * Coming back to the screen reloads whenever the network is up, showing the loading view
     * first. Unlike onCreate, it does not check for a bearer token.
     */
    override fun onRestart() {
        super.onRestart()
        when {
            !NetworkUtils.isNetworkAvailable(this) -> {
                contentManager.hideLoading()
                DialogUtils.showAlert(
                    this,
                    "No Internet Connection",
                    "There is No Internet Connection, Please Connect and Try again Later.",
                    "OK",
                    { finishAfterRestartDialog() },
                    false,
                    false
                )
            }

            else -> {
                contentManager.showLoading()
                holidayListViewModel.loadHolidays(this, true)
            }
        }
    }

    override fun bindViews() {
        holidayArrayList = ArrayList()
        contentManager = LoadingHelper(findViewById(R.id.root))
        observeHolidays()
    }

    override fun setListeners() {
        val btnBack: ImageView = findViewById(ViewIds.backButton)
        btnBack.setOnClickListener { v -> onBackButtonClick(v) }
        val swipe: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
        swipe.setOnRefreshListener { onRefreshRequested() }
    }

    override fun loadData() {
        // holidays is nullable, so when the LiveData is null nothing is observed and
        // onHolidaysLoaded never runs.
        holidayListViewModel.holidays?.observe(this) { holidays -> onHolidaysLoaded(holidays) }
    }

    override fun setupToolbar() {
    }

    override fun setupAdapter() {
        val recyclerView: RecyclerView = findViewById(ViewIds.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this@HolidayListMainActivity)
        holidayListAdapter = HolidayListAdapter(this, holidayArrayList)
        val recyclerView_: RecyclerView = findViewById(ViewIds.recyclerView)
        recyclerView_.adapter = holidayListAdapter
        // notifyDataSetChanged in onHolidaysLoaded reaches onChanged, which clears the refresh
        // spinner and passes false to updateEmptyState when the adapter holds zero rows.
        scrollObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val swipe: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
                swipe.isRefreshing = false
                contentManager.updateEmptyState(holidayListAdapter.itemCount != 0)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                val swipe: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
                swipe.isRefreshing = false
                contentManager.updateEmptyState(holidayListAdapter.itemCount != 0)
            }
        }
        holidayListAdapter.registerAdapterDataObserver(scrollObserver)
    }

    private fun observeHolidays() {
        // A view model error hides the loading view and passes false to updateEmptyState before
        // the message is shown.
        holidayListViewModel.errorMessage.observe(this) { message -> showLoadError(message) }
    }

    private fun showLoadError(message: String?) {
        contentManager.hideLoading()
        contentManager.updateEmptyState(false)
        DialogUtils.showMessage(this, message, null)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onHolidaysLoaded(holidays: ArrayList<Holiday>?) {
        contentManager.hideLoading()
        // A null or empty result leaves the earlier rows and the adapter untouched and only
        // updates the empty state.
        if (holidays != null && holidays.size > 0) {
            holidayArrayList.clear()
            holidayArrayList.addAll(holidays)
            // Keeps only holidays whose trimmed type code is NH or FO, ignoring case. For the
            // codes " nh ", "FO" and "RH", the first two are kept and the third is dropped.
            val filterHolidays = ArrayList<Holiday>()
            for (holiday: Holiday in holidayArrayList) {
                if (StringUtils.checkEmptyOrNull(holiday.holidayTypeCode).trim().equals("NH", ignoreCase = true) ||
                    StringUtils.checkEmptyOrNull(holiday.holidayTypeCode).trim().equals("FO", ignoreCase = true)
                ) {
                    filterHolidays.add(holiday)
                }
            }
            holidayArrayList.clear()
            // If nothing matches, the list stays cleared so the adapter shows zero rows, and the
            // empty state is also updated here directly.
            if (!filterHolidays.isEmpty()) {
                holidayArrayList.addAll(filterHolidays)
            } else {
                contentManager.updateEmptyState(false)
            }
            holidayListAdapter.notifyDataSetChanged()
        } else {
            contentManager.updateEmptyState(false)
        }
    }

    private fun finishAfterDialog() {
        finish()
    }

    private fun finishAfterRestartDialog() {
        finish()
    }

    private fun onBackButtonClick(view: View) {
        @Suppress("DEPRECATION")
        onBackPressed()
    }

    private fun onRefreshRequested() {
        val swipe: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
        // The swipe spinner stops at once, and progress is shown through contentManager instead.
        swipe.isRefreshing = false
        contentManager.showLoading()
        // Without a token no reload is tried, and the empty state is recomputed from the adapter's
        // current row count.
        if (!StringUtils.bearerToken.isNullOrEmpty()) {
            holidayListViewModel.loadHolidays(this, true)
        } else {
            val swipe_: SwipeRefreshLayout = findViewById(ViewIds.swipeRefreshLayout)
            swipe_.isRefreshing = false
            contentManager.updateEmptyState(holidayListAdapter.itemCount != 0)
        }
    }

    companion object {
        /**
         * Builds an explicit intent that starts this screen, with no extras added.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, HolidayListMainActivity::class.java)
        }
    }
}
