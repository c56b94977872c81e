/*
 * Stores the signed-in member's session as a row of the usersession table and reads it back.
 * insertUserSession calls clearTable and then writes one row inside a transaction.
 * getUserSessionObj turns the first row into a UserSessionObj. deleteUserSessionObj passes a row
 * with blank password and session id and member_id -1 to insertTable.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.UserSessionObj;
import com.velneria.util.AppLog;

public class UserSessionDAO extends DAO{
	public UserSessionDAO(Context context, DatabaseHelper helper){
		super(context, "usersession", helper);
	}
	
	protected final static String createSQL = "CREATE TABLE IF NOT EXISTS usersession (emailaddress TEXT, password TEXT,member_id INTEGER,sessionid TEXT)";
	
	public boolean insertUserSession(UserSessionObj obj){
		boolean status=true;
		
		// The table is cleared before the insert because getUserSessionObj reads back only the
		// first row.
		clearTable();
		
		SQLiteDatabase database = null;
		try {
			database = getDatabase();
			database.beginTransaction();
			
			try {
				ContentValues cvs = new ContentValues();
				cvs.put("emailaddress", obj.emailaddress);
				// The session id signs the member in again; the password is not kept on the device.
				cvs.put("password", "");
				cvs.put("sessionid", obj.sessionid);
				cvs.put("member_id", obj.member_id);
				
				database.insert(tableName, null, cvs);
			} catch (Exception ex) {
				// A failed insert only sets the result to false; the transaction is still marked
				// successful below.
				status=false;
			}

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			status=false;
		} finally {
			database.endTransaction();
		 }
		
		return status;
	}
	
	protected void createTable(){
		try{
			getDatabase().execSQL(createSQL);
		}catch(Exception ex){
			AppLog.log("createTable:exception:"+ex);
		}
	}
	
	public void deleteUserSessionObj(){
		ContentValues cvs = new ContentValues();
		cvs.put("password", "");
		cvs.put("sessionid","");
		cvs.put("member_id", -1);
		
		// The value insertTable returns is only logged, so callers get no result.
		AppLog.log("UserSessionDAO::deleteUserSessionObj:" + insertTable(cvs, null, null));
	}

	public UserSessionObj getUserSessionObj(){
		UserSessionObj obj = null;
		Cursor cursor = null;
		String query = "SELECT * FROM usersession";
		try {
			cursor = getDatabase().rawQuery(query, null);
			if (cursor != null) {
				// An empty table or any exception leaves obj null, so callers get null when no
				// session is stored.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						obj = new UserSessionObj();
						obj.emailaddress = cursor.getString(cursor.getColumnIndex("emailaddress"));
						obj.password = cursor.getString(cursor.getColumnIndex("password"));
						obj.sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
						obj.member_id = cursor.getInt(cursor.getColumnIndex("member_id"));
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed on every path, including after a swallowed exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return obj;
	}
}
