/*
 * Keeps statistics events in one SQLite table and moves them out in batches. Rows are added
 * through insertStatistics, which stamps each one with the device id, app id and version code set
 * by configure. queryRecords reads the oldest rows by id as one pipe-separated text, records the
 * first and last id in the caller's list, and saves the last id to StatPrefs. deleteRange then
 * removes an inclusive id range. A single instance holds one cached database handle. After
 * closeDatabase clears that handle, every public data method reopens it lazily. configure must run
 * before inserts, or rows get a null device id and zero app id and version.
 */
package com.galmeto.statistics;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

public class StatisticsDatabase extends SQLiteOpenHelper {

    /**
     * Version 3 drives onCreate for a fresh file and onUpgrade for files written at versions 1 or
     * 2.
     */
    public StatisticsDatabase(Context context) {
        super(context, "user_statistics.db", null, 3);
    }

    /**
     * Opened by the instance initializer. After closeDatabase sets it to null, the data methods
     * reopen it with getWritableDatabase.
     */
    private SQLiteDatabase database;

    /**
     * These hold nothing until configure runs, and then insertStatistics copies them into every
     * row it writes.
     */
    private String deviceId;
    private int appId;
    private int versionCode;

    private static StatisticsDatabase instance = null;

    /**
     * The instance is built with the context of the first call, and contexts passed on later calls
     * are ignored.
     */
    public static StatisticsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDatabase(context);
        }
        return instance;
    }

    {
        // Instance initializers run after super() returns, so the helper already has its name and
        // version. Opening here triggers onCreate or onUpgrade as soon as the object is built.
        database = this.getWritableDatabase();
    }

    private static final String TABLE_STATISTICS = "statistics_new";

    @Override
    public void onCreate(SQLiteDatabase db) {

        try {
            // Runs only when no database file exists yet, so this schema must already include
            // every column that the upgrades add.
            db.execSQL("create table if not exists " + TABLE_STATISTICS
                    + "(id INTEGER primary key autoincrement,page TEXT,action TEXT,"
                    + "deviceid TEXT,"
                    + "userid INTEGER,"
                    + "sessionId TEXT,"
                    + "isActive INTEGER,"
                    + "remark TEXT,"
                    + "issuetime TEXT,"
                    + "appid INTEGER,"
                    + "workid TEXT,"
                    + "countId INTEGER,"
                    + "roomid TEXT,"
                    + "versioncode INTEGER" + ");");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.logInfo("staticc_db", "===============>>newVersion" + newVersion + "|oldVersion" + oldVersion);

        // Each case is a complete upgrade on its own because of the break. From 1 it adds all five
        // later columns, and from 2 it adds only countId. If a statement throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, and the error is only
        // printed.
        switch (oldVersion) {
            case 1:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN appid INTEGER");
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN workid TEXT");
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN roomid TEXT");
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN versioncode INTEGER");
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN countId INTEGER");
                    db.setTransactionSuccessful();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;
            case 2:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + TABLE_STATISTICS + " ADD COLUMN countId INTEGER");
                    db.setTransactionSuccessful();
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Overriding without calling super stops the default SQLiteOpenHelper behaviour, which throws
     * when the stored version is higher than 3.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertValues(ContentValues values) {
        if (database == null) {
            database = getWritableDatabase();
        }
        long row = database.insert(TABLE_STATISTICS, null, values);
        Logger.logInfo("staticc_db", "===============>>insert number" + row);
        return row;
    }

    @SuppressLint("SimpleDateFormat")
    public boolean insertStatistics(String pageValue, String actionValue, String sessionId, int isActiveValue, long userIdValue, String issuetimeValue, String remarkValue, String roomIdValue, String workId, int countId) {
        boolean result = false;
        try {
            Logger.logDebug("xlg_statistic_db", "insertStatistics workId => " + countId);
            ContentValues values = new ContentValues();
            if (pageValue == null || pageValue.equalsIgnoreCase("")) {
                values.put("page", "0");
            } else
                values.put("page", pageValue);
            if (actionValue == null || actionValue.equalsIgnoreCase(""))
                values.put("action", "0");
            else
                values.put("action", actionValue);

            values.put("deviceid", deviceId);
            values.put("userid", userIdValue);
            values.put("sessionId", sessionId);
            values.put("isActive", isActiveValue);

            if (remarkValue == null || remarkValue.equalsIgnoreCase(""))
                values.put("remark", "");
            else
                values.put("remark", remarkValue);
            values.put("issuetime", issuetimeValue);
            values.put("appid", appId);
            if (!TextUtils.isEmpty(workId)) {
                values.put("workid", workId);
            } else {
                values.put("workid", "");
            }
            if (TextUtils.isEmpty(roomIdValue) == false) {
                values.put("roomid", roomIdValue);
            } else {
                values.put("roomid", "");
            }
            values.put("versioncode", versionCode);
            values.put("countId", countId);

            long row = insertValues(values);

            if (row == -1) {
                Logger.logInfo("staticc_db", "" + row);
                result = false;
            } else {
                Logger.logInfo("staticc_db", "");
                result = true;
            }
        } catch (Exception e) {
            result = false;
            Logger.logError("staticc_db", e.toString());
        }
        return result;
    }

    /**
     * COUNT(workid) skips NULLs, so it counts only rows whose workid is set. insertStatistics
     * always sets it, at least to "".
     */
    private void logRowCount() {
        String queryCountSql = "SELECT COUNT(workid) FROM " + TABLE_STATISTICS;
        Cursor cursor = database.rawQuery(queryCountSql, null);
        if (cursor != null) {
            cursor.moveToFirst();
            long rowCount = cursor.getLong(0);
            Logger.logDebug("xlg_statistic_db", "数据库count => " + rowCount);
            cursor.close();
        }
    }

    /**
     * Reads at most page rows in ascending id order, so page is a row limit and not a page number.
     * Returns "" when the table is empty, and the list is then left untouched. Returns null on any
     * exception.
     */
    public String queryRecords(List<Integer> ids, int page) {
        StringBuffer sbFile = new StringBuffer();
        Cursor c = null;
        try {
            if (database == null)
                database = getWritableDatabase();
            runIfDebug(this::logRowCount);
            // With limit 0,page a page of 0 yields no rows.
            String sql = " SELECT * FROM " + TABLE_STATISTICS + " order by id asc"
                    + " limit 0," + page;
            Logger.logDebug("xlg_statistic_db", "查询语句 => " + sql);
            c = database.rawQuery(sql, null);
            int startId = 0;
            int endId = 0;
            if (c != null && c.getCount() > 0) {
                boolean hasData = c.moveToFirst();
                if (hasData) {
                    startId = getIntValue(c, "id");
                }

                // Each row becomes 13 pipe-separated fields plus the id and ends with ';'. Page is
                // followed by "||", which leaves an empty field before action.
                int count = 0;
                while (hasData) {
                    endId = getIntValue(c, "id");
                    count += 1;
                    sbFile.append(getLongValue(c, "userid") + "|");
                    sbFile.append(getStringValue(c, "deviceid") + "|");
                    sbFile.append(getStringValue(c, "sessionId") + "|");
                    sbFile.append(getIntValue(c, "isActive") + "|");
                    sbFile.append(getStringValue(c, "page") + "||");
                    sbFile.append(getStringValue(c, "action") + "|");
                    sbFile.append(getStringValue(c, "remark") + "|");
                    sbFile.append(getStringValue(c, "issuetime") + "|");
                    sbFile.append(getIntValue(c, "appid") + "|");
                    sbFile.append(getStringValue(c, "workid") + "|");
                    sbFile.append(getStringValue(c, "roomid") + "|");
                    sbFile.append(getIntValue(c, "versioncode") + "|");
                    // Only the low six digits of the id are sent. For example, id 1234567 becomes
                    // 234567.
                    sbFile.append((endId % 1000000) + ";");
                    hasData = c.moveToNext();
                    Logger.logDebug("xlg_statistic_db", "select item workId => " + endId);
                }
                // The start and end ids are appended only when rows were read. Because rows are
                // read by ascending id, deleteRange(start, end) covers exactly this batch.
                ids.add(startId);
                ids.add(endId);
                //更新内存
                { 
                    // The last id read is saved to StatPrefs through setCount.
                    StatPrefs pref = StatPrefs.getInstance();
                    pref.setCount(endId);
                    Logger.logDebug("xlg_statistic_db", "保存 count => " + endId);
                }

                Logger.logInfo("xlg_statistic_db", "select data count=" + count + " start=" + startId + " end=" + endId);
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (c != null && !c.isClosed()) {
                c.close();
            }
            return null;
        }

        // sbFile is never null here, so result is at least an empty string.
        String result = sbFile == null ? null : sbFile.toString();
        runIfDebug(() -> {
            if (result != null) {
                String[] items = result.split(";");
                for (String item : items) {
                    Logger.logDebug("xlg_statistic_db", "get data => " + item);
                }
                Logger.logDebug("xlg_statistic_db", "==========================");
            }
        });

        return result;
    }

    /**
     * The row-count query and the per-item logging run only when Logger is enabled.
     */
    private void runIfDebug(Runnable executable) {
        if (executable != null && Logger.isEnabled()) {
            executable.run();
        }
    }

    /**
     * Both bounds are inclusive. The return value is always 0, whatever number of rows was
     * deleted.
     */
    public int deleteRange(int startId, int endId) {
        Logger.logDebug("xlg_statistic_db", "delete data => from " + startId + " to " + endId);
        if (database == null)
            database = getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_STATISTICS + " WHERE id >= " + startId + " and id <= " + endId;
        database.execSQL(sql);
        runIfDebug(this::logRowCount);
        return 0;
    }

    public synchronized void clearAll() {
        if (database == null)
            database = getWritableDatabase();
        String sql = "DELETE FROM " + TABLE_STATISTICS;
        database.execSQL(sql);
        // Resetting the AUTOINCREMENT counter makes the next inserted id start again at 1.
        database.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = 'statistics_new'");
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * These helpers return -1, or null for strings, when the column is not in the cursor.
     */
    protected int getIntValue(Cursor cursor, String key) {
        int column = cursor.getColumnIndex(key);
        return (column >= 0) ? cursor.getInt(column) : -1;
    }

    protected String getStringValue(Cursor cursor, String key) {
        int column = cursor.getColumnIndex(key);
        return (column >= 0) ? cursor.getString(column) : null;
    }

    private long getLongValue(Cursor cursor, String key) {
        int column = cursor.getColumnIndex(key);
        return (column >= 0) ? cursor.getLong(column) : -1;
    }

    /**
     * Returns min(page, total rows). The issuetime ordering does not change the count. Returns 0
     * if the query throws.
     */
    public int countRecent(int page) {
        int count = 0;
        try {
            if (database == null)
                database = getWritableDatabase();
            String sql = " SELECT * FROM " + TABLE_STATISTICS + " order by issuetime desc"
                    + " limit 0," + page;
            Cursor c = database.rawQuery(sql, null);
            count = c.getCount();
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void configure(String deviceId, int appId, int versionCode) {
        this.deviceId = deviceId;
        this.appId = appId;
        this.versionCode = versionCode;
    }
}
