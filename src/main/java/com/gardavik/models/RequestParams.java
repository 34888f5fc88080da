package com.gardavik.models;

/** The query of a job services list, completed (list type 1) or pending (0); pages count from 1. */
public class RequestParams extends FilterParams.Builder {

    public RequestParams setCompleted(boolean completed) {
        setType(completed ? 1 : 0);
        return this;
    }
}
