/*
 * Keeps scores for each user, group, action and text tag in one SQLite table, where each row holds
 * a preset default score plus an earned score. saveScores seeds or refreshes the default scores,
 * addScore raises the earned score by one at most once per ScoreRule window, and decayScores
 * lowers earned scores that have gone past that window. getTotalScore and getScores read default
 * plus earned. The three writers run on TaskExecutor and hold a lock on the class object, so their
 * read-then-write steps do not interleave with each other. The readers run on the caller's thread
 * without that lock. Rows are found by number columns written into the SQL and by the tag bound as
 * a parameter.
 */
package com.galmeto.kkcommon.statistics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.db.DatabaseHelper;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the user_action_statistics database through DatabaseHelper. Every method gets the database
 * from getWritableDatabase or getReadableDatabase, and most of them hand it back through
 * releaseDatabase when done.
 */
public class UserActionDbHelper extends DatabaseHelper {
    private final static String TAG = UserActionDbHelper.class.getSimpleName();

    /**
     * One hour is 3,600,000 ms and one day is 86,400,000 ms. The int product 1000 * 60 * 60 fits
     * in an int, and the day value is widened to long before it is multiplied.
     */
    long hourMillis = 1000 * 60 * 60;
    long dayMillis = 24 * hourMillis;


    /**
     * The holder creates the single helper the first time it is used, and the JVM class
     * initialization makes that step happen only once.
     */
    static class InstanceHolder {
        static UserActionDbHelper instance = new UserActionDbHelper();
    }

    static UserActionDbHelper instance;

    /**
     * Racing callers can both see null here, but both then read the same holder object, so every
     * caller gets the same helper.
     */
    public static UserActionDbHelper getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    /**
     * Version 2 is compared with the version stored in the database file, which decides whether
     * onCreate or onUpgrade runs.
     */
    public UserActionDbHelper() {
        super(KKCommonApplication.getInstance(), "user_action_statistics", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the table and its index inside one transaction. If either statement fails,
        // setTransactionSuccessful is skipped and endTransaction rolls both back. The SQLException
        // is only logged, so onCreate still returns normally.
        try {
            StringBuilder statement = new StringBuilder();
            db.beginTransaction();
            // Only id has a declared type. As INTEGER PRIMARY KEY it aliases the rowid and is
            // filled in on insert. The other columns have no declared type, so SQLite keeps each
            // value in the type it was bound with.
            statement.append(" create table ").append(DBColumns.TABLE_NAME).append("(")
                    .append(DBColumns.ID + "  INTEGER PRIMARY KEY,")
                    .append(DBColumns.USER_ID).append(",")
                    .append(DBColumns.GROUP_ID).append(",")
                    .append(DBColumns.TEXT1).append(",")
                    .append(DBColumns.DEFAULT_SCORE).append(",")
                    .append(DBColumns.SCORE).append(",")
                    .append(DBColumns.USER_ACTION).append(",")
                    .append(DBColumns.LAST_ACTION).append(",")
                    .append(DBColumns.TIMESTAMP)
                    .append(");");
            db.execSQL(statement.toString());
            Logger.debug(TAG, "sql =" + statement.toString());
            // The index covers the four columns that every lookup compares for equality. SQLite
            // can use it for those WHERE clauses even though the columns are listed in a different
            // order.
            db.execSQL("create index if not exists idx_user_action_sta on " + DBColumns.TABLE_NAME + "(" + DBColumns.USER_ID + "," + DBColumns.GROUP_ID + "," + DBColumns.TEXT1 + "," + DBColumns.USER_ACTION + ")");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Logger.debug(TAG, "sql = error =" + e.toString());
        } finally {
            try {
                // beginTransaction sits inside the try, so the transaction may never have started.
                // The check stops endTransaction from being called with no open transaction.
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("dbdebug", "dblog- " + oldVersion + "," + newVersion);
        // Only a database at version 1 is changed. The query with "1=2" returns no rows but still
        // gives the column names, so the code can tell whether last_action is already there before
        // adding it. Rows that already exist get NULL in the new column.
        if (oldVersion == 1) {
            Cursor cursor = db.rawQuery("select * from user_action_sta where 1=2", null);
            int existIndex = cursor.getColumnIndex(DBColumns.LAST_ACTION);
            if (existIndex == -1) {
                db.execSQL("alter table user_action_sta add last_action");
            }
            cursor.close();
        }
    }

    /**
     * Used only by addScore, which calls it after its own query found no row, with defaultScore 0
     * and score 1. In that call the insert branch runs and writes default_score 0, score 1,
     * last_action 1 and the current time.
     */
    private void recordAction(long userId, int groupId, int userAction, String text, int defaultScore, int score) {
        SQLiteDatabase db = getWritableDatabase();
        if (null != db) {

            String sql = "select * from user_action_sta where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
            // String.valueOf turns a null tag into the text "null" for the bound parameter, while
            // the insert below stores the tag as given.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(text)});

            // Only the first matching row is read, because the query has no other way to pick one
            // row.
            if (cursor.moveToFirst()) {
                int userActionIndex = cursor.getColumnIndex(DBColumns.DEFAULT_SCORE);
                int preDefaultScore = cursor.getInt(userActionIndex);
                // Only default_score and timestamp change here, and the earned score stays as it
                // was. A new timestamp also moves the window start that addScore and decayScores
                // later compare with.
                if (defaultScore != preDefaultScore) {
                    db.beginTransaction();
                    try {
                        String sqlUpdate = "update user_action_sta SET " + DBColumns.DEFAULT_SCORE + "=" + defaultScore + "," + DBColumns.TIMESTAMP + "=" + System.currentTimeMillis()
                                + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                        db.execSQL(sqlUpdate, new Object[]{String.valueOf(text)});
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Logger.debug("dbdebug", "sql error=" + e.toString());
                    } finally {
                        try {
                            if (db != null && db.inTransaction()) {
                                db.endTransaction();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                db.beginTransaction();
                try {
                    ContentValues values = new ContentValues();

                    values.put(DBColumns.GROUP_ID, groupId);
                    values.put(DBColumns.USER_ACTION, userAction);
                    values.put(DBColumns.USER_ID, userId);
                    values.put(DBColumns.DEFAULT_SCORE, defaultScore);
                    values.put(DBColumns.SCORE, score);
                    values.put(DBColumns.TEXT1, text);
                    // last_action is 1 only when the starting earned score is exactly 1. Any other
                    // value stores 0, which lets the next addScore count at once.
                    if (score == 1) {
                        values.put(DBColumns.LAST_ACTION, 1);
                    } else {
                        values.put(DBColumns.LAST_ACTION, 0);
                    }
                    values.put(DBColumns.TIMESTAMP, System.currentTimeMillis());
                    // The id column is the null-column hack, so an empty values set would still
                    // produce a valid INSERT.
                    db.insert(DBColumns.TABLE_NAME, DBColumns.ID, values);
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    Logger.debug("dbdebug", "sql error=" + e.toString());
                } finally {
                    try {
                        if (db != null && db.inTransaction()) {
                            db.endTransaction();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            cursor.close();
            releaseDatabase(db);
        }
    }

    /**
     * The map is read later on the executor thread, so changes the caller makes to it after this
     * call may show up in what is written. All entries are written in one transaction.
     */
    public void saveScores(final long userId, final int groupId, final int userAction, final Map<String, Integer> scores) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UserActionDbHelper.class) {
                    Iterator<String> keySet = scores.keySet().iterator();
                    SQLiteDatabase db = getWritableDatabase();
                    try {
                        db.beginTransaction();
                        String text;
                        int score;
                        while (keySet.hasNext()) {
                            text = keySet.next();

                            // This unboxes the Integer. A null value throws a
                            // NullPointerException, which the outer catch swallows.
                            // setTransactionSuccessful is then never reached, so nothing from the
                            // whole batch is kept.
                            score = scores.get(text);

                            String sql = "select * from user_action_sta where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(text)});
                            try {
                                if (cursor.moveToFirst()) {
                                    int userActionIndex = cursor.getColumnIndex(DBColumns.DEFAULT_SCORE);
                                    int preDefaultScore = cursor.getInt(userActionIndex);
                                    // An existing row keeps its earned score, and default_score is
                                    // replaced only when the new value differs. Equal values leave
                                    // the timestamp as it was.
                                    if (score != preDefaultScore) {
                                        String sqlUpdate = "update user_action_sta SET " + DBColumns.DEFAULT_SCORE + "=" + score + "," + DBColumns.TIMESTAMP + "=" + System.currentTimeMillis()
                                                + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                        db.execSQL(sqlUpdate, new Object[]{String.valueOf(text)});
                                    }
                                } else {
                                    // A new row starts with earned score 0 and no last_action
                                    // value, so its first addScore counts at once.
                                    ContentValues values = new ContentValues();
                                    values.put(DBColumns.GROUP_ID, groupId);
                                    values.put(DBColumns.USER_ACTION, userAction);
                                    values.put(DBColumns.USER_ID, userId);
                                    values.put(DBColumns.DEFAULT_SCORE, score);
                                    values.put(DBColumns.SCORE, 0);
                                    values.put(DBColumns.TEXT1, text);

                                    values.put(DBColumns.TIMESTAMP, System.currentTimeMillis());
                                    db.insert(DBColumns.TABLE_NAME, DBColumns.ID, values);
                                }
                            } finally {
                                cursor.close();
                            }
                        }
                        // This is reached only after every key has been handled, so the batch is
                        // saved as a whole or not at all.
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (db != null && db.inTransaction()) {
                                db.endTransaction();
                            }
                        } catch (Exception e) {
                        }
                    }
                    releaseDatabase(db);
                }

            }
        });

    }

    /**
     * 打分
     */
    public void addScore(final long userId, final int groupId, final int userAction, final String text, final ScoreRule rule) {

        // Runs the following inside the class lock: find the row, then either raise its earned
        // score by one or let recordAction create it with score 1. Each update runs in its own
        // short transaction. Any error in an update is swallowed and rolls back only that update.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UserActionDbHelper.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (null != db) {
                        String sql = "select * from user_action_sta where " + DBColumns.GROUP_ID + "=" + groupId
                                + " and " + DBColumns.USER_ID + "=" + userId
                                + " and " + DBColumns.USER_ACTION + "=" + userAction
                                + " and " + DBColumns.TEXT1 + "=?";
                        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(text)});
                        try {
                            if (cursor.moveToFirst()) {
                                long currentTime = System.currentTimeMillis();
                                int userActionIndex = cursor.getColumnIndex(DBColumns.SCORE);
                                int oldScore = cursor.getInt(userActionIndex);
                                int lastActionIndex = cursor.getColumnIndex(DBColumns.LAST_ACTION);
                                int lastAction = cursor.getInt(lastActionIndex);
                                Logger.debug("dbdebug","user statistics plus oldScore = "+oldScore);
                                // The timestamp is the last write of any kind to the row. A
                                // default-score change from saveScores counts too, and it starts a
                                // new window.
                                long startTime = cursor.getLong(cursor.getColumnIndex(DBColumns.TIMESTAMP));
                                if (rule.unitType == ScoreRule.UNIT_DAY) {
                                    startTime = getDayStartTime(startTime);
                                    // The row counts at once if its last action was not a scoring
                                    // one, meaning a value of 0 or the 2 that decay writes.
                                    // Otherwise a full unitCount of days must have passed since
                                    // local midnight of the timestamp. For example, with unitCount
                                    // 1 and a score at 15:00 on day D, the start is 00:00 D. A
                                    // second call at 20:00 D is 20h after that and is skipped. A
                                    // call at 09:00 on D+1 is 33h after it, which is at least 24h,
                                    // so it counts.
                                    if (lastAction != 1 || currentTime - startTime >= dayMillis * rule.unitCount) {
                                        db.beginTransaction();
                                        try {
                                            String sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + (oldScore + 1) + "," + DBColumns.TIMESTAMP + "=" + System.currentTimeMillis() + "," + DBColumns.LAST_ACTION + "=" + 1
                                                    + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                            db.execSQL(sqlUpdate, new Object[]{String.valueOf(text)});
                                            db.setTransactionSuccessful();
                                        } catch (Exception e) {
                                        } finally {
                                            try {
                                                if (db != null && db.inTransaction()) {
                                                    db.endTransaction();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }

                                    }
                                } else if (rule.unitType == ScoreRule.UNIT_HOUR) {
                                    startTime = getHourStartTime(startTime);
                                    // This check works the same way as the day rule, but the
                                    // timestamp is cut down to its hour first. With unitCount 2
                                    // and a last score at 10:40, the start is 10:00, so a call at
                                    // 11:50 is skipped and one at 12:00 counts.
                                    if (lastAction != 1 || currentTime - startTime >= hourMillis * rule.unitCount) {
                                        db.beginTransaction();
                                        try {
                                            String sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + (oldScore + 1) + "," + DBColumns.TIMESTAMP + "=" + System.currentTimeMillis() + "," + DBColumns.LAST_ACTION + "=" + 1
                                                    + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                            db.execSQL(sqlUpdate, new Object[]{String.valueOf(text)});
                                            db.setTransactionSuccessful();
                                        } catch (Exception e) {
                                        } finally {
                                            try {
                                                if (db != null && db.inTransaction()) {
                                                    db.endTransaction();
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                } else {
                                    // Any other unit type adds one on every call, and last_action
                                    // is left unchanged.
                                    db.beginTransaction();
                                    try {
                                        String sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + (oldScore + 1) + "," + DBColumns.TIMESTAMP + "=" + System.currentTimeMillis()
                                                + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                        db.execSQL(sqlUpdate, new Object[]{String.valueOf(text)});
                                        db.setTransactionSuccessful();
                                    } catch (Exception e) {
                                        Logger.debug("dbdebug", "sql error=" + e.toString());
                                    } finally {
                                        try {
                                            if (db != null && db.inTransaction()) {
                                                db.endTransaction();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } else {
                                // The recordAction call runs on this same thread while the lock is
                                // held, so no other writer can add the row between the empty query
                                // and the insert.
                                recordAction(userId, groupId, userAction, text, 0, 1);
                            }
                        } finally {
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
     * Moves 8 hours later, truncates to the day boundary, then moves 8 hours back. Example: 10:00 UTC on a given
     * date gives 16:00 UTC of the previous date, which is midnight of that date at UTC+8.
     */
    public long getDayStartTime(long startTime) {
        startTime += hourMillis * 8;
        startTime = startTime - startTime % dayMillis;
        startTime -= hourMillis * 8;
        return startTime;
    }

    /**
     * Cuts a time down to the start of its UTC hour. For example, 10:37:12.500 becomes
     * 10:00:00.000. For time zones offset by whole hours, this is also the start of the local
     * hour.
     */
    public long getHourStartTime(long startTime) {
        startTime = startTime - startTime % hourMillis;
        return startTime;
    }

    /**
     * Adds default_score and score from the first matching row. It returns 0 when there is no row,
     * when the database is null, or when the query throws.
     */
    public int getTotalScore(long userId, int groupId, int userAction, String text, ScoreRule rule) {
        int score = 0;
        SQLiteDatabase db = getReadableDatabase();
        if (null != db) {
            try {
                String sql = "select * from user_action_sta where " + DBColumns.GROUP_ID + "=" + groupId
                        + " and " + DBColumns.USER_ID + "=" + userId
                        + " and " + DBColumns.USER_ACTION + "=" + userAction
                        + " and " + DBColumns.TEXT1 + "=?";
                Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(text)});
                try {
                    if (cursor.moveToFirst()) {
                        int defaultScoreIndex = cursor.getColumnIndex(DBColumns.DEFAULT_SCORE);
                        int defaultScore = cursor.getInt(defaultScoreIndex);
                        int actionScoreIndex = cursor.getColumnIndex(DBColumns.SCORE);
                        int actionScore = cursor.getInt(actionScoreIndex);
                        score = defaultScore + actionScore;
                    }
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
            } finally {
                releaseDatabase(db);
            }
        }
        return score;
    }

    /**
     * The SQL adds the default and earned scores and sorts by that total, largest first. The
     * LinkedHashMap keeps that order for callers. If a tag shows up twice, the map keeps the place
     * of the first row but takes the value of the later, smaller total. The method returns null
     * only when no database is available. After an exception it returns whatever was collected up
     * to that point.
     */
    public Map<String, Integer> getScores(long userId, int groupId, int userAction, ScoreRule scoreRule) {
        Map<String, Integer> scores = null;

        SQLiteDatabase db = getReadableDatabase();
        if (null != db) {
            String sql = "select " + DBColumns.TEXT1 + "," + DBColumns.DEFAULT_SCORE + "+" + DBColumns.SCORE + " total from user_action_sta where " +
                    DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " order by " + "total desc";
            Cursor cursor = db.rawQuery(sql, null);
            scores = new LinkedHashMap<String, Integer>();
            try {
                while (cursor.moveToNext()) {
                    int scoreIndex = cursor.getColumnIndex("total");
                    int score = cursor.getInt(scoreIndex);
                    Logger.debug("dbdebug", "statistics score=" + score);
                    int textIndex1 = cursor.getColumnIndex(DBColumns.TEXT1);
                    String text1 = cursor.getString(textIndex1);
                    scores.put(text1, score);
                }
            } catch (Exception e) {

            } finally {
                cursor.close();
            }
        }

        return scores;
    }

    /**
     * Goes over every user's rows for this group and action and lowers each nonzero earned score
     * based on how long the row has sat idle. All updates share one transaction, so an error
     * anywhere rolls back the whole pass.
     */
    public void decayScores(final int groupId, final int userAction, final ScoreRule rule) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (UserActionDbHelper.class) {
                    SQLiteDatabase db = getWritableDatabase();
                    if (null != db) {
                        String sqlUpdate = "select * from user_action_sta where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ACTION + "=" + userAction + " order by " + DBColumns.TIMESTAMP + " desc";// 按保存时间降序排列
                        Cursor cursor = db.rawQuery(sqlUpdate, null);
                        try {
                            // The transaction starts after the cursor is opened but covers every
                            // update made while the cursor is read.
                            db.beginTransaction();
                            while (cursor.moveToNext()) {
                                long startTime = cursor.getLong(cursor.getColumnIndex(DBColumns.TIMESTAMP));
                                int score = cursor.getInt(cursor.getColumnIndex(DBColumns.SCORE));
                                String text1 = cursor.getString(cursor.getColumnIndex(DBColumns.TEXT1));
                                long userId = cursor.getLong(cursor.getColumnIndex(DBColumns.USER_ID));
                                // A row with earned score 0 is skipped, so its timestamp and
                                // last_action are not changed.
                                if (score != 0) {
                                    if (rule.unitType == ScoreRule.UNIT_DAY) {
                                        long currentTime = System.currentTimeMillis();
                                        startTime = getDayStartTime(startTime);
                                        if (currentTime - startTime >= dayMillis * rule.unitCount) {
                                            // Each full day past the allowed window, plus one, is
                                            // taken off the score. For example, with unitCount 2
                                            // and a day start 77h ago, (77h − 48h) / 24h gives 1,
                                            // and adding 1 gives 2, so a score of 5 becomes 3.
                                            long days = ((currentTime - startTime) - dayMillis * rule.unitCount) / dayMillis + 1;
                                            long sc = score - days > 0 ? score - days : 0;//当前打分有小于1的情况就直接置0

                                            long timeStamp = System.currentTimeMillis();
                                            // The new timestamp is set back by unitCount − 1 days.
                                            // Its day start is then about one day short of the
                                            // window, so the next decay comes after roughly one
                                            // more idle day and not after a full window.
                                            // last_action 2 lets the next addScore count at once.
                                            timeStamp -= (rule.unitCount - 1) * dayMillis;
                                            sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + sc + "," + DBColumns.TIMESTAMP + "=" + timeStamp + "," + DBColumns.LAST_ACTION + "=" + 2
                                                    + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                            db.execSQL(sqlUpdate, new Object[]{String.valueOf(text1)});
                                        }
                                    } else if (rule.unitType == ScoreRule.UNIT_HOUR) {
                                        long currentTime = System.currentTimeMillis();
                                        startTime = getHourStartTime(startTime);
                                        if (currentTime - startTime >= hourMillis * rule.unitCount) {
                                            // This works the same way as the day rule. With
                                            // unitCount 3 and an hour start 5h ago, (5h − 3h) / 1h
                                            // gives 2, and adding 1 gives 3, so a score of 4
                                            // becomes 1.
                                            long hours = ((currentTime - startTime) - hourMillis * rule.unitCount) / hourMillis + 1;

                                            long sc = score - hours > 0 ? score - hours : 0;// 当前打分有小于1的情况就直接置0
                                            long timeStamp = System.currentTimeMillis();
                                            timeStamp -= (rule.unitCount - 1) * hourMillis;
                                            sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + sc + "," + DBColumns.TIMESTAMP + "=" + timeStamp + "," + DBColumns.LAST_ACTION + "=" + 2
                                                    + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                            db.execSQL(sqlUpdate, new Object[]{String.valueOf(text1)});
                                        }
                                    } else {
                                        // Any other unit type takes one point off on every pass.
                                        // No floor is applied here, and the timestamp and
                                        // last_action are left unchanged.
                                        sqlUpdate = "update user_action_sta SET " + DBColumns.SCORE + "=" + (score - 1)
                                                + " where " + DBColumns.GROUP_ID + "=" + groupId + " and " + DBColumns.USER_ID + "=" + userId + " and " + DBColumns.USER_ACTION + "=" + userAction + " and " + DBColumns.TEXT1 + "=?";
                                        db.execSQL(sqlUpdate, new Object[]{String.valueOf(text1)});
                                    }
                                }
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                        } finally {
                            // The cursor is closed before the transaction ends, and this happens
                            // even when the loop threw.
                            cursor.close();
                            try {
                                if (db != null && db.inTransaction()) {
                                    db.endTransaction();
                                }
                            } catch (Exception e) {
                            }
                        }
                        releaseDatabase(db);
                    }
                }

            }
        });

    }

    /**
     * These are the column name strings used to build the SQL. Several queries also write the
     * table name user_action_sta straight into their text, so changing TABLE_NAME alone would not
     * change those queries.
     */
    public class DBColumns {
        public static final String TABLE_NAME = "user_action_sta";
        public static final String ID = "id";
        public static final String USER_ID = "user_id";
        public static final String GROUP_ID = "group_id";
        public static final String TEXT1 = "tag1";
        public static final String USER_ACTION = "user_action";
        public static final String SCORE = "score";
        public static final String TIMESTAMP = "timestamp";
        public static final String DEFAULT_SCORE = "default_score";
        public static final String LAST_ACTION = "last_action";
    }
}
