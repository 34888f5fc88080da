/*
 * Lists tasks for the "APPROVER" role as headers with task lists, and opens the add, draft,
 * details, chat, trail and filter screens from them. onCreate starts fetches for headers,
 * employees, approvers and templates. The LiveData observers in loadData move the results into
 * TaskHeaderAdapter, the filter lists, the template list and the project list. A header click
 * fetches that header's tasks, and every header reload asks for page 1 with the current
 * searchQuery. The isFetching and isPaging flags, also set by LoadMoreListener, are cleared
 * whenever headers or tasks arrive.
 */
package com.gardavik.activities.taskmanagement.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.activities.taskmanagement.user.TaskDetailsActivity;
import com.gardavik.activities.taskmanagement.user.UserSelectForChatActivity;
import com.gardavik.adapter.TaskAdapter;
import com.gardavik.adapter.TaskHeaderAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.fragments.addtask.AddTaskListFragment;
import com.gardavik.fragments.addtask.FilterDialog;
import com.gardavik.fragments.reimbursement.TrailDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.ProjectModels.Project;
import com.gardavik.models.ProjectModels.TaskAction;
import com.gardavik.models.ProjectModels.TaskHeaderModel;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.task.TaskListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen for the admin task management flow, tasks, and actions.
 */
public class AdminTaskListActivity extends BaseActivity implements TaskAdapter.TaskClickListener, TaskHeaderAdapter.OnTaskHeaderClickListener {


    /*  1.Task Header.
        2. Task List Items.
        3.Pagination.
        4.Filters. */

    private LoadingHelper loader;
    private ImageView backButton;
    private ImageView filterButton;
    private SearchView searchView;
    private MaterialButton addTaskListButton, addTaskButton;
    private RecyclerView recyclerView;
    private TaskHeaderAdapter taskAdapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null until the employee filter observer fires; the filter dialog gets whatever value is here
     * when the filter icon is tapped.
     */
    private ArrayList<FilterItem> employeeList;
    /**
     * Null until the approver filter observer fires; it is passed to the filter dialog with
     * employeeList.
     */
    private ArrayList<FilterItem> approverList;


    /**
     * Package-private so LoadMoreListener can call fetchTaskHeaders on it.
     */
    TaskListViewModel viewModel;

    /**
     * Set by LoadMoreListener before a page fetch and cleared by the headers and tasks observers.
     */
    boolean isFetching;
    /**
     * Current search text, sent with every header and task fetch. Pull-to-refresh and the search
     * close button clear it.
     */
    String searchQuery = "";
    /**
     * While true, LoadMoreListener ignores further load-more calls, so at most one page request is
     * outstanding at a time.
     */
    boolean isPaging = false;
    /**
     * Status ids of the last clicked header, handed to the adapter together with that header's
     * tasks.
     */
    private int selectedStatusId, selectedSubStatusId;
    /**
     * Date range of the last clicked header, forwarded to the task details screen; null until a
     * header is clicked.
     */
    private String startDate, endDate;
    private ArrayList<TaskAction> templateList = new ArrayList<>();
    private ArrayList<Project> projectList = new ArrayList<>();
    /**
     * Tells the adapter whether to offer add-task actions on headers. The templates observer keeps
     * it matched to templateList.
     */
    private boolean hasTemplates = false;

    public static Intent createIntent(Context context){
        return new Intent(context, AdminTaskListActivity.class);
    }

    /**
     * Hides the loader that onTrailClick showed. It then shows the trail in a dialog, or a toast
     * when the list is null or empty.
     */
    private void showTrail(ArrayList trails) {
        loader.hideLoading();
        if (trails != null && trails.size() > 0) {
            new TrailDialog().setTrailList(trails).show(getSupportFragmentManager(), "Trail");
        } else {
            Toast.makeText(this, "Trail not available", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAssignedByClick(String assignId, String taskId) {
        // Opens the add screen with the loaded templates and no draft task (draft flag false),
        // passing the assignee and task ids from the clicked row.
        startActivity(AdminAddTaskActivity.Companion.createIntent(this, templateList, null,false, assignId, taskId));
    }

    @Override
    public void loadData() {

        viewModel.getTaskHeaders().observe(this, new Observer<List<TaskHeaderModel>>() {
            @Override
            public void onChanged(List<TaskHeaderModel> taskHeaderModels) {
                // Both the headers and the tasks observers end a pull-to-refresh and hide the
                // loader. A null list leaves the adapter unchanged but still clears the fetch
                // flags.
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                loader.hideLoading();
                if (taskHeaderModels != null) {
                    // hasTemplates is passed along so headers reflect the current template state.
                    // An empty list marks the loader as having no data.
                    taskAdapter.setTaskHeaders(taskHeaderModels, hasTemplates);
                    loader.setDataAvailable(taskHeaderModels.size() > 0);
                }
                isFetching = false;
                isPaging = false;
            }
        });

        viewModel.getTasks().observe(this, new Observer<List<TaskModel>>() {
            @Override
            public void onChanged(List<TaskModel> tasks) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                loader.hideLoading();
                if (tasks != null) {
                    // Tasks are drawn with the status ids captured in onTaskHeaderClicked.
                    taskAdapter.setTaskList(tasks, selectedStatusId, selectedSubStatusId);
                    taskAdapter.notifyDataSetChanged();
                    loader.setDataAvailable(tasks.size() > 0);
                }
                isFetching = false;
                isPaging = false;
            }
        });

        // The add-task section is visible only when at least one template exists. Headers
        // delivered before this point are handed to the adapter again with the new hasTemplates value.
        viewModel.getTemplates().observe(this, new Observer<ArrayList<TaskAction>>() {
            @Override
            public void onChanged(ArrayList<TaskAction> taskActions) {
                    templateList.clear();
                    templateList.addAll(taskActions);
                    if (templateList.size() > 0) {
                        findViewById(R.id.ll_add_task).setVisibility(View.VISIBLE);
                        hasTemplates = true;
                    } else {
                        findViewById(R.id.ll_add_task).setVisibility(View.GONE);
                        hasTemplates = false;
                    }
                    List<TaskHeaderModel> headers = viewModel.getTaskHeaders().getValue();
                    if (headers != null) {
                        taskAdapter.setTaskHeaders(headers, hasTemplates);
                    }
            }
        });

        viewModel.getEmployeeFilters().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> filterItems) {

                employeeList = filterItems;

            }
        });

        viewModel.getApproverFilters().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> filterItems) {

                approverList = filterItems;

            }
        });

        viewModel.getUpdateStatus().observe(this, updated -> {

        });
        viewModel.getTrail().observe(this, this::showTrail);

        viewModel.getProjects().observe(this, new Observer<ArrayList<Project>>() {
            @Override
            public void onChanged(ArrayList<Project> projects) {

                // Refilled in place so the same list object is passed to AddTaskListFragment when
                // the add task list button is tapped.
                projectList.clear();
                projectList.addAll(projects);
            }
        });

        // Reply to addTaskList, which updateTaskStatus starts. On 200 an alert is shown whose Ok
        // action reloads page 1 of the headers, unfiltered, with the current search text.
        // Otherwise the server message is shown.
        viewModel.getAddTaskListResponse().observe(this, new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse apiResponse) {
                loader.hideLoading();
                if (apiResponse.getStatusCode() == 200) {
                    DialogUtils.showAlertDialog(AdminTaskListActivity.this, "Success",
                            "Task List added successfully", "Ok", new Runnable() {
                                @Override
                                public void run() {
                                    loader.showLoading();
                                    viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                                            "","","","");
                                }
                            },false,false,0);
                } else {
                    DialogUtils.showMessageDialog(AdminTaskListActivity.this, apiResponse.getMessage());
                }
            }
        });

        // Opening a draft needs two results, the draft templates and the draft task, and they can
        // arrive in either order. Each observer stores its value and starts AdminAddTaskActivity
        // in draft mode only when the other value is already present, so the screen opens when the
        // second result arrives.
        viewModel.getDraftTemplates().observe(this, new Observer<ArrayList<TaskAction>>() {
            @Override
            public void onChanged(ArrayList<TaskAction> taskActions) {
                draftTemplates = taskActions;   // store templates

                if (pendingTask != null) {
                    startActivity(AdminAddTaskActivity.Companion.createIntent( AdminTaskListActivity.this, draftTemplates, pendingTask,true, "", ""));
                }
            }
        });

        viewModel.getDraftTask().observe(this, new Observer<TaskModel>() {
            @Override
            public void onChanged(TaskModel task) {
                pendingTask = task; // store pending task

                if (draftTemplates != null) {
                    startActivity(AdminAddTaskActivity.Companion.createIntent( AdminTaskListActivity.this, draftTemplates, task,true, "", ""));
                }
            }
        });

    }

    /**
     * onTaskClick resets both to null before a new draft fetch, so values left from an earlier
     * draft cannot pair with the new one.
     */
    private ArrayList<TaskAction> draftTemplates;
    private TaskModel pendingTask;

    @Override
    public void onTaskHeaderClicked(String headerId, String userId, String fromDate, String toDate, int statusId, int subStatusId) {
        this.selectedStatusId = statusId;
        this.selectedSubStatusId = subStatusId;
        this.startDate = fromDate;
        this.endDate = toDate;

        viewModel.fetchTasks("APPROVER",headerId, userId, searchQuery, "", "", "", "");
    }

    @Override
    public void setupAdapter() {

        layoutManager = new LinearLayoutManager(this);
        // The activity is passed twice, as the task click listener and as the header click
        // listener.
        taskAdapter = new TaskHeaderAdapter("APPROVER", true,0, this, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(taskAdapter);
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void onTrailClick(String entityId, String stateName, String whereClause) {
        // The loader stays up until showTrail hides it when the trail arrives.
        loader.showLoading();
        viewModel.fetchTrail(entityId, whereClause);
    }

    @Override
    public void onTaskClick(String parentTaskId, String taskId, String subTaskName, int stateId) {
        // Draft tasks reopen in the add screen through the two-part fetch handled by the draft
        // observers. All other states open the details screen with the last header's date range.
        if (stateId == AppConstants.StatusType.DRAFT.getOrder()) {
            pendingTask = null;
            draftTemplates = null;
            viewModel.fetchDraftTask("APPROVER",parentTaskId, taskId, subTaskName);
        } else {
            startActivity(TaskDetailsActivity.createIntent(this, parentTaskId, taskId,subTaskName, startDate, endDate, false, "APPROVER"));
        }
    }

    @Override
    public void onChatClick(String taskName) {
        // The task name is passed to the chat selection screen under the extra key "id".
        startActivity(UserSelectForChatActivity.createIntent(this)
                .putExtra("id", taskName));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The back icon is also registered with this listener but has no case here, so only
        // super.onClick handles it.
        switch (v.getId()) {
            case R.id.iv_filter:
                FilterDialog.newInstance("User", employeeList, approverList).show(getSupportFragmentManager(), "Show Filter");
                break;
            case R.id.btn_add_task:
                startActivity(AdminAddTaskActivity.Companion.createIntent(this, templateList, null, false, "", ""));
                break;
            case R.id.btn_add_task_list:
                AddTaskListFragment.Companion.newInstance(projectList).show(getSupportFragmentManager(), "Add Task List");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The view model is created before the layout is inflated and the first fetches start.
        // loadData's observers apply the results.
        viewModel = ViewModelProviders.of(this, new TaskListViewModel
                .TaskListViewModelFactory(new TaskRepository(this)))
                .get(TaskListViewModel.class);
        setContentView(R.layout.activity_admin_task_list);
        viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                "","","","");
        viewModel.fetchEmployees();
        viewModel.fetchApprovers();
        viewModel.fetchTemplates();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On returning to this screen, headers reload only when a token is present and
        // AppConstants.debugMode is set. The flag is cleared after one reload, so later restarts
        // skip it until something sets it again.
        if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
            if (AppConstants.debugMode) {
                swipeRefresh.setRefreshing(true);
                viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                        "","","","");
                AppConstants.debugMode = false;
            }
        }
    }



    /**
     * Adds a new task list with the given name, description and project id. The loader stays up
     * until the add-task-list observer receives the response.
     */
    public void updateTaskStatus(String name, String description,int projectId){
        loader.showLoading();
        viewModel.addTaskList(name, description, projectId);
    }


    /**
     * Reloads page 1 of the headers with the given date range, approver and employee, keeping the
     * current search text.
     */
    public void applyFilter(String fromDate, String toDate, String approver, String employee,
                            String status) {
        swipeRefresh.setRefreshing(true);
        viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                fromDate,toDate,approver,employee);
    }

    @Override
    public void bindViews() {
        loader = new LoadingHelper(findViewById(R.id.root));
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back_icon);
        filterButton = (ImageView) findViewById(R.id.iv_filter);
        searchView = (SearchView) findViewById(R.id.search_view);
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Task Management");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_task_header_list);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        addTaskListButton = (MaterialButton) findViewById(R.id.btn_add_task_list);
        addTaskButton = (MaterialButton) findViewById(R.id.btn_add_task);
    }

    @Override
    public void setListeners() {

        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        addTaskListButton.setOnClickListener(this);
        addTaskButton.setOnClickListener(this);

        // Pull-to-refresh clears the search query and its shown text and reloads page 1 without filters.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                searchQuery = "";
                searchView.setQuery("", false);
                viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                        "","","","");
            }
        });
        // Every text change reloads page 1 of the headers with the new text when a token is
        // present. Submit adds nothing, since the text was already applied while typing. Returning
        // false keeps the default SearchView handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                searchQuery = newText;
                Log.d("UserTaskListActivity", searchQuery);
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    swipeRefresh.setRefreshing(true);
                    viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                            "","","","");
                }
                return false;
            }
        });
        // The close button is found inside the SearchView by the appcompat id and given its own
        // handler. It clears the query, reloads unfiltered headers when a token is present, then
        // clears and collapses the view.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchQuery = "";
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    swipeRefresh.setRefreshing(true);
                    viewModel.fetchTaskHeaders("APPROVER",1, false, searchQuery,
                            "","","","");
                }
                searchView.setQuery("",false);
                searchView.onActionViewCollapsed();
            }
        });
    }
}
