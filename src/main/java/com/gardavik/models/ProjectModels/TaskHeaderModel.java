package com.gardavik.models.ProjectModels;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the task tree: a project (projectCode is its id) with its task lists as sub-headers,
 * or a task list (subProjectCode is its id) with its tasks once they are loaded.
 */
public class TaskHeaderModel {
    private String projectName;
    private String projectCode;
    private String subProjectName;
    private String subProjectCode;
    private ArrayList<TaskHeaderModel> subHeaders;
    private List<TaskModel> tasks;
    private boolean expanded;
    private boolean tasksExpanded;

    public String getProjectName() {
        return projectName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public String getSubProjectName() {
        return subProjectName;
    }

    public String getSubProjectCode() {
        return subProjectCode;
    }

    public ArrayList<TaskHeaderModel> getSubHeaders() {
        return subHeaders;
    }

    public List<TaskModel> getTasks() {
        return tasks;
    }

    public void setTasks(List<TaskModel> tasks) {
        this.tasks = tasks;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isTasksExpanded() {
        return tasksExpanded;
    }

    public void setTasksExpanded(boolean tasksExpanded) {
        this.tasksExpanded = tasksExpanded;
    }
}
