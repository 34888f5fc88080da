package com.gardavik.model.ProjectModels;

import com.gardavik.model.employee.Employee;

import java.util.ArrayList;

/**
 * A document of a task: its name, the employees who may see it, its file (a local path until
 * uploaded, or a URL) and the id the upload gave it (0 until then).
 */
public class TaskDocument {
    private String name;
    private ArrayList<Employee> employees = new ArrayList<>();
    private String url;
    private int fileId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDocumentName() {
        return getName();
    }

    public String getFileName() {
        return getName();
    }

    public ArrayList<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<Employee> employees) {
        this.employees = employees;
    }

    public ArrayList<Employee> getVisibleTo() {
        return getEmployees();
    }

    public ArrayList<Employee> getUsers() {
        return getEmployees();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }
}
