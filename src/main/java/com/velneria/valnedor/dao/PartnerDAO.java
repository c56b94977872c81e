/*
 * Keeps partner id and name pairs in the partner table on top of the DAO base class. insertList
 * replaces the rows from an ArrayList in one transaction, and getPartnerList returns them sorted
 * by name; its log lines reuse the text of the location lookup. createTable must have created the
 * table first, and IF NOT EXISTS makes repeating it change nothing.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PartnerDAO extends DAO {
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "partner (id INTEGER, name TEXT)";

    public PartnerDAO(Context context, DatabaseHelper dbHelper){
        super(context, "partner", dbHelper);
    }

    @Override
    protected void createTable() {
        try {
            getDatabase().execSQL(createSQL);
            
        } catch (Exception ex) {
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public boolean insertList(ArrayList<ListItemObj> listObj) {
        boolean status = true;
        // clearTable is called before the transaction begins, so it is not rolled back with the
        // inserts.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            // The try surrounds the whole loop: the first exception skips every later row, but
            // setTransactionSuccessful still runs, so earlier rows commit and the method returns
            // false. Example: an error at index 2 of 5 keeps rows 0 and 1.
            try {
                for (int i = 0; i < listObj.size(); i++) {
                	ContentValues values = new ContentValues();
                    values.put("id", listObj.get(i).id);
                    values.put("name", listObj.get(i).name);
                    db.insert(tableName, null, values);
                }
            } catch (Exception ex) {
               status = false;
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            status = false;
        } finally {
            db.endTransaction();
        }
        return status;
    }

    public List<ListItemObj> getPartnerList() {
    	AppLog.log("load table::getLocationObjList");
        List<ListItemObj> ftList = new LinkedList<ListItemObj>();
        String query = "SELECT * FROM partner order by name asc";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Only the first pass, i = 0, reads rows: the inner while consumes the cursor,
                // taking id from column 0 and name from column 1, and later passes see isAfterLast
                // and do nothing.
                for(int i=0;i<cursor.getCount();i++){
                	while (!cursor.isAfterLast()) {
                		ListItemObj ftObj = new ListItemObj();
                		ftObj.id = cursor.getInt(i);
                		ftObj.name = cursor.getString(i+1);
                		ftList.add(ftObj);
                		cursor.moveToNext();
                	}
                }
            }
            AppLog.log("getLocationObjList ftList::"+ftList.size());
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // An empty table or a swallowed exception gives an empty list, never null.
        return ftList;
    }
}
