/*
 * Stores login accounts in a local SQLite table named account, keeps at most one row per userId,
 * and converts rows to and from AccountInfo objects. The three write methods each submit their
 * work to TaskExecutor rather than running it on the caller's thread. saveAccount and
 * updateUserNameAndSex also hold the AccountDbHelper class lock while they run; deleteByUserId
 * does not. saveAccount updates the row for a known userId; for a new userId it first evicts the
 * oldest row once ten exist, then inserts. loadAccounts runs on the calling thread and returns
 * rows newest first, and every operation passes its database to releaseDatabase when done.
 */
package com.galmeto.kk.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.basic.util.Maybe;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.db.ConfigMap;
import com.galmeto.kkcommon.db.DatabaseHelper;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.util.ArrayList;

public class AccountDbHelper extends DatabaseHelper {

    /**
     * Tag for the schema-creation logs; it is built from ConfigMap's simple name.
     */
    private static final String logTag = ConfigMap.class
            .getSimpleName();
    
    public AccountDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
    }
    
    /**
     * Uses the application instance as context, passes the table name as the name argument and
     * version 1 with no cursor factory.
     */
    public AccountDbHelper() {
        super(KKCommonApplication.getInstance(), AccountInfo.TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            StringBuilder sb = new StringBuilder();
            db.beginTransaction();
            // Only id is typed (INTEGER PRIMARY KEY) and userId is declared unique; the other
            // columns have no declared type. This order fixes column positions: 0 id, 1 userId, 2
            // loginType, 3 avatar, 4 userName, 5 phoneNum, 6 sex, 7 up, 8 uuid, 9 unionid, 10
            // param1, 11 param2, 12 timestamp. dumpAccounts reads columns by these positions.
            sb.append(" create table ").append(AccountInfo.TABLE_NAME).append(
                            "(").append("id  INTEGER PRIMARY KEY,").append(
                            AccountInfo.COLUMN_USERID).append(" unique,").append(
                    AccountInfo.COLUMN_LOGINTYPE).append(",").append(
                    AccountInfo.COLUMN_AVATAR).append(",").append(
                    AccountInfo.COLUMN_USERNAME).append(",").append(
                    AccountInfo.COLUMN_PHONENUM).append(",").append(
                    AccountInfo.COLUMN_SEX).append(",").append(
                    AccountInfo.COLUMN_UP).append(",").append(
                    AccountInfo.COLUMN_DEVICE_UUID).append(",").append(
                    AccountInfo.COLUMN_UNION_ID).append(",").append(
                    AccountInfo.COLUMN_SESSION_ID).append(",").append(
                            "param2").append(",").append(
                            AccountInfo.COLUMN_TIMESTAMP).append(
                            ");");

            db.execSQL(sb.toString());
            Logger.debug(logTag, "sql =" + sb.toString());
            // Table and column names are written as literals here and must be kept in step with
            // TABLE_NAME and COLUMN_USERID.
            db.execSQL("create index if not exists idx_account on account(userId)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug(logTag, "sql = error =" + e.toString());
        } finally {
            if (db != null) {
                try {
                    // endTransaction commits only if setTransactionSuccessful was reached;
                    // otherwise it rolls back.
                    if (db.inTransaction())
                        db.endTransaction();
                } catch (Exception e) {
                }
            }
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    

    /**
     * The userId is concatenated into the SQL as a number.
     */
    public void deleteByUserId(final long userId){
        TaskExecutor.getInstance().execute(() -> {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                db.execSQL("delete from account where userId =" + userId);
                releaseDatabase(db);
            }
        });
    }

    /**
     * Puts userName even when it is null or empty, which stores NULL. toContentValues, by
     * contrast, skips empty strings. Exceptions are swallowed, and releaseDatabase is skipped only
     * when getWritableDatabase returns null.
     */
    public void updateUserNameAndSex(final long userId, final String userName, final int sex) {
        TaskExecutor.getInstance().execute(() -> {
            synchronized (AccountDbHelper.class) {
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db == null)
                        return;

                    String where = AccountInfo.COLUMN_USERID + "=" + userId;
                    ContentValues cv = new ContentValues();
                    cv.put(AccountInfo.COLUMN_USERNAME, userName);
                    cv.put(AccountInfo.COLUMN_SEX, sex);
                    db.update(AccountInfo.TABLE_NAME, cv, where, null);

                } catch (Exception e) {
                }

                releaseDatabase(db);
            }
        });
    }
    
    /**
     * Upserts by userId. The lookup, the optional eviction and the insert or update all run under
     * the class lock, and the writes share one transaction.
     */
    public void saveAccount(final AccountInfo info) {
        TaskExecutor.getInstance().execute(() -> {
            synchronized (AccountDbHelper.class) {
                Cursor cursor = null;
                Cursor accCount = null;

                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    if (db == null)
                        return;

                    cursor = db.rawQuery("select * from " + AccountInfo.TABLE_NAME +
                            " where " + AccountInfo.COLUMN_USERID + " = " + info.userId, null);
                    db.beginTransaction();
                    // For an existing row, toContentValues(true) leaves out userId and timestamp.
                    // The row therefore keeps its original timestamp and its place in loadAccounts
                    // order. Null or empty strings also do not overwrite the stored values.
                    if (cursor.moveToFirst()) {
                        String where = AccountInfo.COLUMN_USERID+ "=" + info.userId;
                        db.update(AccountInfo.TABLE_NAME, info.toContentValues(true), where, null);
                    } else {

                        // judge whether the record is over 10 items
                        // so erase  the oldest one
                        accCount = db.rawQuery("select count(*) from " + AccountInfo.TABLE_NAME, null);
                        if (accCount.moveToFirst()) {
                            int n = accCount.getInt(0);
                            // Example: with 10 rows and a new userId, the rows whose timestamp
                            // equals the smallest one are deleted, then the insert brings the
                            // count back to 10. If several rows share that smallest timestamp, the
                            // delete removes all of them.
                            if (n >= 10) {
                                String sql = "delete from " + AccountInfo.TABLE_NAME +
                                        " where " + AccountInfo.COLUMN_TIMESTAMP +
                                        " in(select " + AccountInfo.COLUMN_TIMESTAMP + " from " +
                                        AccountInfo.TABLE_NAME + " order by " +
                                        AccountInfo.COLUMN_TIMESTAMP + " asc limit 1)";
                                db.execSQL(sql);
                            }
                        }

                        dumpAccounts(db);

                        // insert record
                        long id = db.insert(AccountInfo.TABLE_NAME, "id",
                                info.toContentValues(false));
                        Logger.debug("hsw", "key value map saved " + id);
                    }
                    // This line is reached only when no exception was thrown. Otherwise the
                    // finally block's endTransaction rolls back both the eviction and the insert.
                    db.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The transaction is ended before the cursors are closed. Exceptions
                        // raised while cleaning up are ignored.
                        Maybe.ofNullable(db)
                                .filter(SQLiteDatabase::inTransaction)
                                .ifPresent(SQLiteDatabase::endTransaction);
                        CloseUtil.ifNotNull(cursor, Cursor::close);
                        CloseUtil.ifNotNull(accCount, Cursor::close);
                    } catch (Exception e) {
                    }
                }
                // Runs after the transaction has ended, so the log shows the committed state of
                // the table.
                dumpAccounts(db);

                releaseDatabase(db);
            }
        });
    }


    /**
     * Reads on the calling thread without taking the class lock. It returns null when no database
     * is available and an empty list when the table has no rows. If reading throws partway
     * through, it returns the rows read so far.
     */
    public ArrayList<AccountInfo> loadAccounts() {
        ArrayList<AccountInfo> list = null;
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            list = new ArrayList<AccountInfo>();
            Cursor cursor = db.rawQuery(
                    "select * from " + AccountInfo.TABLE_NAME + " order by "
                            + AccountInfo.COLUMN_TIMESTAMP
                            + " desc" , null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        AccountInfo info = new AccountInfo();
                        info.readFromCursor(cursor);
                        list.add(info);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {

            } finally {
                cursor.close();
            }

            releaseDatabase(db);
        }
        return list;
    }

    /**
     * Logs every row by column position (0 to 9 and 11), following the order set in onCreate. A
     * change to that column order changes what this logs.
     */
    private void dumpAccounts(SQLiteDatabase db) {
        if(db != null){
            Cursor c = db.rawQuery("select * from account", null);
                Logger.debug("hsw", "account infos============================");
            if(c.moveToFirst()){
                do{
                        Logger.debug("hsw", "account infos=" + c.getString(0) + "\t"
                                + c.getString(1) + "\t" + c.getString(2) + "\t"
                                + c.getString(3) + "\t" + c.getString(4) + "\t"
                                + c.getString(5) + "\t" + c.getString(6) + "\t"
                                + c.getString(7) + "\t" + c.getString(8) + "\t"
                                + c.getString(9) + "\t" + c.getString(11));
                }while(c.moveToNext());
            }
            c.close();
        }
    }
    
    /**
     * Holds one account row in memory. timestamp is package-private and is set only by
     * readFromCursor or by toContentValues(false).
     */
    public static class AccountInfo{
        public static final String TABLE_NAME = "account";
        public static final String COLUMN_USERID = "userId";
        public static final String COLUMN_UNION_ID = "unionid";
        public static final String COLUMN_DEVICE_UUID = "uuid";
        public static final String COLUMN_UP = "up";
        public static final String COLUMN_LOGINTYPE = "loginType";
        public static final String COLUMN_USERNAME = "userName";
        public static final String COLUMN_PHONENUM = "phoneNum";
        public static final String COLUMN_AVATAR = "avatar";
        public static final String COLUMN_SEX = "sex";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        /**
         * The session id is stored in the column named param1.
         */
        public static final String COLUMN_SESSION_ID = "param1";
        
        public int loginType;
        public long userId;
        public String userName;
        public String phoneNum;
        public int sex;
        public String upValue;
        public String deviceUuid;
        public String unionId;
        public String sessionId;
        public String avatar;

        long timestamp;

        @Override
        public String toString() {
            return "Account{" +
                    "loginType=" + loginType +
                    ", userId=" + userId +
                    ", userName='" + userName + "'" +
                    ", phoneNumber='" + phoneNum + "'" +
                    ", sex=" + sex +
                    ", up='" + upValue + "'" +
                    ", uuid='" + deviceUuid + "'" +
                    ", unionid='" + unionId + "'" +
                    ", sessionId='" + sessionId + "'" +
                    ", avatar='" + avatar + "'" +
                    ", timestamp=" + timestamp +
                    '}';
        }

        /**
         * With isUpdate false, it adds userId and stamps the current time, also writing that time
         * into this object's timestamp field. Null or empty strings are left out, so an update
         * keeps their stored values. loginType and sex are always written, so an update with 0
         * overwrites them.
         */
        public ContentValues toContentValues(boolean isUpdate) {
            ContentValues cv = new ContentValues();
            if (!isUpdate)
                cv.put(COLUMN_USERID, userId);
            cv.put(COLUMN_LOGINTYPE, loginType);
            if (!TextUtils.isEmpty(userName))
                cv.put(COLUMN_USERNAME, userName);

            if (!TextUtils.isEmpty(phoneNum))
                cv.put(COLUMN_PHONENUM, phoneNum);

            cv.put(COLUMN_SEX, sex);
            if (!TextUtils.isEmpty(upValue))
                cv.put(COLUMN_UP, upValue);
            if (!TextUtils.isEmpty(deviceUuid))
                cv.put(COLUMN_DEVICE_UUID, deviceUuid);
            if (!TextUtils.isEmpty(unionId))
                cv.put(COLUMN_UNION_ID, unionId);
            if (!TextUtils.isEmpty(sessionId))
                cv.put(COLUMN_SESSION_ID, sessionId);
            if (!isUpdate) {
                timestamp = System.currentTimeMillis();
                cv.put(COLUMN_TIMESTAMP, timestamp);
            }
            if (!TextUtils.isEmpty(avatar)) {
                cv.put(COLUMN_AVATAR, avatar);
            }
            return cv;
        }

        public int getIntColumn(Cursor cursor, String column) {
            return cursor.getInt(cursor.getColumnIndex(column));
        }

        public long getLongColumn(Cursor cursor, String column) {
            return cursor.getLong(cursor.getColumnIndex(column));
        }

        public String getStringColumn(Cursor cursor, String column) {
            return cursor.getString(cursor.getColumnIndex(column));
        }

        /**
         * Reads the current row by column name, so column order does not matter here. The caller
         * must have moved the cursor onto a row first.
         */
        public void readFromCursor(Cursor cursor) {
            loginType = getIntColumn(cursor, COLUMN_LOGINTYPE);
            userId = getLongColumn(cursor, COLUMN_USERID);
            userName = getStringColumn(cursor, COLUMN_USERNAME);
            phoneNum = getStringColumn(cursor, COLUMN_PHONENUM);
            sex = getIntColumn(cursor, COLUMN_SEX);
            upValue = getStringColumn(cursor, COLUMN_UP);
            deviceUuid = getStringColumn(cursor, COLUMN_DEVICE_UUID);
            unionId = getStringColumn(cursor, COLUMN_UNION_ID);
            avatar = getStringColumn(cursor,COLUMN_AVATAR);
            timestamp = getLongColumn(cursor, COLUMN_TIMESTAMP);
            sessionId = getStringColumn(cursor, COLUMN_SESSION_ID);
        }
    }
}
