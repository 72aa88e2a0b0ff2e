/*
 * Keeps a search-query history in an on-device SQLite table and reads back the newest entries.
 * addQuery deletes any equal row before inserting, so each query is stored once and re-adding it
 * makes it the newest. The readers order by descending id and return at most ten rows, optionally
 * filtered by substring. Each add or read method opens the database itself and closes it before
 * returning.
 */
package com.renvebex.koshergator.common.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "koshergator_history";

    private static final String TABLE_HISTORY = "history";
    private static final String KEY_QUERY = "query";

    public HistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public HistoryDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert without an id gets one
        // above the current largest, which is what the readers' ORDER BY id DESC uses as recency.
        db.execSQL("CREATE TABLE IF NOT EXISTS history(id INTEGER PRIMARY KEY,query TEXT)");
    }

    public void addQuery(String query) {
        // sqlEscapeString wraps the query in single quotes and doubles any inner quote, so a query
        // like it's matches literally in the delete.
        SQLiteDatabase db = getWritableDatabase();

        // remove duplicates
        db.delete(TABLE_HISTORY, KEY_QUERY + "=" + DatabaseUtils.sqlEscapeString(query), null);

        // insert new
        ContentValues values = new ContentValues();
        values.put(KEY_QUERY, query);

        // insert returns -1 on failure; that value is only logged.
        long id = db.insert(TABLE_HISTORY, null, values);
        Log.d("KOSHERGATOR-common","insert "+id);
        db.close();
    }

    public String[] getHistoryArray(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT query FROM history ORDER BY id DESC LIMIT 10",null);

        // The array is sized from the row count before reading: at most 10 by the LIMIT, and
        // length 0 on an empty table.
        String[] listHistory = new String[cursor.getCount()];

        int i = 0;
        while(cursor.moveToNext()){
            listHistory[i++] = cursor.getString(0);
        }

        db.close();
        cursor.close();

        return listHistory;
    }

    public ArrayList<String> getHistoryArray(String keyword){
        ArrayList<String> listHistory = new ArrayList<String>();

        SQLiteDatabase db = getWritableDatabase();
        // keyword is bound as a parameter wrapped in %, so any row containing it matches, ASCII
        // case-insensitively; a % or _ inside keyword still acts as a wildcard.
        Cursor cursor = db.rawQuery("SELECT query FROM history WHERE query LIKE ? ORDER BY id DESC LIMIT 10",new String[]{"%"+keyword+"%"});

        while(cursor.moveToNext()){
            listHistory.add(cursor.getString(0));
        }

        db.close();
        cursor.close();

        return listHistory;
    }

    /**
     * Runs the same filtered query as the list overload above but returns a fixed-size array.
     */
    public String[] getHistoryList(String keyword){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT query FROM history WHERE query LIKE ? ORDER BY id DESC LIMIT 10",new String[]{"%"+keyword+"%"});

        String[] listHistory = new String[cursor.getCount()];

        int i = 0;
        while(cursor.moveToNext()){
            listHistory[i++] = cursor.getString(0);
        }

        db.close();
        cursor.close();

        return listHistory;
    }
}
