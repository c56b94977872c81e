/*
 * Keeps one process-wide cache of feed, explore, eatery, activity, comment and follower data
 * fetched from the server, reached through getInstance. Each public send method builds a form body
 * from getContentMandatoryParameters plus its own fields, posts it with ConnectionMgr.postData
 * (most of them on a new thread), parses the JSON reply into objects, stores them in a field or
 * map, and on success broadcasts an Intent so screens can re-read the data through the matching
 * get method. The isSend methods decide whether a refetch is due by comparing timestamps in
 * lastUpdateTimeMap with windows of one, five or fifteen minutes. Activity objects are held once
 * in activityMap, while the per-user and per-eatery maps hold only ordered id lists that point
 * into it. appRelaunch and userStatusChanged clear parts of this state.
 */
package com.velneria.valnedor.api;

import android.content.Intent;

import com.velneria.connection.ConnectionMgr;
import com.velneria.datastorage.SoftCache;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.valnedor.object.CelebQuoteObj;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.valnedor.object.EateryReviewObj;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.valnedor.object.EightDaysSaysSObj;
import com.velneria.valnedor.object.UserCommentObj;
import com.velneria.valnedor.object.UserObj;
import com.velneria.valnedor.object.UserProfileObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker threads started by the send methods write the plain fields below, and callers read them
 * after the matching broadcast arrives. Only the explore slot and the feed lists are touched
 * inside synchronized blocks.
 */
public class ContentAPIManager {
	/**
	 * Application object kept from the first getInstance call; it sends every broadcast and is
	 * passed on to PreloginAPIManager to get the device id and user agent.
	 */
	private ApplicationEx appEx = null;
	/**
	 * Single result slot shared by the explore, nearby, recommended and filter requests. Whichever
	 * request finished last owns it, and lastAPIURL records which one that was.
	 */
	List<EateryObj> contentList = null;
	/**
	 * Time in milliseconds at which contentList was last filled, checked against a five-minute
	 * window by the explore and filter getters.
	 */
	long lastUpdateTime = 0;
	/**
	 * Starts empty, so no built URL key can match it until a request has stored one.
	 */
	String lastAPIURL="";
	/**
	 * Fetch times in milliseconds, keyed either by a bare endpoint constant or by an endpoint plus
	 * a suffix: "?"+member_id for user activity, "?"+eatery_id for eatery detail, and
	 * "?member_id="+member_id for profiles. A missing key counts as "never fetched", so removing a
	 * key forces a refetch.
	 */
	Map<String, Long> lastUpdateTimeMap = new HashMap<String, Long>();
	/**
	 * Feed lists start empty rather than null, but the fetch code may later replace them with new
	 * lists or set them to null, so readers check for both cases.
	 */
	List<EightDaysSaysObj> eightDaysSaysList = new LinkedList<EightDaysSaysObj>();
	List<EateryForFeedObj> eightDaysReviewsList = new LinkedList<EateryForFeedObj>();
	List<EateryForFeedObj> eightDaysNewNotedList = new LinkedList<EateryForFeedObj>();
	List<String> newNotedThumbnailList = new LinkedList<String>();
	List<EateryObj> celebfavesList = new LinkedList<EateryObj>();
	/**
	 * Result of the last liked-people request, or null when the server returned no items.
	 */
	List<UserObj> likedFoodies = null;
	/**
	 * Monitor that keeps lastAPIURL, contentList and lastUpdateTime consistent when a request
	 * stores them together; it also wraps the eatery-detail timestamp write.
	 */
	Byte lock = new Byte((byte)0);
	/**
	 * Profiles and eatery details are held in SoftCache, so an entry that was stored may still
	 * read back as null later; callers pair these reads with the isSend checks.
	 */
	SoftCache<Integer, UserProfileObj> userProfileMap = new SoftCache<Integer, UserProfileObj>();
	SoftCache<Long, EateryDetailObj> eateryMap = new SoftCache<Long, EateryDetailObj>();
	/**
	 * Ordered activity id lists per member and per eatery; each id resolves to an ActivityObj
	 * through activityMap, which processJSONActivityList fills.
	 */
	Map<Integer, List<Long>> useractivityMap = new HashMap<Integer, List<Long>>();
	Map<Long, List<Long>> eateryactivityMap = new HashMap<Long, List<Long>>();
	Map<Long, ActivityObj> activityMap = new HashMap<Long, ActivityObj>();
	/**
	 * Single-says details cached from comment-list responses, keyed by says_id and kept apart from
	 * the feed list entries.
	 */
	Map<Long, EightDaysSaysSObj> eightDaysSaysMap = new HashMap<Long, EightDaysSaysSObj>();
	Map<Long, Long> activityLastAccessDateMap = new HashMap<Long, Long>();
	/**
	 * Follower and following lists per member; the get methods remove the entry as they return it.
	 */
	Map<Integer, List<UserObj>> userFollowingMap = new HashMap<Integer, List<UserObj>>();
	Map<Integer, List<UserObj>> userFollowerMap = new HashMap<Integer, List<UserObj>>();
	SoftCache<Long, List<UserCommentObj>> usercommentMap = new SoftCache<Long, List<UserCommentObj>>();
	SoftCache<Long, List<UserCommentObj>> activityCommentMap = new SoftCache<Long, List<UserCommentObj>>();
	SoftCache<Long, List<EateryReviewObj>> eateryreviewMap = new SoftCache<Long, List<EateryReviewObj>>();
	/**
	 * List shown by the combined following-and-follower request; pages with a search name are
	 * appended to it, a request without a name replaces it.
	 */
	private List<UserObj> userFollowingNFollowerList = null;
	/**
	 * Count of unopened notifications taken from the last feed response, or 0 after a reset.
	 */
	private int unopennotif = 0;
	
	/**
	 * Returns null for an id that no activity parse has stored since the last clear.
	 */
	public ActivityObj getActivityObj(long activity_id){
		return activityMap.get(activity_id);
	}
	
	/**
	 * Drops only the activity, follow and notification state. Feed lists, profiles, eatery
	 * details, comments and every timestamp survive. Because useractivityMap is emptied,
	 * isSendUserActivityList returns true for every member even when a timestamp remains.
	 */
	public void appRelaunch(){
		try{
			activityMap.clear();
			useractivityMap.clear();
			eateryactivityMap.clear();
			userFollowingMap.clear();
			userFollowerMap.clear();
			unopennotif = 0;
		}catch(Exception ex){}
	}
	
	/**
	 * Clears nearly everything tied to the logged-in user. activityCommentMap, eateryreviewMap,
	 * celebfavesList and the explore slot are left as they are.
	 */
	public void userStatusChanged(){
		try{
			// Only the says timestamp is removed; the other feed checks already return true
			// because the lists they test are emptied a few lines below.
			lastUpdateTimeMap.remove(Const.URL_8DAYSSAYS);
			userProfileMap.clear();
			eateryMap.clear();
			activityMap.clear();
			useractivityMap.clear();
			eateryactivityMap.clear();
			usercommentMap.clear();
			userFollowingMap.clear();
			userFollowerMap.clear();
			userFollowingNFollowerList = null;
			unopennotif = 0;
			if (eightDaysSaysList != null) eightDaysSaysList.clear();
			if (eightDaysReviewsList != null) eightDaysReviewsList.clear();
			if (eightDaysNewNotedList != null) eightDaysNewNotedList.clear();
			if (newNotedThumbnailList != null) newNotedThumbnailList.clear();
			// Resetting page numbers to 0 makes isSend8DaysReviewsRequest and
			// isSend8DaysNewNotedRequest return true on their first check, and the has-more flags
			// start over as true.
			eightDaysReviewsPageNo = 0;
			newNNotedPageNo = 0;
			eightDaysReviewsHasMore  = true;
			newNNotedhHasMore = true;
			my8daysfriendsHasMore = true;
		}catch(Exception ex){}
	}
	
	private static ContentAPIManager mgr = null;
	/**
	 * Creates the instance on first use; the appEx passed on later calls is ignored because the
	 * first one is kept.
	 */
	public static ContentAPIManager getInstance(ApplicationEx appEx){
		if (mgr == null){
			mgr = new ContentAPIManager(appEx);
		}
		return mgr;
	}
	private ContentAPIManager(ApplicationEx appEx){
		this.appEx = appEx;
	}

	/**
	 * Sets the count to zero and returns that zero to the caller.
	 */
	public int resetNotificationCoount(){
		unopennotif = 0;
		return unopennotif;
	}
	
	public int getUnopenNotificationCoount(){
		return unopennotif;
	}
	
	/**
	 * Linear scan of the feed list that returns the first entry with a matching says_id, or null
	 * if the list is null or has no match. Entries replaced by a later feed fetch are not found.
	 */
	public EightDaysSaysObj getEightDaysSaysObj(long says_id){
		if (eightDaysSaysList != null){
			for (EightDaysSaysObj tmp : eightDaysSaysList){
				if (tmp.says_id == says_id){
					return tmp;
				}
			}
		}
		return null;
	}

	/**
	 * Paging state for the reviews and new-noted sections. Page 0 means nothing has been loaded
	 * yet; a has-more flag holds the server's last "loadmore" value for that section.
	 */
	static int eightDaysReviewsPageNo = 0;
	static int newNNotedPageNo = 0;
	static boolean eightDaysReviewsHasMore = true;
	static boolean newNNotedhHasMore = true;
	static boolean my8daysfriendsHasMore = true;
	/**
	 * Set from the combined following-and-follower response; true until a response says otherwise.
	 */
	public boolean isMy8daysfriendsHasMore(){
		return my8daysfriendsHasMore;
	}
	
	public boolean isNewNNotedHasMore(){
		return newNNotedhHasMore;
	}

	public boolean is8DaysReviewHasMore(){
		return eightDaysReviewsHasMore;
	}

	/**
	 * Builds the query prefix every request needs. requestdate is read fresh on each call, so each
	 * call yields a new requestid, made by Tools.encryptPassword from that date plus a fixed
	 * suffix. The result has no trailing '&', so callers must add "&" before their own parameters.
	 * The device id, user agent and request date are URL-encoded, as in PreloginAPIManager.
	 */
	String getContentMandatoryParameters(){
		String parameters = "device=1&deviceid="+PreloginAPIManager.encodeParam(PreloginAPIManager.getInstance(appEx).getDeviceID())+"&appversion=3";
		parameters += "&useragent="+PreloginAPIManager.encodeParam(PreloginAPIManager.getInstance(appEx).getUserAgent())+"&";
		
		// The same requestdate value feeds both the hash key and the sent parameter, so the date
		// the server receives is the one hashed into requestid.
		String requestdate = Tools.getAPICurrentDateTime();
		String key = requestdate+"l3app";
		
		String requestid = Tools.encryptPassword(key);
		parameters += "requestdate="+PreloginAPIManager.encodeParam(requestdate)+"&";
		parameters += "requestid="+requestid;
		return parameters;
	}
	
	/**
	 * Returns false only when a list is cached for this member and it was fetched less than a
	 * minute ago. Example: fetched at 1,000,000 ms, a check at 1,050,000 gives 1,060,000 <=
	 * 1,050,000, which is false, so no refetch; at 1,060,000 it returns true.
	 */
	public boolean isSendUserActivityList(int member_id){
		String url = Const.URL_USERACTIVITY+"?"+member_id;
		if (useractivityMap.get(member_id) != null && lastUpdateTimeMap.get(url) != null){
			return lastUpdateTimeMap.get(url)+(60*1000) <= System.currentTimeMillis();
		}
		return true;
	}

	/**
	 * Loads one page of a member's activity. An activity_id of 0 or less means a fresh first page,
	 * so the cached id list is dropped before the request; a positive id asks for the page after
	 * it, and the new ids are appended to the cached list.
	 */
	public void sendUserActivityList(final int member_id, final long activity_id){
		if (activity_id <= 0){
			useractivityMap.remove(member_id);
		}
		String tmpparameters = "member_id="+member_id+"&activity_id="+activity_id;
		// The viewing user is sent as mymember_id so the server can mark per-viewer fields such as
		// liked, while member_id names the profile being shown.
		if (MySession.getInstance().isUserLogon()){
			tmpparameters += "&mymember_id="+MySession.getInstance().member_id;
		}
		final String parameters = tmpparameters;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_USERACTIVITY, getContentMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);						
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					// getBoolean throws when "loadmore" is missing, so such a reply is reported as
					// EVENT_HTTP_EXCEPTION rather than as a status broadcast.
					boolean loadmore = respObj.getBoolean("loadmore");
					Intent stopIntent = new Intent("EVENT_RELOAD_USERACTIVITY");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					AppLog.log("1 status: "+status);
					
					// Only status 0 touches the cache; any other status is passed on through
					// DATA_STATUS in the same broadcast.
					switch(status){
						case 0:
							// The key must be built exactly as in isSendUserActivityList, or the
							// freshness check never finds it.
							String url = Const.URL_USERACTIVITY+"?"+member_id;
							lastUpdateTimeMap.put(url, System.currentTimeMillis());
						
							JSONArray itemsArray = respObj.optJSONArray("items");
							// An empty page leaves the cached list unchanged, but the timestamp
							// above is still refreshed.
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<Long> usertmpList = processJSONActivityList(itemsArray);
								if (useractivityMap.get(member_id) == null){
									useractivityMap.put(member_id, usertmpList);
								}else{
									useractivityMap.get(member_id).addAll(usertmpList);
								}
							}
							break;
					}
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * A type of 0 asks who liked a says entry and 1 asks who liked an activity. Any other type
	 * leaves the response empty, and parsing "" throws, so EVENT_HTTP_EXCEPTION is broadcast.
	 */
	public void sendlikedPeopleRequest(final long id, final int type){
		AppLog.log("sendlikedPeopleRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = "";
					if (type == 0){
						String parameters = "says_id="+id;
						response = ConnectionMgr.postData(Const.URL_LIKEDFOODIES, getContentMandatoryParameters()+"&"+parameters);
					}else if (type == 1){
						String parameters = "activity_id="+id;
						response = ConnectionMgr.postData(Const.URL_ACTIVITYLIKEDFOODIES, getContentMandatoryParameters()+"&"+parameters);
					}
					AppLog.log("response:"+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					
					Intent intent = new Intent("EVENT_LIKEDFOODIES_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status){
					case 0:
						JSONArray itemsArray = respObj.optJSONArray("items");
						if (itemsArray !=  null && itemsArray.length() > 0){
							// Each successful reply replaces the previous list instead of adding
							// to it.
							likedFoodies = processJSONUserList(itemsArray);
						}else{
							likedFoodies = null;
						}	
						AppLog.log("likedFoodies: "+(likedFoodies != null ? likedFoodies.size() : 0));
						break;
					case 3:
					// Statuses 3, 5 and 6 end the local session through MySession.reset(); the
					// broadcast below still goes out with that status.
					case 5:
					case 6:
						MySession.getInstance().reset();
						break;
					}	
					appEx.sendBroadcast(intent);
				}catch(Exception ex){
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}

	/**
	 * Parses user rows into UserObj. Every key is read with a get call, so one row missing a field
	 * throws and no partial list is returned.
	 */
	private List<UserObj> processJSONUserList(JSONArray array) throws JSONException{
		List<UserObj> followList  = new LinkedList<UserObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject tmpObj = array.getJSONObject(i);
				UserObj followObj = new UserObj();
				followObj.member_id = tmpObj.getInt("member_id");
				followObj.username = tmpObj.getString("username");
				followObj.displayimage = tmpObj.getString("displayimage");
				followObj.gender = tmpObj.getString("gender");
				followObj.myfollowers = tmpObj.getInt("myfollowers");
				followObj.myfollowings = tmpObj.getInt("myfollowings");
				followList.add(followObj);
			}
		}
		
		return followList;
	}
	
	public List<Long> getUserActivityList(int member_id){
		return useractivityMap.get(member_id);
	}
	
	/**
	 * Dropping the timestamp makes the next isSend8DaysFeedRequest return true even when all lists
	 * are filled.
	 */
	public void reload8DaysFeedRequest(){
		lastUpdateTimeMap.remove(Const.URL_8DAYSFEED);
	}
	
	public boolean isSend8DaysFeedRequest(){
		// Any empty section among says, reviews and thumbnails forces a fetch; the celeb list is
		// not part of this test.
		if (eightDaysSaysList == null || eightDaysSaysList.size() <= 0 || eightDaysReviewsList == null || eightDaysReviewsList.size() <= 0 || newNotedThumbnailList == null || newNotedThumbnailList.size() <= 0){
			return true;
		}
		if (lastUpdateTimeMap.get(Const.URL_8DAYSFEED) == null){
			return true;
		}
		// Fifteen-minute window: 15*60*1000 = 900,000 ms, so a feed fetched at 1,000,000 ms
		// becomes due at 1,900,000 ms.
		return lastUpdateTimeMap.get(Const.URL_8DAYSFEED)+(15*60*1000) <= System.currentTimeMillis();
	}
	
	/**
	 * Recomputes each item's distance first, so results follow the current location, then returns
	 * either the whole live list or its first contentNo items. Example: with 10 items, contentNo 3
	 * gives items 0 to 2, while 0, -1 or 12 gives all 10. A subList is a view over the cached
	 * list, not a copy.
	 */
	public  List<EightDaysSaysObj> getEightDaysSaysList(final int contentNo){
		if (eightDaysSaysList == null || eightDaysSaysList.size() <= 0){
			return null;
		}
		synchronized (eightDaysSaysList){
			for(EightDaysSaysObj tmp : eightDaysSaysList){
				tmp.calculateDistance();
			}
			if (contentNo <= 0 || contentNo > eightDaysSaysList.size()){
				return eightDaysSaysList;
			}else{
				return eightDaysSaysList.subList(0, contentNo);
			}
		}
	}

	/**
	 * Same shape as getEightDaysSaysList: null when empty, distances refreshed, then the whole
	 * list or a prefix view.
	 */
	public List<EateryForFeedObj> getEightDaysReviewList(final int contentNo){
		if (eightDaysReviewsList == null || eightDaysReviewsList.size() <= 0){
			return null;
		}
		synchronized (eightDaysReviewsList){
			for(EateryForFeedObj tmp : eightDaysReviewsList){
				tmp.calculateDistance();
			}
			if (contentNo <= 0 || contentNo > eightDaysReviewsList.size()){
				return eightDaysReviewsList;
			}else{
				return eightDaysReviewsList.subList(0, contentNo);
			}
		}
	}

	public List<String> getNewNNotedThumbnailList(final int contentNo){
		// Unlike the other getters, a contentNo of 0 or less returns null here instead of the
		// whole list.
		if (contentNo <= 0 || newNotedThumbnailList == null || newNotedThumbnailList.size() <= 0){
			return null;
		}
		synchronized (newNotedThumbnailList){
			// Example: with 4 thumbnails, a contentNo of 6 returns all 4 and a contentNo of 2
			// returns the first 2.
			if (contentNo > newNotedThumbnailList.size()){
				return newNotedThumbnailList;
			}else{
				return newNotedThumbnailList.subList(0, contentNo);
			}
		}
	}

	/**
	 * Returns null when there are no celeb entries; otherwise distances are refreshed and the same
	 * prefix rule as the other feed getters applies.
	 */
	public List<EateryObj> getCelebFavesList(final int contentNo){
		if (celebfavesList == null || celebfavesList.size() <= 0){
			return null;
		}
		synchronized (celebfavesList){
			for(EateryObj tmp : celebfavesList){
				tmp.calculateDistance();
			}
			if (contentNo <= 0 || contentNo > celebfavesList.size()){
				return celebfavesList;
			}else{
				return celebfavesList.subList(0, contentNo);
			}
		}
	}
	
	/**
	 * With runThread true the fetch runs on a new thread; with false it blocks the caller until
	 * the reply is parsed and the broadcast is sent.
	 */
	public void send8DaysFeedRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					send8DaysFeedRequest();
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	/**
	 * Loads every feed section from one combined response. The four per-section timestamps are
	 * removed first, so each section's own isSend check returns true until that section is fetched
	 * by its own request.
	 */
	private void send8DaysFeedRequest(){
		AppLog.log("send8DaysFeedRequest:");
		try{
			lastUpdateTimeMap.remove(Const.URL_8DAYSSAYS);
			lastUpdateTimeMap.remove(Const.URL_8DAYSREVIEWS);
			lastUpdateTimeMap.remove(Const.URL_NEWNNOTED);
			lastUpdateTimeMap.remove(Const.URL_CELEBFAVES);
			
			String parameters = getContentMandatoryParameters();
			if (MySession.getInstance().isUserLogon()){
				parameters += "&member_id="+MySession.getInstance().member_id;
			}
			String response = ConnectionMgr.postData(Const.URL_8DAYSFEED, parameters);
			JSONObject itemsObj = new JSONObject(response);

			String created_date = itemsObj.getString("created_date");
			// Every feed-type response carries created_date; Tools.getTimeDifferent turns it into
			// a device-to-server offset stored in the session.
			MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);
			// optInt yields 0 when the key is absent, which also clears any earlier count.
			unopennotif = itemsObj.optInt("unopennotif");
			
			JSONArray saysArray = itemsObj.optJSONArray("8dayssays");
			// The field may have been set to null by a section request, so it is recreated before
			// being used as a monitor.
			if (eightDaysSaysList == null){
				eightDaysSaysList = new LinkedList<EightDaysSaysObj>();
			}
			synchronized (eightDaysSaysList){
				if (saysArray !=  null && saysArray.length() > 0){
					List<EightDaysSaysObj> tmpList = processJSONEightDaysSaysList(saysArray);
					// A new list replaces the field, so readers that kept the old reference keep
					// the old items. An empty array instead clears the current list in place.
					eightDaysSaysList = tmpList;
				}else{
					eightDaysSaysList.clear();
				}
			}
			
			JSONArray reviewArray = itemsObj.optJSONArray("8daysreviews");
			if (eightDaysReviewsList == null){
				eightDaysReviewsList = new LinkedList<EateryForFeedObj>();
			}
			synchronized (eightDaysReviewsList){
				if (reviewArray !=  null && reviewArray.length() > 0){
					List<EateryForFeedObj> tmpList = processJSONEateryForFeedList(reviewArray);
					eightDaysReviewsList = tmpList;
				}else{
					eightDaysReviewsList.clear();
				}
			}
			
			JSONArray newnnotedArray = itemsObj.optJSONArray("newnnoted");
			// The thumbnail list is never replaced here; it is cleared and refilled in place.
			// getString throws if an entry has no "image".
			synchronized (newNotedThumbnailList){
				if (newnnotedArray !=  null && newnnotedArray.length() > 0){
					newNotedThumbnailList.clear();
					for(int i=0; i<newnnotedArray.length(); i++){
						JSONObject tmpObj = newnnotedArray.getJSONObject(i);
						String image = tmpObj.getString("image");
						newNotedThumbnailList.add(image);
					}
				}else{
					newNotedThumbnailList.clear();
				}
			}
			
			JSONArray celebArray = itemsObj.optJSONArray("celebs");
			AppLog.log(String.valueOf(celebArray));						
			if (celebfavesList == null){
				celebfavesList = new LinkedList<EateryObj>();
			}
			synchronized (celebfavesList){
				// A non-empty array replaces the list with newly parsed eateries; an empty or
				// missing one clears it in place.
				if (celebArray !=  null && celebArray.length() > 0){
					celebfavesList.clear();
					List<EateryObj> eateryList = processJSONEateryList(celebArray);
					celebfavesList = eateryList;
				}else{
					celebfavesList.clear();
				}
			}
			
			// Written only after every section parsed. An exception earlier leaves the previous
			// feed timestamp and any sections already replaced.
			lastUpdateTimeMap.put(Const.URL_8DAYSFEED, System.currentTimeMillis());

			Intent intent = new Intent("EVENT_RELOAD_8DAYSFEED");
			appEx.sendBroadcast(intent);

		}catch(Exception ex){
			AppLog.log("send8DaysFeedRequest:run:exception:"+ex);
			Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
			appEx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Due when the list is empty or null, when it has no timestamp, or when it is at least 300,000
	 * ms old; for example, a list fetched at 2,000,000 ms becomes due at 2,300,000 ms.
	 */
	public boolean isSendCelebFavesRequest(){
		if (celebfavesList == null || celebfavesList.size() <= 0){
			return true;
		}
		if (lastUpdateTimeMap.get(Const.URL_CELEBFAVES) != null){
			return lastUpdateTimeMap.get(Const.URL_CELEBFAVES)+(5*60*1000) <= System.currentTimeMillis();
		}
		return true;
	}
	/**
	 * Fetches the celeb section alone on a new thread. A non-empty reply replaces the list and
	 * stamps it; an empty one sets the list to null and leaves the timestamp, so the next check
	 * returns true through the null test.
	 */
	public void sendCelebFavesRequest(){
		AppLog.log("sendCelebFavesRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_CELEBFAVES, getContentMandatoryParameters());
					
					JSONObject itemsObj = new JSONObject(response);
					String created_date = itemsObj.getString("created_date");
					AppLog.log("created_date:"+created_date);
					MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);

					JSONArray celebsArray = itemsObj.optJSONArray("items");
					AppLog.log("sendCelebFavesRequest:saysArray:"+(celebsArray != null ? celebsArray.length() : 0));
					if (celebsArray !=  null && celebsArray.length() > 0){
						List<EateryObj> tmpList = processJSONEateryList(celebsArray);
						lastUpdateTimeMap.put(Const.URL_CELEBFAVES, System.currentTimeMillis());
						celebfavesList = tmpList;
					}else{
						celebfavesList = null;
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("sendCelebFavesRequest:run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();

	}

	/**
	 * Forces the next isSend8DaysSaysRequest to return true by removing the says timestamp.
	 */
	public void resetSend8DaysSaysRequest(){
		lastUpdateTimeMap.remove(Const.URL_8DAYSSAYS);		
	}
	/**
	 * Same five-minute rule as the celeb check, applied to the says list and its timestamp.
	 */
	public boolean isSend8DaysSaysRequest(){
		if (eightDaysSaysList == null || eightDaysSaysList.size() <= 0){
			return true;
		}
		if (lastUpdateTimeMap.get(Const.URL_8DAYSSAYS) != null){
			return lastUpdateTimeMap.get(Const.URL_8DAYSSAYS)+(5*60*1000) <= System.currentTimeMillis();
		}
		return true;
	}
	/**
	 * With runThread false this runs the whole combined feed request on the calling thread rather
	 * than the says request alone.
	 */
	public void send8DaysSaysRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					send8DaysSaysRequest();
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	/**
	 * Fetches only the says section, using member_id so per-user fields such as liked can be
	 * filled. An empty reply sets the list to null, so the next isSend8DaysSaysRequest returns
	 * true.
	 */
	private void send8DaysSaysRequest(){
		AppLog.log("send8DaysSaysRequest:");
		try{
			String parameters = getContentMandatoryParameters();
			if (MySession.getInstance().isUserLogon()){
				parameters += "&member_id="+MySession.getInstance().member_id;
			}
			String response = ConnectionMgr.postData(Const.URL_8DAYSSAYS, parameters);
			JSONObject itemsObj = new JSONObject(response);
			String created_date = itemsObj.getString("created_date");
			AppLog.log("created_date:"+created_date);
			MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);
			AppLog.log("MySession.getInstance().deviceServerDt:"+MySession.getInstance().deviceServerDt);
			
			JSONArray saysArray = itemsObj.optJSONArray("items");
			AppLog.log("send8DaysFeedRequest:saysArray:"+(saysArray != null ? saysArray.length() : 0));
			if (saysArray !=  null && saysArray.length() > 0){
				List<EightDaysSaysObj> tmpList = processJSONEightDaysSaysList(saysArray);
				lastUpdateTimeMap.put(Const.URL_8DAYSSAYS, System.currentTimeMillis());
				eightDaysSaysList = tmpList;
			}else{
				eightDaysSaysList = null;
			}
			Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
			appEx.sendBroadcast(stopIntent);
		}catch(Exception ex){
			AppLog.log("send8DaysSaysRequest:run:exception:"+ex);
			Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
			appEx.sendBroadcast(intent);
		}
	}

	/**
	 * A page number of 0 or less, or an empty list, always asks for a fetch; otherwise the
	 * five-minute window on the reviews timestamp decides.
	 */
	public boolean isSend8DaysReviewsRequest(){
		if (eightDaysReviewsPageNo <= 0 || eightDaysReviewsList == null || eightDaysReviewsList.size() <= 0){
			return true;
		}
		if (lastUpdateTimeMap.get(Const.URL_8DAYSREVIEWS) != null){
			return lastUpdateTimeMap.get(Const.URL_8DAYSREVIEWS)+(5*60*1000) <= System.currentTimeMillis();
		}
		return true;
	}
	/**
	 * The page number is incremented inside the new thread just before the request, so two quick
	 * calls ask for two successive pages. With runThread false the combined feed request runs
	 * instead.
	 */
	public void send8DaysReviewsLoadMoreRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					send8DaysReviewsRequest(++eightDaysReviewsPageNo);
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	public void resetSend8DaysReviewsRequest(){
		lastUpdateTimeMap.remove(Const.URL_8DAYSREVIEWS);
	}
	/**
	 * Starts the reviews section over at page 1 on a new thread; with runThread false the combined
	 * feed request runs on the caller's thread.
	 */
	public void send8DaysReviewsRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					eightDaysReviewsPageNo = 1;
					send8DaysReviewsRequest(eightDaysReviewsPageNo);
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	/**
	 * Fetches one reviews page. Page 1 replaces the list, and later pages are appended. An empty
	 * page 1 sets the list to null; an empty later page changes nothing and does not stamp the
	 * time. If the list is null when a later page arrives, addAll throws and EVENT_HTTP_EXCEPTION
	 * is broadcast.
	 */
	private void send8DaysReviewsRequest(int pageno){
		AppLog.log("XXX:send8DaysReviewsRequest:");
		try{
			eightDaysReviewsPageNo = pageno;
			String parameters = getContentMandatoryParameters();
			String response = ConnectionMgr.postData(Const.URL_8DAYSREVIEWS, parameters+"&pageno="+eightDaysReviewsPageNo);
			JSONObject itemsObj = new JSONObject(response);

			String created_date = itemsObj.getString("created_date");
			MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);
			// getBoolean makes "loadmore" required; a reply without it fails the whole request.
			eightDaysReviewsHasMore = itemsObj.getBoolean("loadmore");
			
			JSONArray saysArray = itemsObj.optJSONArray("items");
			if (saysArray !=  null && saysArray.length() > 0){
				List<EateryForFeedObj> tmpList = processJSONEateryForFeedList(saysArray);
				lastUpdateTimeMap.put(Const.URL_8DAYSREVIEWS, System.currentTimeMillis());
				if (eightDaysReviewsPageNo == 1){
					eightDaysReviewsList = tmpList;
				}else{
					eightDaysReviewsList.addAll(tmpList);
				}
			}else if (eightDaysReviewsPageNo == 1){
				eightDaysReviewsList = null;
			}
			Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
			appEx.sendBroadcast(stopIntent);
		}catch(Exception ex){
			AppLog.log("send8DaysReviewsRequest:run:exception:"+ex);
			Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
			appEx.sendBroadcast(intent);
		}
	}

	/**
	 * Returns the shared slot whatever request filled it and however old it is; the other explore
	 * getters apply the URL and age checks.
	 */
	public List<EateryObj> getSearchAndExploreRequest(){
		synchronized(lock){
			return contentList;
		}
	}
	
	/**
	 * Rebuilds the key the matching send method stores and returns the cached list only if that
	 * key matches and the result is under five minutes old; otherwise returns null. Example:
	 * searchBy 2 and searchBy_id 7 match only a stored key of URL_EXPLORE +
	 * "?searchby=2&searchby_id=7".
	 */
	public List<EateryObj> getExploreRequest(int searchBy, int searchBy_id){	
		List<EateryObj> list = null;
		String parameters = "searchby="+searchBy+"&searchby_id="+searchBy_id;
		String strurl = Const.URL_EXPLORE +"?"+ parameters; 
		AppLog.log("getExploreRequest:strurl="+strurl);
		if (lastAPIURL.equals(strurl) && System.currentTimeMillis() <= lastUpdateTime+(5*60*1000)){
			synchronized(lock){
				list = contentList;				
			}
		}
		return list;
	}

	/**
	 * The key is the bare endpoint, as stored by sendExploreRecommenedRequest, so any recommended
	 * result less than five minutes old is reused.
	 */
	public List<EateryObj> getExploreRecommendedRequest(){	
		List<EateryObj> list = null;
		String strurl = Const.URL_EXPLORE_8DAYSPICK;
		AppLog.log("getExploreNearbyRequest:strurl="+strurl);
		if (lastAPIURL.equals(strurl) && System.currentTimeMillis() <= lastUpdateTime+(5*60*1000)){
			synchronized(lock){
				list = contentList;				
			}
		}
		return list;
	}
	
	public void sendExploreRequest(int searchBy, int searchBy_id){
		// The slot is cleared at once, so getters return null while the request is still in
		// flight.
		contentList = null;
		final String parameters = "searchby="+searchBy+"&searchby_id="+searchBy_id;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EXPLORE, getContentMandatoryParameters()+"&"+parameters);
					JSONObject respObj = new JSONObject(response);
					// getJSONArray makes "items" required; a reply without it is broadcast as
					// EVENT_HTTP_EXCEPTION and the slot stays null.
					JSONArray array = respObj.getJSONArray("items");
					List<EateryObj> eateryList = processJSONEateryList(array);	
					String strurl = Const.URL_EXPLORE +"?"+ parameters; 
					AppLog.log("sendExploreRequest:strurl="+strurl);
					// The URL key, the list and the time are written under one lock, so a getter
					// holding the lock never pairs a new key with an old list.
					synchronized(lock){
						lastAPIURL = strurl;
						contentList = eateryList;
						lastUpdateTime = System.currentTimeMillis();
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}	
	
	/**
	 * The coordinates become part of the stored key through their double string form, so a later
	 * lookup only matches the exact same values.
	 */
	public void sendExploreNearbyRequest(double longitude, double latitude){
		contentList = null;
		final String parameters = "longitude="+longitude+"&latitude="+latitude;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EXPLORE_NEARBY, getContentMandatoryParameters()+"&"+parameters);
					JSONObject respObj = new JSONObject(response);
					JSONArray array = respObj.getJSONArray("items");
					List<EateryObj> eateryList = processJSONEateryList(array);	
					String strurl = Const.URL_EXPLORE_NEARBY +"?"+ parameters; 
					AppLog.log("sendExploreRequest:strurl="+strurl);
					synchronized(lock){
						lastAPIURL = strurl;
						contentList = eateryList;
						lastUpdateTime = System.currentTimeMillis();
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}	

	/**
	 * Parses says rows into EightDaysSaysObj. All fields except "liked" are required, so one
	 * incomplete row aborts the whole list; "liked" defaults to false when absent.
	 */
	private  List<EightDaysSaysObj> processJSONEightDaysSaysList(JSONArray array) throws JSONException{
		List<EightDaysSaysObj> eateryList = new LinkedList<EightDaysSaysObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject tmpObj = array.getJSONObject(i);
				
				EightDaysSaysObj eateryObj = new EightDaysSaysObj();
				eateryObj.id = tmpObj.getLong("id");
				eateryObj.eatery_name = tmpObj.getString("eatery_name");
				eateryObj.eatery_desc = tmpObj.getString("eatery_desc");
				eateryObj.address = tmpObj.getString("address");
				eateryObj.latitude = tmpObj.getString("latitude");
				eateryObj.longitude = tmpObj.getString("longitude");
				eateryObj.image = tmpObj.getString("image");
				eateryObj.price_id = tmpObj.getInt("price_id");
				eateryObj.eatery_desc_date = tmpObj.getString("eatery_desc_date");
				eateryObj.is8dayspick = tmpObj.getBoolean("is8dayspick");
				eateryObj.website = tmpObj.getString("website");
				eateryObj.video_id = tmpObj.getString("video_id");
				eateryObj.likecounter = tmpObj.getInt("likecounter");
				eateryObj.commentcounter = tmpObj.getInt("commentcounter");
				eateryObj.says_id = tmpObj.getLong("says_id");
				eateryObj.showflag = tmpObj.getBoolean("showflag");
				eateryObj.liked = tmpObj.optBoolean("liked", false);
				
				//set the distance
				eateryObj.calculateDistance();
				
				eateryList.add(eateryObj);
			}
		}
		
		return eateryList;
	}
	
	/**
	 * Parses the smaller feed-eatery shape used by the reviews and new-noted sections, with no
	 * like or comment counters; every key is required.
	 */
	private  List<EateryForFeedObj> processJSONEateryForFeedList(JSONArray array) throws JSONException{
		List<EateryForFeedObj> eateryList = new LinkedList<EateryForFeedObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject tmpObj = array.getJSONObject(i);
				
				EateryForFeedObj eateryObj = new EateryForFeedObj();
				eateryObj.id = tmpObj.getLong("id");
				eateryObj.eatery_name = tmpObj.getString("eatery_name");
				eateryObj.eatery_desc = tmpObj.getString("eatery_desc");
				eateryObj.address = tmpObj.getString("address");
				eateryObj.latitude = tmpObj.getString("latitude");
				eateryObj.longitude = tmpObj.getString("longitude");
				eateryObj.image = tmpObj.getString("image");
				eateryObj.price_id = tmpObj.getInt("price_id");
				eateryObj.eatery_desc_date = tmpObj.getString("eatery_desc_date");
				eateryObj.is8dayspick = tmpObj.getBoolean("is8dayspick");
				eateryObj.website = tmpObj.getString("website");
				eateryObj.video_id = tmpObj.getString("video_id");
				
				//set the distance
				eateryObj.calculateDistance();
				
				eateryList.add(eateryObj);
			}
		}
		
		return eateryList;
	}
	/**
	 * Parses eatery rows used by explore, filter and celeb lists. Only "video_id" is optional,
	 * defaulting to "". When "foodtypes" or "celebs" is missing or empty, that array is left unset
	 * on the object.
	 */
	private  List<EateryObj> processJSONEateryList(JSONArray array) throws JSONException{
		List<EateryObj> eateryList = new LinkedList<EateryObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject respObj = array.getJSONObject(i);
				
				EateryObj tmpObj = new EateryObj();
				tmpObj.id = respObj.getLong("id");
				tmpObj.eatery_name = respObj.getString("eatery_name");
				tmpObj.recommendations = respObj.getInt("recommendations");
				tmpObj.address = respObj.getString("address");
				tmpObj.price_id = respObj.getInt("price_id");
				tmpObj.longitude = respObj.getString("longitude");
				tmpObj.latitude = respObj.getString("latitude");
				tmpObj.thumbnail = respObj.getString("thumbnail");
				
				tmpObj.is8dayspick = respObj.getBoolean("is8dayspick");
				tmpObj.isnewnnoted = respObj.getBoolean("isnewnnoted");
				tmpObj.isreview = respObj.getBoolean("isreview");
				tmpObj.video_id = respObj.optString("video_id", "");
				
				
				tmpObj.calculateDistance();
				
				JSONArray foodtypearray = respObj.optJSONArray("foodtypes");
				if (foodtypearray != null && foodtypearray.length() > 0){
					// The array is sized from the JSON length, so foodtypes[j] mirrors position j
					// of the reply.
					tmpObj.foodtypes = new int[foodtypearray.length()];
					for(int j=0; j<foodtypearray.length(); j++){
						tmpObj.foodtypes[j] = foodtypearray.getInt(j);
					}
				}

				JSONArray celebArray = respObj.optJSONArray("celebs");
				if (celebArray != null && celebArray.length() > 0){
					tmpObj.celebs = new CelebQuoteObj[celebArray.length()];
					
					for(int j=0; j<celebArray.length(); j++){
						JSONObject celebrespObj = celebArray.getJSONObject(j);
						tmpObj.celebs[j] = new CelebQuoteObj();
						tmpObj.celebs[j].celeb_id = celebrespObj.getInt("celeb_id");
						tmpObj.celebs[j].celeb_quote = celebrespObj.getString("celeb_quote");
					}
				}
				
				eateryList.add(tmpObj);
			}
		}
		
		return eateryList;
	}

	/**
	 * Fetches the recommended list with only the mandatory parameters, so its stored key is the
	 * bare endpoint constant.
	 */
	public void sendExploreRecommenedRequest(){
		contentList = null;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EXPLORE_8DAYSPICK, getContentMandatoryParameters());
					AppLog.log("response="+response);						
					JSONObject respObj = new JSONObject(response);
					JSONArray array = respObj.getJSONArray("items");
					List<EateryObj> eateryList = processJSONEateryList(array);	
					String strurl = Const.URL_EXPLORE_8DAYSPICK ; 
					AppLog.log("sendExploreRecommendedRequest:strurl="+strurl);
					synchronized(lock){
						lastAPIURL = strurl;
						contentList = eateryList;
						lastUpdateTime = System.currentTimeMillis();
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * The parameters string is compared as given, so the same filter written with its fields in a
	 * different order misses the cache and returns null.
	 */
	public List<EateryObj> getFilterRequest(String parameters){	
		List<EateryObj> list = null;
		String strurl = Const.URL_FILTER_LIST +"?"+ parameters; 
		AppLog.log("getFilterRequest:strurl="+strurl);
		AppLog.log("getFilterRequest:lastAPIURL="+lastAPIURL);
		if (lastAPIURL.equals(strurl) && System.currentTimeMillis() <= lastUpdateTime+(5*60*1000)){
			synchronized(lock){
				list = contentList;				
			}
		}
		return list;
	}
	
	public void sendFilterRequest(final String parameters){
		// Clearing the slot first makes getFilterRequest return null until the new result is
		// stored.
		contentList = null;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_FILTER_LIST, getContentMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);						
					JSONObject respObj = new JSONObject(response);
					JSONArray array = respObj.getJSONArray("items");
					List<EateryObj> eateryList = processJSONEateryList(array);	
					String strurl = Const.URL_FILTER_LIST +"?"+ parameters; 
					AppLog.log("sendFilterRequest:strurl="+strurl);
					synchronized(lock){
						lastAPIURL = strurl;
						contentList = eateryList;
						lastUpdateTime = System.currentTimeMillis();
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}
	
	/**
	 * Stores under the object's own id, replacing any cached detail for that eatery.
	 */
	public void setEateryDetailObj(EateryDetailObj eateryObj){
		eateryMap.put(eateryObj.id, eateryObj);
	}
	/**
	 * Refreshes the distance on the cached object before returning it, so the value follows the
	 * current location.
	 */
	public EateryDetailObj getEateryDetailObj(long eatery_id){
		EateryDetailObj tmp = eateryMap.get(eatery_id);
		if (tmp != null){
			tmp.calculateDistance();
		}
		return eateryMap.get(eatery_id);
	}
	/**
	 * Removing the key makes the next isSendEateryDetail for this eatery return true.
	 */
	public void removeLastUpdatedTimeForEatery(long eatery_id){
		AppLog.log("removeLastUpdatedTimeForEatery::"+eatery_id);
		String strurl = Const.URL_EATERYDETAIL+"?"+eatery_id;
		lastUpdateTimeMap.remove(strurl);
	}

	/**
	 * One-minute window with a strict comparison: a detail fetched at 5,000,000 ms is due only
	 * after 5,060,000 ms, so a check at exactly 5,060,000 still returns false.
	 */
	public boolean isSendEateryDetail(long eatery_id){
		String strurl = Const.URL_EATERYDETAIL+"?"+eatery_id;
		if (lastUpdateTimeMap.get(strurl) == null){
			return true;
		}else{
			return System.currentTimeMillis() > lastUpdateTimeMap.get(strurl)+(1*60*1000);
		}
	}
	/**
	 * Loads the full detail for one eatery on a new thread, including its images, videos, celeb
	 * quotes, reviews and activities, then caches it and stamps the time under the shared lock.
	 */
	public void sendEateryDetail(final long eatery_id){
		String tmpparameters = "eatery_id="+eatery_id;
		if (MySession.getInstance().isUserLogon()){
			tmpparameters += "&member_id="+MySession.getInstance().member_id;
		}
		final String parameters = tmpparameters;
				
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EATERYDETAIL, getContentMandatoryParameters()+"&"+parameters);
					
					JSONObject respObj = new JSONObject(response);
					JSONObject itemObj = respObj.getJSONObject("item");
					AppLog.log("sendEateryDetail >>>> itemObj="+itemObj);
					
					EateryDetailObj eateryObj = new EateryDetailObj();
					// The id comes from the argument rather than the reply, so the cache key and
					// the object's id always agree.
					eateryObj.id = eatery_id;
					eateryObj.eatery_name = itemObj.getString("eatery_name");
					eateryObj.recommendations = itemObj.getInt("recommendations");
					eateryObj.address = itemObj.getString("address");
					eateryObj.latitude = itemObj.getString("latitude");
					eateryObj.longitude = itemObj.getString("longitude");
					eateryObj.website = itemObj.getString("website");
					eateryObj.thumbnail = itemObj.getString("thumbnail");
					eateryObj.tel = itemObj.getString("tel");
					eateryObj.mrt = itemObj.getString("mrt");
					eateryObj.price_id = itemObj.getInt("price_id");
					eateryObj.location_id = itemObj.getInt("location_id");
					eateryObj.is8dayspick = itemObj.getBoolean("is8dayspick");
					eateryObj.isnewnnoted = itemObj.getBoolean("isnewnnoted");
					eateryObj.isreview = itemObj.getBoolean("isreview");
					// The wifi and pet values are narrowed to byte, so only the low 8 bits of the
					// server's number are kept.
					eateryObj.freewifi_id = (byte)itemObj.getInt("freewifi_id");
					eateryObj.petfriendly_id = (byte)itemObj.getInt("petfriendly_id");
					eateryObj.openinghours = itemObj.getString("openinghours");
					eateryObj.lastorder = itemObj.getString("lastorder");
					eateryObj.crowdmeter = itemObj.getInt("crowdmeter");
					eateryObj.crowdmeter_date = itemObj.getString("crowdmeter_date");
					eateryObj.review_text = itemObj.getString("review_text");
					eateryObj.review_date = itemObj.getString("review_date");
					eateryObj.todayopeninghours = itemObj.getString("todayopeninghours");
					eateryObj.mapurl = itemObj.getString("mapurl");
					
					eateryObj.calculateDistance();
					
					JSONArray foodtypearray = itemObj.optJSONArray("foodtypes");
					if (foodtypearray != null && foodtypearray.length() > 0){
						eateryObj.foodtypes = new int[foodtypearray.length()];
						for(int j=0; j<foodtypearray.length(); j++){
							eateryObj.foodtypes[j] = foodtypearray.getInt(j);
						}
					}
					
					JSONArray imagesarray = itemObj.optJSONArray("images");
					if (imagesarray != null && imagesarray.length() > 0){
						eateryObj.images = new String[imagesarray.length()];
						for(int j=0; j<imagesarray.length(); j++){
							eateryObj.images[j] = imagesarray.getString(j);
						}
					}
					JSONArray videosarray = itemObj.optJSONArray("videos");
					if (videosarray != null && videosarray.length() > 0){
						eateryObj.videos = new String[videosarray.length()];
						for(int j=0; j<videosarray.length(); j++){
							eateryObj.videos[j] = videosarray.getString(j);
						}
					}
					
					
					JSONArray celebArray = itemObj.optJSONArray("celebs");
					if (celebArray != null && celebArray.length() > 0){
						eateryObj.celebs = new CelebQuoteObj[celebArray.length()];
						
						for(int j=0; j<celebArray.length(); j++){
							JSONObject celebrespObj = celebArray.getJSONObject(j);
							eateryObj.celebs[j] = new CelebQuoteObj();
							eateryObj.celebs[j].celeb_id = celebrespObj.getInt("celeb_id");
							eateryObj.celebs[j].celeb_quote = celebrespObj.getString("celeb_quote");
						}
					}
					
					JSONArray reviewarray = itemObj.optJSONArray("reviews");
					if (reviewarray != null && reviewarray.length() > 0){
						// Reviews and activities are set to null when the reply has none, so
						// screens test for null rather than an empty list.
						eateryObj.reviews = processJSONReviewList(reviewarray);
					}else{
						eateryObj.reviews = null;
					}
					
					JSONArray activitiesarray = itemObj.optJSONArray("activities");
					if (activitiesarray != null && activitiesarray.length() > 0){
						// processJSONActivityObjectList also stores each activity in activityMap,
						// so the like and comment updates below reach these same objects.
						eateryObj.activities = processJSONActivityObjectList(activitiesarray);
					}else{
						eateryObj.activities = null;
					}
					
					// The detail is cached before its timestamp is written, so a freshness check
					// that sees the new time finds the new object.
					eateryMap.put(eatery_id, eateryObj);
					synchronized(lock){
						String strurl = Const.URL_EATERYDETAIL+"?"+eatery_id;
						lastUpdateTimeMap.put(strurl, System.currentTimeMillis());
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_EATERYDETAIL");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();		
	}	

	
	/**
	 * Same paging scheme as sendUserActivityList but per eatery: an activity_id of 0 or less drops
	 * the cached ids and starts over, and a positive id loads the page after it.
	 */
	public void sendEateryActivityList(final long eatery_id, final long activity_id){
		if (activity_id <= 0){
			eateryactivityMap.remove(eatery_id);
		}
		String tmpparameters = "eatery_id="+eatery_id+"&activity_id="+activity_id;
		if (MySession.getInstance().isUserLogon()){
			tmpparameters += "&member_id="+MySession.getInstance().member_id;
		}
		final String parameters = tmpparameters;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EATERYACTIVITY, getContentMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);						

					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					boolean loadmore = respObj.getBoolean("loadmore");
					Intent stopIntent = new Intent("EVENT_RELOAD_EATERYACTIVITY");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					
					switch(status){
						case 0:
							JSONArray itemsArray = respObj.optJSONArray("items");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<Long> locationActivityList = processJSONActivityList(itemsArray);
								List<Long> tmp = null;
								// New ids are appended only when a later page was asked for and a
								// list exists; otherwise the page replaces the entry, so a lost
								// cached list restarts from this page.
								if (activity_id > 0){
									tmp = eateryactivityMap.get(eatery_id);
								}
								if (tmp != null && activity_id > 0){
									tmp.addAll(locationActivityList);
								}else{
									eateryactivityMap.put(eatery_id, locationActivityList);
								}
							}
							break;
					}
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}	
	
	/**
	 * Parses activities into full objects, adding each one to the returned list and to
	 * activityMap. Most fields are optional and default to 0 or ""; the like and comment counters
	 * are required, so a row without them aborts the list.
	 */
	private List<ActivityObj> processJSONActivityObjectList(JSONArray array) throws JSONException{
		List<ActivityObj> activityList = new LinkedList<ActivityObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject respObj = array.getJSONObject(i);
				ActivityObj activityObj = new ActivityObj();
				activityObj.activity_id = respObj.optLong("activity_id");
				activityObj.eatery_id = respObj.optLong("eatery_id");
				activityObj.eatery_name = respObj.optString("eatery_name");
				activityObj.member_id = respObj.optInt("member_id");
				activityObj.username = respObj.optString("username");
				activityObj.displayimage = respObj.optString("displayimage");
				activityObj.gender = respObj.optString("gender");
				activityObj.message = respObj.optString("message");
				// The narrowing casts keep only the low bits: an isrecommended value of 300 would
				// be stored as (byte)300, which is 44.
				activityObj.crowdmeter = (short)respObj.optInt("crowdmeter");
				activityObj.isrecommended = (byte)respObj.optInt("isrecommended");
				activityObj.activitytype = (byte)respObj.optInt("activitytype");
				activityObj.date = respObj.optString("date");
				activityObj.image = respObj.optString("image");
				
				JSONArray friendsarray = respObj.optJSONArray("friends");
				if (friendsarray != null && friendsarray.length() > 0){
					AppLog.log("friends is not null:"+friendsarray.length());
					activityObj.friends = new String[friendsarray.length()];
					for(int j=0; j<friendsarray.length(); j++){
						activityObj.friends[j] = friendsarray.getString(j);
					}
				}
				activityObj.likecounter = respObj.getInt("likecounter");
				activityObj.commentcounter = respObj.getInt("commentcounter");
				activityObj.liked = respObj.optBoolean("liked", false);
				
				activityList.add(activityObj);
				// A repeated activity_id overwrites the earlier map entry, so the map keeps the
				// last object parsed for each id.
				activityMap.put(activityObj.activity_id, activityObj);
			}
		}
		
		return activityList;
	}
	/**
	 * Rebuilds one activity from a comment-list reply using the given id. Nothing is stored when
	 * eatery_id is 0 or missing, so a reply without it leaves any cached object unchanged.
	 */
	void processJSONActivityObject(long activity_id, JSONObject respObj) throws JSONException{
		ActivityObj activityObj = new ActivityObj();
		activityObj.activity_id = activity_id;
		activityObj.eatery_id = respObj.optLong("eatery_id");
		if (activityObj.eatery_id > 0){
			activityObj.eatery_name = respObj.optString("eatery_name");
			activityObj.member_id = respObj.optInt("member_id");
			activityObj.username = respObj.optString("username");
			activityObj.displayimage = respObj.optString("displayimage");
			activityObj.gender = respObj.optString("gender");
			activityObj.message = respObj.optString("message");
			activityObj.crowdmeter = (short)respObj.optInt("crowdmeter");
			activityObj.isrecommended = (byte)respObj.optInt("isrecommended");
			activityObj.activitytype = (byte)respObj.optInt("activitytype");
			activityObj.date = respObj.optString("date");
			activityObj.image = respObj.optString("image");
			
			JSONArray friendsarray = respObj.optJSONArray("friends");
			if (friendsarray != null && friendsarray.length() > 0){
				AppLog.log("friends is not null:"+friendsarray.length());
				activityObj.friends = new String[friendsarray.length()];
				for(int j=0; j<friendsarray.length(); j++){
					activityObj.friends[j] = friendsarray.getString(j);
				}
			}
			activityObj.likecounter = respObj.getInt("likecounter");
			activityObj.commentcounter = respObj.getInt("commentcounter");
			activityObj.liked = respObj.optBoolean("liked", false);
			
			activityMap.put(activityObj.activity_id, activityObj);
		}
	}
	/**
	 * Same parsing as processJSONActivityObjectList, but returns only the ids in reply order; the
	 * objects themselves go into activityMap, where getActivityObj finds them.
	 */
	List<Long> processJSONActivityList(JSONArray array) throws JSONException{
		List<Long> activityList = new LinkedList<Long>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject respObj = array.getJSONObject(i);
				ActivityObj activityObj = new ActivityObj();
				activityObj.activity_id = respObj.optLong("activity_id");
				activityObj.eatery_id = respObj.optLong("eatery_id");
				activityObj.eatery_name = respObj.optString("eatery_name");
				activityObj.member_id = respObj.optInt("member_id");
				activityObj.username = respObj.optString("username");
				activityObj.displayimage = respObj.optString("displayimage");
				activityObj.gender = respObj.optString("gender");
				activityObj.message = respObj.optString("message");
				activityObj.crowdmeter = (short)respObj.optInt("crowdmeter");
				activityObj.isrecommended = (byte)respObj.optInt("isrecommended");
				activityObj.activitytype = (byte)respObj.optInt("activitytype");
				activityObj.date = respObj.optString("date");
				activityObj.image = respObj.optString("image");
				
				JSONArray friendsarray = respObj.optJSONArray("friends");
				if (friendsarray != null && friendsarray.length() > 0){
					AppLog.log("friends is not null:"+friendsarray.length());
					activityObj.friends = new String[friendsarray.length()];
					for(int j=0; j<friendsarray.length(); j++){
						activityObj.friends[j] = friendsarray.getString(j);
					}
				}
				activityObj.likecounter = respObj.getInt("likecounter");
				activityObj.commentcounter = respObj.getInt("commentcounter");
				activityObj.liked = respObj.optBoolean("liked", false);
				
				activityList.add(activityObj.activity_id);
				activityMap.put(activityObj.activity_id, activityObj);
			}
		}
		
		return activityList;
	}
	/**
	 * Returns the live id list, or null when no page has been loaded for this eatery since the
	 * last clear.
	 */
	public List<Long> getEateryActivityList(long eatery_id){
		return eateryactivityMap.get(eatery_id);
	}
	
	//for eight days
	public  List<EateryForFeedObj> getEightDaysNewNotedList(int contentNo){
		// Returns null only when the list is null. Distances are refreshed, then a contentNo of 0
		// or less, or larger than the list, gives the whole list, and anything else gives a prefix
		// view of that length.
		AppLog.log("EightDaysNewNotedAdapter:getEightDaysNewNotedList:"+contentNo+":"+(eightDaysNewNotedList != null ? eightDaysNewNotedList.size() : 0));
		if (eightDaysNewNotedList == null){
			return null;
		}
		
		for(EateryForFeedObj tmp : eightDaysNewNotedList){
			tmp.calculateDistance();
		}
		
		if (contentNo <= 0 || contentNo > eightDaysNewNotedList.size()){
			return eightDaysNewNotedList;
		}else{
			return eightDaysNewNotedList.subList(0, contentNo);
		}
	}
	
	
	/**
	 * Removing the timestamp makes the next isSend8DaysNewNotedRequest fall through to its final
	 * true.
	 */
	public void resetSend8DaysNewNotedRequest(){
		lastUpdateTimeMap.remove(Const.URL_NEWNNOTED);
	}
	/**
	 * Page 0, a null list or an empty list always asks for a fetch; otherwise the new-noted
	 * timestamp must be at least 300,000 ms old.
	 */
	public boolean isSend8DaysNewNotedRequest(){
		if (newNNotedPageNo <= 0 || eightDaysNewNotedList == null || eightDaysNewNotedList.size() <= 0){
			return true;
		}
		if (lastUpdateTimeMap.get(Const.URL_NEWNNOTED) != null){
			return lastUpdateTimeMap.get(Const.URL_NEWNNOTED)+(5*60*1000) <= System.currentTimeMillis();
		}
		return true;
	}
	/**
	 * Increments the shared page number inside the new thread and loads that page; with runThread
	 * false the combined feed request runs on the caller's thread.
	 */
	public void send8DaysNewNotedLoadMoreRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					send8DaysNewNotedRequest(++newNNotedPageNo);
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	/**
	 * Restarts the new-noted section at page 1 on a new thread; with runThread false the combined
	 * feed request runs instead.
	 */
	public void send8DaysNewNotedRequest(boolean runThread){
		if (runThread){
			new Thread(new Runnable() {
				public void run() {
					newNNotedPageNo = 1;
					send8DaysNewNotedRequest(newNNotedPageNo);
				}
			}).start();
		}else{
			send8DaysFeedRequest();
		}
	}
	/**
	 * Page 1 replaces the new-noted list and later pages are appended to it. An empty page 1 sets
	 * the list to null; an empty later page leaves the list and its timestamp unchanged.
	 */
	private void send8DaysNewNotedRequest(int pageno){
		AppLog.log("send8DaysNewNotedRequest:");
		try{
			newNNotedPageNo = pageno;
			String parameters = getContentMandatoryParameters();
			String response = ConnectionMgr.postData(Const.URL_NEWNNOTED, parameters+"&pageno="+newNNotedPageNo);
			JSONObject itemsObj = new JSONObject(response);
			String created_date = itemsObj.getString("created_date");
			MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);
			newNNotedhHasMore = itemsObj.getBoolean("loadmore");
			
			JSONArray saysArray = itemsObj.optJSONArray("items");
			if (saysArray !=  null && saysArray.length() > 0){
				AppLog.log("send8DaysNewNotedRequest:saysArray:"+saysArray.length());
				List<EateryForFeedObj> tmpList = processJSONEateryForFeedList(saysArray);
				lastUpdateTimeMap.put(Const.URL_NEWNNOTED, System.currentTimeMillis());
				if (newNNotedPageNo == 1){
					eightDaysNewNotedList = tmpList;
				}else{
					eightDaysNewNotedList.addAll(tmpList);
				}
			}else if (newNNotedPageNo == 1){
				eightDaysNewNotedList = null;
			}
			Intent stopIntent = new Intent("EVENT_RELOAD_CONTENT");
			appEx.sendBroadcast(stopIntent);
		}catch(Exception ex){
			AppLog.log("send8DaysNewNotedRequest:run:exception:"+ex);
			Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
			appEx.sendBroadcast(intent);
		}
	}
	
	/**
	 * Removes only the first review whose activity_id matches; the break also stops the loop from
	 * skipping an item after the shift that remove(i) causes.
	 */
	public void removeEateryReviews(long eatery_id, long activity_id){
		List<EateryReviewObj> tmp = eateryreviewMap.get(eatery_id);
		if (tmp == null){
			return;
		}
		for (int i=0;i<tmp.size();i++){
			if (tmp.get(i).activity_id == activity_id){
				tmp.remove(i);
				break;
			}
		}
	}
	public List<EateryReviewObj> getEateryReviews(long eatery_id){
		return eateryreviewMap.get(eatery_id);
	}	

	/**
	 * Fetches the review list for one eatery on a new thread. A reply with no reviews stores null
	 * under that eatery, so getEateryReviews returns null afterwards rather than an older list.
	 */
	public void sendEateryReviewsRequest(final long eatery_id){
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_EATERYREVIEW, getContentMandatoryParameters()+"&eatery_id="+eatery_id);
					AppLog.log("sendEateryReviewsRequest:response:"+response);
					JSONObject itemsObj = new JSONObject(response);
					String created_date = itemsObj.getString("created_date");
					MySession.getInstance().deviceServerDt = Tools.getTimeDifferent(created_date);
					
					JSONArray array = itemsObj.optJSONArray("reviews");
					if (array !=  null && array.length() > 0){
						List<EateryReviewObj> commentList = processJSONReviewList(array);
						AppLog.log("sendEateryReviewsRequest:eatery_id:"+eatery_id);
						eateryreviewMap.put(eatery_id, commentList);
					}else{
						eateryreviewMap.put(eatery_id, null);
					}
					Intent stopIntent = new Intent("EVENT_RELOAD_EATERYREVIEWS");
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("sendUserCommentsRequest:run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();	
	}
	
	public UserProfileObj getUserProfileObj(int member_id){
		return userProfileMap.get(member_id);
	}
	/**
	 * Uses the "?member_id=" key form, so a profile counts as fresh for five minutes after a
	 * status-0 reply and is never stamped by a failed one.
	 */
	public boolean isSendUserProfileRequest(int member_id){
		return lastUpdateTimeMap.get(Const.URL_USERPROFILE+"?member_id="+member_id) == null ? 
				true : lastUpdateTimeMap.get(Const.URL_USERPROFILE+"?member_id="+member_id)+(5*60*1000) <= System.currentTimeMillis();
	}
	/**
	 * Loads one member's profile on a new thread. A status-0 reply is cached and stamped, while
	 * any other status is only broadcast. An exception is logged without any broadcast, so
	 * listeners waiting for EVENT_USERPROFILE_STATUS get nothing.
	 */
	public void sendUserProfileRequest(final int member_id){
		AppLog.log("sendUserProfileRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String parameters = getContentMandatoryParameters();
					parameters += "&member_id="+member_id;
					String response = ConnectionMgr.postData(Const.URL_USERPROFILE, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");

					Intent intent = new Intent("EVENT_USERPROFILE_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					if (status == 0){
						UserProfileObj userProfileObj = new UserProfileObj();
						userProfileObj.username = respObj.optString("username");
						userProfileObj.displayimage = respObj.optString("displayimage");
						userProfileObj.firstname = respObj.optString("firstname");
						userProfileObj.bios = respObj.optString("bios");
						userProfileObj.gender = respObj.optString("gender");
						userProfileObj.lastname = respObj.optString("lastname");
						// The score is read from the JSON key "8daysscore"; optInt gives 0 when it
						// is absent.
						userProfileObj.eightdaysscore = respObj.optInt("8daysscore");
						userProfileObj.following = respObj.optInt("following");
						userProfileObj.followers = respObj.optInt("followers");
						userProfileObj.myreviews = respObj.optInt("myreviews");
						userProfileObj.mycheckins = respObj.optInt("mycheckins");
						userProfileObj.myfaves = respObj.optInt("myfaves");
						
						userProfileMap.put(member_id, userProfileObj);
						lastUpdateTimeMap.put(Const.URL_USERPROFILE+"?member_id="+member_id, System.currentTimeMillis());
					}
					appEx.sendBroadcast(intent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
				}
			}
		}).start();
	}	
		
	/**
	 * Hands over the cached list and removes it from the map, so a second call returns null until
	 * the next following-list request stores it again.
	 */
	public List<UserObj> getUserFollowingList(int member_id){
		return userFollowingMap.remove(member_id);
	}
	/**
	 * Hands over and removes the cached follower list, so each stored list can be taken only once.
	 */
	public List<UserObj> getUserFollowerList(int member_id){
		return userFollowerMap.remove(member_id);
	}
	public List<UserObj> getUserFollowingAndFollowerList(){
		return userFollowingNFollowerList;
	}
	/**
	 * Stores the member's followers on status 0, or drops the entry when the list is empty. The
	 * timestamp uses the bare endpoint key and is written for every parsed status, not per member.
	 */
	public void sendUserFollowerListRequest(final int member_id){
		AppLog.log("sendUserFollowerListRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String parameters = getContentMandatoryParameters();
					parameters += "&member_id="+member_id;
					String response = ConnectionMgr.postData(Const.URL_USERFOLLOWERLIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					
					Intent intent = new Intent("EVENT_FOLLOWERLIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status){
						case 0:
							JSONArray itemsArray = respObj.optJSONArray("items");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<UserObj> userFollowerList = processJSONFollowList(itemsArray);
								userFollowerMap.put(member_id, userFollowerList);
							}else{
								userFollowerMap.remove(member_id);
							}										
							break;
						case 3:
						case 5:
						case 6:
							MySession.getInstance().reset();
							break;
					}
					lastUpdateTimeMap.put(Const.URL_USERFOLLOWERLIST, System.currentTimeMillis());
					appEx.sendBroadcast(intent);
				}catch(Exception ex){
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();	
	}	
	
	/**
	 * Without a username the cached list is cleared before the request and replaced by the first
	 * page. With a username the name is URL-encoded as UTF-8 and each page of matches is appended,
	 * unless the list is null, in which case that page replaces it.
	 */
	public void sendUserFollowingAndFollowerListRequest(final int member_id, final String username){
		AppLog.log("sendUserFollowingAndFollowerListRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String parameters = getContentMandatoryParameters();
					parameters += "&member_id="+member_id;
					if (username != null && !username.equals("")){
						parameters += "&username="+URLEncoder.encode(username,"utf-8");
					}else{
						userFollowingNFollowerList = null;
					}
					String response = ConnectionMgr.postData(Const.URL_USERFOLLOWINGNFOLLOWERLIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					
					Intent intent = new Intent("EVENT_FOLLOWINGNFOLLOWERLIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status){
						case 0:
							// The load-more flag is required only on status 0; other statuses
							// leave the previous flag in place.
							my8daysfriendsHasMore = respObj.getBoolean("loadmore");
							
							JSONArray itemsArray = respObj.optJSONArray("items");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<UserObj> tmplist = processJSONFollowList(itemsArray);
								if (username == null || username.equals("") || userFollowingNFollowerList == null){
									userFollowingNFollowerList = tmplist;
								}else{
									userFollowingNFollowerList.addAll(tmplist);
								}
							}else if (username == null || username.equals("")){
								userFollowingNFollowerList = null;
							}										
							break;
						case 3:
						case 5:
						case 6:
							MySession.getInstance().reset();
							break;
					}
					lastUpdateTimeMap.put(Const.URL_USERFOLLOWINGNFOLLOWERLIST, System.currentTimeMillis());
					appEx.sendBroadcast(intent);
				}catch(Exception ex){
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();	
	}	
	/**
	 * Loads whom a member follows. When that member is the logged-in user, the ids are also copied
	 * into MySession.myfollowinglist, or it is set to null on an empty reply, so the session's
	 * follow state tracks this response.
	 */
	public void sendUserFollowingListRequest(final int member_id){
		AppLog.log("sendUserFollowingListRequest:");
		new Thread(new Runnable() {
			public void run() {
				try{
					String parameters = getContentMandatoryParameters();
					parameters += "&member_id="+member_id;
					String response = ConnectionMgr.postData(Const.URL_USERFOLLOWINGLIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					
					Intent intent = new Intent("EVENT_FOLLOWINGLIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status){
						case 0:
							JSONArray itemsArray = respObj.optJSONArray("items");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<UserObj> userFollowingList = processJSONFollowList(itemsArray);
								userFollowingMap.put(member_id, userFollowingList);
								if (MySession.getInstance().member_id == member_id){
									List<Integer> newList = new LinkedList<Integer>();
									for(UserObj tmp : userFollowingList){
										newList.add(tmp.member_id);
									}
									MySession.getInstance().myfollowinglist = newList;
								}
							}else{
								userFollowingMap.remove(member_id);
								if (MySession.getInstance().member_id == member_id){
									MySession.getInstance().myfollowinglist = null;
								}
							}										
							break;
						case 3:
						case 5:
						case 6:
							MySession.getInstance().reset();
							break;
					}
					lastUpdateTimeMap.put(Const.URL_USERFOLLOWINGLIST, System.currentTimeMillis());
					appEx.sendBroadcast(intent);
				}catch(Exception ex){
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();	
	}	
	/**
	 * Parses follow rows; every key is required, so a single incomplete row aborts the whole list.
	 */
	private List<UserObj> processJSONFollowList(JSONArray array) throws JSONException{
		List<UserObj> followList  = new LinkedList<UserObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject tmpObj = array.getJSONObject(i);
				UserObj followObj = new UserObj();
				followObj.member_id = tmpObj.getInt("member_id");
				followObj.username = tmpObj.getString("username");
				followObj.displayimage = tmpObj.getString("displayimage");
				followObj.gender = tmpObj.getString("gender");
				followObj.myfollowers = tmpObj.getInt("myfollowers");
				followObj.myfollowings = tmpObj.getInt("myfollowings");
				followList.add(followObj);
			}
		}
		
		return followList;
	}
	/**
	 * Parses review rows into EateryReviewObj; every key is required, so a row missing one aborts
	 * the whole list.
	 */
	private List<EateryReviewObj> processJSONReviewList(JSONArray array) throws JSONException{
		List<EateryReviewObj> returnList  = new LinkedList<EateryReviewObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject tmpObj = array.getJSONObject(i);
				EateryReviewObj reviewobj = new EateryReviewObj();
				reviewobj.activity_id = tmpObj.getLong("activity_id");
				reviewobj.member_id = tmpObj.getInt("member_id");
				reviewobj.username = tmpObj.getString("username");
				reviewobj.displayimage = tmpObj.getString("displayimage");
				reviewobj.message = tmpObj.getString("message");
				// dump the raw bytes of the first message for special character debugging
				if (i==0){
					// getBytes() without an argument uses the platform default charset, so the
					// logged byte values depend on that setting.
					byte[] byarr2 = reviewobj.message.getBytes();
					for (int z=0; z<byarr2.length; z++){
						AppLog.log("reviewobj:message["+z+"]"+byarr2[z]);
					}
				}
				
				reviewobj.date = tmpObj.getString("date");
				reviewobj.isrecommended = tmpObj.getBoolean("isrecommended");
				reviewobj.gender = tmpObj.getString("gender");
				
				returnList.add(reviewobj);
			}
		}
		
		return returnList;
	}
		
	
	//for says comment list
	public void send8DaysSaysCommentList(final long says_id, final long comment_id){
		// Loads one page of comments on a says entry. A comment_id of 0 asks for the first page,
		// which replaces the cached list; a positive comment_id appends the next page when a list
		// is already cached.
		String tmpparameters = getContentMandatoryParameters()+"&says_id="+says_id+"&comment_id="+comment_id;
		if (MySession.getInstance().isUserLogon()){
			tmpparameters += "&member_id="+MySession.getInstance().member_id;
		}
		final String parameters = tmpparameters;
		new Thread(new Runnable() {
			public void run() {
				try{
					String response = ConnectionMgr.postData(Const.URL_8DAYSSAYSCOMMENTS, getContentMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);
					
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					boolean loadmore = respObj.getBoolean("loadmore");
					// "liked" is optional and defaults to false; it is both broadcast as
					// DATA_LIKED and copied into the cached objects.
					boolean liked = respObj.optBoolean("liked", false);
					AppLog.log("liked>>"+liked);
					
					Intent stopIntent = new Intent("EVENT_RELOAD_8DAYSSAYSCOMMENT");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					stopIntent.putExtra("DATA_LIKED", liked);
					
					switch(status){
						case 0:
							// On status 0 both counters are required, so a reply without them is
							// reported as EVENT_HTTP_EXCEPTION.
							int commentcounter = respObj.getInt("commentcounter");
							int likecounter = respObj.getInt("likecounter");
							String says_text = respObj.optString("says_text", "");
							// Details are cached in eightDaysSaysMap only when the reply has
							// non-empty says_text; otherwise an earlier entry for this says_id
							// stays.
							if (says_text != null && !says_text.equals("")){
								String video_id = respObj.optString("video_id");
								String image = respObj.optString("image");
								String says_date = respObj.optString("says_date");
								boolean showflag = respObj.optBoolean("showflag");
								long eatery_id = respObj.optLong("eatery_id");
								boolean is8dayspick = respObj.optBoolean("is8dayspick");
								String eatery_name = respObj.optString("eatery_name");
								EightDaysSaysSObj saysObj = new EightDaysSaysSObj();
								saysObj.eatery_id = eatery_id;
								saysObj.image = image;
								saysObj.says_text = says_text;
								saysObj.says_date = says_date;
								saysObj.likecounter = likecounter;
								saysObj.commentcounter = commentcounter;
								saysObj.says_id = says_id;
								saysObj.showflag = showflag;
								saysObj.liked = liked;
								saysObj.video_id = video_id;
								saysObj.is8dayspick = is8dayspick;
								saysObj.eatery_name = eatery_name;
								eightDaysSaysMap.put(says_id, saysObj);
							}
							// Copies the server's counters and liked flag into the matching
							// feed-list entry, so the feed shows the same numbers as the comment
							// screen.
							update8DaysSaysCommentLikeCounter(says_id, commentcounter, likecounter, liked);
							
							
							JSONArray itemsArray = respObj.optJSONArray("usercomments");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<UserCommentObj> commentList = processJSONCommentList(itemsArray);
								List<UserCommentObj> tmp = null;
								if (says_id > 0){
									tmp = usercommentMap.get(says_id);
								}
								// The says_id > 0 test means an id of 0 never merges with a cached
								// list and always replaces it.
								if (tmp != null && comment_id > 0){
									tmp.addAll(commentList);
								}else{
									usercommentMap.put(says_id, commentList);
								}
							}
							break;
					}
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}
		
	/**
	 * Parses comment rows; every field is read with an opt call, so missing keys become 0 or ""
	 * instead of failing the list.
	 */
	private List<UserCommentObj> processJSONCommentList(JSONArray array) throws JSONException{
		List<UserCommentObj> activityList = new LinkedList<UserCommentObj>();
		if (array != null && array.length() > 0){
			for(int i=0; i<array.length(); i++){
				JSONObject respObj = array.getJSONObject(i);
				UserCommentObj commentObj = new UserCommentObj();
				commentObj.comment_id = respObj.optLong("comment_id");
				commentObj.member_id = respObj.optInt("member_id");
				commentObj.username = respObj.optString("username");
				commentObj.displayimage = respObj.optString("displayimage");
				commentObj.gender = respObj.optString("gender");
				commentObj.usercomment = respObj.optString("usercomment");
				commentObj.usercomment_date = respObj.optString("usercomment_date");
				
				activityList.add(commentObj);
			}
		}
		
		return activityList;
	}
	
	public List<UserCommentObj> get8DaysSaysComments(long says_id){
		return usercommentMap.get(says_id);
	}
	/**
	 * Raises the comment counter of the first feed entry with this says_id by one;
	 * eightDaysSaysMap is not touched, and nothing happens if the list is null or has no match.
	 */
	void add8DaysSaysComment(long says_id){
		
		if (eightDaysSaysList == null){
			return;
		}
		for(EightDaysSaysObj tmp : eightDaysSaysList){
			if (tmp.says_id == says_id){
				tmp.commentcounter += 1;
				return;
			}
		}
	}
	/**
	 * Removes the first cached comment with this id, then lowers both counters. The map copy is
	 * decremented only while it is above 0, and the feed copy is clamped back to 0, so neither
	 * goes negative: a counter at 0 stays at 0.
	 */
	void delete8DaysSaysComment(long says_id, long comment_id){
		List<UserCommentObj> obj = usercommentMap.get(says_id);
		if (obj != null){
			for (int i=0;i<obj.size();i++){
				if (obj.get(i).comment_id == comment_id){
					obj.remove(i);
					break;
				}
			}
		}
		EightDaysSaysSObj sObj = eightDaysSaysMap.get(says_id);
		if (sObj != null && sObj.commentcounter > 0){
			sObj.commentcounter -= 1;
		}
		if (eightDaysSaysList == null){
			return;
		}
		for(EightDaysSaysObj tmp : eightDaysSaysList){
			if (tmp.says_id == says_id){
				tmp.commentcounter -= 1;
				if (tmp.commentcounter < 0){
					tmp.commentcounter = 0;
				}
				return;
			}
		}
	}
	
	//for activity like		
	void updateActivityLikeCounter(long activity_id, byte action){
		// An action of 1 marks the activity liked and adds one, 0 unmarks it and subtracts one,
		// and any other value changes nothing. The put stores back the same object it read.
		ActivityObj tmp = activityMap.get(activity_id);
		if (tmp != null && tmp.activity_id == activity_id){
			if (action == 1){
				tmp.liked = true;
				tmp.likecounter += 1;
			}else if (action == 0){
				tmp.liked = false;
				tmp.likecounter -= 1;
			}
			activityMap.put(activity_id, tmp);
		}
	}
	
	//for says like		
	void update8DaysSaysLikeCounter(long says_id, short action){
		// Same action rule as updateActivityLikeCounter, applied to the first feed entry with this
		// says_id; the count is not clamped, so 0 minus one gives -1.
		if (eightDaysSaysList == null){
			return;
		}
		for(EightDaysSaysObj tmp : eightDaysSaysList){
			if (tmp.says_id == says_id){
				if (action == 1){
					tmp.liked = true;
					tmp.likecounter += 1;
				}else if (action == 0){
					tmp.liked = false;
					tmp.likecounter -= 1;
				}
				break;
			}
		}
	}
	
	//for activity comment	
	void updateActivityCommentCounter(long activity_id, byte action){
		// Unlike the like update, any action other than 1 decrements, and there is no floor: a
		// counter of 0 becomes -1.
		ActivityObj activityObj = activityMap.get(activity_id);
		if (activityObj != null && activityObj.activity_id == activity_id){
			if (action == 1){
				activityObj.commentcounter++;
			}else{
				activityObj.commentcounter--;
			}
			activityMap.put(activity_id, activityObj);
		}
	}

	/**
	 * Overwrites the cached entry with server values instead of adjusting it, so repeated calls
	 * with the same reply leave it unchanged.
	 */
	void update8DaysSaysCommentLikeCounter(long says_id, int commentcounter, int likecounter, boolean liked){
		if (eightDaysSaysList == null){
			return;
		}
		for(EightDaysSaysObj tmp : eightDaysSaysList){
			if (tmp.says_id == says_id){
				tmp.liked = liked;
				tmp.commentcounter = commentcounter;
				tmp.likecounter = likecounter;
				break;
			}
		}
	}
	
	/**
	 * The activity's counter is lowered first, whether or not the comment is found in the cached
	 * list.
	 */
	public void deleteActivityComment(long activity_id, long comment_id){
		updateActivityCommentCounter(activity_id, (byte)0);
		List<UserCommentObj> obj = activityCommentMap.get(activity_id);
		if (obj != null){
			for (int i=0;i<obj.size();i++){
				if (obj.get(i).comment_id == comment_id){
					obj.remove(i);
					return;
				}
			}
		}
		
	}
	
	//for activity comment	
	public List<UserCommentObj> getActivityComments(long activity_id){
		// Returns the live cached list, or null when none is cached or the soft cache no longer
		// holds it.
		return activityCommentMap.get(activity_id);
	}
	/**
	 * Loads one page of comments on an activity. On status 0 the activity itself is rebuilt from
	 * the same reply, then comments are stored: a positive comment_id appends to a cached list,
	 * otherwise the page replaces it. "loadmore" is optional here and defaults to false.
	 */
	public void sendActivityCommentList(final long activity_id, final long comment_id){
		new Thread(new Runnable() {
			public void run() {
				try{
					String parameters = "activity_id="+activity_id+"&comment_id="+comment_id;
					if (MySession.getInstance().isUserLogon()){
						parameters += "&member_id="+MySession.getInstance().member_id;
					}
					
					String response = ConnectionMgr.postData(Const.URL_ACTIVITYCOMMENTS, getContentMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);
					JSONObject respObj = new JSONObject(response);
					int status = respObj.getInt("status");
					String statusdesc = respObj.getString("statusdesc");
					boolean loadmore = respObj.optBoolean("loadmore", false);
					
					Intent stopIntent = new Intent("EVENT_RELOAD_ACTIVITYCOMMENT");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					
					switch(status){
						case 0:
							processJSONActivityObject(activity_id, respObj);
							
							JSONArray itemsArray = respObj.optJSONArray("usercomments");
							if (itemsArray !=  null && itemsArray.length() > 0){
								List<UserCommentObj> commentList = processJSONCommentList(itemsArray);
								List<UserCommentObj> tmp = null;
								if (activity_id > 0){
									tmp = activityCommentMap.get(activity_id);
								}
								if (tmp != null && comment_id > 0){
									tmp.addAll(commentList);
								}else{
									activityCommentMap.put(activity_id, commentList);
								}
							}
							break;
					}
					appEx.sendBroadcast(stopIntent);
				}catch(Exception ex){
					AppLog.log("run:exception:"+ex);
					Intent intent = new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}
		}).start();
	}	
	/**
	 * Removes the review from the cached review list and its id from the eatery's activity list,
	 * then clears the eatery-detail timestamp so the next isSendEateryDetail returns true.
	 */
	public void deleteEateryReview(long eatery_id, long activity_id){

		List<EateryReviewObj> obj = eateryreviewMap.get(eatery_id);
		if (obj != null){
			for (int i=0; i<obj.size(); i++){
				if (obj.get(i).activity_id == activity_id){
					obj.remove(i);
					break;
				}
			}
		}
		List<Long> actObj = eateryactivityMap.get(eatery_id);
		if (actObj != null){
			for (int i=0; i<actObj.size(); i++){
				// The cast unboxes the stored Long, so the test compares numeric values; comparing
				// two Long objects with == would compare references.
				if ((long)actObj.get(i) == activity_id){
					actObj.remove(i);
					break;
				}
			}
		}
		// getInstance returns this same singleton once it exists, so this call acts on the current
		// object.
		ContentAPIManager.getInstance(appEx).removeLastUpdatedTimeForEatery(eatery_id);
	}

	/**
	 * Returns the list set by the last status-0 liked-people reply, or null if that reply had no
	 * items.
	 */
	public List<UserObj> getLikedFoodiesList(){
		return likedFoodies;
	}
	
	/**
	 * Returns details cached by send8DaysSaysCommentList, or null when no comment reply with
	 * says_text has been seen for this id.
	 */
	public EightDaysSaysSObj getEightDaysSaysSObj(long says_id){
		return eightDaysSaysMap.get(says_id);
	}
}
