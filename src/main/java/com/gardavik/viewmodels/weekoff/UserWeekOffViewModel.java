package com.gardavik.viewmodels.weekoff;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.model.weekoff.ApplyWeekOffDayModel;
import com.gardavik.model.weekoff.ApproverWeekOffModel;
import com.gardavik.model.weekoff.WeekOffDetail;
import com.gardavik.models.filter.FilterListModel;
import com.gardavik.weekoff3.WeekOffViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The week-off screens' view of the repository: the employee's week-offs, the days of a month
 * by week, applying, and the approver's list, approval and rejection.
 */
public class UserWeekOffViewModel extends ViewModel {
    private final WeekOffViewModel repository;

    public UserWeekOffViewModel(WeekOffViewModel repository) {
        this.repository = repository;
    }

    /** The signed-in employee's week-offs of the month. */
    public void syncWeekOffs(Context context, String month, String year) {
        repository.fetchWeekOffsByEmployee(context, month, year);
    }

    /** The month's days, week by week, for the signed-in employee. */
    public void getWeekOffList(Context context, String month, String year) {
        repository.fetchWeekOffDates(context, month, year);
    }

    public void applyWeekOff(Context context, String month, String year, HashSet<HashMap<String, String>> days) {
        repository.applyWeekOffs(context, month, year, days);
    }

    /** The days of one week of the month for the given employee (the approver's view). */
    public void deleteWeekOff(Context context, String employeeId, String month, String year, String week) {
        repository.fetchEmployeeWeekOffDates(context, employeeId, month, year, week);
    }

    public void updateWeekOffStatus(Context context, String employeeId, String month, String year, String week,
                                    String stateActionId, String appliedDate, String approvedDate) {
        repository.approveWeekOff(context, employeeId, month, year, week, stateActionId, appliedDate, approvedDate);
    }

    public void searchWeekOffs(Context context, String month, String year, String departmentId, int pageNo,
                               int pageSize, String search, String week, String siteId) {
        repository.searchWeekOffs(context, month, year, departmentId, pageNo, pageSize, search, week, siteId);
    }

    public void fetchDepartments(Context context) {
        repository.fetchDepartments(context);
    }

    public LiveData<ArrayList<WeekOffDetail>> getWeekOffSchedules() {
        return repository.getWeekOffsData();
    }

    public LiveData<ArrayList<ApplyWeekOffDayModel>> getWeekOffData() {
        return repository.getWeekOffItemsData();
    }

    /** A failure or "nothing found" message of any request. */
    public LiveData<String> getWeekOffStatus() {
        return repository.getMessageData();
    }

    /** Whether an apply, approval or rejection went through. */
    public LiveData<Boolean> getApplyStatus() {
        return repository.getApprovedData();
    }

    public LiveData<ArrayList<ApproverWeekOffModel>> getSearchResults() {
        return repository.getSearchResultsData();
    }

    public LiveData<ArrayList<FilterListModel>> getDepartments() {
        return repository.getDepartmentsData();
    }

    public static class UserWeekOffViewModelFactory implements ViewModelProvider.Factory {
        private final WeekOffViewModel repository;

        public UserWeekOffViewModelFactory(WeekOffViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new UserWeekOffViewModel(repository);
        }
    }
}
