package com.gardavik.venue;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The photos of an issue slip the server has, kept until they are uploaded: paths is a JSON array
 * of {"path"}; pending while an upload of them is under way.
 */
@Entity(tableName = "slip_files")
public class FileEntity {
    @PrimaryKey
    public int issueSlipId;
    public String paths;
    public boolean pending;
    public boolean synced;

    public int getIssueSlipId() {
        return issueSlipId;
    }

    public void setIssueSlipId(int issueSlipId) {
        this.issueSlipId = issueSlipId;
    }

    public String getPaths() {
        return paths;
    }
}
