package com.gardavik.model.ProjectModels;

import com.gardavik.models.AttachedFile;

import java.util.ArrayList;

/**
 * A comment on a task with its author and attached files.
 */
public class TaskComment {
    private int userId;
    private String userName;
    private String createdDate;
    private String comment;
    private ArrayList<AttachedFile> files = new ArrayList<>();

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getComment() {
        return comment;
    }

    public ArrayList<AttachedFile> getFiles() {
        return files;
    }
}
