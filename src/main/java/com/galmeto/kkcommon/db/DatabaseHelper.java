/*
 * Adds reference counting to SQLiteOpenHelper so several callers can share one database handle.
 * Each getter call that opens a database raises openCount, and releaseDatabase lowers it, closing
 * the handle only when the count reaches zero, so a caller must release once per successful get.
 * All three methods are synchronized on the helper.
 */
package com.galmeto.kkcommon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The last handle returned by either getter.
     */
    SQLiteDatabase database;

    // number of callers holding the database; it is closed when this drops back to zero
    private AtomicInteger openCount = new AtomicInteger();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        Logger.debug("dbg", "database get");
        SQLiteDatabase db = null;
        try {
            if (openCount.incrementAndGet() >= 1) {
                database = super.getWritableDatabase();
                if (database == null) {
                    openCount.decrementAndGet();
                }
            }
            db = database;
        } catch (Exception e) {
            // A failed open takes back the increment so the count still matches the handles handed
            // out.
            openCount.decrementAndGet();
        }
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        Logger.debug("dbg", "database get");
        SQLiteDatabase db = null;
        try {
            if (openCount.incrementAndGet() >= 1) {
                database = super.getReadableDatabase();
                if (database == null) {
                    openCount.decrementAndGet();
                }
            }
            db = database;
        } catch (Exception e) {
            openCount.decrementAndGet();
        }
        return db;
    }

    public synchronized void releaseDatabase(SQLiteDatabase db) {
        Logger.debug("dbg", "database close");
        CloseUtil.ifNotNull(db, s -> {
            // Two gets raise the count to 2; the first release leaves 1 and keeps the handle open,
            // and the second closes it.
            if (openCount.decrementAndGet() == 0) {
                db.close();
            }
        });
    }

    /**
     * SQLiteOpenHelper's default throws on a downgrade; this empty override lets the helper open a
     * database with a higher version number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //ignore
    }
}
