package com.gardavik.venue;

import com.gardavik.models.JsonParcelable;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A store notification: the requisition it is about, who raised it, its items, the actions it
 * offers and the requisition's approval trail. Its hash is its id, which its system notification
 * is posted under.
 */
public class NotificationItem extends JsonParcelable {
    public static final Creator<NotificationItem> CREATOR = creator(NotificationItem.class);

    private int id;
    @SerializedName("requisition_no")
    private int requisitionNo;
    private String status;
    private String department;
    private String site;
    @SerializedName("created_by_name")
    private String createdByName;
    @SerializedName("created_by_id")
    private String createdById;
    @SerializedName("created_on")
    private String createdOn;
    @SerializedName("is_unread")
    private boolean unread;
    @SerializedName("initial_items")
    private List<Item> initialItems;
    private List<Item> items;
    private List<Action> actions;
    private List<Trail> trails;

    public static class Item {
        private String name;
        private String quantity;

        public String getName() {
            return name;
        }

        public String getQuantity() {
            return quantity;
        }
    }

    public static class Action {
        private String label;
        private String url;

        public String getLabel() {
            return label;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class Trail {
        private String by;
        private String remark;
        private String on;

        public String getBy() {
            return by;
        }

        public String getRemark() {
            return remark;
        }

        public String getOn() {
            return on;
        }
    }

    public int getId() {
        return id;
    }

    public int getRequisitionNo() {
        return requisitionNo;
    }

    public String getStatus() {
        return status;
    }

    public String getDepartment() {
        return department;
    }

    public String getSite() {
        return site;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public String getCreatedById() {
        return createdById;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public boolean isUnread() {
        return unread;
    }

    public List<Item> getInitialItems() {
        return initialItems;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Action> getActions() {
        return actions;
    }

    public List<Trail> getTrails() {
        return trails;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
