package com.gardavik.models.ProjectModels;

import com.gardavik.models.JsonParcelable;

/**
 * A project, or a task list of one (the task lists come in the same form); its name is its label
 * in a list.
 */
public class Project extends JsonParcelable {
    public static final Creator<Project> CREATOR = creator(Project.class);

    private final int id;
    private final String name;
    private final String description;
    private final boolean isGlobal;
    private String code;
    private String startDate;
    private String endDate;

    public Project(int id, String name, String description, boolean isGlobal) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isGlobal = isGlobal;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProjectName() {
        return getName();
    }

    public String getDescription() {
        return description;
    }

    public boolean isGlobal() {
        return isGlobal;
    }

    public String getProjectCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    @Override
    public String toString() {
        return name;
    }
}
