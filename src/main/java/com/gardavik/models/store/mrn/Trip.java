package com.gardavik.models.store.mrn;

/**
 * A supplier's truck on its way with one material of a purchase order. Its code is what the trip
 * QR holds; mrnNo is set once the site has recorded the receipt.
 */
public class Trip {
    private int id;
    private String code;
    private String vehicleNo;
    private String driverName;
    private String chainage;
    private String mrnNo;
    private MrnPo po;
    private MrnItem item;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getChainage() {
        return chainage;
    }

    public String getMrnNo() {
        return mrnNo;
    }

    public MrnPo getPo() {
        return po;
    }

    public MrnItem getItem() {
        return item;
    }
}
