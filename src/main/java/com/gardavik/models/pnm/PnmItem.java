package com.gardavik.models.pnm;

import com.gardavik.models.JsonParcelable;

/** A plant or a machine with its current state (and, for a job service, the service). */
public class PnmItem extends JsonParcelable {
    public static final Creator<PnmItem> CREATOR = creator(PnmItem.class);

    private int id;
    private String name;
    private String code;
    private boolean plant;
    private String siteName;
    private String stateName;
    private String stateChangedBy;
    private String stateChangeRemark;
    private long jobcardNo;
    private String lastRemark;
    private boolean unread;
    private ServiceInfo serviceInfo;

    public static class ServiceInfo {
        private String serviceType;
        private String serviceName;
        private String recoveryDate;

        public String getServiceType() {
            return serviceType;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getRecoveryDate() {
            return recoveryDate;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isPlant() {
        return plant;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateChangedBy() {
        return stateChangedBy;
    }

    public String getStateChangeRemark() {
        return stateChangeRemark;
    }

    public long getJobcardNo() {
        return jobcardNo;
    }

    public String getLastRemark() {
        return lastRemark;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }
}
