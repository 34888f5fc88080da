package com.gardavik.viewmodels.expense;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.data.repository.ExpenseRepository;
import com.gardavik.models.expense.ExpenseType;
import com.gardavik.models.reimbursement.BillModel;

import java.util.ArrayList;

/**
 * An expense claim being written: the expense types its bills may have, and the result of saving
 * it ("Success" or the reason it failed).
 */
public class ExpenseViewModel extends ViewModel {
    private final ExpenseRepository repository;
    private final MutableLiveData<ArrayList<ExpenseType>> expenses = new MutableLiveData<>();
    private final MutableLiveData<String> saveResult = new MutableLiveData<>();

    public ExpenseViewModel(ExpenseRepository repository) {
        this.repository = repository;
    }

    public LiveData<ArrayList<ExpenseType>> getExpenses() {
        return expenses;
    }

    public LiveData<String> getSaveResult() {
        return saveResult;
    }

    public void fetchExpense(String odId, int type) {
        repository.loadExpenseTypes(odId, type, expenses);
    }

    public void saveExpense(boolean isUpdate, ArrayList<BillModel> bills, String fromDate, String toDate, String date,
                            String odId, String expenseId) {
        repository.saveExpense(isUpdate, bills, fromDate, toDate, date, odId, expenseId, saveResult);
    }

    public static class ViewModelFactory implements ViewModelProvider.Factory {
        private final ExpenseRepository repository;

        public ViewModelFactory(ExpenseRepository repository) {
            this.repository = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return modelClass.cast(new ExpenseViewModel(repository));
        }
    }
}
