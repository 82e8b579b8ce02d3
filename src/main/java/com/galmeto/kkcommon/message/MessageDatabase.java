/*
 * Base for the message.db SQLite store, with subclasses supplying table creation, loading and
 * saving. Loads and saves run on an AsyncUtil queue as LoadTask and UpdateTask. Both hold the
 * shared lock object around the subclass call, then report through LoadCallback or UpdateCallback.
 * Schema upgrades walk forward version by version, and destroy shuts the queue down while later
 * calls lazily create a new one.
 */
package com.galmeto.kkcommon.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.db.DatabaseHelper;
import com.galmeto.kkcommon.struct.MsgSheetBase;
import com.galmeto.kkcommon.util.AsyncUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

public abstract class MessageDatabase extends DatabaseHelper {

    private static final String TAG = MessageDatabase.class.getSimpleName();
    /**
     * Held by UpdateTask around saveMessages and by LoadTask around loadMessages, so a load and a
     * save through these tasks never run at the same time.
     */
    protected Object lock;
    protected String tableName;
    protected AsyncUtil taskQueue = new AsyncUtil();
    private Context context;

    public MessageDatabase(Context context) {
        // Schema version 5. Opening a file created at an older version triggers onUpgrade with
        // newVersion 5.
        super(context, "message.db", null, 5);
        this.context = context;
        lock = new Object();
    }

    /**
     * After destroy, any async call rebuilds the queue through getTaskQueue instead of failing on
     * the null field.
     */
    public void destroy() {
        if (taskQueue != null) {
            taskQueue.shutdown();
            taskQueue = null;
        }

        context = null;
    }

    /**
     * Returns null without queuing when no callback is given. Otherwise it returns the queued
     * task, which the caller can cancel. sheetDataId and rowCount fill LoadTask's time and
     * messageType slots.
     */
    public LoadTask asyncLoadMessage(LoadCallback loadCallBack, long userId, long sheetDataId, int rowCount) {
        Logger.verbose(TAG, "asyncLoadMessage :" + userId);
        LoadTask loadTask = null;
        if (loadCallBack == null) {
            return null;
        }
        loadTask = new LoadTask(loadCallBack, userId, sheetDataId, rowCount);
        getTaskQueue().execute(loadTask);

        return loadTask;
    }

    private AsyncUtil getTaskQueue() {
        if (taskQueue == null) {
            taskQueue = new AsyncUtil();
        }

        return taskQueue;
    }

    /**
     * The list is copied inside UpdateTask, so the caller may change its own list after this
     * returns.
     */
    public void asyncUpdateMessages(UpdateCallback callback, ArrayList<MsgSheetBase> messages) {
        Logger.verbose(TAG, "asynUpdateMessage:" + messages);
        getTaskQueue().execute(new UpdateTask(messages, callback));
    }

    public void asyncUpdateMessage(UpdateCallback callback, MsgSheetBase message) {
        Logger.verbose(TAG, "asynUpdateMessage:" + message);
        getTaskQueue().execute(new UpdateTask(message, callback));
    }

    /**
     * Reads synchronously on the calling thread. It returns 0 when no readable database is
     * available.
     */
    public int countMessages(long currUser) {
        int msgCount = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db == null) {
            Logger.error(TAG, "load local message but getReadableDatabase null");
        } else {
            String query = "SELECT COUNT(*) FROM " + this.tableName + " WHERE account_userid = " + currUser;
            Cursor cursor = db.rawQuery(query, null);
            // COUNT(*) always yields one row, so moving to the first row and reading column 0
            // needs no empty check.
            cursor.moveToFirst();
            msgCount = cursor.getInt(0);
            cursor.close();
            releaseDatabase(db);
        }

        return msgCount;
    }

    protected abstract ArrayList<MsgSheetBase> loadMessages(long userId, long sheetDataId, int rowCount);

    protected abstract void createTables(SQLiteDatabase db);

    protected abstract boolean saveMessages(ArrayList<MsgSheetBase> messages);

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.verbose(TAG, "onCreate " + db);
        this.createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.warn(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // steps fall through until the target version is reached
        int version = oldVersion;
        // With newVersion 5, starting from 2 runs case 2, moves version to 3, runs case 3, moves
        // to 4, then case 4 moves to 5 and breaks before upgradeTables. A failed ALTER is logged
        // and its transaction ends without commit, but the later steps still run.
        switch (oldVersion) {
            case 1:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + "msg_secretary" + " ADD COLUMN sex INTEGER");
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    Logger.error(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                if (++version == newVersion) {
                    break;
                }
            case 2:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + "msg_dynamic" + " ADD COLUMN target INTEGER(64)");
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    Logger.error(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    db.endTransaction();

                }
                if (++version == newVersion) {
                    break;
                }
            case 3:
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE " + "message_sheet" + " ADD COLUMN group_id INTEGER(64)");
                    db.setTransactionSuccessful();
                } catch (Throwable e) {
                    Logger.error(TAG, e.getMessage());
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                }
                if (++version == newVersion) {
                    break;
                }
            // Version 4 changes no schema here and only advances the counter.
            case 4:
                if (++version == newVersion) {
                    break;
                }
            // Reached by fall-through only when the counter has not yet met newVersion, which
            // means a target above 5.
            case 5:
                upgradeTables(db, oldVersion, newVersion);
                break;
        }
        Logger.verbose(TAG, "onUpgrade ok");
    }

    /**
     * Hook for subclasses, empty by default.
     */
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Returns -1 when the cursor has no such column. getLongColumn uses the same sentinel and
     * getStringColumn returns null.
     */
    protected int getIntColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        int value = -1;
        if (columnIndex >= 0) {
            value = cursor.getInt(columnIndex);
        }
        return value;
    }

    protected long getLongColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        long value = -1;
        if (columnIndex >= 0) {
            value = cursor.getLong(columnIndex);
        }
        return value;
    }

    protected String getStringColumn(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        String value = null;
        if (columnIndex >= 0) {
            value = cursor.getString(columnIndex);
        }
        return value;
    }

    public interface UpdateCallback {
        void onResult(boolean succ, ArrayList<MsgSheetBase> messages);
    }

    public interface LoadCallback {
        void onLoaded(ArrayList<MsgSheetBase> sheetList);
    }

    class UpdateTask extends AsyncUtil.AsyncTask2 {
        private UpdateCallback callback;
        private ArrayList<MsgSheetBase> messages;

        public UpdateTask(ArrayList<MsgSheetBase> messages, UpdateCallback callback) {
            super();
            // The copy is what saveMessages and the callback receive. It is cleared after the
            // callback returns, so a callback that needs the list later must copy it.
            this.messages = new ArrayList<MsgSheetBase>(messages);
            this.callback = callback;
        }

        public UpdateTask(MsgSheetBase message, UpdateCallback callback) {
            super();
            this.messages = new ArrayList<MsgSheetBase>();
            this.messages.add(message);
            this.callback = callback;
        }

        @Override
        public void run() {
            boolean succ = false;
            // The callback runs outside the lock, so it may queue further work without blocking
            // other tasks on the lock.
            synchronized (lock) {
                succ = saveMessages(messages);
            }
            if (callback != null) {
                callback.onResult(succ, messages);
            }
            messages.clear();
        }
    }

    public class LoadTask extends AsyncUtil.AsyncTask2 {

        private volatile LoadCallback callback;
        private long userId;
        private long time;
        private int messageType;
        private volatile boolean cancelled;

        public LoadTask(LoadCallback callback, long userId, long time, int messageType) {
            super();
            this.userId = userId;
            this.messageType = messageType;
            this.time = time;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Cancellation is checked before loading and again after, so a cancel that arrives
            // during loadMessages drops the result.
            if (cancelled == false) {
                Logger.debug("msgdev", "get msg info time = " + time);
                ArrayList<MsgSheetBase> msgs;
                synchronized (lock) {
                    msgs = loadMessages(userId, time, messageType);
                }
                // Reading the volatile field once into a local keeps a concurrent cancel from
                // nulling it between the check and the call.
                LoadCallback cb = callback;
                if (cancelled || cb == null) return;

                cb.onLoaded(msgs);
            }
        }

        /**
         * Clearing the callback stops any later delivery of results.
         */
        public void cancel() {
            cancelled = true;
            callback = null;
        }
    }
}
