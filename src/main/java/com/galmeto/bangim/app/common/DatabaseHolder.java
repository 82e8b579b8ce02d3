/*
 * Lazily opens one AppDatabase on the application instance and hands it out until closeDatabase
 * closes it and clears the field; the next getDatabase call then opens a new one.
 */
package com.galmeto.bangim.app.common;

import com.galmeto.bangim.app.common.db.AppDatabase;
import com.galmeto.kkcommon.KKCommonApplication;

public class DatabaseHolder {
    static AppDatabase database;

    public static AppDatabase getDatabase() {
        if (database == null) {
            database = new AppDatabase(KKCommonApplication.getInstance());
        }
        return database;
    }

    public static void closeDatabase() {
        try {
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception ignored) {
        }
    }

}
