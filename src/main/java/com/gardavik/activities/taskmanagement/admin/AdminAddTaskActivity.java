package com.gardavik.activities.taskmanagement.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gardavik.activities.BaseActivity;
import com.gardavik.cleardekho.R;
import com.gardavik.fragments.addtask.AddTaskFragment;
import com.gardavik.fragments.addtask.AddTaskFragment2;
import com.gardavik.fragments.addtask.AddTaskFragment3;
import com.gardavik.fragments.addtask.TaskAssigneeFragment;
import com.gardavik.models.ProjectModels.CreateTaskModel;
import com.gardavik.models.ProjectModels.TaskAction;
import com.gardavik.models.ProjectModels.TaskModel;

import java.util.ArrayList;

/**
 * The add-task wizard: step 1 the project, task list, priority and name, step 2 the repetition
 * and dates, step 3 the assignees, followers and tags, step 4 the documents and voice note, and
 * saving with one of the actions. Opened to add a task (in a given project and task list, or
 * any) or to edit a draft. The steps share the request that the last one sends; back goes to
 * the step before.
 */
public class AdminAddTaskActivity extends BaseActivity {
    private static final String TEMPLATES = "TEMPLATES", TASK = "TASK", IS_EDIT = "IS_EDIT",
            PROJECT_ID = "PROJECT_ID", TASK_LIST_ID = "TASK_LIST_ID";

    /** The intent factory under the name Java code calls a Kotlin screen's factory by. */
    public static final Companion Companion = new Companion();

    private final CreateTaskModel createTaskModel = new CreateTaskModel();
    private TaskModel taskModel;

    public static final class Companion {
        public Intent createIntent(Context context, ArrayList<TaskAction> templates, TaskModel task,
                                   boolean isEdit, String projectId, String taskListId) {
            return new Intent(context, AdminAddTaskActivity.class)
                    .putParcelableArrayListExtra(TEMPLATES, templates)
                    .putExtra(TASK, task)
                    .putExtra(IS_EDIT, isEdit)
                    .putExtra(PROJECT_ID, projectId)
                    .putExtra(TASK_LIST_ID, taskListId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskModel = getIntent().getParcelableExtra(TASK);
        if (isEditMode()) {
            createTaskModel.setTaskId(taskModel.getId());
        }
        setContentView(R.layout.activity_admin_add_task);
        if (savedInstanceState == null) {
            showStep(1);
        }
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle(isEditMode() ? "Edit Task" : "Add Task", false);
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void setListeners() {
    }

    public boolean isEditMode() {
        return getIntent().getBooleanExtra(IS_EDIT, false);
    }

    public boolean isEditTask() {
        return isEditMode();
    }

    /** The task being edited; null when adding. */
    public TaskModel getTaskModel() {
        return taskModel;
    }

    public TaskModel getEditTask() {
        return getTaskModel();
    }

    public TaskModel getUpdateTaskModel() {
        return getTaskModel();
    }

    public TaskModel getTaskDetails() {
        return getTaskModel();
    }

    public CreateTaskModel getCreateTaskModel() {
        return createTaskModel;
    }

    public CreateTaskModel getTaskRequest() {
        return getCreateTaskModel();
    }

    /** The actions the task can be saved with. */
    public ArrayList<TaskAction> getTaskActions() {
        return getIntent().getParcelableArrayListExtra(TEMPLATES);
    }

    public String getProjectId() {
        return getIntent().getStringExtra(PROJECT_ID);
    }

    public String getTaskListId() {
        return getIntent().getStringExtra(TASK_LIST_ID);
    }

    public void showStep(int step) {
        Fragment fragment = step == 1 ? new AddTaskFragment3() : step == 2 ? new AddTaskFragment()
                : step == 3 ? new TaskAssigneeFragment() : new AddTaskFragment2();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_add_task, fragment);
        if (step > 1) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public void moveToStep(int step) {
        showStep(step);
    }
}
