package com.gardavik.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.gardavik.dao.IssueSlipDao;
import com.gardavik.dao.StockDao;
import com.gardavik.venue.Diesel;
import com.gardavik.venue.DieselStock;
import com.gardavik.venue.FileEntity;

/**
 * The store's offline data: diesel requisitions and slips, the photos still to upload, and the
 * diesel stock. Opened once per process; queries may run on the caller's thread.
 */
@Database(entities = {Diesel.class, DieselStock.class, FileEntity.class}, version = 1, exportSchema = false)
public abstract class StoreDatabase extends RoomDatabase {
    private static StoreDatabase instance;

    public static synchronized StoreDatabase getInstance(Context context) {
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), StoreDatabase.class, "store.db")
                    .allowMainThreadQueries()
                    .build();
        return instance;
    }

    public abstract IssueSlipDao getIssueSlipDao();

    public abstract StockDao getStockDao();
}
