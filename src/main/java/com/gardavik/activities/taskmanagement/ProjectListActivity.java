/*
 * Shows the user's projects fetched from the server, with pull-to-refresh, live search and a
 * button that opens AddProjectActivity. loadProjects posts the session ids, a fixed first page of
 * 50 and the current searchQuery, then refills projects, the same list the adapter holds.
 * Searching, refreshing, closing the search and returning to the screen in onRestart all go
 * through loadProjects. setupRecycler needs projects from setListeners and recyclerView from
 * bindViews to be set already.
 */
package com.gardavik.activities.taskmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.gardavik.activities.BaseActivity;
import com.gardavik.adapter.ProjectAdapter;
import com.gardavik.cleardekho.R;
import com.gardavik.helpers.LoadingHelper;
import com.gardavik.models.ProjectModels.Project;
import com.gardavik.network.ApiClient;
import com.gardavik.util.StringUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.DialogUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity {

    /**
     * Created once in setListeners and afterwards only cleared and refilled, so the adapter built
     * in setupRecycler keeps seeing the current rows.
     */
    private ArrayList<Project> projects;
    private ProjectAdapter projectAdapter;
    private ImageView backIcon, filterIcon;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefresh;
    private LoadingHelper loader;
    /**
     * Search text sent with each load; set from the search box and reset when refreshing or
     * closing the search.
     */
    private String searchQuery = "";
    private MaterialButton addProjectButton;

    public static Intent newIntent(Context context) {
        return new Intent(context, ProjectListActivity.class);
    }

    private void setupRecycler() {

        projectAdapter = new ProjectAdapter(this, projects);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(projectAdapter);
    }

    @Override
    public void setupToolbar() {

    }

    /**
     * Always asks for page 1 with a page size of 50, so at most the first 50 matching projects are
     * shown.
     */
    public void loadProjects() {

        if (isOnlineNow()) {

            loader.show();

            JSONObject params = new JSONObject();

            try {
                params.put("siteId", SessionManager.getSiteId());
                params.put("companyId", SessionManager.getCompanyId());
                params.put("userType", "USER");
                params.put("userId", SessionManager.getUserId());
                params.put("pageNo", 1);
                params.put("pageSize", 50);
                params.put("search", searchQuery);

            } catch (Exception e) {
                e.printStackTrace();
            }

            SessionManager.getApiClient().postRequest(this, "http://api.example:81/api/taskmgmt/project/", StringUtils.token, params, new ApiClient.ResponseListener() {

                @Override
                public void onError(VolleyError error) {

                    // Stops the spinner that a swipe or a search started; the success branch below
                    // does the same.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    loader.setContentVisible(false);

                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401) {
                            DialogUtils.showMessage(ProjectListActivity.this, "Unauthorized");
                        } else {
                            DialogUtils.showMessage(ProjectListActivity.this, error.getMessage());
                        }
                    } else {
                        DialogUtils.showMessage(ProjectListActivity.this, error.getMessage());
                    }
                }

                @Override
                public void onSuccess(JSONObject response) {
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }

                    if (response.optInt("status") == 200) {

                        JSONArray dataList = response.optJSONObject("data").optJSONArray("dataList");

                        // Clearing before refilling keeps the adapter's list instance; a missing
                        // dataList leaves the list empty.
                        projects.clear();

                        if (dataList != null) {

                            for (int i = 0; i < dataList.length(); i++) {

                                JSONObject projectJson = dataList.optJSONObject(i);
                                Project project = new Project(projectJson.optInt("id"), projectJson.optString("name"), projectJson.optString("description"), projectJson.optBoolean("isGlobal"));
                                project.setCode(projectJson.optString("code"));
                                project.setStartDate(projectJson.optString("startDate"));
                                project.setEndDate(projectJson.optString("endDate"));

                                projects.add(project);

                            }
                        }

                        // Content is shown only when at least one project came back, and is hidden
                        // too when the status is not 200.
                        loader.setContentVisible(projects.size() > 0);

                        projectAdapter.notifyDataSetChanged();
                    } else {
                        loader.setContentVisible(false);
                    }

                }
            }, false);
        } else {
            loader.hide();
            swipeRefresh.setRefreshing(false);
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.iv_filter:
                break;

            case R.id.btn_add_project:

                startActivity(AddProjectActivity.newIntent(this));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_list);

        setupRecycler();
        loadProjects();
    }

    /**
     * Reloads when the screen comes back, for example after a project was added in
     * AddProjectActivity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadProjects();
    }

    @Override
    public void bindViews() {

        loader = new LoadingHelper(findViewById(R.id.root));
        backIcon = (ImageView) findViewById(R.id.iv_toolbar_back_icon);
        filterIcon = (ImageView) findViewById(R.id.iv_filter);
        searchView = (SearchView) findViewById(R.id.search_view);
        addProjectButton = findViewById(R.id.btn_add_project);

        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("Project List");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_project_list);
        swipeRefresh = findViewById(R.id.swipe_refresh);

        EditText etSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        etSearch.setTextColor(getResources().getColor(R.color.colorWhite));
    }

    @Override
    public void setListeners() {
        backIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        addProjectButton.setOnClickListener(this);

        projects = new ArrayList<>();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh clears the search first so the unfiltered list comes back.
                swipeRefresh.setRefreshing(true);
                searchQuery = "";
                searchView.setQuery("", false);
                loadProjects();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change of the search text starts a new request, made only while a token is
                // held.
                searchQuery = newText;
                Log.d("UserTaskListActivity", searchQuery);
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    swipeRefresh.setRefreshing(true);
                    loadProjects();
                }
                return false;
            }
        });

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.round_close_white_24);
        // Clearing the search reloads the unfiltered list, then empties and collapses the search
        // view.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchQuery = "";
                if (StringUtils.token != null && !StringUtils.token.isEmpty()) {
                    swipeRefresh.setRefreshing(true);
                    loadProjects();
                }
                searchView.setQuery("", false);
                searchView.onActionViewCollapsed();
            }
        });
    }
}
