/*
 * Stores per-peer flags for private chats in one SQLite table keyed by the peer id. Reads go
 * through readFlag, which treats a missing row as false. setReadState writes with an
 * update-or-insert, and the primary key keeps at most one row per peer.
 */
package com.galmeto.bangim.app.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 私信本地数据库：每个会话对方一行，记录是否置顶、是否已读。
 */
public class AppDatabase extends SQLiteOpenHelper {

    private static final String TABLE_PEER = "im_peer";

    public AppDatabase(Context context) {
        // Schema version 1. onUpgrade does nothing, so it applies no schema change to an existing
        // file.
        super(context, "bang_im.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_PEER
                + "(peer TEXT primary key, sticky INTEGER default 0, read INTEGER default 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isStickyPeer(String peer) {
        return readFlag(peer, "sticky");
    }

    public boolean getReadState(String peer) {
        return readFlag(peer, "read");
    }

    public void setReadState(String peer, boolean read) {
        if (peer == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read", read ? 1 : 0);
        // Update first. When no row exists for the peer, a row is inserted, and its sticky stays
        // at the default 0. Example: setReadState("u1", true) for a new peer gives the row (u1,
        // sticky 0, read 1).
        if (db.update(TABLE_PEER, values, "peer = ?", new String[]{peer}) == 0) {
            values.put("peer", peer);
            db.insert(TABLE_PEER, null, values);
        }
    }

    private boolean readFlag(String peer, String column) {
        if (peer == null)
            return false;
        Cursor cursor = getReadableDatabase().query(TABLE_PEER, new String[]{column}, "peer = ?", new String[]{peer}, null, null, null);
        try {
            // False when the peer has no row; only a stored 1 counts as true. The column name is
            // put straight into the query, and the callers here pass fixed names.
            return cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            cursor.close();
        }
    }
}
