package com.gardavik.viewmodels.task;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.ProjectModels.Project;
import com.gardavik.models.ProjectModels.TaskAction;
import com.gardavik.models.ProjectModels.TaskHeaderModel;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.task.viewmodel.TaskRepository;
import com.gardavik.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The task lists of the admin (userType APPROVER) and user screens: the project headers with
 * their task lists, the tasks of one task list, a task's trail, the filter choices, the add-task
 * templates, a draft to reopen and adding a task list. The two screens call the same requests by
 * different names.
 */
public class TaskListViewModel extends ViewModel {
    private static final Gson GSON = new Gson();

    private final TaskRepository repository;
    private final MutableLiveData<List<TaskHeaderModel>> taskHeaders = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Project>> projects = new MutableLiveData<>();
    private final MutableLiveData<List<TaskModel>> tasks = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> apiResponse = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> employeeFilters = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> approverFilters = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<TaskAction>> templates = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<TaskTrail>> trail = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<TaskAction>> draftTemplates = new MutableLiveData<>();
    private final MutableLiveData<TaskModel> draftTask = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> addTaskListResponse = new MutableLiveData<>();

    public TaskListViewModel(TaskRepository repository) {
        this.repository = repository;
    }

    private static <T> T parse(Object json, Type type) {
        return GSON.fromJson(String.valueOf(json), type);
    }

    private static JSONObject body(Object... pairs) {
        JSONObject body = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                body.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }

    /** A failed request ends the wait with its message. */
    private void fail(String message) {
        apiResponse.setValue(new ApiResponse(400, message));
    }

    /**
     * One page of project headers; the headers are also the projects a task list can be added
     * to.
     */
    public void fetchTaskHeaders(String userType, int page, boolean isPaging, String search,
                                 String fromDate, String toDate, String approverId, String employeeId) {
        repository.post("getTaskHeaders", body("userType", userType, "pageNo", page, "pageSize", 50,
                "search", search, "fromDate", fromDate, "toDate", toDate, "approverId", approverId,
                "employeeId", employeeId), new TaskRepository.Answer() {
            @Override
            public void onData(JSONObject response) {
                ArrayList<TaskHeaderModel> headers = parse(response.optJSONArray("data"),
                        new TypeToken<ArrayList<TaskHeaderModel>>() { }.getType());
                ArrayList<Project> list = new ArrayList<>();
                for (TaskHeaderModel header : headers) {
                    list.add(new Project(StringUtils.toInt(header.getProjectCode()), header.getProjectName(), null, false));
                }
                projects.setValue(list);
                taskHeaders.setValue(headers);
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
    }

    public void loadTasks(String callerType, int page, boolean isPaging, String search,
                          String fromDate, String toDate, String approverId, String employeeId) {
        fetchTaskHeaders(callerType, page, isPaging, search, fromDate, toDate, approverId, employeeId);
    }

    /** The tasks of one task list of a project. */
    public void fetchTasks(String userType, String projectId, String taskListId, String search,
                           String fromDate, String toDate, String approverId, String employeeId) {
        repository.post("getTasks", body("userType", userType, "projectId", projectId, "taskListId", taskListId,
                "search", search, "fromDate", fromDate, "toDate", toDate, "approverId", approverId,
                "employeeId", employeeId), new TaskRepository.Answer() {
            @Override
            public void onData(JSONObject response) {
                tasks.setValue(parse(response.optJSONArray("data"), new TypeToken<ArrayList<TaskModel>>() { }.getType()));
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
    }

    public void loadHeaderTasks(String callerType, String projectId, String taskListId, String search,
                                String fromDate, String toDate, String approverId, String employeeId) {
        fetchTasks(callerType, projectId, taskListId, search, fromDate, toDate, approverId, employeeId);
    }

    /** The employees to filter by: those of the company and site. */
    public void fetchEmployees() {
        repository.searchUsers("", response -> employeeFilters.setValue(
                parse(response.optJSONArray("data"), new TypeToken<ArrayList<FilterItem>>() { }.getType())));
    }

    public void loadHeaderFilters() {
        fetchEmployees();
    }

    public void fetchApprovers() {
        repository.post("getApprovers", new JSONObject(), response -> approverFilters.setValue(
                parse(response.optJSONArray("data"), new TypeToken<ArrayList<FilterItem>>() { }.getType())));
    }

    public void loadSubheaderFilters() {
        fetchApprovers();
    }

    /** The actions a new task can be saved with; none for a user who may not add tasks. */
    public void fetchTemplates() {
        repository.post("getTaskTemplates", new JSONObject(), response -> templates.setValue(
                parse(response.optJSONArray("data"), new TypeToken<ArrayList<TaskAction>>() { }.getType())));
    }

    /** The steps a task went through. */
    public void fetchTrail(String taskId, String trailId) {
        repository.post("getTask", body("id", taskId), new TaskRepository.Answer() {
            @Override
            public void onData(JSONObject response) {
                trail.setValue(parse(response.optJSONObject("data").optJSONArray("trail"),
                        new TypeToken<ArrayList<TaskTrail>>() { }.getType()));
            }

            @Override
            public void onFailure(String message) {
                trail.setValue(new ArrayList<>());
            }
        });
    }

    public void loadTrail(String taskId, String trailId) {
        fetchTrail(taskId, trailId);
    }

    /** A draft to reopen in the wizard: the task and the actions it can be saved with. */
    public void fetchDraftTask(String userType, String taskId, String projectId, String trailId) {
        repository.post("getTask", body("id", taskId, "userType", userType), new TaskRepository.Answer() {
            @Override
            public void onData(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                draftTemplates.setValue(parse(data.optJSONArray("actions"), new TypeToken<ArrayList<TaskAction>>() { }.getType()));
                draftTask.setValue(parse(data, TaskModel.class));
            }

            @Override
            public void onFailure(String message) {
                fail(message);
            }
        });
    }

    public void addTaskList(String name, String description, int projectId) {
        repository.post("addTaskList", body("name", name, "description", description, "projectId", projectId),
                new TaskRepository.Answer() {
                    @Override
                    public void onData(JSONObject response) {
                        addTaskListResponse.setValue(new ApiResponse(200, response.optString("message")));
                    }

                    @Override
                    public void onFailure(String message) {
                        addTaskListResponse.setValue(new ApiResponse(400, message));
                    }
                });
    }

    public LiveData<List<TaskHeaderModel>> getTaskHeaders() {
        return taskHeaders;
    }

    public LiveData<ArrayList<Project>> getProjects() {
        return projects;
    }

    public LiveData<List<TaskModel>> getTasks() {
        return tasks;
    }

    public LiveData<ApiResponse> getApiResponse() {
        return apiResponse;
    }

    public LiveData<ArrayList<FilterItem>> getEmployeeFilters() {
        return employeeFilters;
    }

    public LiveData<ArrayList<FilterItem>> getHeaderFilters() {
        return getEmployeeFilters();
    }

    public LiveData<ArrayList<FilterItem>> getApproverFilters() {
        return approverFilters;
    }

    public LiveData<ArrayList<FilterItem>> getSubheaderFilters() {
        return getApproverFilters();
    }

    public LiveData<ArrayList<TaskAction>> getTemplates() {
        return templates;
    }

    public LiveData<ArrayList<TaskTrail>> getTrail() {
        return trail;
    }

    public LiveData<ArrayList<TaskAction>> getDraftTemplates() {
        return draftTemplates;
    }

    public LiveData<TaskModel> getDraftTask() {
        return draftTask;
    }

    public LiveData<ApiResponse> getAddTaskListResponse() {
        return addTaskListResponse;
    }

    /** Nothing in the task lists changes a task's status, so this never gets a value. */
    public LiveData<Boolean> getUpdateStatus() {
        return new MutableLiveData<>();
    }

    public static class TaskListViewModelFactory implements ViewModelProvider.Factory {
        private final TaskRepository repository;

        public TaskListViewModelFactory(TaskRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new TaskListViewModel(repository);
        }
    }
}
