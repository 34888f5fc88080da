package com.gardavik.models.loan;

/**
 * A state a loan request can be moved to, shown as a button: its id, name, colour and label.
 */
public class ButtonConfig {
    private String id;
    private String name;
    private String rgbColorCode;
    private String buttonText;
    private String alias;
    private boolean active;
    private boolean buttonRequired;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRgbColorCode(String rgbColorCode) {
        this.rgbColorCode = rgbColorCode;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setButtonRequired(boolean buttonRequired) {
        this.buttonRequired = buttonRequired;
    }

    public String getButtonId() {
        return id;
    }

    public String getColorCode() {
        return rgbColorCode;
    }

    public String getLabel() {
        return buttonText;
    }
}
