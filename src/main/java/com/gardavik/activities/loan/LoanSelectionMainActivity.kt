package com.gardavik.activities.loan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.gardavik.activities.BaseActivity
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.util.PrefUtils

/**
 * The loans and advances tile: the choice between loans and advances. Opened with type 1 (the
 * employee's own requests) or 2 (the requests an approver acts on); the choice and the role are
 * stored for the list and form screens.
 */
class LoanSelectionMainActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, type: Int): Intent =
            Intent(context, LoanSelectionMainActivity::class.java).putExtra("type", type)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loan_selection_main)
    }

    override fun setupToolbar() {
        setToolbarTitle(if (isApprover()) "Loan and Advance Requests" else "Loans and Advances", false)
    }

    override fun bindViews() {
    }

    override fun setListeners() {
        findViewById<View>(R.id.btnLoan).setOnClickListener(this)
        findViewById<View>(R.id.btnAdvance).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLoan -> open("LOAN")
            R.id.btnAdvance -> open("ADVANCE")
            else -> super.onClick(v)
        }
    }

    private fun isApprover() = intent.getIntExtra("type", 1) == 2

    private fun open(loanOrAdvance: String) {
        PrefUtils.putString(this, PrefUtils.KEY_LOAN_OR_ADVANCE, loanOrAdvance)
        PrefUtils.putString(this, PrefUtils.KEY_LOAN_USER_TYPE,
            (if (isApprover()) AppConstants.UserRole.APPROVER else AppConstants.UserRole.USER).name)
        startActivity(UserLoanMainActivity.createIntent(this))
    }
}
