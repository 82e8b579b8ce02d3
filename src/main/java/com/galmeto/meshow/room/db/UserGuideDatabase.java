/*
 * SQLite store holding one guide record per user id, made of a start time and a status.
 * getInstance returns one instance for the whole process. insertGuide, updateGuide and queryGuide
 * are synchronized on it; each opens the database, runs one statement and passes the database to
 * releaseDatabase. clearInstance drops the instance, so the next getInstance builds a new helper.
 */
package com.galmeto.meshow.room.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.db.DatabaseHelper;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.struct.GuideRecord;

public class UserGuideDatabase extends DatabaseHelper {
    private static final String TAG = UserGuideDatabase.class.getSimpleName();
    private static UserGuideDatabase instance;

    public final static String TABLE_NAME = "user_guide";
    public final static String USER_ID = "userId";
    public final static String START_TIME = "start_time";
    public final static String GUIDE_STATUS = "status";
    private long currentUserId;

    public UserGuideDatabase(Context context) {
        // Schema version 1; onUpgrade is empty, so raising the version would leave the old table
        // as it is.
        super(context, "user_guide.db", null, 1);
    }

    /**
     * Keeps the Context from the first call; later calls ignore their argument while the instance
     * exists.
     */
    public static synchronized UserGuideDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new UserGuideDatabase(context);
        }
        return instance;
    }

    public long getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(long currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder();
            db.beginTransaction();
            // status and start_time are declared without types, which SQLite accepts; userId, as
            // INTEGER PRIMARY KEY, is the row key.
            sql.append(" create table ").append(TABLE_NAME).append("(").
                    append(USER_ID).append(" INTEGER PRIMARY KEY,").
                    append(GUIDE_STATUS).append(",").
                    append(START_TIME).
                    append(");");

            db.execSQL(sql.toString());
            // Adds an index on userId alongside the primary key.
            db.execSQL("create index if not exists idx_" + TABLE_NAME + " on " + TABLE_NAME + "(" + USER_ID + ")" );
            Logger.debug(TAG, "sql =" + sql.toString());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // The transaction then ends without being marked successful, so neither the table nor
            // the index is kept.
            Logger.error(TAG, "sql = error =" + e.toString());
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 when the database is unavailable or the insert fails;
     * SQLiteDatabase.insert reports a duplicate userId as -1 instead of throwing.
     */
    public synchronized long insertGuide(long userId, long startTime, int status) {
        long result = -1;
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(USER_ID, userId);
                values.put(START_TIME, startTime);
                values.put(GUIDE_STATUS, status);
                result = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                Logger.errorWithThrowable(TAG, "sql = Error =", e);
            }finally{
                db.endTransaction();
            }
            releaseDatabase(db);
        }
        return result;
    }

    /**
     * Returns true when the update commits, whatever number of rows matched userId; returns false
     * if the database is unavailable or the update threw.
     */
    public synchronized boolean updateGuide(long userId, long startTime, int status) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        if(db != null) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(START_TIME, startTime);
                values.put(GUIDE_STATUS, status);
                db.update(TABLE_NAME, values, USER_ID + "= ?",
                        new String[] {String.valueOf(userId)});
                db.setTransactionSuccessful();
                result = true;
            } catch (SQLException e) {
                Logger.errorWithThrowable(TAG, "sql = Error =", e);
            }finally{
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
            releaseDatabase(db);
        }
        return result;
    }

    /**
     * Returns null when the database is unavailable, no row exists or the query threw. Otherwise
     * it returns the first row's values, with -1 for any column the cursor lacks.
     */
    public synchronized GuideRecord queryGuide(long userId) {
        GuideRecord recordData = null;
        SQLiteDatabase db = getReadableDatabase();
        if(db == null)
            return null;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, new String[]{START_TIME, GUIDE_STATUS}, USER_ID + "= ?",
                    new String[] {String.valueOf(userId)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                recordData = new GuideRecord();
                recordData.userId = userId;
                recordData.startTime = getLongColumn(cursor, START_TIME);
                recordData.status = getIntColumn(cursor, GUIDE_STATUS);
            }
        } catch (SQLException e) {
            Logger.errorWithThrowable(TAG, "sql = error =", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        releaseDatabase(db);
        return recordData;
    }

    /**
     * Used by queryGuide, where -1 marks a missing column; a stored -1 cannot be told apart from
     * that.
     */
    protected long getLongColumn(Cursor cursor, String name) {
        int i = cursor.getColumnIndex(name);
        long result = -1;
        if (i >= 0) {
            result = cursor.getLong(i);
        }
        return result;
    }

    protected int getIntColumn(Cursor cursor, String name) {
        int i = cursor.getColumnIndex(name);
        int result = -1;
        if (i >= 0) {
            result = cursor.getInt(i);
        }
        return result;
    }

    /**
     * Only drops the reference, so the next getInstance creates a new helper.
     */
    public static void clearInstance() {
        instance = null;
    }
}
