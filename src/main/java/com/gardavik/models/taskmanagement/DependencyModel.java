package com.gardavik.models.taskmanagement;

/**
 * A reason a task waits on, named when pausing or resuming it.
 */
public class DependencyModel {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
