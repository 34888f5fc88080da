/*
 * Shows one task to an admin and lets them edit, reject or approve it through the workflow's next
 * states. onCreate builds the AdminTaskViewModel and asks it for the task. The observers then fill
 * the detail views, the time-log trail and the action buttons, whose names come from the next
 * states kept in approvers. Each of the three action callbacks takes the next state at its own
 * position and passes that state's status id to handleStatusAction. That method opens the edit
 * screen, a reject-reason dialog or an approval confirmation; a status update then shows loading
 * until the response observer reports success, which leaves the screen, or an error.
 */
package com.gardavik.activities.taskmanagement.admin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapters2.TrailAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants.StatusType;
import com.gardavik.fragments.reimbursement.RejectReimbursementDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.models.workflow.NextState;
import com.gardavik.task.viewmodel.TaskDetailViewModel;
import com.gardavik.util.DateUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodel.task.AdminTaskViewModel;

import kotlin.Unit;

import java.util.ArrayList;

public class AdminViewTaskActivity extends BaseActivity {

    /**
     * Latest task from the view model; null until the first details arrive, and this is the object
     * handed to the edit screen.
     */
    private TaskModel taskDetails;
    private AdminTaskViewModel taskViewModel;
    private LoadingHelper loadingHelper;
    private String taskId = "";
    private TextView totalTimeLogText;
    private RecyclerView timeLogRecyclerView;
    /**
     * The list the trail adapter was built on; the trail observer refills this same object rather
     * than replacing it, so the adapter keeps seeing the data.
     */
    private ArrayList<TaskTrail> timeLogs;
    private TrailAdapter timeLogAdapter;
    /**
     * Next states in the same order as the names passed to showActions, so index 0, 1 and 2 belong
     * to the first, second and third action.
     */
    private ArrayList<NextState> approvers;

    /**
     * taskId becomes null when the intent has no TASK_ID extra, since getStringExtra returns null
     * for a missing key.
     */
    private void readIntentExtras() {
        taskId = getIntent().getStringExtra("TASK_ID");
    }

    /**
     * Called by the reject dialog with the typed reason, which is sent as the second argument of
     * the status update together with the chosen status id; the Unit return type lets it serve as
     * the dialog's callback.
     */
    private Unit rejectTask(int statusId, String reason) {
        loadingHelper.showLoading();
        taskViewModel.updateTaskStatus(taskId, reason, statusId);
        return null;
    }

    /**
     * status is a next state's status id, matched against the order values of StatusType; an id
     * matching none of Updated, REJECTED or APPROVED does nothing.
     */
    private void handleStatusAction(int status) {
        if (status == StatusType.Updated.getOrder()) {
            // taskDetails is still null if no details have arrived yet.
            startActivity(AdminEditTaskActivity.createIntent(this, taskDetails, status));
        } else if (status == StatusType.REJECTED.getOrder()) {
            Bundle bundle = new Bundle();
            // Tells the shared reject dialog that it was opened for a task rejection.
            bundle.putString("CALLER_TYPE", "TASK_REJECT");

            // The lambda captures status, so the rejection goes out with the same status id that
            // chose this branch.
            RejectReimbursementDialog dialog = new RejectReimbursementDialog(reason -> rejectTask(status, reason));
            dialog.setArguments(bundle);
            dialog.show(this.getSupportFragmentManager(), "Reject");

        } else if (status == StatusType.APPROVED.getOrder()) {
            String title = "Confirmation";
            String message = "Are you sure you want to approved this task request?";
            // Only Yes sends the update, with the fixed remark "Approved"; No has no action.
            DialogUtils.showConfirmationDialog(this, title, message, "Yes",
                    new Runnable() {
                        @Override
                        public void run() {
                            loadingHelper.showLoading();
                            taskViewModel.updateTaskStatus(taskId, "Approved", status);
                        }
                    }, "No", null, false);
        }
    }

    private void observeViewModel() {

        // Binds the views before storing the task, then swaps the loading view for the content.
        taskViewModel.getTaskDetails().observe(this, new Observer<TaskModel>() {
            @Override
            public void onChanged(TaskModel taskModel) {
                bindTaskDetails(taskModel);
                taskDetails = taskModel;
                loadingHelper.showContent();
            }
        });

        taskViewModel.getTaskTrails().observe(this, new Observer<ArrayList<TaskTrail>>() {
            @Override
            public void onChanged(ArrayList<TaskTrail> trails) {
                // clear and addAll keep the list object the adapter holds; one full refresh then
                // redraws it.
                timeLogs.clear();
                timeLogs.addAll(trails);
                timeLogAdapter.notifyDataSetChanged();
                // The trail section is only ever made visible here and never hidden again, so an
                // empty trail leaves it as the layout set it.
                if (timeLogs.size() > 0) {
                    findViewById(R.id.ll_time_log_trail).setVisibility(View.VISIBLE);
                }
            }
        });

        taskViewModel.getNextStates().observe(this, new Observer<ArrayList<NextState>>() {
            @Override
            public void onChanged(ArrayList<NextState> nextStatesArray) {
                populateApproverDropdown(nextStatesArray);
                // Loading is hidden once the action names are on screen.
                loadingHelper.hideLoading();
            }
        });

        taskViewModel.getStatusUpdateResponse().observe(this, new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse response) {
                // Only status code 200 counts as success; any other code shows the error state and
                // the server's message.
                if (response.getStatusCode() == 200) {
                    loadingHelper.showContent();
                    // The success dialog's callback leaves the screen through onBackPressed.
                    DialogUtils.showSuccessDialog(AdminViewTaskActivity.this, false, response.getMessage(), () -> {
                        onBackPressed();
                    });
                } else {
                    loadingHelper.showError();
                    DialogUtils.showErrorDialog(AdminViewTaskActivity.this, response.getMessage());
                }
            }
        });

        // A failed detail load shows its message.
        taskViewModel.getError().observe(this, response -> DialogUtils.showErrorDialog(AdminViewTaskActivity.this, response.getMessage()));
    }

    /**
     * Replaces the whole approvers list and builds the names in the same order, so button position
     * and list index stay matched.
     */
    private void populateApproverDropdown(ArrayList<NextState> nextStatesArray) {
        approvers.clear();
        approvers.addAll(nextStatesArray);
        ArrayList<String> actionNames = new ArrayList<>();
        for (NextState nextState : approvers) {
            actionNames.add(nextState.getName());
        }
        showActions(actionNames, false);
    }

    @SuppressLint("SetTextI18n")
    private void bindTaskDetails(TaskModel task) {
        // A null task leaves every view with its previous text.
        if (task != null) {
            ((TextView) findViewById(R.id.tv_task_code)).setText(task.getTaskCode());
            ((TextView) findViewById(R.id.tv_priority)).setText(StringUtils.safeText(task.getPriority()));
            ((TextView) findViewById(R.id.tv_duration)).setText(task.getDurationHours() + " " + "Hrs" + " " + task.getDurationMinutes() + " " + "mins");
            ((TextView) findViewById(R.id.tv_task_name)).setText(StringUtils.safeText(task.getTaskName()));
            ((TextView) findViewById(R.id.tv_descriptions)).setText(StringUtils.safeText(task.getDescription()));
            ((TextView) findViewById(R.id.tv_applied_date)).setText(DateUtils.convertDateFormat(task.getAppliedDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSz", "dd MMM, yyyy"));
            int hours = task.getTotalTimeLogSeconds() / 3600; //since both are ints, you get an int
            // For example, 5430 s gives hours 1 and minutes 90 % 60 = 30. Leftover seconds are
            // dropped.
            int minutes = task.getTotalTimeLogSeconds() / 60 % 60;
            totalTimeLogText.setText(hours + " " + "Hrs" + " " + minutes + " " + "mins");
        }
    }


    @Override
    public void setupExtras() {
        // observeViewModel dereferences taskViewModel, so this must run after onCreate has created
        // it; the observers use this activity as lifecycle owner.
        readIntentExtras();
        observeViewModel();
    }

    @Override
    public void setupViews() {
        timeLogs = new ArrayList<>();
        // Needs timeLogRecyclerView from bindViews, so bindViews must run first.
        timeLogRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        timeLogRecyclerView.setAdapter(timeLogAdapter = new TrailAdapter(timeLogs));
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void onThirdAction(String value) {
        // Needs at least three next states; the third one's status id picks the action.
        handleStatusAction(approvers.get(2).getStatusId());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory wraps a TaskDetailViewModel built on this activity; ViewModelProviders
        // returns the same AdminTaskViewModel across configuration changes.
        taskViewModel = ViewModelProviders.of(this, new AdminTaskViewModel.Factory(new TaskDetailViewModel(this))).get(AdminTaskViewModel.class);
        setContentView(R.layout.activity_admin_view_task);
        // Fetches with whatever taskId holds at this moment.
        taskViewModel.fetchTaskDetails(taskId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches again when the activity comes back to the front, for example after the edit
        // screen, so changed details are shown.
        taskViewModel.fetchTaskDetails(taskId);
    }

    @Override
    public void onSecondAction(String value) {
        // Uses the second next state, so at least two must exist.
        handleStatusAction(approvers.get(1).getStatusId());
    }

    @Override
    public void bindViews() {
        // Wraps the root view; the observers call it to switch between loading, content and error.
        loadingHelper = new LoadingHelper(findViewById(R.id.root));
        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        timeLogRecyclerView = findViewById(R.id.time_log_recycler_view);
        totalTimeLogText = findViewById(R.id.tv_total_time_log);

        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("View Task");
    }

    @Override
    public void setListeners() {
        // Created here because the action callbacks and populateApproverDropdown need the list
        // before any next states arrive.
        approvers = new ArrayList<>();
    }

    @Override
    public void onFirstAction(String value) {
        // Uses the first next state.
        handleStatusAction(approvers.get(0).getStatusId());
    }
}
