/*
 * Edits an existing task passed in through the launching Intent and sends the changes through
 * TaskViewModel. createIntent packs the task and the next state id, and readIntentExtras reads
 * them back under the same keys. fillFormFields copies the task into the form and seeds the
 * selected priority. The priorities observer then rebuilds the spinner, and the spinner listener
 * keeps selectedPriorityId matched to the chosen row. On update, validateForm gates the request,
 * and the update-response observer either shows success and goes back or shows the error.
 */
package com.gardavik.activities.taskmanagement.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.util.CommonUtils;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.ViewUtils;
import com.gardavik.task.viewmodel.TaskViewModel;

import java.util.ArrayList;

/**
 * Allows admin to edit task entries from the admin task flow.
 */
public class AdminEditTaskActivity extends BaseActivity {

    /**
     * Switches the root view between loading, content and error: loading while the update runs,
     * content on success, error on failure.
     */
    private LoadingHelper loader;

    private MaterialButton updateButton;

    private Spinner prioritySpinner;
    /**
     * Empty means no priority is chosen. validateForm refuses to submit while it is empty, and the
     * spinner listener resets it to empty when the placeholder row is picked.
     */
    private String selectedPriorityId = "";
    /**
     * Used only to preselect the spinner row after each rebuild. It is seeded from the task and is
     * not changed by the spinner listener.
     */
    private String selectedPriorityName = "";
    private TextView taskCodeView;
    private EditText minuteInput, taskNameInput, descriptionInput, hourInput;
    /**
     * Priorities from the view model, in the same order as spinner rows 1 to n.
     */
    private ArrayList<FilterItem> priorities;

    private TextView employeeNameText;
    private TaskModel taskModel;
    /**
     * Sent with the update as a string; it is 0 when the launching Intent has no NEXT_STATE_ID
     * extra.
     */
    private int nextStateId;

    private TaskViewModel viewModel;
    /**
     * taskModel stays null when the TASK_MODEL extra is absent, and fillFormFields then leaves the
     * form untouched.
     */
    private void readIntentExtras() {
        nextStateId = getIntent().getIntExtra("NEXT_STATE_ID", 0);
        taskModel = getIntent().getParcelableExtra("TASK_MODEL");
    }
    /**
     * Builds the launch Intent; its keys must match the ones readIntentExtras reads.
     */
    public static Intent createIntent(Context context, TaskModel taskModel, int stateId) {
        Intent intent = new Intent(context, AdminEditTaskActivity.class);
        intent.putExtra("TASK_MODEL", taskModel);
        intent.putExtra("NEXT_STATE_ID", stateId);
        return intent;
    }

    /**
     * Index 0 is always the "Select Priority" placeholder, so spinner position p maps to
     * priorities.get(p - 1). The selection listener relies on this offset. The spinner is rebuilt
     * on each call and preselects by name; for example, with [Select Priority, High, Low] and name
     * "Low" it selects position 2.
     */
    private void populatePrioritySpinner() {
        ArrayList<String> priorityNames = new ArrayList<>();
        priorityNames.add("Select Priority");
        // The adapter is attached before items are added; addAll on an attached ArrayAdapter
        // notifies the spinner, so the rows appear without a separate refresh.
        ArrayAdapter<String> priorityAdapter = new ArrayAdapter<>(AdminEditTaskActivity.this, R.layout.spinner_item_simple);
        prioritySpinner.setAdapter(priorityAdapter);

        if (priorities != null && priorities.size() > 0) {
            for (int i = 0; i < priorities.size(); i++) {
                priorityNames.add(priorities.get(i).getName());
            }
        }
        priorityAdapter.addAll(priorityNames);

        prioritySpinner.setSelection(priorityAdapter.getPosition(selectedPriorityName));
    }

    /**
     * Seeds both priority fields from the task so the spinner can preselect the task's priority
     * once the priorities arrive. Only the first assignee's name is shown; with no assignees the
     * employee text keeps its layout value, which validateForm then checks.
     */
    private void fillFormFields() {
        if (taskModel != null) {
            selectedPriorityId = taskModel.getPriorityId();
            selectedPriorityName = taskModel.getPriorityName();

            taskCodeView.setText(taskModel.getTaskCode());
            if (!taskModel.getAssignees().isEmpty())
                employeeNameText.setText(taskModel.getAssignees().get(0).getName());
            // Hours and minutes are shown as plain numbers, e.g. 2 and 30 become "2" and "30".
            hourInput.setText("" + taskModel.getHours());
            minuteInput.setText("" + taskModel.getMinutes());
            taskNameInput.setText(taskModel.getTaskName());
            descriptionInput.setText(taskModel.getDescription());
        }
    }

    /**
     * Checks fields in a fixed order and shows only the first failure as a toast, then returns
     * false. For example, with a priority chosen and an empty hour field it shows "Please Add
     * Hour" and never checks minutes, name or description. Values are trimmed first, so
     * whitespace-only input counts as empty.
     */
    private boolean validateForm() {
        String message = "";
        if (employeeNameText.getText().toString().trim().isEmpty()){
            message = "Please Select Employee";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedPriorityId.isEmpty()){
            message = "Please Select Priority";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (hourInput.getText().toString().trim().isEmpty()){
            message = "Please Add Hour";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (minuteInput.getText().toString().trim().isEmpty()){
            message = "Please Add Minut";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (taskNameInput.getText().toString().trim().isEmpty()){
            message = "Please Enter Task Name";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (descriptionInput.getText().toString().trim().isEmpty()){
            message = "Please Enter Description";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void loadData() {

        // Each delivery refills the same list object in place, so the spinner listener reads the
        // current items. The spinner is then rebuilt.
        viewModel.getPriorities().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> filterItems) {
                loader.showContent();
                priorities.clear();
                priorities.addAll(filterItems);
                populatePrioritySpinner();
            }
        });

        // The button animation stops for both outcomes; only status code 200 counts as success.
        viewModel.getUpdateResponse().observe(this, new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse apiResponse) {
                ViewUtils.stopLoadingAnimation(updateButton);
                if (apiResponse.getStatusCode() == 200) {
                    loader.showContent();
                    // goBack is passed as the dialog callback and leaves the screen through
                    // onBackPressed.
                    DialogUtils.showSuccessDialog(AdminEditTaskActivity.this, false, apiResponse.getMessage(), this::goBack);
                } else {
                    loader.showError();
                    DialogUtils.showErrorDialog(AdminEditTaskActivity.this, apiResponse.getMessage());
                }
            }
            private void goBack() {
                onBackPressed();
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        // Only the update button is handled here. Other ids, such as the toolbar back icon, reach
        // only super.onClick.
        if(id == R.id.btn_update){
            if (validateForm()) {
                int hours = CommonUtils.parseIntSafe(hourInput.getText().toString().trim());
                int minutes = CommonUtils.parseIntSafe(minuteInput.getText().toString().trim());

                loader.showLoading();
                ViewUtils.startLoadingAnimation(updateButton);
                // Sends the original task id and project id with the edited fields. nextStateId
                // goes as a string, e.g. 3 becomes "3".
                viewModel.updateTask(taskModel.getId(), taskNameInput.getText().toString().trim(), String.valueOf(nextStateId),
                        selectedPriorityId, taskModel.getProjectId(), descriptionInput.getText().toString().trim(), hours, minutes);
            }
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created before the extras are read and the layout is inflated. The
        // fetch results arrive later through the observers registered in loadData.
        viewModel = ViewModelProviders.of(this, new TaskViewModel
                .TaskViewModelFactory(new TaskRepository(this)))
                .get(TaskViewModel.class);
        readIntentExtras();
        setContentView(R.layout.activity_admin_edit_task);

        // Requests the priority list; it reaches the spinner through the priorities observer.
        viewModel.fetchPriorities();
        viewModel.fetchEmployees("");


        fillFormFields();
    }


    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Edit Task");
        updateButton = (MaterialButton) findViewById(R.id.btn_update);
        prioritySpinner = (Spinner) findViewById(R.id.spinner_priority);
        taskCodeView = (TextView) findViewById(R.id.tv_code);
        employeeNameText = findViewById(R.id.tv_interviewer_name);
        hourInput = (EditText) findViewById(R.id.et_hour);
        minuteInput = (EditText) findViewById(R.id.et_minut);
        taskNameInput = (EditText) findViewById(R.id.et_task_name);
        descriptionInput = (EditText) findViewById(R.id.et_description);
    }

    @Override
    public void setListeners() {
        // priorities must exist before populatePrioritySpinner reads it and before the priorities
        // observer clears and refills it.
        priorities = new ArrayList<>();

        findViewById(R.id.iv_toolbar_back_icon).setOnClickListener(this);
        updateButton.setOnClickListener(this);

        populatePrioritySpinner();

        prioritySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so choosing it clears the priority. Any other row
                // maps to priorities.get(position - 1); e.g. row 2 of [Select Priority, High, Low]
                // gives Low's id.
                if ( position == 0) {
                    selectedPriorityId = "";
                } else {
                    if (priorities != null && priorities.size() > 0) {
                        selectedPriorityId = priorities.get(position - 1).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
