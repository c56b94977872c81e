/*
 * Keeps celebrity records in the SQLite table celeb and reads them back as CelebObj values. The
 * constructor passes the table name and the shared DatabaseHelper to DAO, whose setup may drop the
 * table when the helper asks for an upgrade and then calls createTable. insertList replaces the
 * stored rows in one transaction. The three readers map the same six columns into CelebObj: all
 * rows keyed by id, all rows ordered by name, or one row by id.
 */
package com.velneria.valnedor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velneria.valnedor.object.CelebObj;
import com.velneria.util.AppLog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CelebDAO extends DAO {
	/**
	 * The table has no primary key or unique constraint, so repeated ids can be stored;
	 * getCelebObjMap then keeps only the row read last for each id.
	 */
	protected final static String createSQL = "CREATE TABLE IF NOT EXISTS celeb (id INTEGER, name TEXT, imageurl TEXT,designation TEXT,profile TEXT,member_id INTEGER)";

	public CelebDAO(Context ctx, DatabaseHelper dbHelper) {
		super(ctx, "celeb", dbHelper);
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

	public boolean insertList(List<CelebObj> listObj) {

		boolean result = true;

		// The delete runs on its own before beginTransaction, so it is not undone when the inserts
		// below fail.
		clearTable();

		SQLiteDatabase db = null;
		try {

			db = getDatabase();
			db.beginTransaction();

			for (int i = 0; i < listObj.size(); i++) {
				CelebObj obj = listObj.get(i);

				// A failing row only sets the result to false; the loop continues and the
				// transaction is still marked successful, so the other rows are kept.
				try {

					ContentValues args = new ContentValues();
					args.put("id", obj.id);
					args.put("name", obj.name);
					args.put("imageurl", obj.image_url);
					args.put("member_id", obj.member_id);
					args.put("profile", obj.profile);
					args.put("designation", obj.designation);
					db.insert(tableName, null, args);

				} catch (Exception e) {

					result = false;
				}

			}

			// Marks the batch for commit; endTransaction in finally commits it, or rolls back when
			// an exception skipped this line.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			result = false;
		} finally {
			db.endTransaction();
		}

		return result;

	}

	/**
	 * Returns every row keyed by id; on an error it returns whatever was collected so far,
	 * possibly empty, and never null.
	 */
	public Map<Integer, CelebObj> getCelebObjMap() {

		Map<Integer, CelebObj> map = new HashMap<Integer, CelebObj>();

		Cursor cur = null;
		String SQL = "SELECT * FROM celeb";
		try {

			SQLiteDatabase db = getDatabase();
			cur = db.rawQuery(SQL, null);

			if (cursorHasRows(cur)) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					CelebObj obj = new CelebObj();
					obj.id = cur.getInt(cur.getColumnIndex("id"));
					obj.name = cur.getString(cur.getColumnIndex("name"));
					obj.image_url = cur.getString(cur.getColumnIndex("imageurl"));
					obj.member_id = cur.getInt(cur.getColumnIndex("member_id"));
					obj.profile = cur.getString(cur.getColumnIndex("profile"));
					obj.designation = cur.getString(cur.getColumnIndex("designation"));

					// A later row with the same id replaces the earlier entry, so the map can hold
					// fewer entries than the table has rows.
					map.put(obj.id, obj);

					cur.moveToNext();
				}
			}

		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return map;
	}

	/**
	 * Uses the same column mapping as getCelebObjMap, with ordering by name done in SQL; errors
	 * give a partial or empty list, never null.
	 */
	public List<CelebObj> getCelebObjList() {

		List<CelebObj> list = new LinkedList<CelebObj>();

		Cursor cur = null;
		String SQL = "SELECT * FROM celeb order by name asc";
		try {

			SQLiteDatabase db = getDatabase();
			cur = db.rawQuery(SQL, null);

			if (cursorHasRows(cur)) {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {

					CelebObj obj = new CelebObj();
					obj.id = cur.getInt(cur.getColumnIndex("id"));
					obj.name = cur.getString(cur.getColumnIndex("name"));
					obj.image_url = cur.getString(cur.getColumnIndex("imageurl"));
					obj.member_id = cur.getInt(cur.getColumnIndex("member_id"));
					obj.profile = cur.getString(cur.getColumnIndex("profile"));
					obj.designation = cur.getString(cur.getColumnIndex("designation"));

					list.add(obj);

					cur.moveToNext();
				}
			}

		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return list;
	}

	public CelebObj getCelebObj(int id) {

		CelebObj obj = null;

		Cursor cur = null;
		// id is an int, so the concatenated SQL holds only a number; the result is null when no
		// row matches or the query fails.
		String SQL = "SELECT * FROM celeb where id=" + id;
		AppLog.log("CelebDAO:" + SQL);
		try {

			SQLiteDatabase db = getDatabase();
			cur = db.rawQuery(SQL, null);

			if (cursorHasRows(cur)) {
				cur.moveToFirst();
				// Only the first row the cursor yields is read, so with duplicate ids the others
				// are ignored.
				if (!cur.isAfterLast()) {
					obj = new CelebObj();
					obj.id = cur.getInt(cur.getColumnIndex("id"));
					obj.name = cur.getString(cur.getColumnIndex("name"));
					obj.image_url = cur.getString(cur.getColumnIndex("imageurl"));
					obj.member_id = cur.getInt(cur.getColumnIndex("member_id"));
					obj.profile = cur.getString(cur.getColumnIndex("profile"));
					obj.designation = cur.getString(cur.getColumnIndex("designation"));
				}
			}

		} catch (Exception e) {
			AppLog.log("CelebDAO:" + e);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return obj;
	}
}
