/*
 * Keeps collected and opened articles in two SQLite tables of the same shape. The static helpers
 * take an already open database, so the caller, such as a DBTask job, opens and closes it. Inserts
 * stamp the entity with the current time and its new row id, and both list queries return rows
 * newest first.
 */
package com.evterio.neimeng.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evterio.neimeng.entity.Collection;
import com.evterio.neimeng.entity.History;

import java.util.ArrayList;

/**
 * The app's database: collected articles (found and removed by url) and opened articles (removed
 * by row id). Lists come newest first.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String COLL = "collection";
    private static final String HIS = "history";
    /**
     * This column order fixes the cursor indexes read back in the queries: 0 id, 1 url, 2 title, 3
     * thumbnail, 4 time.
     */
    private static final String[] COLUMNS = {"_id", "url", "title", "thumbnail", "time"};

    public DBHelper(Context context) {
        super(context, "neimeng.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables get identical columns, and url has no unique constraint, so the same url can
        // be stored more than once.
        for (String table : new String[]{COLL, HIS}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " url TEXT, title TEXT, thumbnail TEXT, time INTEGER)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The time is set before the insert so the object matches the stored row. The id becomes the
     * new row id, or -1 when the insert fails.
     */
    public static void insertColl(SQLiteDatabase db, Collection info) {
        info.time = System.currentTimeMillis();
        info.id = db.insert(COLL, null, values(info.url, info.title, info.thumbnail, info.time));
    }

    public static ArrayList<Collection> getCollList(SQLiteDatabase db) {
        return queryColl(db, null, null);
    }

    /**
     * Returns every collection row with this url, newest first. An empty list means the article is
     * not stored.
     */
    public static ArrayList<Collection> CheckCollTask(SQLiteDatabase db, Collection info) {
        return queryColl(db, "url=?", new String[]{info.url});
    }

    /**
     * Removes by url rather than by row id, so every stored row with that url is removed at once.
     */
    public static void deleteCollByIdTask(SQLiteDatabase db, Collection info) {
        db.delete(COLL, "url=?", new String[]{info.url});
    }

    public static void deleteCollTask(SQLiteDatabase db) {
        db.delete(COLL, null, null);
    }

    public static void insertHis(SQLiteDatabase db, History info) {
        info.time = System.currentTimeMillis();
        info.id = db.insert(HIS, null, values(info.url, info.title, info.thumbnail, info.time));
    }

    public static ArrayList<History> getHisList(SQLiteDatabase db) {
        ArrayList<History> list = new ArrayList<History>();
        // Rows stored in the same millisecond fall back to the higher row id first, which keeps
        // the newest-first order stable.
        Cursor c = db.query(HIS, COLUMNS, null, null, null, null, "time DESC, _id DESC");
        while (c.moveToNext()) {
            History h = new History(c.getString(1), c.getString(2), c.getString(3));
            h.id = c.getLong(0);
            h.time = c.getLong(4);
            list.add(h);
        }
        c.close();
        return list;
    }

    /**
     * Removes by row id, so the entity must carry the id set by getHisList or insertHis. A default
     * id of 0 matches no row, because AUTOINCREMENT ids start at 1.
     */
    public static void deleteHisByIdTask(SQLiteDatabase db, History info) {
        db.delete(HIS, "_id=?", new String[]{String.valueOf(info.id)});
    }

    public static void deleteHisTask(SQLiteDatabase db) {
        db.delete(HIS, null, null);
    }

    private static ArrayList<Collection> queryColl(SQLiteDatabase db, String where, String[] args) {
        ArrayList<Collection> list = new ArrayList<Collection>();
        Cursor c = db.query(COLL, COLUMNS, where, args, null, null, "time DESC, _id DESC");
        while (c.moveToNext()) {
            Collection coll = new Collection(c.getString(1), c.getString(2), c.getString(3));
            coll.id = c.getLong(0);
            coll.time = c.getLong(4);
            list.add(coll);
        }
        c.close();
        return list;
    }

    private static ContentValues values(String url, String title, String thumbnail, long time) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("title", title);
        v.put("thumbnail", thumbnail);
        v.put("time", time);
        return v;
    }
}
