package com.gardavik.models.store.indent;

import com.gardavik.models.AttachedFile;

import java.util.List;

/**
 * An indent as its details screen shows it: its people and dates, materials and attachments,
 * and what the signed-in employee may do with it (forward it to a level or to local purchase,
 * force close it, change its quantities).
 */
public class IndentEntity {
    private int indentId;
    private String indentNo;
    private String subtitle;
    private String deptSite;
    private String statusInfo;
    private long createdOn;
    private String preparedBy;
    private String verifiedBy;
    private String approvedBy;
    private int itemMode;
    private int referenceId;
    private boolean closed;
    private boolean canTakeAction;
    private boolean canSendToLocalPurchase;
    private boolean canForceClose;
    private boolean canEditItems;
    private List<IndentItem> levels;
    private IndentItem nextLevel;
    private List<AttachedFile> attachments;
    private List<IndentMaterial> items;

    public int getIndentId() {
        return indentId;
    }

    public String getIndentNo() {
        return indentNo;
    }

    public String getSubtitle() {
        return subtitle;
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

    public String getVerifiedBy() {
        return verifiedBy;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public int getItemMode() {
        return itemMode;
    }

    /** What the indent's comments are kept under. */
    public int getReferenceId() {
        return referenceId;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean canTakeAction() {
        return canTakeAction;
    }

    public boolean canSendToLocalPurchase() {
        return canSendToLocalPurchase;
    }

    public boolean canForceClose() {
        return canForceClose;
    }

    public boolean canEditItems() {
        return canEditItems;
    }

    /** The levels to choose from when there are several. */
    public List<IndentItem> getLevels() {
        return levels;
    }

    /** The one level the indent goes to next, or null. */
    public IndentItem getNextLevel() {
        return nextLevel;
    }

    public List<AttachedFile> getAttachments() {
        return attachments;
    }

    public List<IndentMaterial> getItems() {
        return items;
    }
}
