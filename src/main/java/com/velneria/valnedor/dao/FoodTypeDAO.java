/*
 * Keeps the foodtype table of id and name pairs on top of the DAO base class, which supplies
 * getDatabase, clearTable and tableName. insertList replaces the stored rows with a given list
 * inside one transaction, and getFoodObjList reads them all back sorted by name. The table must
 * exist before either method runs; createTable issues CREATE TABLE IF NOT EXISTS, so calling it
 * again changes nothing.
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

public class FoodTypeDAO extends DAO {
    /**
     * The columns carry no key or uniqueness constraint, so duplicate ids from the list are all
     * stored as separate rows.
     */
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "foodtype (id INTEGER, name TEXT)";

    public FoodTypeDAO(Context context, DatabaseHelper dbHelper){
        super(context, "foodtype", dbHelper);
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
        // clearTable is called before and outside the transaction, so its effect is not rolled
        // back with the inserts below.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (ListItemObj obj : listObj) {
                AppLog.log("insertList>>" + obj.name);
                // A row that throws only sets status to false; the loop moves on and the
                // transaction is still marked successful, so the other rows are kept.
                try {
                    ContentValues values = new ContentValues();
                    values.put("id", obj.id);
                    values.put("name", obj.name);
                    db.insert(tableName, null, values);
                } catch (Exception ex) {
                   status = false;
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            status = false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise the
            // inserts are rolled back.
            db.endTransaction();
        }
        return status;
    }

    public List<ListItemObj> getFoodObjList() {
        List<ListItemObj> ftList = new LinkedList<ListItemObj>();
        String query = "SELECT * FROM foodtype order by name asc";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            // An empty table yields an empty list, never null; a swallowed exception returns
            // whatever rows were collected before it.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ListItemObj ftObj = new ListItemObj();
                    ftObj.id = cursor.getInt(cursor.getColumnIndex("id"));
                    ftObj.name = cursor.getString(cursor.getColumnIndex("name"));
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
