package com.gardavik.activities.taskmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.admin.AdminTaskListActivity;
import com.gardavik.activities.taskmanagement.user.UserTaskListActivity;
import com.gardavik.cleardekho.R;

/**
 * The task management tile: the way to the projects, to the tasks the user manages (adding
 * tasks and task lists) and to the tasks assigned to the user.
 */
public class TaskManagementMainActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, TaskManagementMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_management_main);
    }

    @Override
    public void setupToolbar() {
        setToolbarTitle("Task Management", false);
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void setListeners() {
        findViewById(R.id.btn_projects).setOnClickListener(this);
        findViewById(R.id.btn_manage_tasks).setOnClickListener(this);
        findViewById(R.id.btn_my_tasks).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_projects) {
            startActivity(ProjectListActivity.newIntent(this));
        } else if (v.getId() == R.id.btn_manage_tasks) {
            startActivity(AdminTaskListActivity.createIntent(this));
        } else if (v.getId() == R.id.btn_my_tasks) {
            startActivity(UserTaskListActivity.createIntent(this, "USER"));
        } else {
            super.onClick(v);
        }
    }
}
