package com.gardavik.venue;

/**
 * A chat message as the chat store keeps it, or a date header row of the chat list (header set,
 * headerDate the day shown).
 */
public class ChatMessage {
    private long messageId;
    private int senderId;
    private String senderName;
    private String senderCode;
    private String message;
    private String createdDate;
    private int readStatus;
    private boolean header;
    private String headerDate;

    public long getMessageId() {
        return messageId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getMessageTime() {
        return getCreatedDate();
    }

    public int getSeenStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public boolean isHeader() {
        return header;
    }

    public void setDateHeader(boolean header) {
        this.header = header;
    }

    public String getHeaderName() {
        return headerDate;
    }

    public void setHeaderDate(String headerDate) {
        this.headerDate = headerDate;
    }
}
