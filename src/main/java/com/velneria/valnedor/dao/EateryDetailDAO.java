/*
 * Defines the eaterydetail table and bulk-loads id and name pairs into it, and also reads id and
 * name pairs from a separate table named location. insertList empties eaterydetail, inserts one
 * row per ListItemObj inside one transaction, and then logs one location lookup made through
 * getLocation. getLocationObjList reads every location row ordered by name, and getLocation
 * returns a single name for an id.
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

public class EateryDetailDAO extends DAO {
	/**
	 * insertList fills only id and eatery_name, so the other columns stay NULL in the rows it
	 * writes.
	 */
	protected final static String createSQL = "CREATE TABLE IF NOT EXISTS eaterydetail "
			+ "(id INTEGER, eatery_name TEXT,recommendations INTEGER,address TEXT,foodtypes TEXT,price_id INTEGER,location_id INTEGER,"
			+ "longitude TEXT,latitude TEXT,thumbnail TEXT,is8dayspick INTEGER,isnewnnoted INTEGER,isreview INTEGER,freewifi INTEGER,"
			+ "petfriendly INTEGER,distance TEXT,mrt TEXT,tel TEXT,website TEXT,openinghours TEXT,lastorder TEXT,todayopeninghours TEXT,"
			+ "crowdmeter INTEGER,crowdmeter_date TEXT,review_text TEXT,review_date TEXT,images TEXT,mapurl TEXT)";

	public EateryDetailDAO(Context ctx, DatabaseHelper dbHelper) {
		super(ctx, "eaterydetail", dbHelper);
	}

	@Override
	protected void createTable() {
		try {
			SQLiteDatabase db = getDatabase();
			db.execSQL(createSQL);
		} catch (Exception e) {
			AppLog.log("createTable:exception:" + e);
		}
	}

	public boolean insertList(ArrayList<ListItemObj> listObj) {
		boolean result = true;
		clearTable();
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			db.beginTransaction();
			// An exception ends the loop at the first failing item and sets false, yet rows
			// inserted before it are still committed below.
			try {
				for (int i = 0; i < listObj.size(); i++) {
					ContentValues args = new ContentValues();
					args.put("id", listObj.get(i).id);
					args.put("eatery_name", listObj.get(i).name);
					db.insert(tableName, null, args);
				}
			} catch (Exception e) {
				result = false;
			}
			db.setTransactionSuccessful();
			// Looks up the fixed key "31" only to log the name; the lookup does not affect the
			// returned value.
			AppLog.log("name::"+getLocation("31") );
		} catch (Exception e) {
			// The finally block still runs endTransaction before this false is returned.
			return false;
		} finally {
			db.endTransaction();
		}
		return result;
	}

	public List<ListItemObj> getLocationObjList() {
		AppLog.log("load table::getLocationObjList");
		List<ListItemObj> ftList = new LinkedList<ListItemObj>();
		Cursor cur = null;
		String SQL = "SELECT * FROM location order by name asc";
		try {
			SQLiteDatabase db = getDatabase();
			cur = db.rawQuery(SQL, null);
			if (cursorHasRows(cur)) {
				cur.moveToFirst();
				// On the first pass the inner while walks the cursor to its end, reading column 0
				// as id and column 1 as name; later passes find the cursor after its last row and
				// add nothing.
				for (int i = 0; i < cur.getCount(); i++) {
					while (!cur.isAfterLast()) {
						ListItemObj ftObj = new ListItemObj();
						ftObj.id = cur.getInt(i);
						ftObj.name = cur.getString(i+1);
						ftList.add(ftObj);
						cur.moveToNext();
					}
				}
			}
			AppLog.log("getLocationObjList ftList::"+ftList.size());
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return ftList;
	}
	
	/**
	 * Looks up a location row by id, bound as a query argument. Returns the name of the first
	 * match, or null when nothing matches or the query fails.
	 */
	public String getLocation(String key) {
		Cursor cur = null;
		String location = null;
		
		String SQL = "SELECT id,name FROM location WHERE id = ?";
		
		try {

			SQLiteDatabase db = getDatabase();
			cur = db.rawQuery(SQL, new String[]{key});
			
			if(cur == null) {
				return null;
			}
			
			// Only the first matching row is read; column 1 is name according to the SELECT list.
			if (cur.getCount() > 0) {
				cur.moveToFirst();
				location = cur.getString(1);
				AppLog.log("id::"+cur.getString(0) +",,,"+ cur.getString(1));
			}

		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.deactivate();
				cur.close();
			}
		}

		return location;
	}

}
