package com.gardavik.model.ProjectModels;

/**
 * Someone to chat with about a task: a person (type 0) or the task's group (any other type, with
 * its groupId), with the last message and the unread count.
 */
public class ChatUser {
    private int type;
    private int groupId;
    private String userId;
    private String name;
    private String imageUrl;
    private String message;
    private String date;
    private int unreadCount;

    public int getType() {
        return type;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
