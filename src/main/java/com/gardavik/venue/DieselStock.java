package com.gardavik.venue;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The diesel a store of the site holds, as last loaded and then lowered by each slip issued here.
 */
@Entity(tableName = "diesel_stock")
public class DieselStock {
    @PrimaryKey
    public int stockId;
    public String name;
    public String code;
    public double quantity;

    public int getStockId() {
        return stockId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public double getQuantity() {
        return quantity;
    }
}
