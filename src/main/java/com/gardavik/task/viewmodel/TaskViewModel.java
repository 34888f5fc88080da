/*
 * Backs the task add and edit screens. It loads projects, task lists, priorities, repetition
 * options and user search results into LiveData, and it creates or edits tasks. createTask starts
 * a chain in uploadDocuments that walks the CreateTaskModel's document list from index 0 and
 * uploads each document whose file id is 0. onDocumentUploaded stores the returned id on that
 * document and resumes at the next index; once the index reaches the end, saveTask posts the whole
 * task to the add or edit endpoint. A failed upload stops the chain and posts a 400 to saveResult,
 * which also receives the outcomes of saveTask and updateTask.
 */
package com.gardavik.task.viewmodel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.CreateTaskModel;
import com.gardavik.models.ProjectModels.FilterItem;
import com.gardavik.models.ProjectModels.Project;
import com.gardavik.model.ProjectModels.TaskDocument;
import com.gardavik.model.employee.Employee;
import com.gardavik.network.ApiClient.ResponseListener;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.util.JsonParser;
import com.gardavik.util.DateUtils;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

/**
 * Takes a Context, so it must be built through the nested factory rather than the default
 * no-argument ViewModel factory.
 */
public final class TaskViewModel extends ViewModel {
    /**
     * Used for most network calls; loadPriorities and loadRepetition pass
     * SessionManager.getAppContext() instead.
     */
    private final Context context;


    private final MutableLiveData<ArrayList<Project>> projects = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Project>> taskLists = new MutableLiveData<>();
    /**
     * Shared by saveTask, failed document uploads and updateTask, and returned by both
     * getTaskResponse and getUpdateResponse, so an observer of one sees results meant for the
     * other.
     */
    private final MutableLiveData<ApiResponse> saveResult = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> priorities = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> repetitionTypes = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<FilterItem>> weekDays = new MutableLiveData<>();
    /**
     * Holds the monthDays number from loadRepetition, or null when the response had no data
     * object.
     */
    private final MutableLiveData<Integer> monthDays = new MutableLiveData<>();
    private final MutableLiveData<ApiResponse> editResult = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<Employee>> users = new MutableLiveData<>();
    /**
     * Holds the data field of an uploadFile response, or "Failed" when that response cannot be
     * parsed.
     */
    private final MutableLiveData<String> message = new MutableLiveData<>();

    public TaskViewModel(Context context) {
        this.context = context;
    }

    /**
     * Runs only at the end of the uploadDocuments chain, when every local document has a file id.
     * isEdit selects the edit or the add endpoint, and the model's id is sent in both cases.
     */
    private final void saveTask(final CreateTaskModel createTaskModel, final boolean isEdit) {
        try {
            JSONObject request = new JSONObject();
            // bufferTime is fixed at 0 here, and remarks and progress are sent empty further down.
            request.put("bufferTime", 0);
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userId", SessionManager.getUserId());
            request.put("siteId", SessionManager.getSiteId());
            JSONArray assignedTo = new JSONArray();

            // Assignees and followers are sent as arrays of employee ids only.
            for (Employee employee : createTaskModel.getAssignedTo()) {
                assignedTo.put(employee.getId());
            }

            request.put("assignedTo", assignedTo);
            request.put("stateId", createTaskModel.getStateId());
            request.put("priority", createTaskModel.getPriority());
            request.put("hours", createTaskModel.getHours());
            request.put("minutes", createTaskModel.getMinutes());
            request.put("name", createTaskModel.getName());
            request.put("description", createTaskModel.getDescription());
            // The end date is optional. If it is null or empty, "" is sent; otherwise it is
            // converted from day/month/year with hours and minutes to an ISO-style timestamp with
            // milliseconds and a zone offset.
            if (!StringsKt.equals(StringUtils.nullToEmpty(createTaskModel.getEndDate()), "", true)) {
                request.put("taskEndDate", DateUtils.convertFormat(createTaskModel.getEndDate(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                request.put("taskEndDate", "");
            }

            // The start date has no time part in its input format, and the same converted value is
            // sent as both taskStartDate and startDate.
            request.put("taskStartDate", DateUtils.convertFormat(createTaskModel.getStartDate(), "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
            request.put("startDate", DateUtils.convertFormat(createTaskModel.getStartDate(), "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
            request.put("taskListId", createTaskModel.getTaskListId());
            request.put("repeationOn", createTaskModel.getRepeatOn());
            request.put("repeationType", createTaskModel.getRepeatType());
            request.put("remarks", "");
            request.put("projectId", createTaskModel.getProjectId());
            request.put("progress", "");
            request.put("id", createTaskModel.getId());
            request.put("unitBasedTaskProgress", createTaskModel.getUnitBasedTaskProgress());
            request.put("workUnit", createTaskModel.getWorkUnit());
            JSONArray tags = new JSONArray();

            for (String tag : createTaskModel.getTags()) {
                tags.put(tag);
            }

            request.put("tags", tags);
            JSONArray followerArray = new JSONArray();

            for (Employee employee : createTaskModel.getFollowers()) {
                followerArray.put(employee.getId());
            }

            request.put("followerList", followerArray);
            JSONArray documentArray = new JSONArray();

            for (TaskDocument document : createTaskModel.getDocumentList()) {
                String url = document.getUrl();
                // Documents already hosted remotely are not sent again
                if (!StringsKt.startsWith(url, "http", false)) {
                    // Each local document is sent with the file id that onDocumentUploaded stored,
                    // plus the ids of the users it is shared with.
                    JSONObject doc = new JSONObject();
                    doc.put("fileId", document.getFileId());
                    doc.put("fileName", document.getFileName());
                    JSONArray users = new JSONArray();

                    for (Employee employee : document.getUsers()) {
                        users.put(employee.getId());
                    }

                    doc.put("userId", users);
                    documentArray.put(doc);
                }
            }

            request.put("document", documentArray);
            JSONObject audio = new JSONObject();
            // An audio id that is null, empty or the literal text "null" sends fileId 0 and no
            // file name.
            if (createTaskModel.getAudioFileId() != null && createTaskModel.getAudioFileId().length() > 0 && !createTaskModel.getAudioFileId().equals("null")) {
                audio.put("fileId", createTaskModel.getAudioFileId());
                audio.put("fileName", createTaskModel.getAudioFileName());
            } else {
                audio.put("fileId", 0);
            }

            request.put("audioDTO", audio);
            // Both endpoints report into saveResult through the same listener.
            SessionManager.getNetworkManager().postJson(this.context, isEdit ? "http://backend.example:81/api/taskmgmt/editTask" : "http://backend.example:81/api/taskmgmt/addTask", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    TaskViewModel.this.getSaveResult().postValue(new ApiResponse(400, "Failed!"));
                }

                @Override
                public void onResponse(JSONObject response) {
                    // Any status other than 200 is reported as 400 with the server's message.
                    if (response.optInt("status") == 200) {
                        TaskViewModel.this.getSaveResult().postValue(new ApiResponse(200, response.optString("message")));
                    } else {
                        TaskViewModel.this.getSaveResult().postValue(new ApiResponse(400, response.optString("message")));
                    }

                }
            }, false);
        } catch (JSONException e) {
            // Rethrows the JSONException from put unchecked; the throw keyword satisfies the
            // compiler, since sneakyThrow never returns normally.
            throw sneakyThrow(e);
        }
    }

    /**
     * Completion callback for one document upload. The response's "data" field is the new file id,
     * and 0 (missing or not a number) counts as failure. Any failure posts 400 and stops the
     * chain; success continues at fileIndex + 1. It is static, with the view model passed in
     * explicitly.
     */
    private static final void onDocumentUploaded(TaskViewModel viewModel, CreateTaskModel createTaskModel, int fileIndex, boolean isEdit, String response) {
        // Prints the raw upload response to standard output.
        System.out.println(response);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                int fileId = json.optInt("data");
                if (fileId == 0) {
                    viewModel.getSaveResult().postValue(new ApiResponse(400, "Failed!"));
                    return;
                }
                // Writes the id into the same object held in the list, so saveTask later sends it
                // and a later pass over this index skips the document.
                TaskDocument document = createTaskModel.getDocumentList() == null ? null : createTaskModel.getDocumentList().get(fileIndex);
                if (document != null) {
                    document.setFileId(fileId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                viewModel.getSaveResult().postValue(new ApiResponse(400, "Failed!"));
                return;
            }
        } else {
            viewModel.getSaveResult().postValue(new ApiResponse(400, "Failed!"));
            return;
        }

        viewModel.uploadDocuments(createTaskModel, fileIndex + 1, isEdit);
    }

    // Uploads the documents that have no file id yet one by one, then saves the task.
    public final void uploadDocuments(CreateTaskModel createTaskModel, int fileIndex, boolean isEdit) {
        // Worked example: file ids [7, 0, 0]. Index 0 is skipped, index 1 uploads and its callback
        // continues at 2, index 2 uploads, and index 3 equals the size, so saveTask runs.
        ArrayList<TaskDocument> documents = createTaskModel.getDocumentList();
        Integer size = documents == null ? null : documents.size();
        // Because size is compared with the index, reaching size means every document has been
        // handled.
        if (size > fileIndex) {
            TaskDocument document = createTaskModel.getDocumentList().get(fileIndex);
            // A nonzero id means the document already has a server file, so the method moves on
            // with no network call.
            if (!(document.getFileId() == 0)) {
                this.uploadDocuments(createTaskModel, fileIndex + 1, isEdit);
            } else {
                // These become the multipart form fields; "file" below is the part name, and the
                // document's url is the local path being read.
                Hashtable fileParams = new Hashtable();
                fileParams.put("companyId", String.valueOf(SessionManager.getCompanyId()));
                fileParams.put("createdBy", String.valueOf(SessionManager.getUserId()));
                fileParams.put("name", document.getFileName());
                fileParams.put("siteId", String.valueOf(SessionManager.getSiteId()));
                (new FileUploadTask(this.context, "http://backend.example:81/api/hrm_master/files", document.getUrl(), fileParams, "file", StringUtils.authToken, false, (response) -> {
                    onDocumentUploaded(this, createTaskModel, fileIndex, isEdit, response);
                })).execute(new Void[0]);
            }
        } else {
            this.saveTask(createTaskModel, isEdit);
        }

    }

    public final MutableLiveData<ApiResponse> getSaveResult() {
        return this.saveResult;
    }

    public final MutableLiveData<ApiResponse> getEditResult() {
        return this.editResult;
    }

    public final void searchUsers(String keyword) {
        // Only the keyword is URL-encoded; a network error is just printed and leaves users
        // unchanged.
        SessionManager.getNetworkManager().getJson(this.context, "http://backend.example:81/api/mess/MessUserController/getUser?companyId=" + SessionManager.getCompanyId() + "&searchKeyword=" + Uri.encode(keyword) + "&siteId=" + SessionManager.getSiteId(), new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(JSONObject response) {
                // A non-200 status sets an empty list, so the picker clears.
                if (JsonParser.parseStatus(response).getStatus() == 200) {
                    ArrayList<Employee> list = JsonParser.parseEmployees(response.optJSONArray("data"));
                    TaskViewModel.this.getUsers().postValue(list);
                } else {
                    TaskViewModel.this.getUsers().setValue(new ArrayList<>());
                }
            }
        }, false, false, StringUtils.authToken);
    }

    public final MutableLiveData<ArrayList<Employee>> getUsers() {
        return this.users;
    }

    public final MutableLiveData<String> getMessage() {
        return this.message;
    }

    public final MutableLiveData<Integer> getMonthDays() {
        return this.monthDays;
    }

    /**
     * Requests projects as an APPROVER. A network error posts an empty list; a non-200 status
     * posts nothing, so projects keeps its previous value.
     */
    public final void loadProjects() {
        try {
            JSONObject request = new JSONObject();

            request.put("siteId", SessionManager.getSiteId());
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userType", "APPROVER");
            request.put("userId", SessionManager.getUserId());

            SessionManager.getNetworkManager().postJson(this.context, "http://backend.example:81/api/taskmgmt/project/", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    TaskViewModel.this.getProjects().postValue(new ArrayList<>());
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        // Reads data.dataList; null entries are skipped, and each Project takes
                        // id, name, description and isGlobal.
                        JSONArray array = data == null ? null : data.optJSONArray("dataList");
                        ArrayList<Project> list = new ArrayList<>();
                        if (array != null) {
                            int i = 0;

                            for (int length = array.length(); i < length; ++i) {
                                JSONObject item = array.optJSONObject(i);
                                if (item != null) {
                                    list.add(new Project(item.optInt("id"), item.optString("name"), item.optString("description"), item.optBoolean("isGlobal")));
                                }
                            }
                        }

                        TaskViewModel.this.getProjects().postValue(list);
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final MutableLiveData<ArrayList<Project>> getProjects() {
        return this.projects;
    }

    public final MutableLiveData<ArrayList<FilterItem>> getRepetitionTypes() {
        return this.repetitionTypes;
    }

    /**
     * Sends the site as currentSiteId rather than siteId. Task lists reuse the Project type, with
     * isGlobal always false.
     */
    public final void loadTaskLists(int projectId) {
        try {
            JSONObject request = new JSONObject();
            request.put("currentSiteId", SessionManager.getSiteId());
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userType", "APPROVER");
            request.put("userId", SessionManager.getUserId());
            request.put("projectId", projectId);

            SessionManager.getNetworkManager().postJson(this.context, "http://backend.example:81/api/taskmgmt/getAllTaskList", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    TaskViewModel.this.getTaskLists().postValue(new ArrayList<>());
                }

                @Override
                public void onResponse(JSONObject response) {
                    // As in loadProjects, a non-200 status leaves taskLists unchanged.
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray array = data == null ? null : data.optJSONArray("dtoObjectList");
                        ArrayList<Project> list = new ArrayList<>();
                        if (array != null) {
                            int i = 0;

                            for (int length = array.length(); i < length; ++i) {
                                JSONObject cur = array.optJSONObject(i);
                                if (cur != null) {
                                    list.add(new Project(cur.optInt("id"), cur.optString("name"), cur.optString("description"), false));
                                }
                            }
                        }

                        TaskViewModel.this.getTaskLists().postValue(list);
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final MutableLiveData<ArrayList<Project>> getTaskLists() {
        return this.taskLists;
    }

    /**
     * A network error is ignored. A 200 status posts the parsed list, and a non-200 status or an
     * empty result posts a fresh empty list.
     */
    public final void loadPriorities() {
        SessionManager.getNetworkManager().getJson(SessionManager.getAppContext(), "http://backend.example:81/api/taskmgmt/getPriorityLevel?companyId=" + SessionManager.getCompanyId() + "&siteId=" + SessionManager.getSiteId() + "&userId=" + SessionManager.getUserId(), new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    ArrayList<FilterItem> list = JsonParser.parsePriorities(response.optJSONArray("data"));
                    if (list.size() > 0) {
                        TaskViewModel.this.getPriorities().postValue(list);
                    } else {
                        TaskViewModel.this.getPriorities().postValue(new ArrayList<>());
                    }
                } else {
                    TaskViewModel.this.getPriorities().postValue(new ArrayList<>());
                }

            }
        }, false, false, StringUtils.authToken);
    }

    public final MutableLiveData<ArrayList<FilterItem>> getPriorities() {
        return this.priorities;
    }

    /**
     * Only startDate and type go into the query, unencoded. A 200 status can post up to three
     * values from the same data object: repetition types, week days and month days.
     */
    public final void loadRepetition(String startDate, String endDate, String type) {
        SessionManager.getNetworkManager().getJson(SessionManager.getAppContext(), "http://backend.example:81/api/taskmgmt/getTaskRepetation?startDate=" + startDate + "&type=" + type, new ResponseListener() {
            @Override
            public void onError(VolleyError error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // Each array is posted only when present, so a missing one leaves the
                        // earlier value in place.
                        JSONArray jsonArray = data.optJSONArray("repetationType");
                        if (jsonArray != null) {
                            ArrayList<FilterItem> list = new ArrayList<>();
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                FilterItem filterItem = new FilterItem();
                                filterItem.setId(item.optString("id"));
                                filterItem.setName(item.optString("name"));
                                filterItem.setDescription(item.optString("description"));
                                list.add(filterItem);
                            }
                            TaskViewModel.this.getRepetitionTypes().postValue(list);
                        }
                    }

                    JSONObject weekObj = response.optJSONObject("data");
                    if (weekObj != null) {
                        JSONArray weekArray = weekObj.optJSONArray("weekDay");
                        if (weekArray != null) {
                            ArrayList<FilterItem> list = new ArrayList<>();
                            int length = weekArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject item = weekArray.optJSONObject(i);
                                FilterItem filterItem = new FilterItem();
                                filterItem.setId(item.optString("id"));
                                filterItem.setName(item.optString("name"));
                                filterItem.setDescription(item.optString("description"));
                                list.add(filterItem);
                            }
                            TaskViewModel.this.getWeekDays().postValue(list);
                        }
                    }

                    // Posts null when data is absent, and 0 when data is present but has no
                    // monthDays key.
                    TaskViewModel.this.getMonthDays().postValue((response.optJSONObject("data") == null) ? null : response.optJSONObject("data").optInt("monthDays"));
                }

            }
        }, false, false, StringUtils.authToken);
    }

    public final MutableLiveData<ArrayList<FilterItem>> getWeekDays() {
        return this.weekDays;
    }

    /**
     * A partial edit through the edit endpoint, with no documents, followers, tags or dates.
     * bufferTime is the text "0" here, where saveTask sends the number 0. The org.json put with a
     * null value removes the key, so null description, hours or minutes leave those fields out.
     */
    public final void updateTask(String id, String name, String state, String priority, String project, String description, Integer hours, Integer minutes) {
        try {
            JSONObject request = new JSONObject();

            request.put("bufferTime", "0");
            request.put("projectId", project);
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userId", SessionManager.getUserId());
            request.put("id", id);
            request.put("siteId", SessionManager.getSiteId());
            request.put("stateId", state);
            request.put("name", name);
            request.put("priority", priority);
            request.put("description", description);
            request.put("hours", hours);
            request.put("minutes", minutes);

            SessionManager.getNetworkManager().postJson(this.context, "http://backend.example:81/api/taskmgmt/editTask", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(VolleyError error) {
                    TaskViewModel.this.getSaveResult().postValue(new ApiResponse(400, "Failed!"));
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        TaskViewModel.this.getSaveResult().postValue(new ApiResponse(200, response.optString("message")));
                    } else {
                        TaskViewModel.this.getSaveResult().postValue(new ApiResponse(400, response.optString("message")));
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uploads one file with the same form fields as document uploads and posts the response's data
     * field to message. A null response posts nothing.
     */
    public final void uploadFile(String name, String file) {
        Hashtable fileParams = new Hashtable();
        fileParams.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        fileParams.put("createdBy", String.valueOf(SessionManager.getUserId()));
        fileParams.put("name", name);
        fileParams.put("siteId", String.valueOf(SessionManager.getSiteId()));
        (new FileUploadTask(this.context, "http://backend.example:81/api/hrm_master/files", file, fileParams, "file", StringUtils.authToken, false, new FileUploadTask.UploadCallback() {
            @Override
            public void onUploaded(String response) {
                System.out.println(response);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        TaskViewModel.this.getMessage().postValue(json.optString("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        TaskViewModel.this.getMessage().postValue("Failed");
                    }
                }

            }
        })).execute(new Void[0]);
    }

    /**
     * The methods from here down are aliases: they return the same LiveData instances as the get
     * methods or call the same loaders.
     */
    public LiveData<ArrayList<Project>> projects() {
        return getProjects();
    }

    public LiveData<ArrayList<Project>> taskLists() {
        return getTaskLists();
    }

    public LiveData<ArrayList<FilterItem>> priorities() {
        return getPriorities();
    }

    public void fetchPriorities() {
        loadPriorities();
    }

    /**
     * Task types are the repetition types filled by loadRepetition.
     */
    public LiveData<ArrayList<FilterItem>> taskTypes() {
        return getRepetitionTypes();
    }

    public LiveData<ArrayList<FilterItem>> weekDays() {
        return getWeekDays();
    }

    public LiveData<Integer> monthDays() {
        return getMonthDays();
    }

    /**
     * fetchEmployees and loadEmployees both run searchUsers with the keyword unchanged.
     */
    public void fetchEmployees(String keyword) {
        searchUsers(keyword);
    }

    public void loadEmployees(String keyword) {
        searchUsers(keyword);
    }

    public LiveData<ArrayList<Employee>> getEmployeeList() {
        return getUsers();
    }

    /**
     * Entry point for saving a task: the chain starts at the first document.
     */
    public void createTask(CreateTaskModel createTaskModel, boolean isEdit) {
        uploadDocuments(createTaskModel, 0, isEdit);
    }

    public LiveData<ApiResponse> getTaskResponse() {
        return getSaveResult();
    }

    public LiveData<ApiResponse> getUpdateResponse() {
        return getSaveResult();
    }

    public void uploadAudio(String name, String path) {
        uploadFile(name, path);
    }

    public LiveData<String> getUploadResult() {
        return getMessage();
    }

    /** Nothing deletes a voice note on the server, so this never gets a value. */
    public LiveData<ApiResponse> getDeleteResponse() {
        return new MutableLiveData<>();
    }

    /** Moves the task to the state; the name and priority go with it, the description and time do not. */
    public void updateTaskStatus(String id, String name, String state, String description, String priority) {
        // Sends an empty projectId and nulls for description, hours and minutes, so updateTask
        // leaves those three keys out.
        updateTask(id, name, state, priority, "", null, null, null);
    }

    /**
     * Makes the view model of the add-task wizard's steps and of the task edit screen, with the
     * repository's context.
     */
    public static class TaskViewModelFactory implements ViewModelProvider.Factory {
        /**
         * Only its context field is read, to build each view model.
         */
        private final TaskRepository repository;

        public TaskViewModelFactory(TaskRepository repository) {
            this.repository = repository;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is ignored, so every request gets a TaskViewModel through an unchecked
            // cast.
            return (T) new TaskViewModel(repository.context);
        }
    }

    /**
     * Behaves exactly like TaskViewModelFactory under a second name.
     */
    public static class Factory extends TaskViewModelFactory {
        public Factory(TaskRepository repository) {
            super(repository);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
