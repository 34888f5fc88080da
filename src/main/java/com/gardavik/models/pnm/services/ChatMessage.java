package com.gardavik.models.pnm.services;

/** A message on a job service. */
public class ChatMessage {
    private int id;
    private String message;
    private String sender;
    private String sentOn;

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSender() {
        return sender;
    }

    public String getSentOn() {
        return sentOn;
    }
}
