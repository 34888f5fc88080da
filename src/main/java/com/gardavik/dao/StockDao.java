package com.gardavik.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.gardavik.venue.DieselStock;

import java.util.List;

/**
 * The site's diesel stock, and the requisitions it is issued against: the server's word that a
 * contractor's, employee's or vehicle's requisition was issued on a date ends it here too.
 */
@Dao
public interface StockDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStock(List<DieselStock> stock);

    @Query("SELECT * FROM diesel_stock ORDER BY stockId")
    LiveData<List<DieselStock>> getStock();

    @Query("SELECT * FROM diesel_stock ORDER BY stockId")
    List<DieselStock> getStockList();

    @Query("UPDATE diesel_stock SET quantity = :quantity WHERE stockId = :stockId")
    void updateQuantity(int stockId, double quantity);

    @Query("UPDATE diesel_slips SET pending = 0, issued = 1, issuedDate = :date WHERE issueTo = :issueTo AND issueType = 1 AND pending")
    void updateContractStock(int issueTo, String date);

    @Query("UPDATE diesel_slips SET pending = 0, issued = 1, issuedDate = :date WHERE issueTo = :issueTo AND issueType = 2 AND pending")
    void updateEmployeeStock(int issueTo, String date);

    @Query("UPDATE diesel_slips SET pending = 0, issued = 1, issuedDate = :date WHERE equipmentId = :equipmentId AND issueType < 0 AND pending")
    void updateVehicleStock(int equipmentId, String date);
}
