/*
 * Stores message-center sheets in SQLite for the signed-in account. It uses getReadableDatabase,
 * getWritableDatabase, releaseDatabase, the column readers, taskQueue and lock inherited from
 * MessageDatabase. getTaskQueue hands out one shared instance built on the application context,
 * and closeAll tears it down so the next call creates a fresh one. saveMessages writes a batch in
 * one transaction, replacing any row with the same unique key. loadMessages pages back through one
 * account's sheets, newest first. asyncResetMessages queues a bulk update of count and read flag
 * for one sheet type.
 */
package com.galmeto.kkcommon.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.MsgSheetBase;
import com.galmeto.kkcommon.util.AsyncUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

/**
 * 消息中心的本地消息库：每个账号的消息单存在 message_sheet 表里，
 * 一条消息单由 (account_userid, msg_id, type) 确定，再次保存时覆盖旧的一行。
 */
public class MessageDbHelper extends MessageDatabase {

    private static final String TAG = MessageDbHelper.class.getSimpleName();

    public static final String TABLE_NAME = "message_sheet";
    public static final String ACCOUNT_USER_ID = "account_userid";
    public static final String MSG_ID = "msg_id";
    public static final String TYPE = "type";
    public static final String CHANNEL = "channel";
    public static final String SEQ_NO = "seq_no";
    public static final String TIMESTAMP = "timestamp";
    public static final String NAME = "name";
    public static final String STATUS = "status";
    public static final String EXTRA = "extra";
    public static final String FLAGS = "flags";
    public static final String IS_READ = "is_read";
    public static final String PRIORITY = "priority";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String VERSION = "version";
    public static final String START_TIME = "start_time";
    public static final String SHEET_REF = "sheet_ref";
    public static final String COUNT = "count";
    public static final String GROUP_ID = "group_id";

    private static MessageDbHelper instance;

    private MessageDbHelper(Context context) {
        super(context);
        tableName = TABLE_NAME;
    }

    /**
     * 共用的消息库，第一次调用时创建；closeAll 之后再调用会重新创建
     */
    public static synchronized MessageDbHelper getTaskQueue() {
        // Synchronized on the class, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new MessageDbHelper(KKCommonApplication.getInstance());
        }
        return instance;
    }

    /**
     * 停止接收新的任务，已排队的任务仍会执行完并释放数据库
     */
    public static synchronized void closeAll() {
        if (instance != null) {
            // Cleared after destroy so that getTaskQueue builds a new helper instead of returning
            // the destroyed one.
            instance.destroy();
            instance = null;
        }
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // Ids and times are declared INTEGER(64), which SQLite treats as integer affinity and
        // stores as 64-bit values. The UNIQUE constraint is what lets CONFLICT_REPLACE in
        // saveMessages overwrite an existing sheet.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ACCOUNT_USER_ID + " INTEGER(64), "
                + MSG_ID + " INTEGER(64), "
                + TYPE + " INTEGER, "
                + CHANNEL + " INTEGER, "
                + SEQ_NO + " INTEGER(64), "
                + TIMESTAMP + " INTEGER(64), "
                + NAME + " TEXT, "
                + STATUS + " INTEGER, "
                + EXTRA + " TEXT, "
                + FLAGS + " INTEGER, "
                + IS_READ + " INTEGER, "
                + PRIORITY + " INTEGER, "
                + CONTENT + " TEXT, "
                + TITLE + " TEXT, "
                + VERSION + " INTEGER, "
                + START_TIME + " INTEGER(64), "
                + SHEET_REF + " INTEGER(64), "
                + COUNT + " INTEGER, "
                + GROUP_ID + " INTEGER(64), "
                + "UNIQUE(" + ACCOUNT_USER_ID + ", " + MSG_ID + ", " + TYPE + "))");
    }

    /**
     * 按时间倒序取出 userId 的消息单中时间早于 time 的前 rowCount 条
     */
    @Override
    protected ArrayList<MsgSheetBase> loadMessages(long userId, long time, int rowCount) {
        ArrayList<MsgSheetBase> list = new ArrayList<MsgSheetBase>();
        SQLiteDatabase db = getReadableDatabase();
        // A null handle gives an empty list, which looks the same as an account with no older
        // sheets.
        if (db == null) {
            Logger.error(TAG, "loadMessages but getReadableDatabase null");
            return list;
        }
        Cursor cursor = null;
        try {
            // The strict less-than makes paging work: pass the oldest timestamp of the previous
            // page, and sheets whose timestamp equals time are excluded. For example, time =
            // Long.MAX_VALUE with rowCount 20 gives the newest 20. Passing the 20th row's
            // timestamp then gives the next ones. rowCount is the SQL LIMIT, so 0 returns nothing.
            cursor = db.query(TABLE_NAME, null, ACCOUNT_USER_ID + " = ? AND " + TIMESTAMP + " < ?",
                    new String[]{String.valueOf(userId), String.valueOf(time)},
                    null, null, TIMESTAMP + " DESC", String.valueOf(rowCount));
            while (cursor.moveToNext()) {
                // Every row is read back as a MsgSheet, whatever type was saved.
                MsgSheet sheet = new MsgSheet();
                sheet.msgId = getLongColumn(cursor, MSG_ID);
                sheet.type = getIntColumn(cursor, TYPE);
                sheet.channel = getIntColumn(cursor, CHANNEL);
                sheet.seqNo = getLongColumn(cursor, SEQ_NO);
                sheet.timestamp = getLongColumn(cursor, TIMESTAMP);
                sheet.name = getStringColumn(cursor, NAME);
                sheet.status = getIntColumn(cursor, STATUS);
                sheet.extra = getStringColumn(cursor, EXTRA);
                sheet.flags = getIntColumn(cursor, FLAGS);
                // Only a stored 1 reads as true, matching the 1/0 that saveMessages and
                // resetMessages write.
                sheet.isRead = getIntColumn(cursor, IS_READ) == 1;
                sheet.priority = getIntColumn(cursor, PRIORITY);
                sheet.content = getStringColumn(cursor, CONTENT);
                sheet.title = getStringColumn(cursor, TITLE);
                sheet.version = getIntColumn(cursor, VERSION);
                sheet.startTime = getLongColumn(cursor, START_TIME);
                sheet.sheetRef = getLongColumn(cursor, SHEET_REF);
                sheet.count = getIntColumn(cursor, COUNT);
                list.add(sheet);
            }
        } catch (SQLException e) {
            // A query error is logged, and the rows already read are still returned.
            Logger.error(TAG, "loadMessages failed: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The handle is released on every path, after the cursor is closed.
            releaseDatabase(db);
        }
        return list;
    }

    /**
     * 保存到当前账号下，同一账号、id和类型的消息单覆盖旧的一行
     */
    @Override
    protected boolean saveMessages(ArrayList<MsgSheetBase> messages) {
        if (messages == null || messages.isEmpty()) {
            // A null or empty batch counts as success without opening the database.
            return true;
        }
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            Logger.error(TAG, "saveMessages but getWritableDatabase null");
            return false;
        }
        // Rows are keyed to the signed-in account at save time, not to any id on the message. A
        // batch saved after switching accounts is therefore filed under the new account.
        long userId = CommonSetting.getInstance().getSelfId();
        boolean succ = false;
        // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful
        // is skipped, endTransaction rolls back every row, and the method returns false.
        db.beginTransaction();
        try {
            for (MsgSheetBase message : messages) {
                ContentValues values = new ContentValues();
                values.put(ACCOUNT_USER_ID, userId);
                values.put(MSG_ID, message.msgId);
                values.put(TYPE, message.type);
                values.put(CHANNEL, message.channel);
                values.put(SEQ_NO, message.seqNo);
                values.put(TIMESTAMP, message.timestamp);
                values.put(NAME, message.name);
                values.put(STATUS, message.status);
                values.put(EXTRA, message.extra);
                values.put(FLAGS, message.flags);
                values.put(IS_READ, message.isRead ? 1 : 0);
                values.put(PRIORITY, message.priority);
                values.put(CONTENT, message.content);
                values.put(TITLE, message.title);
                values.put(VERSION, message.version);
                // Only a MsgSheet carries start_time, sheet_ref and count. For other types these
                // columns are left out and end up NULL, because REPLACE deletes the old row and
                // inserts a fresh one.
                if (message instanceof MsgSheet) {
                    MsgSheet sheet = (MsgSheet) message;
                    values.put(START_TIME, sheet.startTime);
                    values.put(SHEET_REF, sheet.sheetRef);
                    values.put(COUNT, sheet.count);
                }
                // For example, saving msgId 7 with type 2 twice for account 100 leaves one row
                // holding the second version, under a new _id.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            succ = true;
        } catch (SQLException e) {
            Logger.error(TAG, "saveMessages failed: " + e);
        } finally {
            db.endTransaction();
            releaseDatabase(db);
        }
        return succ;
    }

    /**
     * 在消息库的任务队列里把 userId 的 type 类消息单的数量置为 count、已读状态置为 read
     */
    public void asyncResetMessages(final long userId, final int type, final long count, final boolean read) {
        // The queue is created here on first use if it does not exist yet.
        if (taskQueue == null) {
            taskQueue = new AsyncUtil();
        }
        taskQueue.execute(new AsyncUtil.AsyncTask2() {
            @Override
            public void run() {
                // Runs the update under the inherited lock object, which serialises it against any
                // other code synchronised on that object.
                synchronized (lock) {
                    resetMessages(userId, type, count, read);
                }
            }
        });
    }

    /**
     * Updates every sheet of that type for the account in one statement; if none match, nothing
     * changes and no error is raised. For example, userId 100, type 3, count 0 and read true marks
     * all of account 100's type-3 sheets as read with a zero count.
     */
    private void resetMessages(long userId, int type, long count, boolean read) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            Logger.error(TAG, "resetMessages but getWritableDatabase null");
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(COUNT, count);
            values.put(IS_READ, read ? 1 : 0);
            db.update(TABLE_NAME, values, ACCOUNT_USER_ID + " = ? AND " + TYPE + " = ?",
                    new String[]{String.valueOf(userId), String.valueOf(type)});
        } catch (SQLException e) {
            // Failures are only logged; the caller of asyncResetMessages gets no result back.
            Logger.error(TAG, "resetMessages failed: " + e);
        } finally {
            releaseDatabase(db);
        }
    }
}
