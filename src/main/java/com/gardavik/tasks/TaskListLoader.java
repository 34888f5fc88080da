/*
 * Parses a JSON array string of tasks on a worker thread and hands the resulting TaskModel list to
 * a ResultListener. The owner id and name given to the constructor are stamped onto every task,
 * and parseTask fills in the rest from each JSON object. AsyncTask runs doInBackground off the
 * main thread, then calls either onPostExecute or onCancelled on the main thread, so the listener
 * receives one outcome per run. Only the first execute argument is read.
 */
package com.gardavik.tasks;

import android.os.AsyncTask;

import com.gardavik.model.employee.Employee;
import com.gardavik.models.ProjectModels.TaskModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListLoader extends AsyncTask<String, Void, List<TaskModel>> {

    private String ownerId, ownerName;
    private ResultListener listener;

    public TaskListLoader(String input, String ownerId, String ownerName, ResultListener listener) {
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.listener = listener;
    }

    @Override
    protected List<TaskModel> doInBackground(String... params) {
        // The list is created before the try block, so a failure returns the tasks parsed up to
        // that point, which may be none.
        List<TaskModel> taskModels = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(params[0]);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject =  array.optJSONObject(i);
                if (jsonObject == null) continue;
                taskModels.add(parseTask(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskModels;
    }

    private TaskModel parseTask(JSONObject jsonObject) {
        TaskModel taskModel = new TaskModel();

        taskModel.setOwnerId(ownerId);
        taskModel.setOwnerName(ownerName);

        taskModel.setId(jsonObject.optString("id"));
        taskModel.setCode(jsonObject.optString("code"));

        // Entries in "assignedTo" that are not objects are skipped; an absent array still yields
        // an empty, non-null assignee list.
        JSONArray assignedTo = jsonObject.optJSONArray("assignedTo");
        ArrayList<Employee> assignees = new ArrayList<>();
        if (assignedTo != null) {
            for (int k = 0; k < assignedTo.length(); k++) {
                JSONObject employeeObject = assignedTo.optJSONObject(k);
                if (employeeObject == null) continue;
                Employee employee = new Employee();
                employee.setId(employeeObject.optString("id"));
                employee.setName(employeeObject.optString("name"));
                assignees.add(employee);
            }
        }
        taskModel.setAssignedTo(assignees);
        taskModel.setName(jsonObject.optString("name"));
        taskModel.setDescription(jsonObject.optString("description"));
        // optInt yields 0 when "hours" or "minutes" is missing.
        taskModel.setHours(jsonObject.optInt("hours"));
        taskModel.setMinutes(jsonObject.optInt("minutes"));
        taskModel.setStartDate(jsonObject.optString("startDate"));

        JSONObject section = jsonObject.optJSONObject("state");
        if (section != null) {
            // The state id is read as an int, defaulting to 0, while the priority id below is kept
            // as a string.
            taskModel.setStateId(section.optInt("id"));
            taskModel.setStateName(section.optString("name"));
            taskModel.setStateColor(section.optString("rgbCode"));
        }

        section = jsonObject.optJSONObject("priority");
        if (section != null) {
            taskModel.setPriorityId(section.optString("id"));
            taskModel.setPriorityName(section.optString("name"));
        }

        section = jsonObject.optJSONObject("createdBy");
        if (section != null) {
            taskModel.setCreatedByName(section.optString("name"));
        }
        return taskModel;
    }

    @Override
    protected void onPostExecute(List<TaskModel> list) {
        if (listener != null){
            listener.onResult(true, list);
        }
    }

    @Override
    protected void onCancelled() {
        if (listener != null){
            listener.onResult(false, null);
        }
    }

    public interface ResultListener {
        void onResult(boolean passed, List<TaskModel> list);
    }
}
