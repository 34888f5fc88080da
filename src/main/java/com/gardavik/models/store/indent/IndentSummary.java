package com.gardavik.models.store.indent;

/**
 * A row of an indent list. permissions is the department the indent belongs to; badgeCount how
 * many indents the list holds in all.
 */
public class IndentSummary {
    private int id;
    private String indentNo;
    private String deptSite;
    private String statusInfo;
    private int permissions;
    private int badgeCount;

    public int getId() {
        return id;
    }

    public String getIndentNo() {
        return indentNo;
    }

    public String getDeptSite() {
        return deptSite;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public int getPermissions() {
        return permissions;
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
