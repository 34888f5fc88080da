package com.gardavik.models.loan;

import com.gardavik.models.AttachedFile;

/**
 * A document of a loan request or an employee profile: the attached file with its document type.
 * A file picked on the device is new and has no server id ("") until it is uploaded. Its chip
 * shows the document type as its status line.
 */
public class FileModel extends AttachedFile {
    public static final Creator<FileModel> CREATOR = creator(FileModel.class);

    private String id;
    private String documentType;
    private String documentTypeId;
    private String empDocumentId;
    private boolean newFile;

    public FileModel() {
        setFileId("");
        setFilePath("");
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String documentType) {
        this.documentType = documentType;
    }

    public void setDocumentTypeName(String name) {
        setDocumentType(name);
    }

    public void setDocumentName(String name) {
        setDocumentType(name);
    }

    public String getStatus() {
        return getDocumentType();
    }

    public String getDocumentTypeId() {
        return documentTypeId;
    }

    public void setDocumentTypeId(String documentTypeId) {
        this.documentTypeId = documentTypeId;
    }

    public void setEmpDocumentId(String empDocumentId) {
        this.empDocumentId = empDocumentId;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public void setNewFile(boolean newFile) {
        this.newFile = newFile;
    }
}
