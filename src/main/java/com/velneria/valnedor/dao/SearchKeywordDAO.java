/*
 * Stores a flat list of search keyword strings in the searchkeyword table through the DAO base
 * class. insertList replaces the stored keywords in one transaction, and getKeywordObjList returns
 * them all as strings. createTable must have run first; IF NOT EXISTS means repeating it changes
 * nothing.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.util.AppLog;

import java.util.LinkedList;
import java.util.List;

public class SearchKeywordDAO extends DAO {
    /**
     * A single keyword column with no constraint, so duplicate keywords are kept.
     */
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "searchkeyword (keyword TEXT)";

    public SearchKeywordDAO(Context context, DatabaseHelper dbHelper){
        super(context, "searchkeyword", dbHelper);
    }

    @Override
    protected void createTable() {
        try {
            getDatabase().execSQL(createSQL);
        } catch (Exception ex) {
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public boolean insertList(List<String> listObj) {
        boolean status = true;
        // clearTable is called before the transaction, so its effect is not rolled back if the
        // inserts fail.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (String obj : listObj) {
                // A keyword whose insert throws only sets status to false; the others are still
                // inserted and committed.
                try {
                    ContentValues values = new ContentValues();
                    values.put("keyword", obj);
                    db.insert(tableName, null, values);
                } catch (Exception ex) {
                   status = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            status = false;
        } finally {
            db.endTransaction();
        }
        return status;
    }

    public List<String> getKeywordObjList() {
    	AppLog.log("getSearchKeywordList:");
        List<String> ftList = new LinkedList<String>();
        // No ORDER BY, so the list follows whatever row order SQLite returns.
        String query = "SELECT * FROM searchkeyword ";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            // An empty table or a swallowed exception gives an empty list, never null.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                	 ftList.add(cursor.getString(cursor.getColumnIndex("keyword")));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ftList;
    }
}
