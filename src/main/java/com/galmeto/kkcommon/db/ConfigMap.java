/*
 * Stores string values by string key in the SQLite table config, with an LRU cache in front.
 * Writes and deletes are queued on TaskExecutor and return at once, while getValue reads
 * synchronously; all of them lock ConfigMap.class, so table access is serialized. A key the table
 * lacks is cached as a "null" marker so repeated lookups skip the query. onCreate seeds rich level
 * names from a string resource, and onUpgrade adds them to databases created at version 1. Each
 * database use is paired with releaseDatabase so DatabaseHelper can close the handle when no
 * caller holds it.
 */
package com.galmeto.kkcommon.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.cache.LruCache;

public class ConfigMap extends DatabaseHelper {
    private static final String TAG = ConfigMap.class.getSimpleName();
    /**
     * Sized 100 and holds values read or written as well as the "null" marker for missing keys.
     */
    LruCache<String, String> cache = new LruCache<String, String>(100);

    static ConfigMap instance;

    public ConfigMap() {
        super(KKCommonApplication.getInstance(), "config_map", null, 2);
    }

    /**
     * InstanceHolder's static initializer creates the object when first touched, and the JVM runs
     * class initialization only once.
     */
    public static ConfigMap getInstance() {
        if (null == instance) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    static class InstanceHolder {
        static ConfigMap instance = new ConfigMap();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        try {
            db.beginTransaction();
            // k is unique, so a second insert of the same key fails instead of adding a row;
            // putValue therefore looks the key up first and updates.
            sql.append(" create table ").append("config").
                    append("(").
                    append("id  INTEGER PRIMARY KEY,").
                    append("k").append(" unique,").
                    append("v").append(",").
                    append("timestamp").
                    append(");");
            db.execSQL(sql.toString());
            Logger.debug(TAG, "sql =" + sql.toString());
            db.execSQL("create index if not exists idx_config on config(k,v)");
            // Seeding runs inside the same transaction, so the table and its rows are kept or
            // rolled back together.
            insertRichLvNames(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug(TAG, "sql = error =" + e.toString());
        } finally {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }

    /**
     * Keys follow the array index: the third name is stored under rich_lv_name_2.
     */
    private void insertRichLvNames(SQLiteDatabase db) {
        String[] kkRichLvNames = KKCommonApplication.getInstance().getResources().getStringArray(R.array.kk_rich_lv_name);
        for (int i = 0; i < kkRichLvNames.length; i++)
            insertEntry(db, "rich_lv_name_" + i, kkRichLvNames[i]);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            // Only an upgrade from version 1 seeds the names, since version 2 databases received
            // them in onCreate.
            switch (oldVersion) {
                case 1:
                    insertRichLvNames(db);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The cache entry is dropped at once and again after the delete, since a getValue running in
     * between could re-cache the old row.
     */
    public void deleteKey(final String key) {
        cache.remove(key);
        TaskExecutor.getInstance().execute(() -> {
            synchronized (ConfigMap.class) {
                SQLiteDatabase db = getWritableDatabase();
                if (db != null) {
                    try {
                        db.beginTransaction();
                        Logger.debug("dbg", "ConfigMap delete key =" + key + " count=" + db.delete("config", "k=?", new String[]{String.valueOf(key)}));
                        db.setTransactionSuccessful();
                    } catch (Exception ignore) {
                    } finally {
                        db.endTransaction();
                        cache.remove(key);
                        releaseDatabase(db);
                    }
                }
            }
        });
    }

    private void insertEntry(SQLiteDatabase db, String key, String value) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("k", key);
        contentValues.put("v", value);
        contentValues.put("timestamp", System.currentTimeMillis());
        long id = db.insert("config", "id", contentValues);
        Logger.debug("dbg", "key value map saved " + id);
    }

    /**
     * Returns before the write happens; the row and the cache change later on the TaskExecutor
     * thread, one write at a time under the ConfigMap.class lock.
     */
    public void putValue(final String key, final String value) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (ConfigMap.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (db != null) {
                        Cursor cursor = null;
                        // Looked up first because k is unique: an existing key is updated in place
                        // and a new one inserted.
                        cursor = db.rawQuery("select * from config where k=?", new String[]{String.valueOf(key)});
                        try {
                            db.beginTransaction();
                            if (cursor.moveToFirst()) {
                                // String.valueOf turns a null value into the text "null", which
                                // getValue then reports as null.
                                db.execSQL("update config SET v=?,timestamp=? where k=?",
                                        new Object[]{String.valueOf(value), System.currentTimeMillis(), String.valueOf(key)});
                            } else {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("k", key);
                                contentValues.put("v", value);
                                contentValues.put("timestamp", System.currentTimeMillis());
                                long id = db.insert("config", "id", contentValues);
                                Logger.debug("dbg", "key value map saved " + id);
                            }
                            // The cache changes only after the row write succeeds; on an exception
                            // it keeps its old entry.
                            cache.put(key, value);
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null && db.inTransaction()) {
                                db.endTransaction();
                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        releaseDatabase(db);
                    }
                }
            }
        });

    }

    /**
     * Synchronized on ConfigMap.class, the same lock as the background writes, so a read and a
     * write of the same key do not interleave.
     */
    public String getValue(String key) {
        synchronized (ConfigMap.class) {
            String value = cache.get(key);
            // An empty cached value counts as a miss as well, so empty strings are always reread
            // from the table.
            if (TextUtils.isEmpty(value)) {
                SQLiteDatabase db = getReadableDatabase();
                if (db == null)
                    return null;
                Cursor cursor = db.rawQuery("select * from config where k=?", new String[]{String.valueOf(key)});
                try {
                    if (cursor.moveToFirst()) {
                        value = cursor.getString(cursor.getColumnIndex("v"));
                        Logger.debug("dbg", "ConfigMap key=" + key + ",value=" + value);
                        cache.put(key, value);
                    } else {
                        // cache a "null" marker so missing keys are not queried again
                        value = "null";
                        cache.put(key, value);
                    }
                } catch (Exception ignore) {
                } finally {
                    cursor.close();
                }
                releaseDatabase(db);
            }
            // A missing key stays cached as the marker until putValue or deleteKey changes the
            // cache, and a stored value that is literally "null" is also returned as null.
            if ("null".equals(value))
                value = null;
            return value;
        }
    }
}
