package com.gardavik.models.ProjectModels;

import com.gardavik.model.ProjectModels.TaskDocument;
import com.gardavik.model.employee.Employee;
import com.gardavik.models.JsonParcelable;

import java.util.ArrayList;

/**
 * A task as the task lists, its details and the add-task wizard read it. The screens name several
 * fields in more than one way (name and taskName, stateId and statusId, ...).
 */
public class TaskModel extends JsonParcelable {
    public static final Creator<TaskModel> CREATOR = creator(TaskModel.class);

    private String id;
    private String code;
    private String name;
    private String description;
    private String projectId;
    private String taskListId;
    private String trailId;
    private String hours;
    private String minutes;
    private String startDate;
    private String endDate;
    private String assignedOn;
    private int stateId;
    private String stateName;
    private String stateColor;
    private String priorityId;
    private String priorityName;
    private int assignType;
    private ArrayList<Employee> assignedTo = new ArrayList<>();
    private ArrayList<Employee> followerList = new ArrayList<>();
    private ArrayList<String> tagList = new ArrayList<>();
    private ArrayList<TaskDocument> documents;
    private String audioUrl;
    private String audioFilePath;
    private String workUnit;
    private boolean unitBasedProgress;
    private String workUnitDone;
    private String workUnitTotal;
    private boolean completed;
    private double progress;
    private String repetationType;
    private String repetationOn;
    private String repeatSummary;
    private Boolean forever;
    /** The time logged on the task, in seconds. */
    private int completionHour;
    private String ownerId;
    private String ownerName;
    private String createdByName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTaskCode() {
        return getCode();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskName() {
        return getName();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTaskDescription() {
        return getDescription();
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTaskListId() {
        return taskListId;
    }

    public String getTrailId() {
        return trailId;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public void setHours(int hours) {
        setHours(String.valueOf(hours));
    }

    public void setHour(int hours) {
        setHours(hours);
    }

    public String getDurationHours() {
        return getHours();
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public void setMinutes(int minutes) {
        setMinutes(String.valueOf(minutes));
    }

    public String getDurationMinutes() {
        return getMinutes();
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAppliedDate() {
        return getStartDate();
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAssignedOn() {
        return assignedOn;
    }

    public int getStateId() {
        return stateId;
    }

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    public void setStatusId(int statusId) {
        setStateId(statusId);
    }

    /** A task's place in the workflow is its state's order, which is the state id. */
    public int getTaskPosition() {
        return getStateId();
    }

    public String getStatus() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setStatusName(String statusName) {
        setStateName(statusName);
    }

    public String getColor() {
        return stateColor;
    }

    public void setStateColor(String stateColor) {
        this.stateColor = stateColor;
    }

    public void setRgbCode(String rgbCode) {
        setStateColor(rgbCode);
    }

    public String getPriorityId() {
        return priorityId;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public String getPriorityName() {
        return priorityName;
    }

    public void setPriorityName(String priorityName) {
        this.priorityName = priorityName;
    }

    public String getPriority() {
        return getPriorityName();
    }

    public int getAssignType() {
        return assignType;
    }

    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    public ArrayList<Employee> getEmployeeList() {
        return assignedTo;
    }

    public ArrayList<Employee> getAssignees() {
        return getEmployeeList();
    }

    public void setAssignedTo(ArrayList<Employee> assignedTo) {
        this.assignedTo = assignedTo;
    }

    public ArrayList<Employee> getFollowerList() {
        return followerList;
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public ArrayList<TaskDocument> getDocuments() {
        return documents;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public boolean isUnitBasedProgress() {
        return unitBasedProgress;
    }

    public String getWorkUnitDone() {
        return workUnitDone;
    }

    public String getWorkUnitTotal() {
        return workUnitTotal;
    }

    public boolean isCompleted() {
        return completed;
    }

    public double getProgress() {
        return progress;
    }

    public String getRepetationType() {
        return repetationType;
    }

    public void setRepetationType(String repetationType) {
        this.repetationType = repetationType;
    }

    public String getRepetationOn() {
        return repetationOn;
    }

    public void setRepetationOn(String repetationOn) {
        this.repetationOn = repetationOn;
    }

    public String getRepeatSummary() {
        return repeatSummary;
    }

    public Boolean getForever() {
        return forever;
    }

    public void setForever(Boolean forever) {
        this.forever = forever;
    }

    public void setCompletionHour(int completionHour) {
        this.completionHour = completionHour;
    }

    public int getTotalTimeLogSeconds() {
        return completionHour;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }
}
