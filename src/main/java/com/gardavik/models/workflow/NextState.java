package com.gardavik.models.workflow;

/**
 * A state a task can move to next: its id and the label of the button that moves it there.
 */
public class NextState {
    private int id;
    private String buttonText;

    public void setId(int id) {
        this.id = id;
    }

    public int getStatusId() {
        return id;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getName() {
        return buttonText;
    }
}
