package com.gardavik.activities.loan

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.gardavik.activities.BaseActivity
import com.gardavik.cleardekho.R
import com.gardavik.constants.AppConstants
import com.gardavik.helpers.LoadingHelper
import com.gardavik.listeners.TextWatcherAdapter
import com.gardavik.loan.LoanViewModel as LoanRepository
import com.gardavik.models.loan.ButtonConfig
import com.gardavik.models.loan.LoanDetails
import com.gardavik.util.DateUtils
import com.gardavik.util.DialogUtils
import com.gardavik.util.PrefUtils
import com.gardavik.util.SessionManager
import com.gardavik.util.StringUtils
import com.gardavik.viewmodels.loan.LoanViewModel
import com.gardavik.widgets.mothpicker.dialog.MonthPickerDialog

import java.util.Calendar

/**
 * The advance form, on the loan form's layout: an amount repaid in equal installments, without
 * interest, slabs or documents. Opened empty to apply (its buttons are the initial states), or
 * with a request id to edit the request or move it to one of its next states.
 */
class ApplyUserAdvanceActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context, id: String, isFromCard: Boolean): Intent =
            Intent(context, ApplyUserAdvanceActivity::class.java).putExtra("id", id).putExtra("isFromCard", isFromCard)
    }

    private val entityId = AppConstants.advanceEntityId.toString()
    private lateinit var viewModel: LoanViewModel
    private lateinit var loader: LoadingHelper
    private var userType = ""
    private var loanId = ""
    private var isFromCard = false
    private var requestedAmount = ""
    private var isUserRequest = true
    private var paymentModeIds = listOf<String>()
    private var repaymentModeIds = listOf<String>()
    private val amountOn: Calendar = Calendar.getInstance().apply { add(Calendar.MONTH, 1) }
    private val repaymentStart: Calendar = Calendar.getInstance().apply { add(Calendar.MONTH, 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loanId = intent.getStringExtra("id") ?: ""
        isFromCard = intent.getBooleanExtra("isFromCard", false)
        viewModel = ViewModelProvider(this, LoanViewModel.Factory(LoanRepository(this))).get(LoanViewModel::class.java)
        setContentView(R.layout.activity_apply_user_loan)
    }

    override fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar_))
    }

    override fun bindViews() {
        userType = PrefUtils.getLoanUserType(this, PrefUtils.KEY_LOAN_USER_TYPE)
        loader = LoadingHelper(findViewById(R.id.root))
        findViewById<TextView>(R.id.toolbar_title).text = if (isFromCard) "Advance Request" else "Apply Advance"
        field(R.id.tetAdvanceAmount).hint = "Advance Amount"
        for (id in intArrayOf(R.id.rbFixedRate, R.id.rbVariableRate, R.id.tetInterestRate, R.id.ll_showTable, R.id.ll_uploadDocBox)) {
            findViewById<View>(id).visibility = View.GONE
        }
        field(R.id.tetInstallmentAmount).isEnabled = false
        check(R.id.rbEmi, R.id.rbOneTime)
        check(R.id.rbOnline, R.id.rbInHandCash)
        showDates()
    }

    override fun setListeners() {
        for (id in intArrayOf(R.id.ivBack, R.id.rbEmi, R.id.rbOneTime, R.id.rbOnline, R.id.rbInHandCash, R.id.tetPaymentAmountOn, R.id.tetRepaymentStartDate)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        val watcher = object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                showDates()
            }
        }
        field(R.id.tetAdvanceAmount).addTextChangedListener(watcher)
        field(R.id.tetInstallments).addTextChangedListener(watcher)
    }

    override fun loadData() {
        viewModel.getPaymentModeList().observe(this, Observer { it?.let {
            paymentModeIds = it.map { mode -> mode.id }
            label(it.map { mode -> mode.name }, R.id.rbOnline, R.id.rbInHandCash)
        } })
        viewModel.getRepaymentModeList().observe(this, Observer { it?.let {
            repaymentModeIds = it.map { mode -> mode.id }
            label(it.map { mode -> mode.name }, R.id.rbEmi, R.id.rbOneTime)
        } })
        viewModel.getButtonStateList().observe(this, Observer { it?.let { addButtons(it, false) } })
        viewModel.getLoanDetails().observe(this, Observer { it?.let { showRequest(it) } })
        viewModel.getApplyLoanResponse().observe(this, Observer { it?.let { response ->
            loader.hide()
            val ok = response.statusCode == 200
            DialogUtils.showStatusDialog(this, if (ok) response.message else "Failed", response.message, "Ok",
                Runnable { finish() }, false, true, if (ok) R.drawable.applied else R.drawable.rejected)
        } })
        viewModel.getErrorMessage().observe(this, Observer {
            loader.hide()
            DialogUtils.showAlert(this, it, null)
        })
        viewModel.fetchPaymentModes(this, entityId)
        viewModel.fetchRepaymentModes(this, entityId)
        if (isFromCard) {
            viewModel.fetchLoanDetails(this, entityId, loanId, userType)
        } else {
            viewModel.fetchButtonStates(this, entityId)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> onBackPressed()
            R.id.rbEmi -> {
                check(R.id.rbEmi, R.id.rbOneTime)
                field(R.id.tetInstallments).isEnabled = true
            }
            R.id.rbOneTime -> {
                check(R.id.rbOneTime, R.id.rbEmi)
                field(R.id.tetInstallments).setText("1")
                field(R.id.tetInstallments).isEnabled = false
            }
            R.id.rbOnline -> check(R.id.rbOnline, R.id.rbInHandCash)
            R.id.rbInHandCash -> check(R.id.rbInHandCash, R.id.rbOnline)
            R.id.tetPaymentAmountOn -> pickMonth(amountOn)
            R.id.tetRepaymentStartDate -> pickMonth(repaymentStart)
        }
    }

    private fun field(id: Int): TextInputEditText = findViewById(id)

    private fun text(id: Int) = StringUtils.removeCommas(field(id).text.toString().trim())

    private fun check(checked: Int, other: Int) {
        findViewById<CompoundButton>(checked).isChecked = true
        findViewById<CompoundButton>(other).isChecked = false
    }

    /** The first mode names the first radio button, the second the other. */
    private fun label(names: List<String>, first: Int, second: Int) {
        names.getOrNull(0)?.let { findViewById<TextView>(first).text = it }
        names.getOrNull(1)?.let { findViewById<TextView>(second).text = it }
    }

    private fun modeId(ids: List<String>, first: Int) =
        ids.getOrNull(if (findViewById<CompoundButton>(first).isChecked) 0 else 1) ?: ""

    private fun pickMonth(calendar: Calendar) {
        val now = Calendar.getInstance()
        val dialog = MonthPickerDialog(this, { month, year ->
            calendar.set(year, month, 1)
            if (calendar === amountOn) {
                repaymentStart.timeInMillis = amountOn.timeInMillis
                repaymentStart.add(Calendar.MONTH, 1)
            }
            showDates()
        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH])
        dialog.setMinYear(now[Calendar.YEAR])
        dialog.setMaxYear(now[Calendar.YEAR] + 3)
        dialog.setTitle("Select month")
        dialog.build().show()
    }

    private fun installments() = text(R.id.tetInstallments).toIntOrNull() ?: 0

    private fun repaymentEnd(): Calendar = (repaymentStart.clone() as Calendar).apply { add(Calendar.MONTH, maxOf(installments(), 1) - 1) }

    private fun month(calendar: Calendar, pattern: String) = DateUtils.getDateFromMillis(calendar.timeInMillis, pattern)

    /** The dates shown, and the installment amount: the amount over the installments. */
    private fun showDates() {
        field(R.id.tetPaymentAmountOn).setText(month(amountOn, "MMMM yyyy"))
        field(R.id.tetRepaymentStartDate).setText(month(repaymentStart, "MMMM yyyy"))
        field(R.id.tetRepaymentEndDate).setText(month(repaymentEnd(), "MMMM yyyy"))
        val amount = text(R.id.tetAdvanceAmount).toDoubleOrNull()
        field(R.id.tetInstallmentAmount).setText(if (amount == null || installments() < 1) "" else String.format("%.2f", amount / installments()))
    }

    private fun showRequest(item: LoanDetails) {
        requestedAmount = item.requestedAmount
        isUserRequest = item.isEditAllowed
        amountOn.timeInMillis = DateUtils.getMilliFromDate(item.paymentAmountOn, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        repaymentStart.timeInMillis = DateUtils.getMilliFromDate(item.repaymentStartDate, "yyyy-MM-dd'T'HH:mm:ss.SSSZ")
        field(R.id.tetAdvanceAmount).setText(if (item.approvedAmount.isNullOrEmpty()) item.requestedAmount else item.approvedAmount)
        field(R.id.tetInstallments).setText(item.noOfInstallments)
        field(R.id.tetReason).setText(item.reason)
        if (item.repaymentMode == findViewById<TextView>(R.id.rbOneTime).text.toString()) check(R.id.rbOneTime, R.id.rbEmi)
        if (item.paymentMode == findViewById<TextView>(R.id.rbInHandCash).text.toString()) check(R.id.rbInHandCash, R.id.rbOnline)
        for (id in intArrayOf(R.id.tetAdvanceAmount, R.id.tetInstallments, R.id.tetReason, R.id.tetPaymentAmountOn, R.id.tetRepaymentStartDate,
                R.id.rbEmi, R.id.rbOneTime, R.id.rbOnline, R.id.rbInHandCash)) {
            findViewById<View>(id).isEnabled = item.isEditable
        }
        addButtons(item.buttons, true)
    }

    private fun addButtons(states: ArrayList<ButtonConfig>, isUpdate: Boolean) {
        val layout = findViewById<LinearLayout>(R.id.llDynamicButtons)
        layout.removeAllViews()
        for (state in states) {
            val button = Button(this)
            button.text = state.label
            val shape = GradientDrawable()
            shape.cornerRadius = 10f
            shape.setColor(Color.parseColor(if (state.colorCode.startsWith("#")) state.colorCode else "#" + state.colorCode))
            button.background = shape
            button.setOnClickListener { submit(state, isUpdate) }
            layout.addView(button, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun submit(state: ButtonConfig, isUpdate: Boolean) {
        val amount = text(R.id.tetAdvanceAmount).toDoubleOrNull() ?: 0.0
        val message = when {
            amount <= 0 -> "Please Enter Advance Amount"
            installments() < 1 -> "Please Enter No. Of Installments"
            !isUserRequest && amount > (requestedAmount.toDoubleOrNull() ?: 0.0) -> "Approved Amount can't be greater than Requested Amount"
            else -> null
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        loader.show()
        viewModel.applyLoan(this, month(amountOn, "dd/MM/yyyy"), "", text(R.id.tetInstallmentAmount), text(R.id.tetAdvanceAmount),
            month(repaymentStart, "dd/MM/yyyy"), month(repaymentEnd(), "dd/MM/yyyy"), text(R.id.tetReason), ArrayList(), entityId,
            installments().toString(), "", modeId(paymentModeIds, R.id.rbOnline), state.buttonId,
            modeId(repaymentModeIds, R.id.rbEmi), loanId, isUpdate, "", "", SessionManager.getUserId().toString(),
            userType, requestedAmount, isUserRequest)
    }
}
