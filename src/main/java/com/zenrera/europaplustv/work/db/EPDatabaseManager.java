/*
 * Fills in the base manager's hooks. Connections are EPDatabaseConnection, the file is app.db
 * inside Connection's database directory, and a version-2 SQLiteOpenHelper builds the schema with
 * PATCH_CREATE_ALL. On an upgrade from version 1 the helper applies PATCH_UPGRADE_1.
 */
package com.zenrera.europaplustv.work.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.work.Connection;

import java.io.File;

public class EPDatabaseManager extends DatabaseManager {
    private static final String DB_NAME = "app.db";
    private static final int DB_VERSION = 2;

    @Override
    protected DatabaseConnection createNewDatabaseConnection(SQLiteOpenHelper helper, boolean readonly) {
        return new EPDatabaseConnection(helper, readonly);
    }

    @Override
    protected String databaseDefaultPath() {
        File dir = Connection.getDatabaseDir();
        // A null directory gives a null path, which SQLiteOpenHelper treats as an in-memory
        // database.
        return dir == null ? null : new File(dir, DB_NAME).getAbsolutePath();
    }

    @Override
    protected Context appContext() {
        return Connection.getContext();
    }

    @Override
    protected SQLiteOpenHelper createHelper(Context context, String dbPath) {
        return new OpenHelper(context, dbPath);
    }

    private static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String dbFullPath) {
            // DB_VERSION decides whether SQLiteOpenHelper calls onCreate for a new file or
            // onUpgrade for one stored at a lower version.
            super(context, dbFullPath, null, EPDatabaseManager.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            EPDatabaseConnection.execPatch(db, EPDatabaseConnection.PATCH_CREATE_ALL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("Database", "Upgrade db> " + oldVersion + " -> " + newVersion);
            // Only old version 1 is patched; any other old version returns unchanged, so raising
            // DB_VERSION alters nothing in existing databases unless a case is added here.
            switch (oldVersion) {
                case 1:
                    Log.i("Database", "Apply patch> update notification table");
                    EPDatabaseConnection.execPatch(db, EPDatabaseConnection.PATCH_UPGRADE_1);
                    return;
                default:
                    return;
            }
        }
    }
}
