/*
 * Holds price id and name pairs in the price table via the DAO base class. insertList replaces the
 * rows with a list of PriceObj in one transaction; getPriceObjList returns every row ordered by
 * id, and getPriceObj fetches a single entry by id. createTable must run before use, and IF NOT
 * EXISTS lets it run repeatedly without change.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;

import java.util.LinkedList;
import java.util.List;

public class PriceDAO extends DAO {
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "price (id INTEGER, name TEXT)";

    public PriceDAO(Context context, DatabaseHelper dbHelper){
        super(context, "price", dbHelper);
    }

    @Override
    protected void createTable() {
        try {
            getDatabase().execSQL(createSQL);
        } catch (Exception ex) {
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public boolean insertList(List<PriceObj> listObj) {
        boolean status = true;
        // clearTable runs before and outside the transaction, so it is not undone by a rollback of
        // the inserts.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            for (PriceObj obj : listObj) {
                // Per-row try: a row that throws sets status to false, the rest are still inserted
                // and the transaction is committed.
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
            db.endTransaction();
        }
        return status;
    }

    public List<PriceObj> getPriceObjList() {
        List<PriceObj> ftList = new LinkedList<PriceObj>();
        // Sorted by numeric id, unlike the name-sorted lists of the other tables.
        String query = "SELECT * FROM price order by id asc";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PriceObj ftObj = new PriceObj();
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
    
    public PriceObj getPriceObj(int price_id) {
        PriceObj ftObj = null;
        // price_id is an int, so the built query is always a plain number comparison, for example
        // id=3.
        String query = "SELECT * FROM price where id="+price_id;
        Cursor cursor = null;
        try {
        	cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The break after the first row means only one object is built even if several
                // rows share the id; no match or a swallowed exception returns null, unlike the
                // list readers, which return an empty list.
                while (!cursor.isAfterLast()) {
                	ftObj = new PriceObj();
                    ftObj.id = cursor.getInt(cursor.getColumnIndex("id"));
                    ftObj.name = cursor.getString(cursor.getColumnIndex("name"));
                    break;
                }
            }
        }catch(Exception ex) {
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ftObj;
    }
}
