package com.gardavik.models.store.po;

/**
 * An extra charge ("+") or deduction ("-") added to a purchase order under a name.
 */
public class CustomTax {
    private final String operator;
    private final String name;
    private double value;

    public CustomTax(String operator, String name, double value) {
        this.operator = operator;
        this.name = name;
        this.value = value;
    }

    public String getOperator() {
        return operator;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /** The value with its sign. */
    public double getSignedValue() {
        return "-".equals(operator) ? -value : value;
    }
}
