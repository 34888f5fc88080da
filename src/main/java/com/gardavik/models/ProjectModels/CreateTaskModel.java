package com.gardavik.models.ProjectModels;

import com.gardavik.model.ProjectModels.TaskDocument;
import com.gardavik.model.employee.Employee;

import java.util.ArrayList;

/**
 * The add-task wizard's request: each step writes its part, and the last one sends it. The steps
 * and the request builder name several fields in more than one way (taskName and name,
 * employeeList and assignedTo, ...).
 */
public class CreateTaskModel {
    private String taskId;
    private int projectId;
    private int taskListId;
    private String priorityId;
    private String taskName;
    private String taskDescription;
    private String workUnit;
    private boolean unitBasedProgress;
    private String repetitionType;
    private String repetitionOn;
    private String startDate;
    private String endDate;
    private Boolean forever;
    private String hours;
    private String minutes;
    private int assignType = 1;
    private final ArrayList<Employee> employeeList = new ArrayList<>();
    private final ArrayList<Employee> followerList = new ArrayList<>();
    private final ArrayList<String> tagList = new ArrayList<>();
    private ArrayList<TaskDocument> documents;
    private int status;
    private String audioUrl;
    private String audioName;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getId() {
        return getTaskId();
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public int getTaskListId() {
        return taskListId;
    }

    public void setTaskListId(int taskListId) {
        this.taskListId = taskListId;
    }

    public String getPriority() {
        return priorityId;
    }

    public void setPriorityId(String priorityId) {
        this.priorityId = priorityId;
    }

    public String getTitle() {
        return taskName;
    }

    public String getName() {
        return getTitle();
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getDescription() {
        return taskDescription;
    }

    public void setTaskDescription(String taskDescription) {
        this.taskDescription = taskDescription;
    }

    public String getWorkUnit() {
        return workUnit;
    }

    public void setWorkUnit(String workUnit) {
        this.workUnit = workUnit;
    }

    public boolean getUnitBasedTaskProgress() {
        return unitBasedProgress;
    }

    public void setUnitBasedProgress(boolean unitBasedProgress) {
        this.unitBasedProgress = unitBasedProgress;
    }

    public String getRepetitionType() {
        return repetitionType;
    }

    public void setRepetitionType(String repetitionType) {
        this.repetitionType = repetitionType;
    }

    public String getRepeatType() {
        return getRepetitionType();
    }

    public String getRepetitionOn() {
        return repetitionOn;
    }

    public void setRepetitionOn(String repetitionOn) {
        this.repetitionOn = repetitionOn;
    }

    public String getRepeatOn() {
        return getRepetitionOn();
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

    public Boolean getForever() {
        return forever;
    }

    public void setForever(Boolean forever) {
        this.forever = forever;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMinutes() {
        return minutes;
    }

    public void setMinutes(String minutes) {
        this.minutes = minutes;
    }

    public int getAssignType() {
        return assignType;
    }

    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    public ArrayList<Employee> getEmployeeList() {
        return employeeList;
    }

    public ArrayList<Employee> getAssignedTo() {
        return getEmployeeList();
    }

    public ArrayList<Employee> getFollowerList() {
        return followerList;
    }

    public ArrayList<Employee> getFollowers() {
        return getFollowerList();
    }

    public ArrayList<String> getTagList() {
        return tagList;
    }

    public ArrayList<String> getTags() {
        return getTagList();
    }

    public ArrayList<TaskDocument> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<TaskDocument> documents) {
        this.documents = documents;
    }

    public ArrayList<TaskDocument> getDocumentList() {
        return getDocuments();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStateId() {
        return getStatus();
    }

    /** The id the upload gave the voice note. */
    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioFileId() {
        return getAudioUrl();
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioFileName() {
        return getAudioName();
    }
}
