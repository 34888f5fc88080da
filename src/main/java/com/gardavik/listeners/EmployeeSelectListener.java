package com.gardavik.listeners;

import com.gardavik.model.employee.Employee;

import java.util.ArrayList;

/**
 * The employees picked in the employee search. Screens take the answer as onSearchResult (with
 * the section that opened the search) or as onEmployeesSelected (with the count).
 */
public interface EmployeeSelectListener {
    default void onSearchResult(int section, ArrayList<Employee> employees) {
        onEmployeesSelected(employees.size(), employees);
    }

    default void onEmployeesSelected(int count, ArrayList<Employee> employees) {
    }

    default void onEmployeeAdded(int isRemoved, String employeeId, String email) {
    }
}
