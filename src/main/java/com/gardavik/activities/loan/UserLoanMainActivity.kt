/*
 * Shows the user's loan or advance requests in a paged RecyclerView and lets the user open a
 * request, view its state trail in a dialog, or start a new application. The view model publishes
 * loan lists through a LiveData; populateLoans copies each list into the adapter's backing list.
 * Errors arrive through a second LiveData and go to showError. The shared flags loading and
 * loadingMore block endless-scroll fetches while one is pending, and they are cleared when either
 * a list or an error arrives. Preferences read in bindViews set userType, loanOrAdvance and
 * loanType, which every later fetch, title and navigation choice depends on.
 */
package com.gardavik.activities.loan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.button.MaterialButton
import com.gardavik.ViewIds
import com.gardavik.activities.BaseActivity
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.fragments.loan.LoanTrailFragment
import com.gardavik.helpers.LoadingHelper
import com.gardavik.listeners.EndlessScrollListener
import com.gardavik.loan.adapter.UserLoanAdapter
import com.gardavik.models.loan.LoanDetails
import com.gardavik.models.loan.LoanTrailModel
import com.gardavik.network.ApiClient
import com.gardavik.loan.LoanViewModel as LoanRepository
import com.gardavik.util.DialogUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.viewmodels.loan.LoanViewModel

import com.android.volley.VolleyError

import org.json.JSONArray
import org.json.JSONObject

class UserLoanMainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Creates an Intent to start this Activity.
         * 
         * @param context The context to start the Activity from
         * @return Intent to start this Activity
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, UserLoanMainActivity::class.java)
        }
    }

    /**
     * Backing list shared by reference with UserLoanAdapter; populateLoans replaces its contents
     * in place, so the adapter keeps reading the same list object.
     */
    private lateinit var loanList: java.util.ArrayList<LoanDetails>
    /**
     * Holds the most recent non-empty trail result; it is refilled on each successful fetch and
     * handed to the trail dialog.
     */
    private lateinit var loanTrailList: java.util.ArrayList<LoanTrailModel>
    private lateinit var viewModel: LoanViewModel
    private lateinit var loanAdapter: UserLoanAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var contentManager: LoadingHelper
    private lateinit var adapterDataObserver: RecyclerView.AdapterDataObserver
    /**
     * While true, onLoadMore returns at once; populateLoans and showError reset it, so a result or
     * an error must arrive before another scroll load starts.
     */
    private var loading = false
    private var loadingMore = false
    /**
     * Every fetch here starts at page 1; pageSize is both the first request size and the amount
     * added on each scroll load.
     */
    private val startPage = 1
    private val pageSize = 20
    private var userType: String = ""
    private var loanOrAdvance: String = ""
    /**
     * Entity id as a string, set in bindViews from loanOrAdvance; it stays empty until bindViews
     * runs.
     */
    private var loanType: String = ""
    private lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory wraps the repository class imported under the alias LoanRepository;
        // ViewModelProvider keyed to this activity returns the same view model instance across
        // configuration changes.
        val factory: ViewModelProvider.Factory = LoanViewModel.ViewModelFactory(LoanRepository(this))
        viewModel = ViewModelProvider(this, factory).get(LoanViewModel::class.java)
        setContentView(R.layout.activity_user_loan_main)

        // Without a bearer token the session is checked first, and the first page is requested
        // only if that check succeeds; otherwise the first 20 items are requested at once. The
        // fifth fetch argument is passed empty in every call in this class.
        val authorization = StringUtils.bearerToken
        if (authorization == null || authorization.isEmpty()) {
            contentManager.showLoading()
            SessionManager.checkSession(this, object : SessionManager.SessionCallback {
                override fun onSuccess(response: String) {
                    contentManager.hideLoading()
                    viewModel.fetchLoans(this@UserLoanMainActivity, startPage, pageSize, userType, "", loanType)
                }

                override fun onError(message: String) {
                    contentManager.hideLoading()
                    DialogUtils.showToast(this@UserLoanMainActivity, message)
                }
            })
        } else {
            viewModel.fetchLoans(this, startPage, pageSize, userType, "", loanType)
        }
    }

    /**
     * Returning to this activity from another one shows the loading view and requests the first 20
     * items again; any list grown by scrolling is replaced by that shorter result.
     */
    override fun onRestart() {
        super.onRestart()
        contentManager.showLoading()
        viewModel.fetchLoans(this, startPage, pageSize, userType, "", loanType)
    }

    override fun bindViews() {
        loanList = ArrayList<LoanDetails>()
        loanTrailList = ArrayList<LoanTrailModel>()

        contentManager = LoadingHelper(findViewById<View>(R.id.root))
        contentManager.hideLoading()

        // Any loanOrAdvance other than "LOAN" (case-insensitive) is handled as advance in this
        // branch. A userType equal to AppConstants.userRoleKey gets a visible apply button and an
        // "Applied" title; every other user type sees a "Requests" title and no apply button.
        userType = PrefUtils.getLoanUserType(this, PrefUtils.KEY_LOAN_USER_TYPE)
        loanOrAdvance = PrefUtils.getLoanOrAdvance(this, PrefUtils.KEY_LOAN_OR_ADVANCE)
        if (loanOrAdvance.equals("LOAN", ignoreCase = true)) {
            loanType = AppConstants.loanEntityId.toString()
            if (!userType.equals(AppConstants.userRoleKey, ignoreCase = true)) {
                val titleText = findViewById<TextView>(ViewIds.titleText)
                titleText.setText("Loan Requests")
                val applyButton = findViewById<MaterialButton>(ViewIds.applyButton)
                applyButton.visibility = View.GONE
            } else {
                val applyButton = findViewById<MaterialButton>(ViewIds.applyButton)
                applyButton.visibility = View.VISIBLE
                applyButton.setText("Apply For Personal Loan ")
                val titleText = findViewById<TextView>(ViewIds.titleText)
                titleText.setText("Applied Loans")
            }
        } else {
            loanType = AppConstants.advanceEntityId.toString()
            if (!userType.equals(AppConstants.userRoleKey, ignoreCase = true)) {
                val titleText = findViewById<TextView>(ViewIds.titleText)
                titleText.setText("Advance Requests")
                val applyButton = findViewById<MaterialButton>(ViewIds.applyButton)
                applyButton.visibility = View.GONE
            } else {
                val applyButton = findViewById<MaterialButton>(ViewIds.applyButton)
                applyButton.visibility = View.VISIBLE
                applyButton.setText("Apply For Advance")
                val titleText = findViewById<TextView>(ViewIds.titleText)
                titleText.setText("Applied Advance")
            }
        }

        observeErrors()
    }

    override fun setupToolbar() {
        toolbar = findViewById<View>(R.id.toolbar_) as Toolbar
        setSupportActionBar(toolbar)
        // The navigation icon goes through goBack, which ignores its view and calls onBackPressed.
        toolbar.setNavigationOnClickListener { view -> goBack(view) }
    }

    override fun setupAdapter() {
        layoutManager = LinearLayoutManager(this)
        val loanRecycler = findViewById<RecyclerView>(ViewIds.loanRecyclerView)
        loanRecycler.layoutManager = layoutManager
        // A scroll load does not request the next page. It asks for page 1 with the size grown by
        // pageSize. For example, with 20 items shown it requests page 1 with 40 items, and
        // populateLoans then replaces the whole list. The page argument is not used.
        loanRecycler.addOnScrollListener(object : EndlessScrollListener(layoutManager) {
            public override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                if (loading) return
                loadingMore = true
                loading = true
                contentManager.showLoading()
                viewModel.fetchLoans(this@UserLoanMainActivity, startPage, totalItemsCount + pageSize, userType, "", loanType)
            }
        })


        // Initialize adapter
        loanAdapter = UserLoanAdapter(
            this,
            loanList,
            object : UserLoanAdapter.CardClickListener {
                // A loan with at least one next-button state opens the apply screen for its id
                // with the flag set to true, choosing the loan or advance screen by loanOrAdvance.
                // A loan with no such states opens the card details screen instead.
                override fun onDetailsClick(userLoanModel: LoanDetails) {
                    println("userLoanModel.loanNextButtonStates: " + userLoanModel.loanNextButtonStates.size)
                    var intent: Intent? = null;
                    if (userLoanModel.loanNextButtonStates.size > 0) {
                        if (loanOrAdvance.equals("LOAN", ignoreCase = true)) {
                            intent = ApplyUserLoanActivity.createIntent(
                                this@UserLoanMainActivity,
                                userLoanModel.loanId,
                                true
                            )
                        } else {
                            intent = ApplyUserAdvanceActivity.createIntent(
                                this@UserLoanMainActivity,
                                userLoanModel.loanId,
                                true
                            )
                        }
                    } else {
                        intent = UserLoanCardDetailsActivity.createIntent(
                            this@UserLoanMainActivity,
                            userLoanModel.loanId
                        )
                    }

                    startActivity(intent)

                }

                // Loading is shown here and hidden only in the callbacks of fetchLoanTrail.
                override fun onDocumentClick(userLoanModel: LoanDetails) {
                    contentManager.showLoading()
                    fetchLoanTrail(this@UserLoanMainActivity, userLoanModel.loanId)
                }
            }, loanOrAdvance
        )

        findViewById<RecyclerView>(ViewIds.loanRecyclerView).adapter = loanAdapter

        // Both callbacks stop the swipe spinner and switch between the list and the empty state by
        // item count. onChanged covers the notifyDataSetChanged call in populateLoans, and
        // onItemRangeInserted covers insertions.
        adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
                swipeRefreshLayout.isRefreshing = false
                contentManager.showContent(loanAdapter.getItemCount() != 0)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
                swipeRefreshLayout.isRefreshing = false
                contentManager.showContent(loanAdapter.getItemCount() != 0)
            }
        }
        loanAdapter.registerAdapterDataObserver(adapterDataObserver)
    }

    override fun setListeners() {
        val applyButton = findViewById<MaterialButton>(ViewIds.applyButton)
        applyButton.setOnClickListener(this)
        val backButton = findViewById<ImageView>(ViewIds.backButton)
        backButton.setOnClickListener(this)
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        swipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshLoans() })
    }

    override fun loadData() {
        // A null list is mapped to an empty one, which populateLoans treats as "no data".
        viewModel.loanRequests.observe(this, object : Observer<java.util.ArrayList<LoanDetails>?> {
            override fun onChanged(loanDetails: java.util.ArrayList<LoanDetails>?) {
                populateLoans(loanDetails ?: java.util.ArrayList())
            }
        })
    }

    /**
     * The swipe spinner is stopped immediately, and the LoadingHelper's loading view is shown in
     * its place. Without a token nothing is fetched, and the view returns to the list or the empty
     * state by adapter count. With a token the first 20 items are requested, so a list grown by
     * scrolling shrinks back to one page.
     */
    private fun refreshLoans() {
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)
        swipeRefreshLayout.isRefreshing = false
        contentManager.showLoading()
        val authorization = StringUtils.bearerToken
        if (authorization == null || authorization.isEmpty()) {
            swipeRefreshLayout.isRefreshing = false
            contentManager.showContent(loanAdapter.getItemCount() != 0)
        } else {
            viewModel.fetchLoans(this, startPage, pageSize, userType, "", loanType)
        }
    }

    /**
     * A non-empty result replaces loanList and notifies the adapter. An empty result leaves the
     * old items in loanList but shows the empty state. Both paths clear the flags so later scroll
     * loads can run.
     */
    private fun populateLoans(loanDetails: java.util.ArrayList<LoanDetails>) {
        contentManager.hideLoading()
        if (loanDetails.size > 0) {
            if (!loanList.isEmpty()) {
                loanList.clear()
            }
            loanList.addAll(loanDetails)
            loanAdapter.notifyDataSetChanged()
        } else {
            contentManager.showContent(false)
        }
        loadingMore = false
        loading = false
    }

    private fun observeErrors() {
        viewModel.errorMessage.observe(this, object : Observer<String?> {
            override fun onChanged(errorMsg: String?) {
                showError(errorMsg)
            }
        })
    }

    /**
     * Resets both flags so scrolling can retry, replaces the loading view with the empty state,
     * and shows the message in an alert; the message may be null.
     */
    override fun showError(errorMsg: String?) {
        loadingMore = false
        loading = false
        contentManager.hideLoading()
        contentManager.showContent(false)
        DialogUtils.showAlert(this@UserLoanMainActivity, errorMsg, null)
    }

    private fun goBack(v: View?) {
        onBackPressed()
    }

    /**
     * Views are matched by identity against those found by id. The apply button opens a new
     * application with an empty id and the flag set to false. When loanOrAdvance is neither "LOAN"
     * nor "ADVANCE", the click does nothing.
     */
    override fun onClick(v: View) {
        if (v === findViewById<View>(ViewIds.applyButton)) {
            var intent: Intent? = null;
            if (loanOrAdvance.equals("LOAN", ignoreCase = true)) {
                intent = ApplyUserLoanActivity.createIntent(this, "", false)
            } else if (loanOrAdvance.equals("ADVANCE", ignoreCase = true)) {
                intent = ApplyUserAdvanceActivity.createIntent(this, "", false)
            } else {
                return
            }

            startActivity(intent)
        } else if (v === findViewById<View>(ViewIds.backButton)) {
            onBackPressed()
        }
    }

    /**
     * Sends a GET to the state-transition endpoint with the loan id appended, passing the current
     * bearer token. On error the loading view is hidden and the error's message, possibly null, is
     * shown in an alert.
     */
    fun fetchLoanTrail(context: Context, id: String) {
        val url: String = "http://services.example:81/api/financing/loan/v1/getLoanStateTransition/$id"
        SessionManager.getApiClient().get(
            context, url, object : ApiClient.ResponseListener {
                override fun onError(error: VolleyError?) {
                    if (error != null) {
                        error.printStackTrace()
                    }
                    contentManager.hideLoading()
                    DialogUtils.showAlert(this@UserLoanMainActivity, error?.message, null)
                }

                override fun onSuccess(response: JSONObject?) {
                    contentManager.hideLoading()
                    if (response != null) {
                        // Only a body status of 200 is processed. A null response or any other
                        // status just hides the loading view, with no message.
                        val status: Int = response.optInt("status")
                        val loanTrailModels: java.util.ArrayList<LoanTrailModel> =
                            java.util.ArrayList<LoanTrailModel>()
                        if (status == 200) {
                            val dataArray: JSONArray? = response.optJSONArray("data")
                            if (dataArray != null) {
                                for (i in 0 until dataArray.length()) {
                                    // Each array element becomes one LoanTrailModel. When the
                                    // stateId or createdBy object is absent, those fields keep the
                                    // model's defaults, and optString gives an empty string for
                                    // missing keys.
                                    val trailJson: JSONObject = dataArray.optJSONObject(i)
                                    val loanTrailModel: LoanTrailModel = LoanTrailModel()
                                    loanTrailModel.loanRequestId = trailJson.optString("loanRequestId")
                                    loanTrailModel.id = trailJson.optString("id")
                                    loanTrailModel.createdOn = trailJson.optString("createdOn")
                                    val state: JSONObject? = trailJson.optJSONObject("stateId")
                                    if (state != null) {
                                        loanTrailModel.stateName = state.optString("name")
                                        loanTrailModel.rgbColorCode = state.optString("rgbColorCode")
                                        loanTrailModel.buttonText = state.optString("buttonText")
                                    }
                                    val createdBy: JSONObject? = trailJson.optJSONObject("createdBy")
                                    if (createdBy != null) {
                                        loanTrailModel.createdByName = createdBy.optString("name")
                                        loanTrailModel.createdByCode = createdBy.optString("code")
                                    }
                                    loanTrailModels.add(loanTrailModel)
                                }
                            }
                            // A non-empty trail is copied into loanTrailList and shown as a dialog
                            // tagged, for example, "LOAN Trail". An empty trail shows an info
                            // dialog such as "No LOAN Trail Available!" with a single "Ok" button.
                            if (loanTrailModels.size > 0) {
                                loanTrailList.clear()
                                loanTrailList.addAll(loanTrailModels)
                                contentManager.hideLoading()
                                val loanTrailFragment: LoanTrailFragment = LoanTrailFragment()
                                // newInstance is called on a separate LoanTrailFragment instance,
                                // and the dialog is shown only when it returns a non-null
                                // fragment.
                                val fragment: DialogFragment? = loanTrailFragment.newInstance(loanTrailList, loanOrAdvance)
                                if (fragment != null) {
                                    fragment.show(supportFragmentManager, "${loanOrAdvance} Trail");
                                }
                            } else {
                                contentManager.hideLoading()
                                DialogUtils.showDialog(
                                    this@UserLoanMainActivity,
                                    "${loanOrAdvance} Trail",
                                    "No ${loanOrAdvance} Trail Available!",
                                    "Ok",
                                    null,
                                    false,
                                    false
                                )
                            }
                        }
                    }
                }
            }, false, false, StringUtils.bearerToken
        )
    }
}
