/*
 * Holds the CREATE statements that DbOpenHelper runs on first open, and one nested class per
 * table. DB_Config, DB_Member and DB_Post keep the database in a static field that their
 * constructor sets. Their static methods therefore work only after one instance has been made, and
 * they use the database given last. DB_Post_Like and DB_Device keep theirs per instance. Host
 * replies reach the tables as CONFIG bodies, GalleryMenu lists and Post objects.
 */
package com.velnelia.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velnelia.core.struct.GalleryMenu;
import com.velnelia.core.struct.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tables of the app's database. Static members work on the database given to their class's
 * last constructor call.
 */
public class DataBase {

    /**
     * POST_LIKE has no primary key and stores IDX as INTEGER, while POST keys on IDX as TEXT.
     */
    static final String[] CREATE_TABLES = {
            "CREATE TABLE CONFIG (C_KEY TEXT PRIMARY KEY, C_VALUE TEXT)",
            "CREATE TABLE MEMBER (M_ORDER INTEGER PRIMARY KEY, M_TITLE TEXT, M_SIGN TEXT)",
            "CREATE TABLE POST (IDX TEXT PRIMARY KEY, THUMB_URL TEXT, BIG_URL TEXT, TAG TEXT)",
            "CREATE TABLE POST_LIKE (IDX INTEGER, L_DAY TEXT)",
            "CREATE TABLE DEVICE (D_KEY TEXT PRIMARY KEY, D_VALUE TEXT)"
    };

    /**
     * Settings from the host's CONFIG reply, and the remaining download count under DOWN_COUNT.
     */
    public static class DB_Config {
        /**
         * Shared by every DB_Config; until a constructor runs it is null and any query fails.
         */
        private static SQLiteDatabase mDB;

        /**
         * The context is not read; only the database is kept.
         */
        public DB_Config(Context context, SQLiteDatabase db) {
            this(db);
        }

        public DB_Config(SQLiteDatabase db) {
            mDB = db;
        }

        /**
         * SQL that reads every row, with columns C_KEY and C_VALUE.
         */
        public static String SELECT() {
            // Only builds the SQL; the caller runs it and reads column 0 as key, 1 as value.
            return "SELECT C_KEY, C_VALUE FROM CONFIG";
        }

        /**
         * The stored value, or the literal "" when the key has no row.
         */
        public String SELECT(String key) {
            // The key is bound through the ? placeholder rather than spliced into the SQL text.
            Cursor cursor = mDB.rawQuery("SELECT C_VALUE FROM CONFIG WHERE C_KEY = ?", new String[]{key});
            try {
                // moveToFirst is false when no row matches; a key stored with an empty value reads
                // the same as a missing key.
                return cursor.moveToFirst() ? cursor.getString(0) : "";
            } finally {
                cursor.close();
            }
        }

        public void UPDATE(String key, String value) {
            put(key, value);
        }

        /**
         * Stores every key and value of a CONFIG reply's body.
         */
        public static void updateJSON_Data(String body) throws JSONException {
            // Keys absent from the body keep their old rows, since nothing is deleted. Non-string
            // values are stored as their text, e.g. REQUEST_NUM 6 becomes "6". A failure partway
            // leaves the earlier keys already written.
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, json.getString(key));
            }
        }

        private static void put(String key, String value) {
            ContentValues values = new ContentValues();
            values.put("C_KEY", key);
            values.put("C_VALUE", value);
            // C_KEY is the primary key, so REPLACE overwrites the existing row for that key
            // instead of failing.
            mDB.insertWithOnConflict("CONFIG", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The drawer menu, in the host's order.
     */
    public static class DB_Member {
        private static SQLiteDatabase mDB;

        public DB_Member(SQLiteDatabase db) {
            mDB = db;
        }

        public void INSERT(ArrayList<GalleryMenu> menu) {
            // Clearing first drops entries the new list no longer has; an empty list leaves the
            // table empty.
            mDB.delete("MEMBER", null, null);
            for (int i = 0; i < menu.size(); i++) {
                ContentValues values = new ContentValues();
                // The list index becomes M_ORDER, which getMember sorts by to give back the same
                // order.
                values.put("M_ORDER", i);
                values.put("M_TITLE", menu.get(i).Title);
                values.put("M_SIGN", menu.get(i).Sign);
                mDB.insert("MEMBER", null, values);
            }
        }

        public static ArrayList<GalleryMenu> getMember() {
            ArrayList<GalleryMenu> menu = new ArrayList<>();
            // Needs a DB_Member to have been constructed; reads the rows in the order INSERT gave
            // them.
            Cursor cursor = mDB.rawQuery("SELECT M_TITLE, M_SIGN FROM MEMBER ORDER BY M_ORDER", null);
            while (cursor.moveToNext()) {
                menu.add(new GalleryMenu(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
            return menu;
        }
    }

    /**
     * The posts shown in the feed.
     */
    public static class DB_Post {
        private static SQLiteDatabase mDB;

        public DB_Post(Context context, SQLiteDatabase db) {
            mDB = db;
        }

        public static void INSERT(Post post) {
            ContentValues values = new ContentValues();
            values.put("IDX", post.IDX);
            values.put("THUMB_URL", post.THUMB_URL);
            values.put("BIG_URL", post.BIG_URL);
            values.put("TAG", post.TAG);
            // Fetching a post whose IDX is already stored replaces its URLs and tag.
            mDB.insertWithOnConflict("POST", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * The posts liked, with the day each was liked on.
     */
    public static class DB_Post_Like {
        private final SQLiteDatabase mDB;

        public DB_Post_Like(Context context, SQLiteDatabase db) {
            mDB = db;
        }

        public void INSERT(Post post) {
            ContentValues values = new ContentValues();
            // Integer.parseInt throws NumberFormatException unless IDX is a decimal integer, e.g.
            // "42" is stored as 42.
            values.put("IDX", Integer.parseInt(post.IDX));
            values.put("L_DAY", today());
            // A plain insert, so liking again on the same day adds another row; DELETE_IDX removes
            // the rows for every day.
            mDB.insert("POST_LIKE", null, values);
        }

        public void DELETE_IDX(int idx) {
            mDB.delete("POST_LIKE", "IDX = ?", new String[]{String.valueOf(idx)});
        }

        /**
         * True when the post was liked on the current day.
         */
        public boolean CHECK_IDX_DAY(int idx) {
            // The day is compared as text, so a like stored before midnight no longer matches
            // after it.
            Cursor cursor = mDB.rawQuery("SELECT 1 FROM POST_LIKE WHERE IDX = ? AND L_DAY = ?",
                    new String[]{String.valueOf(idx), today()});
            try {
                return cursor.moveToFirst();
            } finally {
                cursor.close();
            }
        }

        private static String today() {
            // The day in the device's default time zone; Locale.US keeps the digits ASCII so
            // stored and compared strings agree.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        }
    }

    /**
     * The device table.
     */
    public static class DB_Device {
        private final SQLiteDatabase mDB;

        public DB_Device(Context context, SQLiteDatabase db) {
            mDB = db;
        }
    }
}
