package com.velnelia.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. Activities create this as a field, before they have a context, so the
 * constructor only keeps the context and open() does the work.
 */
public class DbOpenHelper {
    private static final String DB_NAME = "gallery.db";
    private static final int DB_VERSION = 1;

    private final Context mCtx;
    private SQLiteDatabase mDB;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : DataBase.CREATE_TABLES) db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public DbOpenHelper(Context context) {
        mCtx = context;
    }

    public DbOpenHelper open() {
        mDB = new DatabaseHelper(mCtx).getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getMDB() {
        return mDB;
    }

    public void close() {
        mDB.close();
    }
}
