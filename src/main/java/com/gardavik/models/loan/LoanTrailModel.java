package com.gardavik.models.loan;

import com.gardavik.models.JsonParcelable;

/**
 * One step of a loan's trail: the state it entered, when, and who moved it. The trail row shows
 * the mover's name in its amount column.
 */
public class LoanTrailModel extends JsonParcelable {
    public static final Creator<LoanTrailModel> CREATOR = creator(LoanTrailModel.class);

    private String loanRequestId;
    private String id;
    private String createdOn;
    private String stateName;
    private String rgbColorCode;
    private String buttonText;
    private String createdByName;
    private String createdByCode;

    public String getLoanRequestId() {
        return loanRequestId;
    }

    public void setLoanRequestId(String loanRequestId) {
        this.loanRequestId = loanRequestId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getRgbColorCode() {
        return rgbColorCode;
    }

    public void setRgbColorCode(String rgbColorCode) {
        this.rgbColorCode = rgbColorCode;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedByCode() {
        return createdByCode;
    }

    public void setCreatedByCode(String createdByCode) {
        this.createdByCode = createdByCode;
    }

    public String getStatus() {
        return stateName;
    }

    public String getStatusColor() {
        return rgbColorCode;
    }

    public String getAmount() {
        return createdByName;
    }

    public String getDate() {
        return createdOn;
    }
}
