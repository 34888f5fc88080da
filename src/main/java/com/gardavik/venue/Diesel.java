package com.gardavik.venue;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.gardavik.models.AttachedFile;
import com.gardavik.models.JsonParcelable;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A diesel requisition of the site and, once acted on here, its issue slip: pending until it is
 * issued or rejected, then kept until the server has it (slipId and syncedDate set). Issue types:
 * -2 asset (run hours), -1 vehicle (odometer), 1 contractual, 2 employee.
 */
@Entity(tableName = "diesel_slips")
public class Diesel extends JsonParcelable {
    public static final Creator<Diesel> CREATOR = creator(Diesel.class);
    private static final Gson GSON = new Gson();

    @PrimaryKey
    public int id;
    public int requisitionNo;
    public int issueType;
    public boolean tanker;
    public int equipmentId;
    public int issueTo;
    public String assetCode;
    public String vehicleNumber;
    public String driverName;
    public String supervisorName;
    public String issueToName;
    public double lastOdometer;
    public double requestedQty;
    public double minRunning;
    public double maxRunning;
    public long updatedAt;
    public boolean issued;
    public long issueDate;
    public boolean pending = true;
    public double issueQuantity;
    public double currentOdometer;
    public double currentFuel;
    public double distance;
    public boolean odoDefective;
    public int runningStatus;
    public double latitude;
    public double longitude;
    public double gpsDistance;
    public int issuedBy;
    public String issuedName;
    public String issuedDate;
    public int stockId;
    public String stockName;
    public boolean rejected;
    public int rejectedBy;
    public String rejectedAt;
    public double amount;
    public long slipId;
    public String syncedDate;
    @TypeConverters(FilesConverter.class)
    public List<AttachedFile> files = new ArrayList<>();

    /** Keeps the slip's files in one column as JSON. */
    public static class FilesConverter {
        @TypeConverter
        public static String toJson(List<AttachedFile> files) {
            return GSON.toJson(files);
        }

        @TypeConverter
        public static List<AttachedFile> fromJson(String json) {
            return GSON.fromJson(json, new TypeToken<List<AttachedFile>>() {
            }.getType());
        }
    }

    public boolean isTanker() {
        return tanker;
    }

    public int getIssueType() {
        return issueType;
    }

    /** Contractual and employee slips are issued to a person, the others to equipment. */
    public boolean isContract() {
        return issueType > 0;
    }

    public boolean isOdoDefective() {
        return odoDefective;
    }

    public void setOdoDefective(boolean odoDefective) {
        this.odoDefective = odoDefective;
    }

    public String getAssetCode() {
        return assetCode;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getSupervisorName() {
        return supervisorName;
    }

    public double getLastOdometer() {
        return lastOdometer;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getIssueToName() {
        return issueToName;
    }

    public int getRequisitionNo() {
        return requisitionNo;
    }

    public double getRequestedQty() {
        return requestedQty;
    }

    public double getIssueQuantity() {
        return issueQuantity;
    }

    public void setIssueQuantity(double issueQuantity) {
        this.issueQuantity = issueQuantity;
    }

    public double getCurrentOdometer() {
        return currentOdometer;
    }

    public void setCurrentOdometer(double currentOdometer) {
        this.currentOdometer = currentOdometer;
    }

    public double getCurrentFuel() {
        return currentFuel;
    }

    public void setCurrentFuel(double currentFuel) {
        this.currentFuel = currentFuel;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistanceValue(double distance) {
        this.distance = distance;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public void setIssuedDate(String issuedDate) {
        this.issuedDate = issuedDate;
    }

    public List<AttachedFile> getFiles() {
        return files;
    }

    public void addFile(AttachedFile file) {
        files.add(file);
    }

    /** Odometer (or run hour) and fuel meter photos are told apart by their type. */
    public boolean hasOdometerImages() {
        return hasFiles("Odometer ");
    }

    public boolean hasFuelImages() {
        return hasFiles("Fuelmeter ");
    }

    private boolean hasFiles(String type) {
        for (AttachedFile file : files) {
            if (type.equals(file.getType()))
                return true;
        }
        return false;
    }

    /** The files of the slip, for their upload once the server has given the slip its id. */
    public FileEntity createFileEntity() {
        List<Map<String, String>> paths = new ArrayList<>();
        for (AttachedFile file : files)
            paths.add(Collections.singletonMap("path", file.getPath()));
        FileEntity entity = new FileEntity();
        entity.paths = GSON.toJson(paths);
        return entity;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getEquipmentIdValue() {
        return equipmentId;
    }

    public double getMinRunning() {
        return minRunning;
    }

    public double getMaxRunning() {
        return maxRunning;
    }

    /** Whether the slip has been issued already. */
    public boolean isIssuedAlready() {
        return issued;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setGpsDistance(double gpsDistance) {
        this.gpsDistance = gpsDistance;
    }

    public void setRunningStatus(int runningStatus) {
        this.runningStatus = runningStatus;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setIssuedBy(int issuedBy) {
        this.issuedBy = issuedBy;
    }

    public void setIssuedName(String issuedName) {
        this.issuedName = issuedName;
    }

    public void setStockId(int stockId) {
        this.stockId = stockId;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public void setRejectedBy(int rejectedBy) {
        this.rejectedBy = rejectedBy;
    }

    public void setRejectedAt(String rejectedAt) {
        this.rejectedAt = rejectedAt;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
