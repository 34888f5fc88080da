package com.gardavik.viewmodel.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.models.workflow.NextState;
import com.gardavik.task.viewmodel.TaskDetailViewModel;

import java.util.ArrayList;

/**
 * The admin task view's view model: one task with its trail and next states, and moving it to a
 * state, from the task detail repository.
 */
public class AdminTaskViewModel extends ViewModel {
    private final TaskDetailViewModel repository;

    public AdminTaskViewModel(TaskDetailViewModel repository) {
        this.repository = repository;
    }

    public void fetchTaskDetails(String taskId) {
        repository.loadTaskDetail(taskId);
    }

    public void updateTaskStatus(String taskId, String remarks, int statusId) {
        repository.updateTaskStatus(taskId, remarks, statusId);
    }

    public LiveData<TaskModel> getTaskDetails() {
        return repository.taskDetail;
    }

    public LiveData<ArrayList<TaskTrail>> getTaskTrails() {
        return repository.trail;
    }

    public LiveData<ArrayList<NextState>> getNextStates() {
        return repository.nextStates;
    }

    public LiveData<ApiResponse> getStatusUpdateResponse() {
        return repository.statusResult;
    }

    public LiveData<ApiResponse> getError() {
        return repository.getError();
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final TaskDetailViewModel repository;

        public Factory(TaskDetailViewModel repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new AdminTaskViewModel(repository);
        }
    }
}
