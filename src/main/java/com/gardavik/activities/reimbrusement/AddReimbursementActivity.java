package com.gardavik.activities.reimbrusement;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters2.BillAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.data.repository.ExpenseRepository;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.expense.ExpenseType;
import com.gardavik.models.reimbursement.BillModel;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.expense.ExpenseViewModel;

import kotlin.Unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Apply for a reimbursement: the period it covers and its bills (type, number, amount), each of
 * which can be edited or removed before the claim is sent.
 */
public final class AddReimbursementActivity extends BaseActivity {
    public static final Companion Companion = new Companion();

    private ExpenseViewModel viewModel;
    private LoadingHelper loader;
    private TextView fromDateView, toDateView, totalView;
    private Spinner typeSpinner;
    private EditText billNumberEdit, amountEdit;
    private RecyclerView billList;
    private BillAdapter billAdapter;
    private ArrayAdapter<String> typeAdapter;
    private final ArrayList<ExpenseType> expenseTypes = new ArrayList<>();
    private final ArrayList<BillModel> bills = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, new ExpenseViewModel.ViewModelFactory(new ExpenseRepository(this))).get(ExpenseViewModel.class);
        setContentView(R.layout.activity_add_reimbursement);
        viewModel.fetchExpense("", 1);
    }

    @Override
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.apply_reimbursement);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        fromDateView = findViewById(R.id.tv_from_date);
        toDateView = findViewById(R.id.tv_to_date);
        totalView = findViewById(R.id.tv_total_amount);
        typeSpinner = findViewById(R.id.spinner_expense_type);
        billNumberEdit = findViewById(R.id.et_bill_number);
        amountEdit = findViewById(R.id.et_amount);
        billList = findViewById(R.id.rv_bills);
    }

    @Override
    public void setListeners() {
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        findViewById(R.id.btn_add_bill).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void setupAdapter() {
        typeAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_simple);
        typeSpinner.setAdapter(typeAdapter);
        billList.setLayoutManager(new LinearLayoutManager(this));
        billAdapter = new BillAdapter(1, false, false, bills, (bill, position) -> {
            editBill(bill, position);
            return Unit.INSTANCE;
        }, position -> {
            bills.remove((int) position);
            onBillsChanged();
            return Unit.INSTANCE;
        }, files -> Unit.INSTANCE, new BillAdapter.BillChangeListener() {
            @Override
            public void onBillChanged(BillModel bill, int position) {
            }

            @Override
            public void onTotalChanged(double total) {
            }
        });
        billList.setAdapter(billAdapter);
    }

    @Override
    public void setupObservers() {
        viewModel.getExpenses().observe(this, types -> {
            expenseTypes.clear();
            expenseTypes.addAll(types);
            typeAdapter.clear();
            typeAdapter.add(getString(R.string.select_type));
            for (ExpenseType type : types) {
                typeAdapter.add(type.getName());
            }
        });
        viewModel.getSaveResult().observe(this, result -> {
            loader.hide();
            if ("Success".equals(result)) {
                Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                DialogUtils.showMessage(this, result);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_from_date || id == R.id.tv_to_date) {
            Calendar today = Calendar.getInstance();
            DatePickerDialog picker = new DatePickerDialog(this, (datePicker, year, month, day) ->
                    ((TextView) view).setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day)),
                    today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            picker.getDatePicker().setMaxDate(System.currentTimeMillis());
            picker.show();
        } else if (id == R.id.btn_add_bill) {
            addBill();
        } else if (id == R.id.btn_submit) {
            submit();
        } else {
            super.onClick(view);
        }
    }

    private void addBill() {
        int position = typeSpinner.getSelectedItemPosition();
        String number = billNumberEdit.getText().toString().trim();
        double amount = StringUtils.parseAmount(amountEdit.getText().toString().trim());
        if (position < 1) {
            Toast.makeText(this, "Please select type", Toast.LENGTH_SHORT).show();
        } else if (number.isEmpty()) {
            Toast.makeText(this, "Please enter bill number", Toast.LENGTH_SHORT).show();
        } else if (amount <= 0) {
            Toast.makeText(this, "Amount should be greater than 0", Toast.LENGTH_SHORT).show();
        } else {
            ExpenseType type = expenseTypes.get(position - 1);
            BillModel bill = new BillModel();
            bill.setExpenseType(type.getCode());
            bill.setExpenseTypeName(type.getName());
            bill.setBillNumber(number);
            bill.setAmount(amount);
            bills.add(bill);
            billNumberEdit.setText("");
            amountEdit.setText("");
            typeSpinner.setSelection(0);
            onBillsChanged();
        }
    }

    /** Puts the bill back into the form; adding it again replaces it. */
    private void editBill(BillModel bill, int position) {
        typeSpinner.setSelection(typeAdapter.getPosition(bill.getExpenseTypeName()));
        billNumberEdit.setText(bill.getBillNumber());
        amountEdit.setText(String.valueOf(bill.getAmount()));
        bills.remove(position);
        onBillsChanged();
    }

    private void onBillsChanged() {
        billAdapter.notifyDataSetChanged();
        double total = 0;
        for (BillModel bill : bills) {
            total += bill.getAmount();
        }
        totalView.setText("Rs. " + total);
    }

    private void submit() {
        String from = fromDateView.getText().toString();
        String to = toDateView.getText().toString();
        if (from.isEmpty() || to.isEmpty()) {
            Toast.makeText(this, "Please select the period", Toast.LENGTH_SHORT).show();
        } else if (from.compareTo(to) > 0) {
            Toast.makeText(this, "From date should not be after to date", Toast.LENGTH_SHORT).show();
        } else if (bills.isEmpty()) {
            Toast.makeText(this, "Please add Expense", Toast.LENGTH_SHORT).show();
        } else {
            loader.show();
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            viewModel.saveExpense(false, bills, from, to, today, "", "");
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Intent createIntent(Context context) {
            return new Intent(context, AddReimbursementActivity.class);
        }
    }
}
