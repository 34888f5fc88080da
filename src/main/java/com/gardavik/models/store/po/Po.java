package com.gardavik.models.store.po;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase order as its details screen shows it, with its materials, extra charges and what the
 * signed-in employee may do with it (approve, force close).
 */
public class Po {
    private int id;
    private int type;
    private String poNumber;
    private String deptSite;
    private String statusInfo;
    private long createdOn;
    private String preparedBy;
    private String store;
    private String storeKeeper;
    private String storeIncharge;
    private String storeInchargePhone;
    private String contactPersonPhone;
    private Amounts amounts;
    private String expectedDeliveryDate;
    private String cin;
    private String owner;
    private String supplier;
    private String supplierAddress;
    private String supplierVendorCode;
    private String supplierGst;
    private String modeOfDispatch;
    private String deliveryAddress;
    private String billingAddress;
    private String termsAndConditions;
    private PoActionState actionState;
    private boolean locked;
    private boolean closed;
    private boolean canApprove;
    private boolean canForceClose;
    private List<PoMaterial> items = new ArrayList<>();
    private List<CustomTax> customTaxes = new ArrayList<>();

    /** The order's totals; freight includes its GST. */
    public static class Amounts {
        private double tcsAmount;
        private int taxTypeId;
        private String freightType;
        private double freight;
        private double freightGst;
        private double gstCess;
        private double amount;

        public double getTcsAmount() {
            return tcsAmount;
        }

        /** The freight type's id. */
        public int getTaxTypeId() {
            return taxTypeId;
        }

        public String getFreightType() {
            return freightType;
        }

        public double getFreight() {
            return freight;
        }

        public double getFreightAmount() {
            return getFreight();
        }

        public double getFreightGst() {
            return freightGst;
        }

        public double getGstCess() {
            return gstCess;
        }

        public double getAmount() {
            return amount;
        }

        public double getTotalAmount() {
            return getAmount();
        }
    }

    public int getId() {
        return id;
    }

    /** The list the order was opened from: 0 local purchase, 1 actual, 2 amended. */
    public int getType() {
        return type;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public String getDeptSite() {
        return deptSite;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public String getPreparedBy() {
        return preparedBy;
    }

    public String getStore() {
        return store;
    }

    public String getStoreKeeper() {
        return storeKeeper;
    }

    public String getStoreIncharge() {
        return storeIncharge;
    }

    public String getStoreInchargePhone() {
        return storeInchargePhone;
    }

    public String getContactPersonPhone() {
        return contactPersonPhone;
    }

    public Amounts getAmounts() {
        return amounts;
    }

    public String getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public String getCin() {
        return cin;
    }

    public String getOwner() {
        return owner;
    }

    public String getSupplier() {
        return supplier;
    }

    public String getSupplierAddress() {
        return supplierAddress;
    }

    public String getSupplierVendorCode() {
        return supplierVendorCode;
    }

    public String getSupplierGst() {
        return supplierGst;
    }

    public String getModeOfDispatch() {
        return modeOfDispatch;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public PoActionState getActionState() {
        return actionState;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean canApprove() {
        return canApprove;
    }

    public boolean canForceClose() {
        return canForceClose;
    }

    public List<PoMaterial> getItems() {
        return items;
    }

    public List<CustomTax> getCustomTaxes() {
        return customTaxes;
    }
}
