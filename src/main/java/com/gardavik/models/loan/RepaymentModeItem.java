package com.gardavik.models.loan;

/**
 * A repayment mode (EMI, one time ...).
 */
public class RepaymentModeItem {
    private String id;
    private String companyId;
    private String createdBy;
    private String createdOn;
    private String name;
    private String modifiedBy;
    private String modifiedOn;
    private boolean periodApplicable;
    private boolean active;

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public void setPeriodApplicable(boolean periodApplicable) {
        this.periodApplicable = periodApplicable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
