package com.gardavik.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.gardavik.venue.Diesel;
import com.gardavik.venue.FileEntity;

import java.util.List;

/**
 * The diesel slips kept on the device and the photos of those the server has. A slip acted on
 * here (issued or rejected: no longer pending) waits for the server's slip id and date.
 */
@Dao
public interface IssueSlipDao {
    /** Requisitions already held are kept as they are, with what was done to them here. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertRequisitions(List<Diesel> requisitions);

    @Update
    void updateSlip(Diesel slip);

    @Query("SELECT * FROM diesel_slips WHERE pending AND tanker = :tanker ORDER BY requisitionNo")
    LiveData<List<Diesel>> getRequisitions(boolean tanker);

    @Query("SELECT * FROM diesel_slips WHERE NOT pending AND syncedDate IS NULL")
    List<Diesel> getUnsyncedSlips();

    @Query("SELECT COUNT(*) FROM diesel_slips WHERE NOT pending AND syncedDate IS NULL")
    LiveData<Integer> countUnsyncedSlips();

    @Query("UPDATE diesel_slips SET slipId = :slipId, syncedDate = :syncedDate WHERE issueTo = :issueTo AND issueType = 1 AND NOT pending AND syncedDate IS NULL")
    void updateContractSlip(long slipId, int issueTo, String syncedDate);

    @Query("UPDATE diesel_slips SET slipId = :slipId, syncedDate = :syncedDate WHERE issueTo = :issueTo AND issueType = 2 AND NOT pending AND syncedDate IS NULL")
    void updateEmployeeSlip(long slipId, int issueTo, String syncedDate);

    @Query("UPDATE diesel_slips SET slipId = :slipId, syncedDate = :syncedDate WHERE equipmentId = :equipmentId AND issueType < 0 AND NOT pending AND syncedDate IS NULL")
    void updateVehicleSlip(long slipId, int equipmentId, String syncedDate);

    @Query("SELECT COUNT(*) FROM slip_files WHERE issueSlipId = :slipId")
    int countBySlipId(int slipId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSlip(FileEntity files);

    @Query("UPDATE slip_files SET pending = :pending WHERE issueSlipId = :slipId")
    void setPending(int slipId, boolean pending);

    @Query("UPDATE slip_files SET synced = 1, pending = 0 WHERE issueSlipId = :slipId")
    void markSynced(int slipId);

    /** Photos to upload again: not yet on the server and no upload under way. */
    @Query("SELECT * FROM slip_files WHERE NOT synced AND NOT pending")
    List<FileEntity> getUnsyncedFiles();
}
