/*
 * Shows one employee's week-off request for a given month, year and week, and lets an approver
 * approve or reject it. onCreate runs its steps in a fixed order: the view model and loader first,
 * then the intent extras, the listeners and the adapter, and only then the request and the
 * observers. These steps share the activity's fields. Three LiveData streams drive the screen: the
 * list, a list error, and the result of a status update. Tapping a day fills appliedDate and
 * approvedDate, which the approve button sends with status "2", while reject sends "3".
 */
package com.gardavik.activities.weekOff

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.gardavik.weekoff2.ApplyWeekOffAdapter
import com.gardavik.cleardekho.R
import com.gardavik.weekoff3.WeekOffViewModel
import com.gardavik.databinding.ApproverBinding
import com.gardavik.helpers.LoadingHelper
import com.gardavik.model.weekoff.ApplyWeekOffDayModel
import com.gardavik.model.weekoff.ApproverWeekOffModel
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils.bearerToken
import com.gardavik.util.NetworkUtils.isNetworkAvailable
import com.gardavik.util.DialogUtils.showDialog
import com.gardavik.util.DialogUtils.showDialogWithIcon
import com.gardavik.viewmodels.weekoff.UserWeekOffViewModel

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Needs the extras written by createIntent. Launching without APPROVER_MODEL fails in
 * readIntentExtras.
 */
class ApplyForApproveWeekOffMainActivity : AppCompatActivity(), View.OnClickListener {
    private var approverModel: ApproverWeekOffModel = ApproverWeekOffModel()
    private var month: Int = 0
    private var week: Int = 0
    private var year: Int = 0
    /**
     * An empty string means no date is picked yet. The approve handler checks appliedDate for this
     * before sending anything.
     */
    private var approvedDate: String = ""
    private var appliedDate: String = ""
    private var selectedWeek: String? = null
    /**
     * Set by the button handlers before the request, so onApprovalResult can tell which success
     * message to show.
     */
    private var isApproveAction: Boolean = false
    /**
     * Set only when the first item's status is empty. It turns the reject button into a Cancel
     * that leaves the screen without sending a request.
     */
    private var isAlreadyProcessed: Boolean = false

    private lateinit var userWeekOffViewModel: UserWeekOffViewModel
    private lateinit var binding: ApproverBinding
    private lateinit var applyApproverWeekOffList: ArrayList<ApplyWeekOffDayModel>
    private lateinit var applyApproverWeekOffAdapter: ApplyWeekOffAdapter
    private var daysApprovedList = HashMap<String, String>()
    private var daysCantApprovedList = HashMap<String, String>()
    private val daysApprovedArrayList = HashSet<HashMap<String, String>>()
    private lateinit var contentManager: LoadingHelper
    private val monthsMap = LinkedHashMap<Int, String>()

    companion object {
        fun createIntent(
            context: Context,
            approverWeekOffModel: ApproverWeekOffModel,
            month: Int,
            year: Int,
            week: Int
        ): Intent {
            // These keys must match the ones readIntentExtras reads. A missing int extra is read
            // back as 0.
            val intent = Intent(context, ApplyForApproveWeekOffMainActivity::class.java).apply {
                putExtra("APPROVER_MODEL", approverWeekOffModel)
                putExtra("MONTH", month)
                putExtra("WEEK", week)
                putExtra("YEAR", year)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_apply_for_approve_week_off_main)

        // The view model, loader and list are created here because the adapter, the fetch and the
        // observers below all use these lateinit fields.
        initViewModel()
        setScreenTitle()
        // Must run before fetchWeekOffData, which sends approverModel, month, year and week.
        readIntentExtras()
        setClickListeners()
        // Must run before the observers. onWeekOffListLoaded calls notifyDataSetChanged on the
        // lateinit adapter.
        setupRecyclerView()
        fetchWeekOffData()
        observeViewModel()
    }

    /**
     * Requests the data again each time the activity comes back from the stopped state, so the
     * list is refreshed.
     */
    override fun onRestart() {
        super.onRestart()
        fetchWeekOffData()
    }

    private fun initViewModel() {
        userWeekOffViewModel = ViewModelProviders.of(
            this,
            UserWeekOffViewModel.UserWeekOffViewModelFactory(WeekOffViewModel())
        )[UserWeekOffViewModel::class.java]

        // The loader sits on the root view. It is shown before each request and hidden by every
        // observer callback.
        contentManager = LoadingHelper(findViewById(R.id.root))
        applyApproverWeekOffList = ArrayList()
    }

    private fun setClickListeners() {
        binding.ivToolbarBackIcon.setOnClickListener(this)
        binding.btnReject.setOnClickListener(this)
        binding.btnApprove.setOnClickListener(this)
    }

    private fun observeViewModel() {
        userWeekOffViewModel.weekOffData.observe(this, ::onWeekOffListLoaded)
        userWeekOffViewModel.weekOffStatus.observe(this, ::onWeekOffListError)
        userWeekOffViewModel.applyStatus.observe(this, ::onApprovalResult)
    }

    /**
     * Only the first item's status decides the buttons. A status that is neither "APPLIED" nor
     * empty hides both buttons. "APPLIED" shows both and takes the dates from its entries. Empty
     * shows both and relabels reject as Cancel. A null or empty list leaves the old rows and
     * buttons as they were.
     */
    private fun onWeekOffListLoaded(weekOffList: ArrayList<ApplyWeekOffDayModel>?) {
        contentManager.hide()
        weekOffList?.let { weekOffArrayList ->
            if (weekOffArrayList.size > 0) {
                applyApproverWeekOffList.clear()
                // The adapter holds this same list object, so clearing and refilling it and then
                // notifying updates the rows in place.
                applyApproverWeekOffList.addAll(weekOffArrayList)
                applyApproverWeekOffAdapter.notifyDataSetChanged()

                if (!applyApproverWeekOffList[0].status.equals("APPLIED", ignoreCase = true) &&
                    !applyApproverWeekOffList[0].status.equals("", ignoreCase = true)
                ) {
                    binding.apply {
                        btnApprove.visibility = View.GONE
                        btnReject.visibility = View.GONE
                    }
                } else if (applyApproverWeekOffList[0].status.equals("APPLIED", ignoreCase = true)) {
                    binding.apply {
                        btnApprove.visibility = View.VISIBLE
                        btnReject.visibility = View.VISIBLE
                    }

                    // Every entry marked "APPLIED" overwrites both dates, so the last such entry
                    // wins. Its raw date is used as it is, without the year-month prefix added on
                    // tap.
                    for (dateEntry in weekOffArrayList[0].dateEntries) {
                        if (dateEntry.status.equals("APPLIED", ignoreCase = true)) {
                            appliedDate = dateEntry.date
                            approvedDate = dateEntry.date
                        }
                    }
                } else {
                    // This branch is reached only when the first status is the empty string.
                    isAlreadyProcessed = true
                    binding.apply {
                        btnApprove.visibility = View.VISIBLE
                        btnReject.visibility = View.VISIBLE
                        btnReject.text = "Cancel"
                    }
                }
            }
        }
    }

    /**
     * Clears the rows and shows the error text. Pressing OK closes the activity.
     */
    private fun onWeekOffListError(error: String?) {
        contentManager.hide()
        applyApproverWeekOffList.clear()
        applyApproverWeekOffAdapter.notifyDataSetChanged()
        
        showDialog(
            this,
            "Failed",
            error,
            "OK",
            { finishOnError() },
            false,
            false
        )
        contentManager.isRetryVisible = false
    }


    /**
     * A null or false result counts as a failure. The back icon is turned back on here because
     * onClick turned it off. The approve and reject buttons stay disabled, since every dialog's OK
     * finishes the activity.
     */
    private fun onApprovalResult(isEnabled: Boolean?) {
        contentManager.hide()
        binding.ivToolbarBackIcon.isEnabled = true


        if (isEnabled == true) {
            if (isApproveAction) showDialogWithIcon(
                this,
                "Success",
                "WeekOff Approved Successfully",
                "OK",
                { finishAfterApproval() },
                false,
                true,
                R.drawable.applied
            )
            else showDialogWithIcon(
                this,
                "Success",
                "WeekOff Rejected",
                "OK",
                { finishAfterRejection() },
                false,
                true,
                R.drawable.applied
            )
        } else {
            showDialogWithIcon(
                this,
                "Failed",
                "Applying Failed",
                "OK",
                { finishAfterFailure() },
                false,
                true,
                R.drawable.rejected
            )
        }
    }


    private fun finishAfterApproval() {
        finish()
    }

    private fun finishAfterRejection() {
        finish()
    }

    private fun finishAfterFailure() {
        finish()
    }

    private fun finishOnError() {
        finish()
    }

    private fun goBack() {
        onBackPressed()
    }

    private fun readIntentExtras() {
        intent?.let {
            // The !! makes a missing model extra throw as soon as the activity is created.
            approverModel = intent.getParcelableExtra("APPROVER_MODEL")!!
            month = intent.getIntExtra("MONTH", 0)
            week = intent.getIntExtra("WEEK", 0)
            year = intent.getIntExtra("YEAR", 0)
        }
    }

    /**
     * With no network it sends nothing and offers a way back. Otherwise it shows the loader and
     * calls deleteWeekOff with the employee id, month, year and week as strings. It refreshes the
     * session first when the token is empty.
     */
    private fun fetchWeekOffData() {
        if (isNetworkAvailable(this)) {
            contentManager.show()

            if (bearerToken.isEmpty() || bearerToken == null) {
                SessionManager.refreshSession(
                    this,
                    object : SessionManager.SessionCallback {
                        override fun onSuccess(message: String?) {
                            contentManager.show()
                            userWeekOffViewModel.deleteWeekOff(
                                this@ApplyForApproveWeekOffMainActivity,
                                approverModel.employeeId, month.toString(), year.toString(), week.toString()
                            )
                        }

                        // When the refresh fails, the loader is hidden and no request is made, so
                        // the screen stays empty.
                        override fun onFailure(errorMessage: String?) {
                            contentManager.hide()
                            return
                        }
                    }
                )
            } else {
                userWeekOffViewModel.deleteWeekOff(
                    this@ApplyForApproveWeekOffMainActivity,
                    approverModel.employeeId, month.toString(), year.toString(), week.toString()
                )
            }
        } else {
            showDialog(
                this, "No Internet Connection",
                "There is No Internet Connection, Please Connect and Try again Later.",
                "OK", { goBack() }, false, false
            )
        }

    }

    /**
     * Approve and reject disable all three controls before doing anything. This blocks a second
     * tap while a request is running.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.ivToolbarBackIcon -> {
                onBackPressed()
            }

            binding.btnApprove -> {
                isApproveAction = true

                binding.apply {
                    btnApprove.isEnabled = false
                    btnReject.isEnabled = false
                    ivToolbarBackIcon.isEnabled = false
                }

                // No date chosen yet. The controls are turned back on so the user can pick a day
                // and try again.
                if (appliedDate == "") {
                    binding.apply {
                        btnApprove.isEnabled = true
                        btnReject.isEnabled = true
                        ivToolbarBackIcon.isEnabled = true
                    }

                    Toast.makeText(this, "Please Select Date First", Toast.LENGTH_SHORT).show()
                    return
                }
                contentManager.show()
                // Sends status "2" with both dates. The reply arrives through applyStatus in
                // onApprovalResult.
                userWeekOffViewModel.updateWeekOffStatus(
                    this@ApplyForApproveWeekOffMainActivity,
                    approverModel.employeeId, month.toString(),
                    year.toString(), week.toString(), "2", appliedDate, approvedDate
                )
            }

            binding.btnReject -> {
                binding.apply {
                    btnReject.isEnabled = false
                    btnApprove.isEnabled = false
                    ivToolbarBackIcon.isEnabled = false
                }

                isApproveAction = false
                // When the request was already handled, the button reads Cancel and only goes
                // back. The controls stay disabled because the screen is closing.
                if (isAlreadyProcessed) {
                    onBackPressed()
                    return
                }
                contentManager.show()
                // Sends status "3" with the applied date and no approved date.
                userWeekOffViewModel.updateWeekOffStatus(
                    this@ApplyForApproveWeekOffMainActivity,
                    approverModel.employeeId, month.toString(),
                    year.toString(), week.toString(), "3", appliedDate, null
                )
            }
        }
    }


    private fun setupRecyclerView() {
        // The adapter reports a tapped day here. The raw day strings passed in are replaced below
        // by strings prefixed with the year and month.
        val dayClickListener = object : ApplyWeekOffAdapter.OnDayClickListener {
            override fun onDaySelected(
                week: String,
                approvedDate: String,
                appliedDate: String
            ) {
                this@ApplyForApproveWeekOffMainActivity.approvedDate = approvedDate
                selectedWeek = week
                this@ApplyForApproveWeekOffMainActivity.appliedDate = appliedDate
                // Prefix the selected day with the year and a zero-padded month
                this@ApplyForApproveWeekOffMainActivity.appliedDate = if (appliedDate != "") {
                    // A one-digit month is padded, so month 3 gives "-03-" and month 11 stays
                    // "-11-". An empty appliedDate stays empty, so the approve check still sees no
                    // selection.
                    if (month.toString().length > 1) "$year-$month-$appliedDate" else "$year-0$month-$appliedDate"
                } else appliedDate


                // Always prefixed, unlike appliedDate. An empty approvedDate from the adapter
                // becomes a year and month followed by a bare dash.
                this@ApplyForApproveWeekOffMainActivity.approvedDate =
                    if (month.toString().length > 1) "$year-$month-$approvedDate" else "$year-0$month-$approvedDate"


            }
        }

        // Built once over the shared list object. onWeekOffListLoaded refills that list and
        // notifies this adapter.
        applyApproverWeekOffAdapter = ApplyWeekOffAdapter(
            this, applyApproverWeekOffList, dayClickListener
        )

        binding.apply {
            rvApprover.layoutManager = LinearLayoutManager(this@ApplyForApproveWeekOffMainActivity)
            rvApprover.adapter = applyApproverWeekOffAdapter
            applyApproverWeekOffAdapter.notifyDataSetChanged()
        }
    }

    private fun setScreenTitle() {
        // Fixed toolbar text, set before the data loads.
        binding.tvToolbarTitle.text = "Approve Week Off"
    }
}
