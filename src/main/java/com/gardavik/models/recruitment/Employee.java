package com.gardavik.models.recruitment;

import com.gardavik.models.JsonParcelable;

/**
 * A candidate of a hiring opening with the interview round they are in: when and how it is held,
 * by whom, whether they cleared it, and their status.
 */
public class Employee extends JsonParcelable {
    public static final Creator<Employee> CREATOR = creator(Employee.class);

    private String id;
    private String candidateId;
    private String name;
    private String hiringOpeningId;
    private String openingName;
    private String statusId;
    private String statusName;
    private String interviewDate;
    private String startTime;
    private String endTime;
    private String interviewerId;
    private String interviewMode;
    private boolean cleared;
    private String roundId;

    public String getId() {
        return id;
    }

    public String getCandidateId() {
        return candidateId;
    }

    public String getName() {
        return name;
    }

    public String getHiringOpeningId() {
        return hiringOpeningId;
    }

    public String getOpeningName() {
        return openingName;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getInterviewDate() {
        return interviewDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getInterviewerId() {
        return interviewerId;
    }

    public String getInterviewMode() {
        return interviewMode;
    }

    public boolean isCleared() {
        return cleared;
    }

    public String getRoundId() {
        return roundId;
    }
}
