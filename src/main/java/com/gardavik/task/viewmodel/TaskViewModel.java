package com.gardavik.task.viewmodel;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.t;

import com.gardavik.model.ApiResponse2;
import com.gardavik.model.ProjectModels.CreateTaskModel;
import com.gardavik.model.ProjectModels.FilterItem;
import com.gardavik.model.ProjectModels.Project;
import com.gardavik.model.ProjectModels.TaskDocument;
import com.gardavik.model.employee.Employee;
import com.gardavik.network.ApiClient.ResponseListener;
import com.gardavik.network.FileUploader.FileUploadTask;
import com.gardavik.util.JsonParser;
import com.gardavik.util.DateUtils2;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import d.a.a.u;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import h.c0.e_2;

public final class TaskViewModel {
    private final Context context;


    private final t<ArrayList<Project>> projects = new t();
    private final t<ArrayList<Project>> taskLists = new t();
    private final t<ApiResponse2> saveResult = new t();
    private final t<ArrayList<FilterItem>> priorities = new t();
    private final t<ArrayList<FilterItem>> repetitionTypes = new t();
    private final t<ArrayList<FilterItem>> weekDays = new t();
    private final t<Integer> monthDays = new t<>();
    private final t<ApiResponse2> editResult = new t();
    private final t<ArrayList<Employee>> users = new t();
    private final t<String> message = new t();

    public TaskViewModel(Context context) {
        this.context = context;
    }

    private final void saveTask(final CreateTaskModel createTaskModel, final boolean isEdit) {
        try {
            JSONObject request = new JSONObject();
            request.put("bufferTime", 0);
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userId", SessionManager.getUserId());
            request.put("siteId", SessionManager.getSiteId());
            JSONArray assignedTo = new JSONArray();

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
            if (!e_2.i(StringUtils.nullToEmpty(createTaskModel.getEndDate()), "", true)) {
                request.put("taskEndDate", DateUtils2.convertFormat(createTaskModel.getEndDate(), "dd/MM/yyyy HH:mm", "yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
            } else {
                request.put("taskEndDate", "");
            }

            request.put("taskStartDate", DateUtils2.convertFormat(createTaskModel.getStartDate(), "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
            request.put("startDate", DateUtils2.convertFormat(createTaskModel.getStartDate(), "dd/MM/yyyy", "yyyy-MM-dd'T'HH:mm:ss"));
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
                if (!e_2.q(url, "http", false, 2, null)) {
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
            if (createTaskModel.getAudioFileId() != null && createTaskModel.getAudioFileId().length() > 0 && !createTaskModel.getAudioFileId().equals("null")) {
                audio.put("fileId", createTaskModel.getAudioFileId());
                audio.put("fileName", createTaskModel.getAudioFileName());
            } else {
                audio.put("fileId", 0);
            }

            request.put("audioDTO", audio);
            SessionManager.getNetworkManager().postJson(this.context, isEdit ? "http://backend.example:81/api/taskmgmt/editTask" : "http://backend.example:81/api/taskmgmt/addTask", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(u error) {
                    TaskViewModel.this.getSaveResult().l(new ApiResponse2(400, "Failed!"));
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        TaskViewModel.this.getSaveResult().l(new ApiResponse2(200, response.optString("message")));
                    } else {
                        TaskViewModel.this.getSaveResult().l(new ApiResponse2(400, response.optString("message")));
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private static final void onDocumentUploaded(TaskViewModel viewModel, CreateTaskModel createTaskModel, int fileIndex, boolean isEdit, String response) {
        System.out.println(response);
        if (response != null) {
            try {
                JSONObject json = new JSONObject(response);
                TaskDocument document = createTaskModel.getDocumentList() == null ? null : createTaskModel.getDocumentList().get(fileIndex);
                if (document != null) {
                    document.setFileId(json.optInt("data"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        viewModel.uploadDocuments(createTaskModel, fileIndex + 1, isEdit);
    }

    // Uploads the documents that have no file id yet one by one, then saves the task.
    public final void uploadDocuments(CreateTaskModel createTaskModel, int fileIndex, boolean isEdit) {
        ArrayList<TaskDocument> documents = createTaskModel.getDocumentList();
        Integer size = documents == null ? null : documents.size();
        if (size > fileIndex) {
            TaskDocument document = createTaskModel.getDocumentList().get(fileIndex);
            if (!(document.getFileId() == 0)) {
                this.uploadDocuments(createTaskModel, fileIndex + 1, isEdit);
            } else {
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

    public final t<ApiResponse2> getSaveResult() {
        return this.saveResult;
    }

    public final t<ApiResponse2> getEditResult() {
        return this.editResult;
    }

    public final void searchUsers(String keyword) {
        SessionManager.getNetworkManager().getJson(this.context, "http://backend.example:81/api/mess/MessUserController/getUser?companyId=" + SessionManager.getCompanyId() + "&searchKeyword=" + Uri.encode(keyword) + "&siteId=" + SessionManager.getSiteId(), new ResponseListener() {
            @Override
            public void onError(u error) {
                error.printStackTrace();
            }

            @Override
            public void onResponse(JSONObject response) {
                if (JsonParser.parseStatus(response).getStatus() == 200) {
                    ArrayList<Employee> list = JsonParser.parseEmployees(response.optJSONArray("data"));
                    TaskViewModel.this.getUsers().l(list);
                } else {
                    TaskViewModel.this.getUsers().n(new ArrayList<>());
                }
            }
        }, false, false, StringUtils.authToken);
    }

    public final t<ArrayList<Employee>> getUsers() {
        return this.users;
    }

    public final t<String> getMessage() {
        return this.message;
    }

    public final t<Integer> getMonthDays() {
        return this.monthDays;
    }

    public final void loadProjects() {
        try {
            JSONObject request = new JSONObject();

            request.put("siteId", SessionManager.getSiteId());
            request.put("companyId", SessionManager.getCompanyId());
            request.put("userType", "APPROVER");
            request.put("userId", SessionManager.getUserId());

            SessionManager.getNetworkManager().postJson(this.context, "http://backend.example:81/api/taskmgmt/project/", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(u error) {
                    TaskViewModel.this.getProjects().l(new ArrayList<>());
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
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

                        TaskViewModel.this.getProjects().l(list);
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final t<ArrayList<Project>> getProjects() {
        return this.projects;
    }

    public final t<ArrayList<FilterItem>> getRepetitionTypes() {
        return this.repetitionTypes;
    }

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
                public void onError(u error) {
                    TaskViewModel.this.getTaskLists().l(new ArrayList<>());
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        JSONArray array = data == null ? null : data.optJSONArray("dtoObjectList");
                        ArrayList<Project> list = new ArrayList<>();
                        if (array != null) {
                            int i = 0;

                            for (int length = array.length(); i < length; ++i) {
                                JSONObject cur = array.optJSONObject(i);
                                if (cur != null) {
                                    list.add(new Project(cur.optInt("id"), cur.optString("name"), cur.optString("description"), false, 8, null));
                                }
                            }
                        }

                        TaskViewModel.this.getTaskLists().l(list);
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final t<ArrayList<Project>> getTaskLists() {
        return this.taskLists;
    }

    public final void loadPriorities() {
        SessionManager.getNetworkManager().getJson(SessionManager.getAppContext(), "http://backend.example:81/api/taskmgmt/getPriorityLevel?companyId=" + SessionManager.getCompanyId() + "&siteId=" + SessionManager.getSiteId() + "&userId=" + SessionManager.getUserId(), new ResponseListener() {
            @Override
            public void onError(u error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    ArrayList<FilterItem> list = JsonParser.parsePriorities(response.optJSONArray("data"));
                    if (list.size() > 0) {
                        TaskViewModel.this.getPriorities().l(list);
                    } else {
                        TaskViewModel.this.getPriorities().l(new ArrayList<>());
                    }
                } else {
                    TaskViewModel.this.getPriorities().l(new ArrayList<>());
                }

            }
        }, false, false, StringUtils.authToken);
    }

    public final t<ArrayList<FilterItem>> getPriorities() {
        return this.priorities;
    }

    public final void loadRepetition(String startDate, String endDate, String type) {
        SessionManager.getNetworkManager().getJson(SessionManager.getAppContext(), "http://backend.example:81/api/taskmgmt/getTaskRepetation?startDate=" + startDate + "&type=" + type, new ResponseListener() {
            @Override
            public void onError(u error) {
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("status") == 200) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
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
                            TaskViewModel.this.getRepetitionTypes().l(list);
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
                            TaskViewModel.this.getWeekDays().l(list);
                        }
                    }

                    TaskViewModel.this.getMonthDays().l((response.optJSONObject("data") == null) ? null : response.optJSONObject("data").optInt("monthDays"));
                }

            }
        }, false, false, StringUtils.authToken);
    }

    public final t<ArrayList<FilterItem>> getWeekDays() {
        return this.weekDays;
    }

    public final void updateTask(String id, String name, String state, String priority, String project) {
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

            SessionManager.getNetworkManager().postJson(this.context, "http://backend.example:81/api/taskmgmt/editTask", StringUtils.authToken, request, new ResponseListener() {
                @Override
                public void onError(u error) {
                    TaskViewModel.this.getSaveResult().l(new ApiResponse2(400, "Failed!"));
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (response.optInt("status") == 200) {
                        TaskViewModel.this.getSaveResult().l(new ApiResponse2(200, response.optString("message")));
                    } else {
                        TaskViewModel.this.getSaveResult().l(new ApiResponse2(400, response.optString("message")));
                    }

                }
            }, false);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public final void uploadFile(String name, String file) {
        Hashtable fileParams = new Hashtable();
        fileParams.put("companyId", String.valueOf(SessionManager.getCompanyId()));
        fileParams.put("createdBy", String.valueOf(SessionManager.getUserId()));
        fileParams.put("name", name);
        fileParams.put("siteId", String.valueOf(SessionManager.getSiteId()));
        (new FileUploadTask(this.context, "http://backend.example:81/api/hrm_master/files", file, fileParams, "file", StringUtils.authToken, false, new FileUploadTask.UploadCallback() {
            @Override
            public void onComplete(String response) {
                System.out.println(response);
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        TaskViewModel.this.getMessage().l(json.optString("data"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        TaskViewModel.this.getMessage().l("Failed");
                    }
                }

            }
        })).execute(new Void[0]);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
