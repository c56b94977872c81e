/*
 * Stores location id and name pairs in the location table via the DAO base class. insertList
 * replaces the rows from an ArrayList in one transaction, getLocationObjList returns all of them
 * sorted by name, and getLocation looks up one name by id. createTable must have run so the table
 * exists; CREATE TABLE IF NOT EXISTS makes repeated calls change nothing.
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

public class LocationDAO extends DAO {
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "location (id INTEGER, name TEXT)";

    public LocationDAO(Context context, DatabaseHelper dbHelper){
        super(context, "location", dbHelper);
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
        // clearTable is called before and outside the transaction, so its effect is not undone if
        // the inserts fail.
        clearTable();
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            db.beginTransaction();
            // One try wraps the whole loop, so the first throwing row stops the remaining ones,
            // yet setTransactionSuccessful still runs and earlier rows are committed. Example: a
            // failure at index 3 of 10 keeps rows 0 to 2 and returns false.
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

    public List<ListItemObj> getLocationObjList() {
    	AppLog.log("load table::getLocationObjList");
        List<ListItemObj> ftList = new LinkedList<ListItemObj>();
        String query = "SELECT * FROM location order by name asc";
        Cursor cursor = null;
        try {
            cursor = getDatabase().rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Columns are read by position, and SELECT * yields id then name as created. The
                // inner while walks every row on the first pass with i = 0, so id comes from
                // column 0 and name from column 1; later passes find the cursor past the end and
                // add nothing.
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
        return ftList;
    }
    
    /**
     * key is the id as a string, bound as a query parameter; returns the name of the first
     * matching row, or null when none matches or an exception is swallowed.
     */
    public String getLocation(final String key) {
        String value =null;
        Cursor cursor = null;
        String query = "SELECT id,name FROM location WHERE id = ?";
        try {
        	SQLiteDatabase db = getDatabase();
        	cursor = db.rawQuery(query, new String [] { key });
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 1 is name because the query selects id,name in that order.
                value = (cursor.getString(1));
                AppLog.log("id::"+cursor.getString(0)+",,,"+cursor.getString(1));
            }
        }catch(Exception ex) {
        }finally{
        	if(cursor != null){
        		cursor.deactivate();
        		cursor.close();
        	}
        }
        return value;
    }
}
