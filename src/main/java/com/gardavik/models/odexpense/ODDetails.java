package com.gardavik.models.odexpense;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.JsonParcelable;

import java.util.ArrayList;

/**
 * The visit details of an outdoor duty: client, contact, place, reason, summary, ordered amount,
 * visit time and mode, with the visiting card and required files.
 */
public class ODDetails extends JsonParcelable {
    public static final Creator<ODDetails> CREATOR = creator(ODDetails.class);

    private String id;
    private String clientName;
    private String contactNo;
    private String contactPerson;
    private String placeOfVisit;
    private String reasonOfVisit;
    private String disOfSumm;
    private String remarks;
    private long orderedAmount;
    private String visitTimestamp;
    private String visitMode;
    private ArrayList<AttachedFile> visitingFiles;
    private ArrayList<AttachedFile> requiredFiles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getPlaceOfVisit() {
        return placeOfVisit;
    }

    public void setPlaceOfVisit(String placeOfVisit) {
        this.placeOfVisit = placeOfVisit;
    }

    public String getReasonOfVisit() {
        return reasonOfVisit;
    }

    public void setReasonOfVisit(String reasonOfVisit) {
        this.reasonOfVisit = reasonOfVisit;
    }

    /** The discussion summary. */
    public String getDisOfSumm() {
        return disOfSumm;
    }

    public void setDisOfSumm(String disOfSumm) {
        this.disOfSumm = disOfSumm;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public long getOrderedAmount() {
        return orderedAmount;
    }

    public void setOrderedAmount(long orderedAmount) {
        this.orderedAmount = orderedAmount;
    }

    public String getVisitTimestamp() {
        return visitTimestamp;
    }

    public void setVisitTimestamp(String visitTimestamp) {
        this.visitTimestamp = visitTimestamp;
    }

    public String getVisitMode() {
        return visitMode;
    }

    public void setVisitMode(String visitMode) {
        this.visitMode = visitMode;
    }

    public ArrayList<AttachedFile> getVisitingFiles() {
        return visitingFiles;
    }

    public void setVisitingFiles(ArrayList<AttachedFile> visitingFiles) {
        this.visitingFiles = visitingFiles;
    }

    public ArrayList<AttachedFile> getRequiredFiles() {
        return requiredFiles;
    }

    public void setRequiredFiles(ArrayList<AttachedFile> requiredFiles) {
        this.requiredFiles = requiredFiles;
    }
}
