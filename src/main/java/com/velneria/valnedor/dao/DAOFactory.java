/*
 * Holds one process-wide factory that lazily creates a single DatabaseHelper and one cached DAO
 * per DAOType, so every DAO it builds shares that helper. getInstance creates the factory under a
 * class lock. getDAO builds the helper from the first Context it receives, then returns the cached
 * DAO for the type or constructs and caches it. close and finalize both close the shared helper.
 */
package com.velneria.valnedor.dao;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * DAOFactory class:<br>
 * - singleton class that manages all DAO classes.<br>
 * 
 */
public class DAOFactory {

	/**
	 * constructor
	 */
	protected DAOFactory() {
		daoMaps = new ConcurrentHashMap<DAOType, DAO>();
	}

	/**
	 * Closes the helper only if the garbage collector reclaims this factory; while _instance
	 * refers to it, close is the call that releases the helper.
	 */
	@Override
	protected void finalize() {
		try {
			super.finalize();
			if (dbHelper != null) {
				dbHelper.close();
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * close the database helper
	 */
	public void close() {
		try {
			if (dbHelper != null) {
				dbHelper.close();
			}
		} catch (Throwable e) {
		}
	}

	protected static DAOFactory _instance = null;

	/**
	 * The class lock makes concurrent first calls create a single factory.
	 */
	public static synchronized DAOFactory getInstance() {
		if (_instance == null) {
			_instance = new DAOFactory();
		}
		return _instance;
	}

	protected DatabaseHelper dbHelper = null;

	protected ConcurrentHashMap<DAOType, DAO> daoMaps = null;

	public enum DAOType {
		USERSESSION(1), 
		LISTVERSION(2), 
		MOOD(3), 
		PRICE(4), 
		LOCATION(5), 
		CELEB(6), 
		FOODTYPE(7),
		KEYWORD(8),//search keyword history
		SYSTEM(9), 
		PARTNER(10);
		private int value;

		private DAOType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Scans every constant; a value outside 1 to 10 yields null.
		 */
		public static DAOType fromValue(int v) {
			for (DAOType c : DAOType.values()) {
				if (c.value == v) {
					return c;
				}
			}
			return null;
		}
	}

	public DAO getDAO(DAOType type, Context ctx) {
		// Locking the map keeps the helper creation and the check-then-put atomic, so two threads
		// cannot build two DAOs for the same type.
		synchronized (daoMaps) {
			if (dbHelper == null) {
				// Only the Context of the first call is used for the helper; later calls reuse it
				// whatever Context they pass.
				dbHelper = new DatabaseHelper(ctx);
			}
			DAO dao = null;
			if (daoMaps.containsKey(type)) {
				dao = daoMaps.get(type);
			}
			else {
				switch (type) {
				case USERSESSION:
					dao = new UserSessionDAO(ctx, dbHelper);
					break;
				case LISTVERSION:
					dao = new ListVersionDAO(ctx, dbHelper);
					break;
				case MOOD:
					dao = new MoodDAO(ctx, dbHelper);
					break;
				case PRICE:
					dao = new PriceDAO(ctx, dbHelper);
					break;
				case LOCATION:
					dao = new LocationDAO(ctx, dbHelper);
					break;
				case CELEB:
					dao = new CelebDAO(ctx, dbHelper);
					break;
				case FOODTYPE:
					dao = new FoodTypeDAO(ctx, dbHelper);
					break;
				case KEYWORD:
					dao = new SearchKeywordDAO(ctx, dbHelper);
					break;
				case SYSTEM:
					dao = new SystemDAO(ctx, dbHelper);
					break;
				case PARTNER:
					dao = new PartnerDAO(ctx, dbHelper);
					break;
				}

				if (dao != null) {
					daoMaps.put(type, dao);
				}
			}
			return dao;
		}
	}
}
