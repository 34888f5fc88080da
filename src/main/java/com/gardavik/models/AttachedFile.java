package com.gardavik.models;

/**
 * A file attached to a record: its name, its local path or server URL, its type or source
 * label, and the id the server gave it on upload. Screens name the same fields in several ways.
 */
public class AttachedFile extends JsonParcelable {
    public static final Creator<AttachedFile> CREATOR = creator(AttachedFile.class);

    private String fileName;
    private String url;
    private String type;
    private String fileId;

    public AttachedFile() {
    }

    public AttachedFile(String name, String path, String type) {
        this.fileName = name;
        this.url = path;
        this.type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getName() {
        return getFileName();
    }

    public void setName(String name) {
        setFileName(name);
    }

    public String getPath() {
        return url;
    }

    public void setPath(String path) {
        this.url = path;
    }

    public String getFilePath() {
        return getPath();
    }

    public void setFilePath(String path) {
        setPath(path);
    }

    public String getUrl() {
        return getPath();
    }

    public void setUrl(String url) {
        setPath(url);
    }

    /** The path identifies the file in a list. */
    public String getKey() {
        return getPath();
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return getType();
    }

    public void setSource(String source) {
        this.type = source;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileId(int fileId) {
        setFileId(String.valueOf(fileId));
    }
}
