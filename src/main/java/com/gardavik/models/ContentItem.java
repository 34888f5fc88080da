package com.gardavik.models;

import java.util.List;

/**
 * What a requisition form hands to its screen: the requisition (content, of the type given, 32 for
 * a requisition) with its title and attachments.
 */
public class ContentItem<T> {
    private final int type;
    private String title;
    private T content;
    private List<AttachedFile> attachments;
    private boolean complete;

    public ContentItem(int type) {
        this.type = type;
    }

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public void setData(T content) {
        setContent(content);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttachments(List<AttachedFile> attachments) {
        this.attachments = attachments;
    }

    public List<AttachedFile> getAttachments() {
        return attachments;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }
}
