/*
 * Room database holding charge history in battery.db, built once per process from the application
 * context. getInstance uses double-checked locking on the volatile instance field. The two
 * repository getters wrap each DAO in a static singleton the same way. Whichever call comes first
 * fixes the repository for the process.
 */
package com.miromex.chargemonitor.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import android.content.Context;

import app.history.db.HistoryDao2;
import app.history.db.HistoryDao;

import app.async.BatteryDao;
import app.async.ChargeRepository;

public abstract class AppDatabase extends RoomDatabase {
    public static volatile AppDatabase instance;

    public abstract HistoryDao2 historyDao();

    public abstract HistoryDao graphDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context keeps the database from holding on to a short-lived
                    // activity or service context.
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "battery.db").build();
                }
            }
        }
        return instance;
    }

    public BatteryDao getHistoryRepository() {
        // The DAO is fetched even when the repository already exists; only the DAO from the first
        // call is ever wrapped.
        HistoryDao2 dao = historyDao();
        if (BatteryDao.instance == null) {
            synchronized (BatteryDao.class) {
                if (BatteryDao.instance == null) {
                    BatteryDao.instance = new BatteryDao(dao);
                }
            }
        }
        return BatteryDao.instance;
    }

    public ChargeRepository getGraphRepository() {
        // Same pattern as getHistoryRepository, with its own class lock, so the two repositories
        // never block each other.
        HistoryDao dao = graphDao();
        if (ChargeRepository.instance == null) {
            synchronized (ChargeRepository.class) {
                if (ChargeRepository.instance == null) {
                    ChargeRepository.instance = new ChargeRepository(dao);
                }
            }
        }
        return ChargeRepository.instance;
    }
}
