/*
 * Process-wide singleton holding the logged-in member's session, profile, id lists and latest
 * location. init restores the saved session from the user-session DAO; login persists the current
 * fields and logout deletes them, and both notify ContentAPIManager and broadcast
 * EVENT_USERSTATUSCHANGED so listeners can refresh. GPSTracker writes the location through
 * setLocation.
 */
package com.velneria.valnedor.common;

import android.content.Context;
import android.content.Intent;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.UserSessionDAO;
import com.velneria.valnedor.object.UserSessionObj;
import com.velneria.util.AppLog;

import java.util.LinkedList;
import java.util.List;

public class MySession {

	private static MySession mysession = null;

	public enum StatusType {
		LOGIN(1), LOGOUT(2);
		public int value;

		private StatusType(int value) {
			this.value = value;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Linear search over the two constants: fromValue(1) gives LOGIN, and a value with no
		 * match, such as 3, gives null.
		 */
		public static StatusType fromValue(int value) {
			for (StatusType type : StatusType.values()) {
				if (type.value() == value) {
					return type;
				}
			}
			return null;
		}

	}

	public StatusType statusType = StatusType.LOGOUT;
	public String sessionid = null;

	public byte[] picture = null; // member profile picture
	public String displayimage = null;
	public String username = null;
	public String password = null;
	public String emailaddress = null;
	public String firstname = null;
	public String lastname = null;
	public byte membertype = 0;
	public int member_id = -1;
	public String bios = null;

	public String country = null;
	public String occupation = null;
	public String gender = null;
	public String mobileno = null;
	public String dob = null;
	public int eightdaysscore = -1;
	public int following = -1;
	public int followers = -1;

	// stats
	public int favprice = -1;
	public int mydeals = -1;
	public int myjfmdeals = -1;
	public int myreviews = -1;
	public int mycheckins = -1;
	public String facebookid = "";
	public long deviceServerDt = -1;

	// MyFaves list
	public List<Long> myfaveslist = null;
	public List<Long> mybucketslist = null;
	public List<Integer> myfollowinglist = null;

	public List<Integer> favfoodtypelist = null;
	public List<Integer> favlocationlist = null;
	public byte optin = 0;

	// location
	private double latitude = 0.0;
	private double longtitude = 0.0;
	private boolean hasLocation = false;

	public String fbshareid = "";

	public static synchronized MySession getInstance() {
		if (mysession == null) {
			mysession = new MySession();
		}
		return mysession;
	}

	/**
	 * Requires firstname and lastname to be non-null. Spaces are removed, the parts joined with a
	 * dot and the result lowercased: "A B" and "C" give "ab.c".
	 */
	public void updateUsername() {
		String firstname2 = firstname.replace(" ", "");
		String lastname2 = lastname.replace(" ", "");
		username = firstname2 + "." + lastname2;
		username = username.toLowerCase();
	}
	
	/**
	 * Copies only the four stored credential fields; statusType is left as it was, so isUserLogon
	 * gives the same answer as before.
	 */
	public void setUserSession(UserSessionObj uso){
		emailaddress = uso.emailaddress;
		password = uso.password;
		sessionid = uso.sessionid;
		member_id = uso.member_id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	/**
	 * When hasLocation is false the coordinates carry no position; callers in GPSTracker pass 0, 0
	 * in that case.
	 */
	public void setLocation(boolean hasLocation, double latitude,
			double longtitude) {

		AppLog.log("SETLOCATION:" + hasLocation + ":" + latitude + ":"
				+ longtitude);
		this.hasLocation = hasLocation;
		this.latitude = latitude;
		this.longtitude = longtitude;
	}

	/**
	 * Returns the profile fields to their initial defaults and marks the session logged out.
	 * Location, emailaddress, optin and myjfmdeals keep their values.
	 */
	public void reset() {
		AppLog.log("MySession:reset");
		statusType = StatusType.LOGOUT;
		sessionid = null;
		username = null;
		password = null;
		membertype = 0;
		firstname = null;
		lastname = null;
		picture = null;
		displayimage = null;
		member_id = -1;

		bios = null;
		country = null;
		occupation = null;
		gender = null;
		mobileno = null;
		dob = null;
		eightdaysscore = -1;

		myreviews = -1;
		mycheckins = -1;
		following = -1;
		followers = -1;
		favfoodtypelist = null;
		favlocationlist = null;
		favprice = -1;
		mydeals = -1;
		myfaveslist = null;
		mybucketslist = null;
		facebookid = "";
		deviceServerDt = -1;
		myfollowinglist = null;
		fbshareid = "";
	}

	/**
	 * Returns false when the list has not been created yet.
	 */
	public boolean isMyFollowingList(int followermemberid) {
		if (myfollowinglist != null) {
			for (int mid : myfollowinglist) {
				if (mid == followermemberid)
					return true;
			}
		}
		return false;
	}

	public boolean isUserLogon() {
		return (statusType == StatusType.LOGIN);
	}

	/**
	 * Lazily creates the list and inserts at the head, so the newest id comes first; duplicates
	 * are not checked.
	 */
	public void addMyFaves(long fav_id) {
		if (myfaveslist == null) {
			myfaveslist = new LinkedList<Long>();
		}
		myfaveslist.add(0, fav_id);
	}

	/**
	 * Same head insertion as addMyFaves, on the bucket list.
	 */
	public void addMyBucket(long fav_id) {
		if (mybucketslist == null) {
			mybucketslist = new LinkedList<Long>();
		}
		mybucketslist.add(0, fav_id);
	}

	public void removeMyFaves(long fav_id) {
		if (this.myfaveslist != null) {
			// Scans from the tail and stops at the first match, so with duplicates only the
			// occurrence nearest the end, the earliest added, is removed.
			for (int i = myfaveslist.size() - 1; i >= 0; i--) {
				if (myfaveslist.get(i) == fav_id) {
					myfaveslist.remove(i);
					break;
				}
			}
		}
	}

	public void removeMyBucket(long fav_id) {
		if (this.mybucketslist != null) {
			for (int i = mybucketslist.size() - 1; i >= 0; i--) {
				if (mybucketslist.get(i) == fav_id) {
					mybucketslist.remove(i);
					break;
				}
			}
		}
	}

	public void removeMyBucket(List<Long> fav_ids) {
		AppLog.log("removeMyBucket:");
		if (this.mybucketslist != null && fav_ids != null) {
			AppLog.log("removeMyBucket:mybucketslist:" + mybucketslist);
			AppLog.log("removeMyBucket:eatery_ids:" + fav_ids);
			for (int j = 0; j < fav_ids.size(); j++) {
				// Unlike the single-id overload, this removes every match; walking backwards keeps
				// the remaining indices valid after each removal.
				for (int i = mybucketslist.size() - 1; i >= 0; i--) {
					if (mybucketslist.get(i).intValue() == fav_ids.get(j).intValue()) {
						mybucketslist.remove(i);
					}
				}
			}
			AppLog.log("removeMyBucket:mybucketslist:" + mybucketslist);
		}
	}

	public void addMyFollowing(int member_id) {
		if (myfollowinglist == null) {
			myfollowinglist = new LinkedList<Integer>();
		}
		myfollowinglist.add(0, member_id);
		// following is kept equal to the list size; removeMyFollowing does the same after a
		// removal.
		this.following = myfollowinglist.size();
	}

	public void removeMyFollowing(int member_id) {
		if (this.myfollowinglist != null) {
			for (int i = myfollowinglist.size() - 1; i >= 0; i--) {
				if (myfollowinglist.get(i) == member_id) {
					myfollowinglist.remove(i);
					break;
				}
			}
			this.following = myfollowinglist.size();
		}
	}

	public void init(Context context) {
		try {
			UserSessionDAO dao = (UserSessionDAO) DAOFactory.getInstance()
					.getDAO(DAOFactory.DAOType.USERSESSION, context);
			UserSessionObj uso = dao.getUserSessionObj();
			if (uso != null) {
				this.emailaddress = uso.emailaddress;
				this.password = uso.password;
				this.member_id = uso.member_id;
				this.sessionid = uso.sessionid;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// LOGIN needs a non-empty email, a non-empty session id and member_id above 0; with no
		// saved row member_id stays -1, giving LOGOUT. A DAO failure is printed and the check uses
		// whatever the fields already hold.
		if (emailaddress == null || emailaddress.equals("") || sessionid == null
				|| sessionid.equals("") || member_id <= 0) {
			statusType = StatusType.LOGOUT;
		} else {
			AppLog.log("MySession:login");
			statusType = StatusType.LOGIN;
		}
	}

	public void login(ApplicationEx ex) {
		ContentAPIManager.getInstance(ex).userStatusChanged();
		try {
			UserSessionDAO dao = (UserSessionDAO) DAOFactory.getInstance()
					.getDAO(DAOFactory.DAOType.USERSESSION, ex);
			// Saves the fields as they are now, so callers must set emailaddress, password,
			// member_id and sessionid before calling; a failed save is printed and the session is
			// still marked LOGIN.
			UserSessionObj uso = new UserSessionObj();
			uso.emailaddress = this.emailaddress;
			uso.password = this.password;
			uso.member_id = this.member_id;
			uso.sessionid = this.sessionid;
			dao.insertUserSession(uso);
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}
		AppLog.log("MySession:login");
		statusType = StatusType.LOGIN;

		Intent intent = new Intent("EVENT_USERSTATUSCHANGED");
		ex.sendBroadcast(intent);
	}

	public void logout(ApplicationEx ex) {
		// clear session in DB
		try {
			UserSessionDAO dao = (UserSessionDAO) DAOFactory.getInstance()
					.getDAO(DAOFactory.DAOType.USERSESSION, ex);
			dao.deleteUserSessionObj();
		} catch (Exception ex2) {
			ex2.printStackTrace();
		}

		MemberAPIManager.getInstance(ex).reset();
		ContentAPIManager.getInstance(ex).userStatusChanged();
		AppLog.log("MySession:logout");
		statusType = StatusType.LOGOUT;
		Intent intent;
		// Fields are cleared before the broadcast, so receivers see the logged-out state.
		this.reset();
		intent = new Intent("EVENT_USERSTATUSCHANGED");
		ex.sendBroadcast(intent);
	}
}
