package com.gardavik.models.expense;

import com.gardavik.models.JsonParcelable;

/**
 * A kind of expense a bill can be: its rate and unit value (amount = rate x unit value when both
 * are set), its limit (0 = none), and whether it is distance based or flagged (one flagged bill
 * per claim).
 */
public class ExpenseType extends JsonParcelable {
    public static final Creator<ExpenseType> CREATOR = creator(ExpenseType.class);

    private String code;
    private String name;
    private String category;
    private String rate;
    private String unitValue;
    private Double maxAmount;
    private Boolean isDistanceBased;
    private Boolean isFlagged;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTypeName() {
        return getName();
    }

    public String getCategory() {
        return category;
    }

    public String getRate() {
        return rate;
    }

    public String getUnitValue() {
        return unitValue;
    }

    public Double getMaxAmount() {
        return maxAmount;
    }

    public Boolean getIsDistanceBased() {
        return isDistanceBased;
    }

    public Boolean getIsFlagged() {
        return isFlagged;
    }
}
