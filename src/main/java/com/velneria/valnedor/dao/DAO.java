package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * 
 * DAO:<br>
 * - parent class of all other DAO classes.<br>
 * - contains common logic and routine processing of specific data objects.<br>
 * 
 */
public abstract class DAO {
	protected String tableName;
	protected Context appCtx;
	protected DatabaseHelper dbHelper = null;

	/**
	 * create an instance of a DAO class.
	 * 
	 * @param ctx android Context
	 * @param tablename table name of the corresponding DAO class.
	 * @param helper DAO's constructor accepts a DatabaseHelper object. If it is
	 * 		null, it creates and uses its own.
	 */
	public DAO(Context ctx, String tablename, DatabaseHelper helper) {
		appCtx = ctx;
		tableName = tablename;
		dbHelper = helper;
		// This runs inside the constructor, before subclass fields are initialised, so createTable
		// overrides may only use static state such as createSQL.
		initialiseDatabase();
	}

	/**
	 * initialise the DatabaseHelper; drops the table first if an upgrade is required
	 */
	protected void initialiseDatabase() {
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(appCtx);
		}
		
		Log.d("DatabaseHelper", tableName + ":requireUpgrade:" + dbHelper.requireUpgrade());
		// When an upgrade is required, each DAO drops its own table when it is constructed. An
		// error such as a missing table is ignored, and createTable then rebuilds the table empty.
		if(dbHelper.requireUpgrade()) {
			String sql = "DROP TABLE "+tableName+";";
			
			try{
				SQLiteDatabase db = getDatabase();
				db.execSQL(sql);
			}catch (Exception e) {
				
			}
		}
		
		createTable();
	}

	/**
	 * create the table of this DAO
	 */
	protected abstract void createTable();

	/**
	 * retrieve the database
	 */
	protected SQLiteDatabase getDatabase() {
		return dbHelper.getDatabase();
	}

	/**
	 * utility method to check for the existence of records in the Cursor
	 */
	protected boolean cursorHasRows(Cursor cursor) {
		return (cursor != null && cursor.getCount() > 0);
	}

	/**
	 * clear the rows of the table matching the predicate;
	 * @param whereClause
	 * @param whereArgs
	 */
	public void clearTable(String whereClause, String[] whereArgs) {
		try {

			SQLiteDatabase db = getDatabase();
			// A null whereClause deletes every row, as clearTable() does; errors are ignored.
			db.delete(tableName, whereClause, whereArgs);

		} catch (Exception e) {

		}
	}

	/**
	 * clear any and all rows of the table;
	 */
	public void clearTable() {
		try {
			SQLiteDatabase db = getDatabase();
			db.delete(tableName, null, null);

		} catch (Exception e) {

		}
	}

	/**
	 * insert a row of the table;
	 * @param contentvalues a row with column name/value pairs for the table;
	 */
	public boolean insertTable(ContentValues contentvalues) {
		boolean result = false;
		try {

			SQLiteDatabase db = getDatabase();

			// insertOrThrow turns a failed insert into an exception, which becomes a false return.
			db.insertOrThrow(tableName, null, contentvalues);
			result = true;
		} catch (Exception e) {

			Log.e("DAO", "insertTable:exception:" + e);
		}

		return result;
	}

	/**
	 * update or insert row(s) of the table;
	 * if the specific row not found using predicate, then create it;
	 * 
	 * @param contentvalues the row with column name/value pairs for the table;
	 * @param whereClause
	 * @param whereArgs
	 * @return true if successful, false otherwise
	 */
	public boolean insertTable(ContentValues contentvalues, String whereClause, String[] whereArgs) {
		boolean result = false;
		try {

			SQLiteDatabase db = getDatabase();
			Log.d("DAO", "insertTable:" + tableName + ", whereClause:" + whereClause + ", whereArgs:"+whereArgs);
			// Update runs first. If one or more rows match, all of them take the values and
			// nothing is inserted; only a zero count leads to an insert.
			int updatecount = db.update(tableName, contentvalues, whereClause, whereArgs);
			if (updatecount <= 0) {
				db.insertOrThrow(tableName, null, contentvalues);
			}
			result = true;
		} catch (Exception e) {

			Log.e("DAO", "insertTable:exception:" + e);
		}

		return result;
	}

}
