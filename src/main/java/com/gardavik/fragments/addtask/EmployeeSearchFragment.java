package com.gardavik.fragments.addtask;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.adapter.EmployeeSearchAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.BaseBottomSheetFragment;
import com.gardavik.listeners.EmployeeSelectListener;
import com.gardavik.listeners.TextWatcherAdapter;
import com.gardavik.model.employee.Employee;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks employees from a list, narrowed by name as the user types; the ones picked before come
 * ticked. Done hands the ticked ones to the target fragment with the section the search was
 * opened for.
 */
public class EmployeeSearchFragment extends BaseBottomSheetFragment {
    private ArrayList<Employee> employees = new ArrayList<>();
    private final ArrayList<Employee> shown = new ArrayList<>();
    private int section;
    private EditText searchField;
    private RecyclerView list;

    public static EmployeeSearchFragment newInstance(ArrayList<Employee> employees, ArrayList<Employee> selected, int section) {
        EmployeeSearchFragment fragment = new EmployeeSearchFragment();
        fragment.employees = employees;
        fragment.section = section;
        for (Employee employee : employees) {
            employee.setSelected(false);
            for (Employee picked : selected) {
                if (picked.getId().equals(employee.getId())) {
                    employee.setSelected(true);
                }
            }
        }
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_employee_search, container, false);
    }

    @Override
    public void bindViews(@NonNull View view) {
        searchField = view.findViewById(R.id.et_search);
        list = view.findViewById(R.id.rv_employees);
    }

    @Override
    public void setListeners(@NonNull View view) {
        view.findViewById(R.id.btn_done).setOnClickListener(this);
        searchField.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable text) {
                filter(text.toString());
            }
        });
    }

    @Override
    public void populateContent(@NonNull View view) {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new EmployeeSearchAdapter(getContext(), shown));
        filter("");
    }

    private void filter(String text) {
        shown.clear();
        for (Employee employee : employees) {
            if (employee.getName().toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                shown.add(employee);
            }
        }
        list.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        ArrayList<Employee> picked = new ArrayList<>();
        for (Employee employee : employees) {
            if (employee.isSelected()) {
                picked.add(employee);
            }
        }
        ((EmployeeSelectListener) getTargetFragment()).onSearchResult(section, picked);
        dismiss();
    }
}
