/*
 * Fetches one task's detail from the backend and publishes it through LiveData, and sends state
 * changes for that task. loadTaskDetail builds a request from the session's company, user and site
 * plus the task id. On success it splits the response's data object into three results: the
 * TaskModel, its trail entries and the states the task can move to next. On a network error or a
 * non-200 status it posts an empty next-state list and a null task, and puts an ApiResponse on the
 * error LiveData. updateTaskStatus reports its outcome only through statusResult, so the two flows
 * share no LiveData.
 */
package com.gardavik.task.viewmodel;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.gardavik.model.employee.Employee;
import com.gardavik.models.ApiResponse;
import com.gardavik.models.ProjectModels.TaskModel;
import com.gardavik.models.ProjectModels.TaskTrail;
import com.gardavik.models.workflow.NextState;
import com.gardavik.network.ApiClient.ResponseListener;
import com.gardavik.util.SessionManager;
import com.gardavik.util.StringUtils;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not an androidx ViewModel subclass; callers construct it directly with a Context, which is kept
 * only to pass to the network manager.
 */
public class TaskDetailViewModel {
    private Context context;
    /**
     * Private and exposed through getError; it gets a value only when a detail load fails by
     * network error or non-200 status.
     */
    private MutableLiveData<ApiResponse> error;
    /**
     * A null value is the signal that the load failed or the response had no data object.
     */
    public MutableLiveData<TaskModel> taskDetail;
    public MutableLiveData<ArrayList<TaskTrail>> trail;

    /**
     * Each entry carries the id and button text taken from one element's nextState object in the
     * response's state array.
     */
    public MutableLiveData<ArrayList<NextState>> nextStates;
    /**
     * Only ever holds code 200 or 400, whatever status the server sent.
     */
    public MutableLiveData<ApiResponse> statusResult;

    public TaskDetailViewModel(Context context) {
        this.context = context;
        error = new MutableLiveData<>();
        taskDetail=new MutableLiveData<>();
        nextStates=new MutableLiveData<>();
        statusResult=new MutableLiveData<>();
        trail=new MutableLiveData<>();
    }

    public MutableLiveData<ApiResponse> getError() {
        return error;
    }
    /**
     * The ids argument is sent as the single "id" field, and paging is fixed at page 1 of 50.
     * Results arrive asynchronously in the listener, which uses postValue so it can run off the
     * main thread.
     */
    public void loadTaskDetail(String ids){
        JSONObject jsonObject=new JSONObject();
        // JSONObject.put declares JSONException; it is only printed here, and the request is still
        // sent with whatever keys were already set.
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("id", ids);
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("pageNo", "1");
            jsonObject.put("pageSize","50");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        SessionManager.getNetworkManager().postJson(context,
                "http://backend.example:81/api/taskmgmt/getUserTaskByMaster",
                StringUtils.authToken,
                jsonObject,
                new ResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // A network failure clears the action buttons and the task, and reports
                        // code 201 with a fixed text rather than any HTTP status.
                        nextStates.postValue(new ArrayList<>());
                        taskDetail.postValue(null);
                        TaskDetailViewModel.this.error
                                .postValue(new ApiResponse(201, "Failed!"));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt gives 0 when status is missing, so such a response takes the else
                        // branch and reports code 0.
                        if (response.optInt("status") == 200) {
                            JSONObject jsonObject1 = response.optJSONObject("data");
                            if(jsonObject1!=null){

                                // The opt getters yield "" for missing strings and 0 for missing
                                // ints, so a partial data object still produces a TaskModel.
                                TaskModel taskDetail1 =new TaskModel();
                                taskDetail1.setId( jsonObject1.optString("id"));
                                taskDetail1.setCode(jsonObject1.optString("code"));
                                JSONObject employee = jsonObject1.optJSONObject("employee");
                                // Only one employee object is read, and it is appended to the
                                // model's assignee list.
                                if (employee != null) {
                                    Employee assignee = new Employee();
                                    assignee.setId(employee.optString("id"));
                                    assignee.setName(employee.optString("name"));
                                    taskDetail1.getAssignees().add(assignee);
                                }

                                taskDetail1.setName(jsonObject1.optString("name"));
                                taskDetail1.setDescription(jsonObject1.optString("description"));
                                taskDetail1.setHour(jsonObject1.optInt("hour"));
                                taskDetail1.setMinutes(jsonObject1.optInt("minutes"));
                                taskDetail1.setStartDate(jsonObject1.optString("startDate"));
                                JSONObject status=jsonObject1.optJSONObject("status");
                                // Without a status object, the status id, name and colour keep the
                                // TaskModel defaults.
                                if(status!=null){
                                    taskDetail1.setStatusId(status.optInt("id"));
                                    taskDetail1.setStatusName(status.optString("name"));
                                    taskDetail1.setRgbCode(status.optString("rgbCode"));
                                }
                                JSONObject priority=jsonObject1.optJSONObject("priority");
                                if(priority!=null){
                                    taskDetail1.setPriorityId(priority.optString("id"));
                                    taskDetail1.setPriorityName(priority.optString("name"));
                                }

                                jsonObject1.optJSONObject("createdBy");
                                taskDetail1.setCompletionHour(jsonObject1.optInt("completionHour"));

                                // A missing trail array still leads to an empty list being posted,
                                // never null.
                                JSONArray jsonArray=jsonObject1.optJSONArray("trail");
                                JSONObject jsonObject2;
                                ArrayList<TaskTrail> taskTrails = new ArrayList<>();

                                if(jsonArray!=null)
                                {


                                    for (int a = 0; a < jsonArray.length(); a++) {
                                        jsonObject2 = jsonArray.optJSONObject(a);
                                       TaskTrail  taskTrail1 = new TaskTrail();
                                        taskTrail1.setState(jsonObject2.optString("state"));
                                        taskTrail1.setDateTime(jsonObject2.optString("dateTime"));
                                        taskTrail1.setRemarks(jsonObject2.optString("remarks"));
                                        taskTrails.add(taskTrail1);
                                    }
                                }
                                // Each element wraps its target state under nextState, and
                                // elements without one add nothing; for example
                                // [{"nextState":{"id":3,"buttonText":"Start"}},{}] gives one
                                // NextState with id 3.
                                JSONArray states=jsonObject1.optJSONArray("state");
                                ArrayList<NextState> nextStates1 = new ArrayList<>();
                                if(states!=null){
                                    for(int a=0;a<states.length();a++){
                                        jsonObject2=states.optJSONObject(a);
                                        jsonObject2=jsonObject2.optJSONObject("nextState");
                                        if(jsonObject2!=null){
                                            NextState nextState1 =new NextState();
                                            nextState1.setId(jsonObject2.optInt("id"));
                                            nextState1.setButtonText(jsonObject2.optString("buttonText"));
                                            nextStates1.add(nextState1);
                                        }
                                    }
                                }
                                // The three results are posted in this order: next states, then
                                // task, then trail.
                                TaskDetailViewModel.this.nextStates.postValue(nextStates1);
                                TaskDetailViewModel.this.taskDetail.postValue(taskDetail1);
                                TaskDetailViewModel.this.trail.postValue(taskTrails);
                            }
                            else{
                                // A 200 response without data clears the buttons and task but
                                // posts no error and leaves the trail as it was.
                                TaskDetailViewModel.this.nextStates.postValue(new ArrayList<>());
                                TaskDetailViewModel.this.taskDetail.postValue(null);
                            }
                        }
                        else{
                            TaskDetailViewModel.this.nextStates.postValue(new ArrayList<>());
                            TaskDetailViewModel.this.taskDetail.postValue(null);
                            // Unlike the network-error path, this passes on the server's own
                            // status and message.
                            TaskDetailViewModel.this.error.postValue(new ApiResponse(response.optInt("status"), response.optString("message")));

                        }

                    }
                }, false);
    }

    /**
     * stateId is sent as-is with the remarks, and the outcome is reduced to 200 or 400 on
     * statusResult.
     */
    public void updateTaskStatus(String id,String remarks,int stateId)
    {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("companyId", SessionManager.getCompanyId());
            jsonObject.put("userId", SessionManager.getUserId());
            jsonObject.put("id", id);
            jsonObject.put("siteId", SessionManager.getSiteId());
            jsonObject.put("remarks", remarks);
            jsonObject.put("stateId", stateId);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        SessionManager.getNetworkManager().postJson(context, "http://backend.example:81/api/taskmgmt/updateUserTaskStatus",
                StringUtils.authToken, jsonObject, new ResponseListener() {
                    @Override
                    public void onError(VolleyError error) {
                        // A network error gives 400 with a fixed text; a non-200 reply below gives
                        // 400 with the server's message.
                        statusResult.postValue(new ApiResponse(400,"Failed!"));
                    }

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response.optInt("status")==200){
                            statusResult.postValue(new ApiResponse(200,response.optString("message")));
                        }
                        else {
                            statusResult.postValue(new ApiResponse(400,response.optString("message")));

                        }
                    }
                },false);
    }

}
