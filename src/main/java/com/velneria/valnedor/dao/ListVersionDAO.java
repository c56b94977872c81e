/*
 * Tracks a version date and a modified date for each list name in the listversion table.
 * insertListVersion syncs the table to a given list: when the stored row count matches the list
 * size it writes each version date through addOrUpdateKey, otherwise it calls clearTable and
 * inserts every row in one transaction with an empty modified date. insertModifiedDate stamps one
 * name through the same addOrUpdateKey path, and getListVersionObj reads both dates back for a
 * name.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.ListVersionObj;
import com.velneria.util.AppLog;

import java.util.List;

public class ListVersionDAO extends DAO {
    /**
     * name is the primary key, so each list name has at most one row.
     */
    protected static final String createSQL = "CREATE TABLE IF NOT EXISTS " + "listversion (name TEXT PRIMARY KEY, versiondate TEXT, modified_date TEXT NULL)";

    protected boolean tblCreat = false;


    public ListVersionDAO(Context context, DatabaseHelper dbHelper){
        super(context, "listversion", dbHelper);
    }

    @Override
    protected void createTable() {
        try {
        	AppLog.log("CreateTable :: listversion");
            getDatabase().execSQL(createSQL);
        } catch (Exception ex) {
            AppLog.log("createTable:exception:" + ex);
        }
    }

    public boolean insertListVersion(List<ListVersionObj> listObj) {
    	AppLog.log("insertListVersion::");
        boolean status = true;
        int count=0;
        SQLiteDatabase db = null;
        try {
        	db = getDatabase();
        	// Only the row count is used; if moveToFirst finds no row, count stays 0.
        	Cursor mCount= db.rawQuery("select name from listversion", null);
        	if (mCount.moveToFirst()) {
			    count = mCount.getCount();
			}
        	
        	mCount.close();
        }catch(Exception ex) {
        	AppLog.log("::Exception:insertListVersion:"+ex);
        	status =false;
        } 
        
        AppLog.log("count:"+count+":"+listObj.size());
        
        try {
        	
        	// A row count that differs from the new list means the table is rebuilt from scratch
        	if(count!= listObj.size()){
        		clearTable();
        		count=0;
        	}
        	
        	AppLog.log("count:2:"+count);
        	
        	// Example: 5 stored rows and 5 incoming objects update versiondate for objects 0 to 4
        	// by their names; 5 stored rows and 6 incoming objects clear the table and insert all
        	// 6. An empty list against an empty table reaches the insert branch and commits
        	// nothing.
        	if(count > 0){
        		for(int i=0; i < count; i++){
        			// Rows are matched by each object's name, not by position, and only name and
        			// versiondate are passed, so modified_date is not part of these values.
        			addOrUpdateKey(listObj.get(i).name, "versiondate", listObj.get(i).versiondate);
        		}
        		
        	}else{
        		db = getDatabase();
        		AppLog.log("table has no row...");
        		db.beginTransaction();
        		for (ListVersionObj obj : listObj) {
        			try {
        				ContentValues values = new ContentValues();
        				values.put("name", obj.name);
        				values.put("versiondate", obj.versiondate);
        				// New rows start with an empty modified_date rather than NULL.
        				values.put("modified_date", "");
        				db.insert(tableName, null, values);
        			} catch (Exception ex) {
        				// A row that throws only clears status; the transaction is still marked
        				// successful for the other rows.
        				status = false;
        			}
        		}
        		db.setTransactionSuccessful();
        	}
        }catch(Exception ex) {
        	AppLog.log("Exception:insertListVersion:"+ex);
        	status =false;
        }finally {
        	// The update branch never begins a transaction, so endTransaction there can throw and
        	// is swallowed; the same catch absorbs the case where db is still null.
        	try{db.endTransaction();}catch(Exception e){}
        }
        return status;
    }

    public ListVersionObj getListVersionObj(String key) {
        String query = "SELECT * FROM listversion WHERE name = ?;";
        Cursor cursor = null;
        // A name with no row still returns this fresh object with both dates left unset by this
        // method, never null.
        ListVersionObj ftObj = new ListVersionObj();
        try {
        	cursor = getDatabase().rawQuery(query, new String[]{key});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The loop keeps the values of the last row read; with name as primary key there
                // is at most one.
                while (!cursor.isAfterLast()) {
                    ftObj.versiondate = cursor.getString(cursor.getColumnIndex("versiondate"));
                    ftObj.modifieddate = cursor.getString(cursor.getColumnIndex("modified_date"));                    
                    cursor.moveToNext();
                }
            }
        }catch(Exception ex) {
        	AppLog.log("GetListVersionObj Exception :: "+ex.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ftObj;
    }
    
    public void insertModifiedDate(String key,String value){
    	addOrUpdateKey(key, "modified_date", value);
    }
    
    /**
     * Builds values holding the name and one column named by valueTitle, then hands them to the
     * base class insertTable with the where clause name = ? bound to the same key.
     */
    protected void addOrUpdateKey(String key, String valueTitle, String value) {
        ContentValues values = new ContentValues();
        values.put("name", key);
        values.put(valueTitle, value);
        insertTable(values, "name = ?", new String[]{key});
    }
}
