/*
 * Shows the signed-in caller's tasks grouped under headers, using TaskListViewModel for data and
 * TaskHeaderAdapter for the grouped list. loadData registers observers for headers, tasks, API
 * responses, filters and trails; each data observer stops the refresh and loading indicators and
 * clears the paging flags. Header clicks, search changes, pull-to-refresh and the search close
 * button all request tasks again, and the header and position remembered from the last header
 * click decide where the tasks observer places results. The package-private fields are shared with
 * TaskListScrollListener, which reads the search text and caller type and sets the paging flags
 * when it asks for later pages.
 */
package com.gardavik.activities.taskmanagement.user;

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

import com.gardavik.activities.BaseActivity;
import com.gardavik.adapter.TaskAdapter;
import com.gardavik.adapter.TaskHeaderAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.constants.AppConstants;
import com.gardavik.fragments.addtask.FilterDialog;
import com.gardavik.fragments.reimbursement.TrailDialog;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.ProjectModels.TaskHeaderModel;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.util.DialogUtils;
import com.gardavik.util.StringUtils;
import com.gardavik.viewmodels.task.TaskListViewModel;

import java.util.ArrayList;
import java.util.List;

public class UserTaskListActivity extends BaseActivity implements TaskAdapter.TaskClickListener, TaskHeaderAdapter.OnTaskHeaderClickListener {

    /**
     * Package-private so TaskListScrollListener in this package can request further pages through
     * it.
     */
    TaskListViewModel taskViewModel;
    String searchQuery = "";
    /**
     * Set by TaskListScrollListener before a page request and cleared by the header and task
     * observers, so only one page request is in flight at a time.
     */
    boolean isPaging = false;
    private LoadingHelper progressHelper;
    private ImageView backButton;
    private ImageView filterButton;
    private SearchView searchView;
    private RecyclerView taskHeaderList;
    private SwipeRefreshLayout swipeRefresh;
    private TaskHeaderAdapter taskHeaderAdapter;
    /**
     * Stored on a header click and forwarded to TaskDetailsActivity; both stay null until a header
     * is clicked.
     */
    private String headerSection;
    private String subheaderSection;
    /**
     * Both positions start at 0, so tasks arriving before any header click are placed with
     * position 0 and 0.
     */
    private int headerPosition;
    private int currentPosition;
    private LinearLayoutManager layoutManager;
    /**
     * Filled by the filter observers and passed as-is to FilterDialog, so they are null if the
     * dialog opens before the filters load.
     */
    private ArrayList<FilterItem> headerFilters;
    private ArrayList<FilterItem> subheaderFilters;
    /**
     * The "USER" default is overwritten in onCreate from the CALLER_TYPE extra, which gives null
     * if the extra is missing.
     */
    String callerType = "USER";

    public static Intent createIntent(Context context, String callerType) {
        Intent intent = new Intent(context, UserTaskListActivity.class);
        intent.putExtra("CALLER_TYPE", callerType);
        return intent;
    }

    @Override
    public void onAssignedByClick(String assignedBy, String assignedTo) {

    }

    @Override
    public void loadData() {
        taskViewModel.getTaskHeaders().observe(this, new Observer<List<TaskHeaderModel>>() {
            @Override
            public void onChanged(List<TaskHeaderModel> taskHeaderModels) {


                // Any of these observers may be the response that ends a request, so each one
                // stops the spinner and the loader itself.
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                progressHelper.hide();
                if (taskHeaderModels != null) {
                    taskHeaderAdapter.setTaskHeaders(taskHeaderModels, false);
                }

                // Clearing both flags lets TaskListScrollListener ask for the next page.
                isLoading = false;
                isPaging = false;

            }
        });

        taskViewModel.getTasks().observe(this, new Observer<List<TaskModel>>() {
            @Override
            public void onChanged(List<TaskModel> taskModels) {
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                progressHelper.hide();

                if (taskModels != null) {

                    // Tasks are placed using the header and position remembered from the last
                    // header click.
                    taskHeaderAdapter.setTaskList(taskModels, headerPosition, currentPosition);
                    taskHeaderAdapter.notifyDataSetChanged();
                }

                isLoading = false;
                isPaging = false;

            }
        });

        taskViewModel.getApiResponse().observe(this, new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse apiResponse) {
                if (swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
                progressHelper.hide();
                // Only responses with a status other than 200 show their message; a 200 response
                // just stops the indicators.
                if (apiResponse.getStatusCode() != 200) {
                    DialogUtils.showMessage(UserTaskListActivity.this, apiResponse.getMessage());
                }

            }
        });

        taskViewModel.getHeaderFilters().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> FilterItems) {

                headerFilters = FilterItems;

            }
        });

        taskViewModel.getSubheaderFilters().observe(this, new Observer<ArrayList<FilterItem>>() {
            @Override
            public void onChanged(ArrayList<FilterItem> FilterItems) {

                subheaderFilters = FilterItems;

            }
        });

        taskViewModel.getTrail().observe(this, taskTrailEvent -> showTrail(taskTrailEvent));
    }

    private void showTrail(ArrayList taskTrailEvent) {
        progressHelper.hide();
        // A null or empty trail shows a short toast instead of the dialog; the loader from
        // onTrailClick is hidden either way.
        if (taskTrailEvent != null && taskTrailEvent.size() > 0) {
            TrailDialog trailDialog = new TrailDialog().setTrail(taskTrailEvent);
            trailDialog.show(getSupportFragmentManager(), "Trail");
        } else Toast.makeText(this, "Trail not available", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskHeaderClicked(String header, String subheader, String headerSection, String subheaderSection, int headerPosition, int currentPosition) {
        Log.d("UserTaskList", "taskHeader " + header + " taskSubheader " + subheader);
        Log.d("UserTaskList", "HeaderPosition " + headerPosition + " CurrentPosition " + currentPosition);
        this.headerPosition = headerPosition;
        this.currentPosition = currentPosition;
        this.headerSection = headerSection;
        this.subheaderSection = subheaderSection;
        taskViewModel.loadHeaderTasks(callerType, header, subheader, searchQuery, "", "", "", "");
    }

    @Override
    public void setupAdapter() {
        layoutManager = new LinearLayoutManager(this);
        taskHeaderAdapter = new TaskHeaderAdapter(callerType, true, 0, this, this);
        taskHeaderList.setLayoutManager(layoutManager);
        taskHeaderList.setAdapter(taskHeaderAdapter);
    }



    @Override
    public void setupToolbar() {


    }

    @Override
    public void onTrailClick(String hdrId, String taskCode, String section) {
        progressHelper.show();
        taskViewModel.loadTrail(hdrId, section);
    }

    /**
     * Unlike the other reloads, this passes the header and section values, always asking for page
     * 1.
     */
    public void reloadTasks(String header, String subheader, String headerSection, String subheaderSection) {
        swipeRefresh.setRefreshing(true);
        taskViewModel.loadTasks(callerType, 1, false, searchQuery, header, subheader, headerSection, subheaderSection);
    }

    @Override
    public void onTaskClick(String id, String title, String section, int position) {
        // Passes the sections from the last header click, which are null if none was clicked.
        startActivity(TaskDetailsActivity.createIntent(this, id, title, section, headerSection, subheaderSection, false, callerType));

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_filter:
                // The dialog receives whatever filter lists have arrived so far.
                FilterDialog filterDialog = FilterDialog.newInstance("User", headerFilters, subheaderFilters);
                filterDialog.show(getSupportFragmentManager(), "Show Filter");
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is built through a factory so it gets a TaskRepository, and it must exist
        // before loadData observes it.
        taskViewModel = ViewModelProviders.of(this, new TaskListViewModel.TaskListViewModelFactory(new TaskRepository(this))).get(TaskListViewModel.class);
        setContentView(R.layout.activity_user_task_list);

        Intent intent = getIntent();
        // callerType is read before the first load so page 1 is requested for the right caller;
        // the search is still "" here.
        callerType = intent.getStringExtra("CALLER_TYPE");
        taskViewModel.loadTasks(callerType, 1, false, searchQuery, "", "", "", "");
        taskViewModel.loadHeaderFilters();
        taskViewModel.loadSubheaderFilters();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {
            // Reload once when the flag is set, then clear it
            if (AppConstants.debugMode) {
                // The observers turn this spinner off when the reloaded tasks arrive.
                swipeRefresh.setRefreshing(true);
                taskViewModel.loadTasks(callerType, 1, false, searchQuery, "", "", "", "");
                AppConstants.debugMode = false;
            }
        }
    }

    @Override
    public void bindViews() {
        progressHelper = new LoadingHelper(findViewById(R.id.root));
        backButton = findViewById(R.id.iv_toolbar_back_icon);
        filterButton = findViewById(R.id.iv_filter);
        searchView = findViewById(R.id.search_view);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Task List");
        taskHeaderList = findViewById(R.id.recycler_task_header_list);
        swipeRefresh = findViewById(R.id.swipe_refresh);
    }

    @Override
    public void onChatClick(String taskId) {
        // The task id goes in the "id" extra, which UserSelectForChatActivity reads in onCreate.
        startActivity(UserSelectForChatActivity.createIntent(this).putExtra("id", taskId));
    }

    @Override
    public void setListeners() {
        backButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // Pull-to-refresh clears the stored query and the text shown in the
                // SearchView.
                searchQuery = "";
                searchView.setQuery("", false);
                // Page 1 is requested with empty header and section values, which resets any
                // header filtering.
                taskViewModel.loadTasks(callerType, 1, false, searchQuery, "", "", "", "");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke replaces the query and reloads page 1; without a token the query
                // is still stored and is used by later loads, including the scroll listener's
                // pages.
                searchQuery = newText;
                Log.d("UserTaskListActivity", searchQuery);
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {

                    swipeRefresh.setRefreshing(true);
                    taskViewModel.loadTasks(callerType, 1, false, searchQuery, "", "", "", "");

                }
                return false;
            }
        });

        int closeButtonId = R.id.search_close_btn;
        ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);

// Set a click listener on the close icon
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored query is emptied first, so the page 1 reload and any later page
                // requests go out unfiltered.
                searchQuery = "";
                if (StringUtils.authToken != null && !StringUtils.authToken.isEmpty()) {

                    swipeRefresh.setRefreshing(true);
                    taskViewModel.loadTasks(callerType, 1, false, searchQuery, "", "", "", "");

                }
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
            }
        });
    }


    /**
     * Set to true by TaskListScrollListener when it requests a page and set back to false by the
     * header and task observers.
     */
    boolean isLoading;
}
