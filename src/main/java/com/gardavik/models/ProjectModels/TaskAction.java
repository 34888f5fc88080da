package com.gardavik.models.ProjectModels;

import com.gardavik.models.JsonParcelable;

/**
 * An action the task workflow offers: its button label and the state it moves the task to.
 */
public class TaskAction extends JsonParcelable {
    public static final Creator<TaskAction> CREATOR = creator(TaskAction.class);

    private String name;
    private int statusId;

    public String getName() {
        return name;
    }

    public int getStatusId() {
        return statusId;
    }
}
