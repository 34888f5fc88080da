package com.gardavik.fragments.addtask;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity;
import com.gardavik.activities.taskmanagement.user.UserTaskListActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.models.ProjectModels.FilterItem;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The task lists' filter: a date range (dd/MM/yyyy), an employee (the field named by the label
 * the list passes) and an approver. Apply reloads the list the dialog was opened from with them,
 * Clear without any.
 */
public class FilterDialog extends BaseBottomSheetFragment {
    private String employeeLabel;
    private ArrayList<FilterItem> employees, approvers;
    private TextView fromDateView, toDateView;
    private AutoCompleteTextView employeeField, approverField;
    private String employeeId = "", approverId = "";

    /** The lists may still be null when they have not arrived. */
    public static FilterDialog newInstance(String employeeLabel, ArrayList<FilterItem> employees, ArrayList<FilterItem> approvers) {
        FilterDialog dialog = new FilterDialog();
        dialog.employeeLabel = employeeLabel;
        dialog.employees = employees == null ? new ArrayList<>() : employees;
        dialog.approvers = approvers == null ? new ArrayList<>() : approvers;
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_task_filter, container, false);
    }

    @Override
    public void bindViews(@NonNull View view) {
        fromDateView = view.findViewById(R.id.tv_from_date);
        toDateView = view.findViewById(R.id.tv_to_date);
        employeeField = view.findViewById(R.id.tv_auto_complete_employee);
        approverField = view.findViewById(R.id.tv_auto_complete_approver);
    }

    @Override
    public void setListeners(@NonNull View view) {
        fromDateView.setOnClickListener(this);
        toDateView.setOnClickListener(this);
        view.findViewById(R.id.btn_apply).setOnClickListener(this);
        view.findViewById(R.id.btn_clear).setOnClickListener(this);
        employeeField.setOnItemClickListener((parent, v, position, id) -> employeeId = ((FilterItem) parent.getItemAtPosition(position)).getId());
        approverField.setOnItemClickListener((parent, v, position, id) -> approverId = ((FilterItem) parent.getItemAtPosition(position)).getId());
    }

    @Override
    public void populateContent(@NonNull View view) {
        ((TextInputLayout) view.findViewById(R.id.til_employee)).setHint(employeeLabel);
        employeeField.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, employees));
        approverField.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.support_simple_spinner_dropdown_item, approvers));
    }

    private void pickDate(TextView field) {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(requireContext(), (picker, year, month, day) ->
                field.setText(String.format(Locale.US, "%02d/%02d/%d", day, month + 1, year)),
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_from_date) {
            pickDate(fromDateView);
        } else if (v.getId() == R.id.tv_to_date) {
            pickDate(toDateView);
        } else if (v.getId() == R.id.btn_apply) {
            apply(fromDateView.getText().toString(), toDateView.getText().toString(), approverId, employeeId);
        } else if (v.getId() == R.id.btn_clear) {
            apply("", "", "", "");
        }
    }

    private void apply(String fromDate, String toDate, String approver, String employee) {
        if (getActivity() instanceof AdminTaskListActivity) {
            ((AdminTaskListActivity) getActivity()).applyFilter(fromDate, toDate, approver, employee, "");
        } else {
            ((UserTaskListActivity) requireActivity()).reloadTasks(fromDate, toDate, approver, employee);
        }
        dismiss();
    }
}
