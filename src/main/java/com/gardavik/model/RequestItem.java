package com.gardavik.model;

/**
 * A request an employee sent: who sent it, the comment and, when a file went with it, the file's
 * path and name.
 */
public class RequestItem {
    private final String empName;
    private final int empId;
    private final String comment;
    private final String filePath;
    private final String fileName;

    public RequestItem(String empName, int empId, String comment, String filePath, String fileName) {
        this.empName = empName;
        this.empId = empId;
        this.comment = comment;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public RequestItem(String empName, int empId, String comment) {
        this(empName, empId, comment, null, null);
    }
}
