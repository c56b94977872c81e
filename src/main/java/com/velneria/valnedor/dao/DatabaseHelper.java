/*
 * SQLiteOpenHelper calls onCreate or onUpgrade only while it is opening the database file. The
 * static flag is therefore set as a side effect of that open and then stays true for the rest of
 * the process. onUpgrade itself changes no table.
 */
package com.velneria.valnedor.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velneria.util.AppLog;

/**
 * The app's SQLite database. Its tables are the DAOs' own. After a version bump each DAO drops
 * and recreates its table when it is first built, so requireUpgrade gives the same answer for
 * the whole run.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "eightdayseat.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which sets upgraded.
	 */
	private static final int DATABASE_VERSION = 1;

	/** set when opening the database found an older version; kept for the whole run */
	private static boolean upgraded = false;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every DAO's createSQL runs here in one pass; a new DAO table exists on a fresh install
		// only if it is added to this list.
		db.execSQL(UserSessionDAO.createSQL);
		db.execSQL(ListVersionDAO.createSQL);
		db.execSQL(MoodDAO.createSQL);
		db.execSQL(PriceDAO.createSQL);
		db.execSQL(LocationDAO.createSQL);
		db.execSQL(CelebDAO.createSQL);
		db.execSQL(FoodTypeDAO.createSQL);
		db.execSQL(SearchKeywordDAO.createSQL);
		db.execSQL(SystemDAO.createSQL);
		db.execSQL(PartnerDAO.createSQL);
		db.execSQL(EateryDetailDAO.createSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AppLog.log("DatabaseHelper:onUpgrade:" + oldVersion + "->" + newVersion);
		upgraded = true;
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	/**
	 * Opens the database first, so that an older version on disk is found before the first DAO
	 * asks.
	 */
	public boolean requireUpgrade() {
		getDatabase();
		return upgraded;
	}
}
