/*
 * Keeps the mood table of id and name pairs through the DAO base class. insertList replaces the
 * rows with a given list inside one transaction, logging each name, and getMoodObjList reads them
 * back sorted by name, also logging each one. The table must exist first; createTable uses CREATE
 * TABLE IF NOT EXISTS, so repeated calls change nothing.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;

import java.util.LinkedList;
import java.util.List;

public class MoodDAO extends DAO {
    /**
     * No key or unique constraint, so repeated ids are stored as separate rows.
     */
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "mood (id INTEGER, name TEXT)";

    public MoodDAO(Context context, DatabaseHelper dbHelper){
        super(context, "mood", dbHelper);
    }

    @Override
    protected void createTable() {
        try {
            getDatabase().execSQL(createSQL);
        } catch (Exception ex) {
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public boolean insertList(List<ListItemObj> listObj) {
        boolean status = true;
        // clearTable is called outside the transaction, so its effect stays even when the inserts
        // below are rolled back.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (ListItemObj obj : listObj) {
                // A row that throws only sets status to false; the loop continues and the
                // transaction is still committed with the other rows.
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", obj.id);
                    values.put("name", obj.name);
                    AppLog.log("MoodDAO:"+obj.name);
                    db.insert(tableName, null, values);
                } catch (Exception ex) {
                   status = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            status = false;
        } finally {
            // If setTransactionSuccessful was never reached, as when beginTransaction throws,
            // endTransaction rolls the inserts back.
            db.endTransaction();
        }
        return status;
    }

    public List<ListItemObj> getMoodObjList() {
    	AppLog.log("getMoodObjList:");
        List<ListItemObj> ftList = new LinkedList<ListItemObj>();
        String query = "SELECT * FROM mood order by name asc";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            // Returns an empty list, not null, for an empty table or a swallowed exception.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ListItemObj ftObj = new ListItemObj();
                    // Columns are looked up by name, so this read does not depend on column order.
                    ftObj.id = cursor.getInt(cursor.getColumnIndex("id"));
                    ftObj.name = cursor.getString(cursor.getColumnIndex("name"));
                    AppLog.log("getMoodObjList:"+ftObj.name);
                    ftList.add(ftObj);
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
