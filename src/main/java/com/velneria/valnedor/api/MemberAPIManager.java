/*
 * Wraps the member-only server calls: each send method starts a worker thread, posts form-encoded
 * parameters, parses the JSON reply and usually reports back through an Android broadcast whose
 * action names the call. Most requests begin with the signed prefix from
 * getMemberMandatoryParameters, which is built from the session id and a fresh request time.
 * Replies update two kinds of shared state: fields on MySession, and the lists, settings and deal
 * cache held by the single instance here, which the getters expose. The result broadcast is sent
 * after these fields are written. Paired isSend methods compare timestamps in lastUpdateTimeMap so
 * screens can skip refetching data loaded within the last one or five minutes.
 */
package com.velneria.valnedor.api;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.velneria.connection.ConnectionMgr;
import com.velneria.connection.UrlEncodedFormPost;
import com.velneria.datastorage.SoftCache;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealDetailObj;
import com.velneria.valnedor.object.DealObj;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.valnedor.object.JustForMeDealObj;
import com.velneria.valnedor.object.MyEateryObj;
import com.velneria.valnedor.object.MyProfileObj;
import com.velneria.valnedor.object.NotificationObj;
import com.velneria.valnedor.object.SettingObj;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance. The list fields are replaced as whole objects by worker
 * threads and read back through the plain getters.
 */
public class MemberAPIManager {
	private static MemberAPIManager mgr = null;
	private ApplicationEx appEx = null;

	/**
	 * Maps a request key to the System.currentTimeMillis() of its last recorded fetch. Most keys
	 * are endpoint URL constants. Deal details use URL_DEALDETAIL+"?"+deal_id+":"+coupon_id, for
	 * example "...?15:7". reset clears the map, so afterwards every isSend check returns true.
	 */
	private Hashtable<String, Long> lastUpdateTimeMap = new Hashtable<String, Long>();
	private List<MyEateryObj>myFavoriteList=null;
	private List<MyEateryObj>myBucketList=null;
	
	/**
	 * Starts as an empty list rather than null, unlike the other lists, so appRelaunch can clear
	 * it in place. After reset it becomes null, and the next following-activity reply replaces it.
	 */
	private List<Long>myFollowingActivityList=new LinkedList<Long>();
	private List<DealObj>myPublicDealsList=null;
	private List<JustForMeDealObj>myJustForMeDealsList=null;
	private List<JustForMeDealObj>myDealsFilterResultList=null;
	/**
	 * Caches deal details under the key deal_id+":"+coupon_id, for example "15:0" for a public
	 * deal fetched with coupon 0 and "15:7" for coupon 7. Unlock and redeem results patch entries
	 * here.
	 */
	private SoftCache<String , DealDetailObj>dealMap=new SoftCache<String , DealDetailObj>();
	/**
	 * Activity ids in page order. Null until the first non-empty page arrives and again after
	 * reset.
	 */
	private List<Long>myActivityList=null;
	private List<UserObj>searchUsers=null;
	/**
	 * Parsed notifications in page order. sendMyNotificationList appends to it or replaces it, and
	 * readNotification flips flags on it in place.
	 */
	private List<NotificationObj>myNotificationList=null;
	/**
	 * Null until a successful settings reply, and set back to null by a non-zero settings status
	 * or by reset.
	 */
	private SettingObj settingObj=null;
	/**
	 * Private so that the only way in is getInstance.
	 */
	private MemberAPIManager(ApplicationEx appEx)
	{
		this.appEx=appEx;
	}
	
	/**
	 * Empties the followed-members activity feed and leaves every other list, cache and timestamp
	 * in place. An empty list is not null, so isSendMyFollowingActivityList still goes by the
	 * one-minute timestamp. The null check covers the state after reset, which sets this field to
	 * null.
	 */
	public void appRelaunch(){
		try{
			if(myFollowingActivityList!=null){
				myFollowingActivityList.clear();
			}	
		}catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Drops all member data held here. Every list and the settings become null, and the timestamp
	 * map and deal cache are emptied. As a result the getters return null and the isSend checks
	 * return true until new replies arrive. MySession is not touched by this method.
	 */
	public void reset(){
		try{
			myFavoriteList=null;
			myBucketList=null;
			myFollowingActivityList=null;
			myPublicDealsList=null;
			myJustForMeDealsList=null;
			myDealsFilterResultList=null;			
			myActivityList=null;
			searchUsers=null;
			myNotificationList=null;
			settingObj=null;
			if(this.lastUpdateTimeMap!=null)
				this.lastUpdateTimeMap.clear();
			if(dealMap!=null)
				dealMap.clear();
		}catch(Exception e)
		{
			
		}
	}
	/**
	 * Creates the one instance lazily. Only the ApplicationEx passed on the first call is kept;
	 * arguments on later calls are ignored.
	 */
	public static MemberAPIManager getInstance(ApplicationEx appEx)
	{
		if(mgr==null)
		{
			mgr=new MemberAPIManager(appEx);
		}
		return mgr;
	}
	
	/**
	 * Reads the Settings.Secure ANDROID_ID through the application's content resolver. Member
	 * requests send it as deviceid, URL-encoded in the string form and raw in the multipart form.
	 */
	String getDeviceID()
	{
		return Settings.Secure.getString(appEx.getContentResolver(),
				Settings.Secure.ANDROID_ID); 
	}
	
	
	/**
	 * Joins Build.BRAND and Build.MODEL with a slash. The result is sent as useragent.
	 */
	String getUserAgent()
	{
		return Build.BRAND+"/"+Build.MODEL;
	}
	
	/**
	 * Builds the common signed prefix for member requests. The result has no trailing ampersand,
	 * so callers append extra fields with a leading "&". Example for member 42:
	 * device=1&deviceid=<encoded id>&appversion=3&useragent=<encoded
	 * brand/model>&requestdate=<encoded time>&sessionid=<id>&requestid=<digest>&member_id=42. The
	 * time and requestid are computed again on every call.
	 */
	private String getMemberMandatoryParameters()
	{
		String parameters="device=1&deviceid="+PreloginAPIManager.encodeParam(getDeviceID())+"&appversion=3&useragent="+PreloginAPIManager.encodeParam(getUserAgent())+"&";
		  
		// The request time is taken once and used both as the sent requestdate and inside the
		// requestid input, so within one call the two always agree.
		String requestdate=Tools.getAPICurrentDateTime();
		
		// The requestid input is the session id, then the request time, then a fixed suffix,
		// concatenated in that order and passed through Tools.encryptPassword. Changing the order
		// or the suffix changes every requestid.
		String key=MySession.getInstance().sessionid+requestdate+"SALT_PLACEHOLDER";
		String requestid=Tools.encryptPassword(key);
		
		parameters+="requestdate="+PreloginAPIManager.encodeParam(requestdate)+"&";
		// The session id is read from MySession at call time, so a session id renewed by
		// sendMyProfileRequest is picked up by the next request.
		parameters+="sessionid="+MySession.getInstance().sessionid+"&";
		parameters+="requestid="+requestid+"&";
		parameters+="member_id="+MySession.getInstance().member_id;
		return parameters;
	}
	
	/**
	 * Posts a like or unlike for one says item on a worker thread. On status 0 the local counter
	 * in ContentAPIManager is adjusted with the same action byte. Status 3, 5 or 6 resets
	 * MySession and broadcasts EVENT_USERSTATUSCHANGED. Any exception, including a non-JSON reply
	 * or a missing status or statusdesc, is reported only as EVENT_HTTP_EXCEPTION.
	 */
	public void send8DaysSaysLikedAction(final long says_id,final byte action)
	{
		AppLog.log("send8DaysSaysLikedAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&says_id="+says_id+"&action="+action;
					String response=ConnectionMgr.postData(Const.URL_8DAYSSAYSLIKED, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					// The result intent carries the action and the says id back, so the screen
					// that started the call can match the reply to its item.
					Intent intent=new Intent("EVENT_8DAYSSAYSLIKED_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					intent.putExtra("DATA_ACTION", action);
					intent.putExtra("DATA_SAYS_ID", says_id);
					
					// Only status 0 changes local counters. Codes other than 0, 3, 5 and 6 just
					// pass through in DATA_STATUS.
					switch(status)
					{
						case 0:
							ContentAPIManager.getInstance(appEx).update8DaysSaysLikeCounter(says_id, action);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					// Sent after the session handling, so on status 3, 5 or 6 receivers get
					// EVENT_USERSTATUSCHANGED before this result.
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Follows the same flow as send8DaysSaysLikedAction, but for an activity item. Status 0 calls
	 * updateActivityLikeCounter, and the result goes out as EVENT_ACTIVITYLIKED_STATUS with
	 * DATA_ACTIVITY_ID.
	 */
	public void sendActivityLikedAction(final long activity_id,final byte action)
	{
		AppLog.log("sendActivityLikedAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&activity_id="+activity_id+"&action="+action;
					String response=ConnectionMgr.postData(Const.URL_ACTIVITYLIKED, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_ACTIVITYLIKED_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					intent.putExtra("DATA_ACTION", action);
					intent.putExtra("DATA_ACTIVITY_ID", activity_id);
					
					switch(status)
					{
						case 0:
							ContentAPIManager.getInstance(appEx).updateActivityLikeCounter(activity_id, action);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Follows or unfollows another member. On status 0, action 1 adds the id to MySession's
	 * following list and any other action value removes it. The reply echoes the action and member
	 * id, and session codes are handled as in the like calls.
	 */
	public void sendFollowAction(final int member_id,final byte action)
	{
		AppLog.log("sendFollowAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&followingmember_id="+member_id+"&action="+action;
					String response=ConnectionMgr.postData(Const.URL_FOLLOWACTION, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_FOLLOW_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					intent.putExtra("DATA_ACTION", action);
					intent.putExtra("DATA_MEMBER_ID", member_id);
					
					switch(status)
					{
						case 0:
							if(action==1){
								MySession.getInstance().addMyFollowing(member_id);
							}else{
								MySession.getInstance().removeMyFollowing(member_id);
							}
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Returns true when the profile was never fetched, was fetched more than 300000 ms (five
	 * minutes) ago, or MySession has no first name. Example: fetched at t=1,000,000 ms, a check at
	 * 1,300,001 returns true and a check at 1,300,000 returns false, because the comparison is
	 * strict.
	 */
	public boolean isSendMyProfileRequest()
	{
		Long obj=lastUpdateTimeMap.get(Const.URL_MYPROFILE);
		return (obj==null||obj+300000L<System.currentTimeMillis()
				||MySession.getInstance().firstname==null||MySession.getInstance().firstname.equals(""));
	}
	
	/**
	 * runThread chooses whether the two-argument overload is called from a new thread or from the
	 * caller's thread. renewSessionId and sendSignal are passed through unchanged.
	 */
	public void sendMyProfileRequest(final boolean runThread,final boolean renewSessionId,final boolean sendSignal)
	{
		if(runThread){
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					sendMyProfileRequest(renewSessionId,sendSignal);					
				}				
			}).start();
		}else{
				sendMyProfileRequest(renewSessionId,sendSignal);					
		}
	}
	
	/**
	 * Fetches the member's profile and copies it field by field into MySession. renewSessionId
	 * adds renewsessionid=true, and a non-empty sessionid in the reply replaces the one used to
	 * sign later requests. sendSignal decides whether EVENT_MYPROFILE_STATUS is broadcast.
	 * Exceptions here are only logged; no broadcast is sent for them.
	 */
	public void sendMyProfileRequest(final boolean renewSessionId,final boolean sendSignal)
	{
		AppLog.log("sendMyProfileRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&member_id="+MySession.getInstance().member_id;
					
					if(renewSessionId)
					{
						parameters+="&renewsessionid=true";
					}
					
					String response=ConnectionMgr.postData(Const.URL_MYPROFILE, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
			 		
					Intent intent=new Intent("EVENT_MYPROFILE_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);

					// Scalar fields use optString and optInt, so a missing key writes an empty
					// string or 0 instead of failing the whole update.
					if(status==0)
					{
						MySession.getInstance().username=respObj.optString("username");
						MySession.getInstance().displayimage=respObj.optString("displayimage");
						MySession.getInstance().firstname=respObj.optString("firstname");
						MySession.getInstance().bios=respObj.optString("bios");
						MySession.getInstance().dob=respObj.optString("dob");
						MySession.getInstance().country=respObj.optString("country");
						MySession.getInstance().occupation=respObj.optString("occupation");
						MySession.getInstance().gender=respObj.optString("gender");
						MySession.getInstance().lastname=respObj.optString("lastname");
						MySession.getInstance().mobileno=respObj.optString("mobileno");
						MySession.getInstance().eightdaysscore=respObj.optInt("8daysscore");
						MySession.getInstance().following=respObj.optInt("following");
						MySession.getInstance().followers=respObj.optInt("followers");
						MySession.getInstance().favprice=respObj.optInt("favprice");
						MySession.getInstance().myreviews=respObj.optInt("myreviews");
						MySession.getInstance().mycheckins=respObj.optInt("mycheckins");
						MySession.getInstance().mydeals=respObj.optInt("mydeals");
						MySession.getInstance().myjfmdeals=respObj.optInt("myjfmdeals");
						MySession.getInstance().optin=(byte)respObj.optInt("optin");
						String sessionid=respObj.optString("sessionid");

						AppLog.log("NEW SESSION ID received");
						// An empty or missing sessionid keeps the current one, so a reply without
						// a new id leaves request signing unchanged.
						if(sessionid!=null&&!sessionid.equals(""))
						{
							MySession.getInstance().sessionid=sessionid;
						}
						
						// Each id list is rebuilt from scratch. A non-empty array becomes a fresh
						// LinkedList, and an empty or missing array sets the MySession field to
						// null, never to an empty list. Example: favfoodtypelist [3,7] gives a
						// two-element list and [] gives null. Elements use getInt or getLong, so a
						// non-numeric element throws, leaving the fields written before it in
						// place.
						JSONArray myfoodtypearray=respObj.optJSONArray("favfoodtypelist");
						if(myfoodtypearray!=null&&myfoodtypearray.length()>0)
						{
							MySession.getInstance().favfoodtypelist=new LinkedList<Integer>();
							for(int j=0;j<myfoodtypearray.length();j++)
							{
								MySession.getInstance().favfoodtypelist.add(myfoodtypearray.getInt(j));
							}
						}else{
							MySession.getInstance().favfoodtypelist=null;
						}
						
						JSONArray favlocationarray=respObj.optJSONArray("favlocationlist");
						if(favlocationarray!=null&&favlocationarray.length()>0)
						{
							MySession.getInstance().favlocationlist=new LinkedList<Integer>();
							for(int j=0;j<favlocationarray.length();j++)
							{
								MySession.getInstance().favlocationlist.add(favlocationarray.getInt(j));
							}
						}else{
							MySession.getInstance().favlocationlist=null;
						}
						
						JSONArray myfavesarray=respObj.optJSONArray("myfaveslist");
						if(myfavesarray!=null&&myfavesarray.length()>0)
						{
							MySession.getInstance().myfaveslist=new LinkedList<Long>();
							for(int j=0;j<myfavesarray.length();j++)
							{
								MySession.getInstance().myfaveslist.add(myfavesarray.getLong(j));
							}
						}else{
							MySession.getInstance().myfaveslist=null;
						}
						
						JSONArray mybucketsarray=respObj.optJSONArray("mybucketslist");
						if(mybucketsarray!=null&&mybucketsarray.length()>0)
						{
							MySession.getInstance().mybucketslist=new LinkedList<Long>();
							for(int j=0;j<mybucketsarray.length();j++)
							{
								MySession.getInstance().mybucketslist.add(mybucketsarray.getLong(j));
							}
						}else{
							MySession.getInstance().mybucketslist=null;
						}
						
						JSONArray myfollowerlistarray=respObj.optJSONArray("myfollowinglist");
						if(myfollowerlistarray!=null&&myfollowerlistarray.length()>0)
						{
							MySession.getInstance().myfollowinglist=new LinkedList<Integer>();
							for(int j=0;j<myfollowerlistarray.length();j++)
							{
								MySession.getInstance().myfollowinglist.add(myfollowerlistarray.getInt(j));
							}
						}else{
							MySession.getInstance().myfollowinglist=null;
						}
						
						// The timestamp is stored only on status 0, after every field is written,
						// so isSendMyProfileRequest keeps returning true after failed replies.
						lastUpdateTimeMap.put(Const.URL_MYPROFILE, System.currentTimeMillis());
					}	 
					
					// The session reset runs before the optional result broadcast, so a listener
					// to EVENT_MYPROFILE_STATUS already sees the cleared session.
					switch(status)
					{
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					if(sendSignal){
						appEx.sendBroadcast(intent);
					}
				}catch(Exception e)
				{
					AppLog.log("run:exception:"+e);
				}
			}}).start();		
	}
	
	/**
	 * Loads the seven notification switches into settingObj. All seven keys are read with
	 * getBoolean, so a status 0 reply missing any of them throws. In that case the exception is
	 * only logged, settingObj keeps its old value and no broadcast is sent. A non-zero status sets
	 * settingObj to null before EVENT_MYSETTINGS_STATUS goes out.
	 */
	public void sendMySettingsRequest()
	{
		AppLog.log("sendMySettingsRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					
					String response=ConnectionMgr.postData(Const.URL_MYSETTINGS, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_MYSETTINGS_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					
					if(status==0)
					{
						// Arguments follow the order of the SettingObj constructor, so the key
						// order here must match that constructor.
						settingObj=new SettingObj(respObj.getBoolean("new8dayssays_status"), 
								respObj.getBoolean("newpublicdeal_status"),
								respObj.getBoolean("newjfmdeal_status"),
								respObj.getBoolean("followme_status"),
								respObj.getBoolean("sendmegift_status"),
								respObj.getBoolean("likeorcommentmypost_status"),
								respObj.getBoolean("commentafterme_status"));
						lastUpdateTimeMap.put("EVENT_MYSETTINGS_STATUS", System.currentTimeMillis());
					}else{
						settingObj=null;
					}
					
					switch(status)
					{
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					AppLog.log("run:exception:"+e);
				}
			}}).start();		
	}
	
	
	/**
	 * Sends only the switches whose byte is zero or more; a negative byte leaves that setting out
	 * of the request. Example: followme_status=1 with the other six at -1 appends just
	 * &followme_status=1. The reply intent echoes all seven bytes, negative ones included.
	 * settingObj is not changed here, so getMySettingObj shows the old values until
	 * sendMySettingsRequest runs again.
	 */
	public void sendUpdateSettingsRequest(final byte  new8dayssays_status,final byte newpublicdeal_status,
			final byte newjfmdeal_status,final byte followme_status, 
			final byte sendmegift_status,final byte likeorcommentmypost_status,
			final byte commentafterme_status)
	{
		AppLog.log("sendUpdateSettingsRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					if(followme_status>=0){
						parameters+="&followme_status="+followme_status;
					}
					if(newjfmdeal_status>=0){
						parameters+="&newjfmdeal_status="+newjfmdeal_status;
					}
					if(new8dayssays_status>=0){
						parameters+="&new8dayssays_status="+new8dayssays_status;
					}
					if(newpublicdeal_status>=0){
						parameters+="&newpublicdeal_status="+newpublicdeal_status;
					}
					if(commentafterme_status>=0){
						parameters+="&commentafterme_status="+commentafterme_status;
					}
					if(likeorcommentmypost_status>=0){
						parameters+="&likeorcommentmypost_status="+likeorcommentmypost_status;
					}
					if(sendmegift_status>=0){
						parameters+="&sendmegift_status="+sendmegift_status;	
					}
					
					String response=ConnectionMgr.postData(Const.URL_UPDATESETTINGS, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_UPDATESETTINGS_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					intent.putExtra("followme_status", followme_status);
					intent.putExtra("newjfmdeal_status", newjfmdeal_status);
					intent.putExtra("newpublicdeal_status", newpublicdeal_status);
					intent.putExtra("new8dayssays_status",new8dayssays_status);
					intent.putExtra("sendmegift_status", sendmegift_status);
					intent.putExtra("likeorcommentmypost_status", likeorcommentmypost_status);
					intent.putExtra("commentafterme_status", commentafterme_status);
					
					switch(status)
					{
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Returns the eateries from the last favourites reply. It is null before a non-empty reply,
	 * after an empty one, and after reset.
	 */
	public List<MyEateryObj>getMyFavoriteList()
	{
		return this.myFavoriteList;
	}
	
	/**
	 * Returns the eateries from the last bucket-list reply. Null means no reply yet, an empty
	 * reply, or a reset.
	 */
	public List<MyEateryObj>getMyBucketList()
	{
		return this.myBucketList;
	}
	
	/**
	 * Returns the users from the last search reply. An empty result or a reset leaves it null.
	 */
	public List<UserObj>getSearchUsersList()
	{
		return this.searchUsers;
	}
	
	/**
	 * Fetches the bucket list, keeps the parsed eateries in myBucketList and mirrors their ids
	 * into MySession.mybucketslist, so the full objects and the id list stay in step.
	 */
	public void sendMyBucketListRequest()
	{
		AppLog.log("sendMyBucketListRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					
					String response=ConnectionMgr.postData(Const.URL_MYBUCKETLIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_MYBUCKETLIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					
					switch(status)
					{
						case 0:
							JSONArray itemsArray=respObj.optJSONArray("items");
							// An empty or missing items array sets both the list and the session
							// id list to null.
							if(itemsArray!=null&&itemsArray.length()>0){
								List<MyEateryObj>tmpList=MemberAPIManager.this.processJSONMyEateryList(itemsArray);
								myBucketList=tmpList;
								
								//ASSIGN MY BUCKET LIST
								List<Long>newBucketList=new LinkedList<Long>();
								// Walks the list that was just stored, so the session ids keep the
								// reply's order. Example: eateries with ids 5 and 9 give the ids
								// [5, 9].
								for(MyEateryObj tmp:myBucketList){
									newBucketList.add(tmp.id);
								}
								MySession.getInstance().mybucketslist=newBucketList;
								
							}else{
								myBucketList=null;
								MySession.getInstance().mybucketslist=null;
							}
							break;	
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					// The timestamp is written for every parsed reply, whatever its status, before
					// the broadcast.
					lastUpdateTimeMap.put(Const.URL_MYBUCKETLIST, System.currentTimeMillis());
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Fetches the favourites list and mirrors the eatery ids into MySession.myfaveslist. Empty and
	 * missing replies are handled the same way as in the bucket-list call.
	 */
	public void sendMyFavoriteListRequest()
	{
		AppLog.log("sendMyFavoriteListRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					
					String response=ConnectionMgr.postData(Const.URL_MYFAVORITELIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_MYFAVORITELIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status)
					{
						case 0:
							JSONArray itemsArray=respObj.optJSONArray("items");
							if(itemsArray!=null&&itemsArray.length()>0){
								List<MyEateryObj>tmpList=MemberAPIManager.this.processJSONMyEateryList(itemsArray);
								myFavoriteList=tmpList;
								
								//ASSIGN MY FAVORITE LIST
								List<Long>newList=new LinkedList<Long>();
								for(MyEateryObj tmp:myFavoriteList){
									newList.add(tmp.id);
								}
								MySession.getInstance().myfaveslist=newList;
								
							}else{
								myFavoriteList=null;
								MySession.getInstance().myfaveslist=null;
							}
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					// The timestamp is stored for any parsed reply, failed statuses included.
					lastUpdateTimeMap.put(Const.URL_MYFAVORITELIST, System.currentTimeMillis());
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Turns each items entry into a MyEateryObj using strict getters. If one entry is missing id,
	 * name, address, coordinates, thumbnail or is8dayspick, the call throws; the caller then
	 * broadcasts EVENT_HTTP_EXCEPTION and keeps its old list. calculateDistance runs for each
	 * entry after its latitude and longitude are set. A null or empty array gives an empty list,
	 * not null.
	 */
	private List<MyEateryObj> processJSONMyEateryList(JSONArray array) throws JSONException
	{
		List<MyEateryObj>eateryList=new LinkedList<MyEateryObj>();
		if(array!=null&&array.length()>0){
        	for(int i=0;i<array.length();i++)
        	{
                JSONObject tmpObj=array.getJSONObject(i);
                
                MyEateryObj eateryObj=new MyEateryObj();
                eateryObj.id=tmpObj.getLong("id");
                eateryObj.eatery_name=tmpObj.getString("eatery_name");
                eateryObj.address=tmpObj.getString("address");
                
                eateryObj.latitude=tmpObj.getString("latitude");
                eateryObj.longitude=tmpObj.getString("longitude");
                
                eateryObj.thumbnail=tmpObj.getString("thumbnail");
                eateryObj.is8dayspick=tmpObj.getBoolean("is8dayspick");
             
                //CALCULATE DISTANCE
                eateryObj.calculateDistance();
                eateryList.add(eateryObj);
        	}
			return eateryList;
		}else{
			return eateryList;
		}
	}
	
	/**
	 * Adds or removes one favourite. On status 0, action 1 adds the eatery to MySession's
	 * favourites and any other value removes it. myFavoriteList keeps its old entries until
	 * sendMyFavoriteListRequest runs again.
	 */
	public void sendMyFavoriteAction(final long eatery_id,final short action)
	{
		AppLog.log("sendMyFavoriteAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&eatery_id="+eatery_id+"&action="+action;
					
					String response=ConnectionMgr.postData(Const.URL_MYFAVORITEACTION, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_MYFAV_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					intent.putExtra("DATA_EATERY_ID", eatery_id);
					intent.putExtra("DATA_ACTION", action);
					
					switch(status)
					{
						case 0:
							if(action==1){
								MySession.getInstance().addMyFaves(eatery_id);
							}else{
								MySession.getInstance().removeMyFaves(eatery_id);
							}
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Adds or removes one bucket entry, with the same action rule as sendMyFavoriteAction. On
	 * status 0 only MySession's id list changes; myBucketList is not edited.
	 */
	public void sendMyBucketAction(final long eatery_id,final short action)
	{
		AppLog.log("sendMyBucketAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&eatery_id="+eatery_id+"&action="+action;
					
					String response=ConnectionMgr.postData(Const.URL_MYBUCKETACTION, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_MYBUCKET_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					intent.putExtra("DATA_EATERY_ID", eatery_id);
					intent.putExtra("DATA_ACTION", action);
					
					switch(status)
					{
						case 0:
							if(action==1){
								MySession.getInstance().addMyBucket(eatery_id);
							}else{
								MySession.getInstance().removeMyBucket(eatery_id);
							}
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Deletes several bucket entries in one request. On status 0 the ids are removed from
	 * MySession; myBucketList is left as it was.
	 */
	public void deleteBucketListAction(final List<Long> eateryList)
	{
		AppLog.log("sendMyFavoriteAction:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// Joins the ids with commas, adding a comma only after the first id. Example:
					// [3, 8, 21] gives "3,8,21", and an empty list sends eatery_ids= with no
					// value.
					String streatery_ids="";
					for(int i=0;i<eateryList.size();i++){
						streatery_ids+=(streatery_ids.equals("")?"":",")+eateryList.get(i);
					}
					
					String parameters=getMemberMandatoryParameters();
					parameters+="&eatery_ids="+streatery_ids;
					
					String response=ConnectionMgr.postData(Const.URL_DELETEBUCKETLIST, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_DELETEBUCKETLIST_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status)
					{
						case 0:
							MySession.getInstance().removeMyBucket(eateryList);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Posts a review. The message is URL-encoded as UTF-8, and isrecommended is sent as true or
	 * false. On status 0, MySession.myreviews is incremented so the profile count stays current
	 * without a refetch.
	 */
	public void sendPostReviewRequest(final long eatery_id,final String message,final boolean isrecommended)
	{
		AppLog.log("sendPostReviewRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					AppLog.log("message:"+message);
					// Logs each UTF-8 byte of the message before encoding, one log line per byte.
					byte[] byarr=message.getBytes("utf-8");
					for(int i=0;i<byarr.length;i++){
						AppLog.log("message["+i+"]"+byarr[i]);
					}
					String message2=URLEncoder.encode(message, "utf-8");
					String strurl=Const.URL_POSTREVIEW;
					String parameters=getMemberMandatoryParameters();
					parameters+="&eatery_id="+eatery_id+"&message="+message2+"&isrecommended="+isrecommended;
					
					String response=ConnectionMgr.postData(strurl, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					
					switch(status)
					{
					case 0:
						MySession.getInstance().myreviews++;
						break;
					case 3:
					case 5:
					case 6:
						MySession mySession=MySession.getInstance();
						mySession.reset();
						break;
				}
					// statusdesc is read after the status branch. A reply without it still applies
					// the counter change and then goes to the exception broadcast.
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_POSTREVIEW_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Posts a check-in as a form through UrlEncodedFormPost, optionally with a picture and a
	 * friend list. The form is signed the same way as getMemberMandatoryParameters, and it also
	 * sends emailaddress. The caller's status byte is sent as the status field; the reply's status
	 * is kept separately as resultStatus.
	 */
	public void sendPostCheckInRequest(final long eatery_id,final String message,final int crowdmeter,final byte[] picture,
			final byte status,final String[] friends)
	{
		AppLog.log("sendPostReviewRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					//POST CHECK-IN
					AppLog.log("sendUpdateMyProfile>>>> obj.picture != null");

					UrlEncodedFormPost formPost=new UrlEncodedFormPost();

					// The picture bytes are added to the form only when given; a null picture
					// sends the fields alone.
					if(picture!=null){
						formPost.addByteArray(picture);
					}

					formPost.addNameValuePair("device", "1");
					formPost.addNameValuePair("deviceid", getDeviceID());
					formPost.addNameValuePair("appversion", "3");
					formPost.addNameValuePair("useragent",getUserAgent());

					String requestdate=Tools.getAPICurrentDateTime();
					String key=MySession.getInstance().sessionid+requestdate+"SALT_PLACEHOLDER";
					String requestid=Tools.encryptPassword(key);

					formPost.addNameValuePair("requestdate", requestdate);
					formPost.addNameValuePair("member_id", ""+MySession.getInstance().member_id);
					formPost.addNameValuePair("emailaddress", MySession.getInstance().emailaddress);
					formPost.addNameValuePair("requestid", requestid);
					formPost.addNameValuePair("sessionid", MySession.getInstance().sessionid);

					formPost.addNameValuePair("eatery_id", ""+eatery_id);
					formPost.addNameValuePair("message", message);
					formPost.addNameValuePair("crowdmeter", ""+crowdmeter);
					formPost.addNameValuePair("status", ""+status);		
					if(friends!=null)
						formPost.addNameValuePair("friends", friends);

					String response=formPost.postForm(Const.URL_POSTCHECKIN);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					// created_date is read before the status, so every reply must carry it.
					// Without it getString throws and only EVENT_HTTP_EXCEPTION is sent, even for
					// a non-zero status.
					String created_date = respObj.getString("created_date");
					int resultStatus= respObj.getInt("status");
					
					switch(resultStatus)
					{
					case 0:
						MySession.getInstance().myreviews++;
						// A negative crowdmeter leaves the cached eatery alone. Otherwise, an
						// eatery already cached in ContentAPIManager gets the new reading and the
						// reply's created_date and is stored back. An eatery that is not cached is
						// not created here.
						if(crowdmeter>=0){
							EateryDetailObj obj=ContentAPIManager.getInstance(appEx).getEateryDetailObj(eatery_id);
							if(obj!=null){
								obj.crowdmeter=crowdmeter;
								obj.crowdmeter_date=created_date;
								ContentAPIManager.getInstance(appEx).setEateryDetailObj(obj);
							}
						}
						break;
					
					case 3:
					case 5:
					case 6:
						MySession mySession=MySession.getInstance();
						mySession.reset();
						appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
						break;
					}
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_POSTCHECKIN_STATUS");
					intent.putExtra("DATA_STATUS", resultStatus);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Sends a free-text message about an eatery, URL-encoded as UTF-8. No local state changes
	 * apart from the session reset on status 3, 5 or 6.
	 */
	public void sendTell8DaysRequest(final long eatery_id,final String message)
	{
		AppLog.log("sendTell8DaysRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String strurl=Const.URL_TELL8DAYS;
					String parameters=getMemberMandatoryParameters();
					parameters+="&eatery_id="+eatery_id+"&message="+URLEncoder.encode(message,"utf-8");
					
					String response=ConnectionMgr.postData(strurl, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					switch(status)
					{
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					Intent intent=new Intent("EVENT_TELL8DAYS_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Sends the edited profile as a form, signed like the check-in post. MySession is not updated
	 * from obj here; only the status comes back in EVENT_EDITMYPROFILE_STATUS, so the session
	 * keeps its old values until sendMyProfileRequest runs. Exceptions are logged and also
	 * broadcast as EVENT_HTTP_EXCEPTION.
	 */
	public void sendUpdateMyProfile(final MyProfileObj obj)
	{
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					//UPDATE MY PROFILE
					AppLog.log("sendUpdateMyProfile>>>> obj.picture != null");

					UrlEncodedFormPost formPost=new UrlEncodedFormPost();

					// Picture bytes go into the form only when obj has a picture.
					if(obj.picture!=null){
						formPost.addByteArray(obj.picture);
					}
					
					formPost.addNameValuePair("device", "1");
					formPost.addNameValuePair("deviceid", getDeviceID());
					formPost.addNameValuePair("appversion", "3");
					formPost.addNameValuePair("useragent",getUserAgent());

					String requestdate=Tools.getAPICurrentDateTime();
					String key=MySession.getInstance().sessionid+requestdate+"SALT_PLACEHOLDER";
					String requestid=Tools.encryptPassword(key);

					formPost.addNameValuePair("requestdate", requestdate);
					formPost.addNameValuePair("member_id", ""+MySession.getInstance().member_id);
					formPost.addNameValuePair("emailaddress", MySession.getInstance().emailaddress);
					formPost.addNameValuePair("requestid", requestid);
					formPost.addNameValuePair("sessionid", MySession.getInstance().sessionid);


					formPost.addNameValuePair("username", obj.username);
					// A null or empty password is left out of the form; a non-empty one is passed
					// through Tools.encryptPassword before it is sent.
					if(obj.password!=null&&!obj.password.equals(""))
						formPost.addNameValuePair("password", Tools.encryptPassword(obj.password));
					formPost.addNameValuePair("firstname", obj.firstname);
					formPost.addNameValuePair("lastname", obj.lastname);
					formPost.addNameValuePair("mobileno", obj.mobileno);
					formPost.addNameValuePair("dob", obj.dob);
					formPost.addNameValuePair("gender", ""+obj.gender);
					formPost.addNameValuePair("occupation", obj.occupation);
					formPost.addNameValuePair("country", obj.country);
					formPost.addNameValuePair("bios", obj.bios);

					// Food types and locations go through Tools.integerList2String, so each list
					// is sent as a single field value.
					formPost.addNameValuePair("foodtype", Tools.integerList2String(obj.favfoodtypelist));
					formPost.addNameValuePair("location", Tools.integerList2String(obj.favlocationlist));
					formPost.addNameValuePair("price", ""+obj.favprice);

					String response=formPost.postForm(Const.URL_UPDATEMYPROFILE);
					AppLog.log("sendUpdateMyProfile>>>> formPost :: "+formPost.toString());
					AppLog.log("UPDATE RESPONSE ::"+response);
					
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					
					switch(status)
					{
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					
					Intent editProfileIntent=new Intent("EVENT_EDITMYPROFILE_STATUS");
					editProfileIntent.putExtra("DATA_STATUS", status);
					editProfileIntent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(editProfileIntent);
				}catch (Exception e) {
					AppLog.log("run:exception:"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Returns true when the list is null, there is no timestamp, or the last fetch is at least
	 * 60000 ms (one minute) old. The comparison is <=, so a fetch exactly one minute old is due
	 * again.
	 */
	public boolean isSendMyActivityList()
	{
		return myActivityList==null||lastUpdateTimeMap.get(Const.URL_MYACTIVITY)==null||lastUpdateTimeMap.get(Const.URL_MYACTIVITY)+60000L<=System.currentTimeMillis();
	}
	
	/**
	 * Loads one page of a member's activity ids. An activity_id of 0 or less replaces the list; a
	 * positive id appends the page when a list exists. Example: a first call with 0 stores [120,
	 * 118], and a later call with 118 appends the next page after them. An empty items array
	 * leaves the list unchanged. DATA_LOADMORE carries the reply's loadmore flag.
	 */
	public void sendMyActivityList(long member_id,long activity_id)
	{
		final String parameters="member_id="+member_id+"&activity_id="+activity_id;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String response=ConnectionMgr.postData(Const.URL_MYACTIVITY, getMemberMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);	
					JSONObject respObj= new JSONObject(response);	
					int status= respObj.getInt("status");
					String statusdesc=respObj.getString("statusdesc");
					// loadmore is read with getBoolean, so a reply without it throws before any
					// state changes.
					boolean loadmore= respObj.getBoolean("loadmore");
					
					Intent stopIntent=new Intent("EVENT_RELOAD_MYACTIVITY");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					
					switch(status)
					{
					case 0:
					{
						// The timestamp is set before the items are parsed, so a parse failure
						// after this point still counts as a fresh fetch for isSendMyActivityList.
						lastUpdateTimeMap.put(Const.URL_MYACTIVITY, System.currentTimeMillis());
						
						JSONArray itemsArray=respObj.optJSONArray("items");
						if(itemsArray!=null&&itemsArray.length()>0){  
							List<Long> usertmpList=ContentAPIManager.getInstance(appEx).processJSONActivityList(itemsArray);
							
							// A positive activity_id with no existing list falls through to
							// replacement, so a load-more after reset starts a new list.
							if(myActivityList!=null&&activity_id>0){
								myActivityList.addAll(usertmpList);
							}
							else{
								myActivityList=usertmpList;
							}	
						}		
					}
						break;
					}

					appEx.sendBroadcast(stopIntent);
				}catch(Exception e){
					AppLog.log("run:exception:"+e);					
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
		
	}
	
	public List<Long> getMyActivityList()
	{
		return this.myActivityList;
	}
	
	
	/**
	 * Uses the same one-minute rule as isSendMyActivityList, applied to the followed-members feed.
	 */
	public boolean isSendMyFollowingActivityList()
	{
		return myFollowingActivityList==null||lastUpdateTimeMap.get(Const.URL_MYFOLLOWINGACTIVITY)==null||lastUpdateTimeMap.get(Const.URL_MYFOLLOWINGACTIVITY)+60000L<=System.currentTimeMillis();
	}
	
	
	public List<Long> getMyFollowingActivityList()
	{
		return myFollowingActivityList;
	}
	
	/**
	 * Pages the followed-members activity feed with the same append-or-replace rule as
	 * sendMyActivityList. Because appRelaunch leaves an empty non-null list, a load-more call
	 * after it appends to that empty list.
	 */
	public void sendMyFollowingActivityList(long activity_id)
	{
		final String parameters="activity_id="+activity_id;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String response=ConnectionMgr.postData(Const.URL_MYFOLLOWINGACTIVITY, getMemberMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);	
					JSONObject respObj= new JSONObject(response);	
					int status= respObj.getInt("status");
					String statusdesc=respObj.getString("statusdesc");
					boolean loadmore= respObj.getBoolean("loadmore");
					
					Intent stopIntent=new Intent("EVENT_RELOAD_MYFOLLOWINGACTIVITY");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					
					switch(status)
					{
					case 0:
					{
						lastUpdateTimeMap.put(Const.URL_MYFOLLOWINGACTIVITY, System.currentTimeMillis());
						
						JSONArray itemsArray=respObj.optJSONArray("items");
						if(itemsArray!=null&&itemsArray.length()>0){  
							List<Long> usertmpList=ContentAPIManager.getInstance(appEx).processJSONActivityList(itemsArray);
							
							if(myFollowingActivityList!=null&&activity_id>0){
								myFollowingActivityList.addAll(usertmpList);
							}
							else{
								myFollowingActivityList=usertmpList;
							}	
						}		
					}
						break;
					}

					appEx.sendBroadcast(stopIntent);
				}catch(Exception e){
					AppLog.log("run:exception:"+e);					
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
		
	}
	
	/**
	 * Returns true when public deals were never fetched or were fetched more than 300000 ms (five
	 * minutes) ago. The list itself is not checked.
	 */
	public boolean isSendMyPublicDealsRequest()
	{
		Long obj=lastUpdateTimeMap.get(Const.URL_PUBLICDEAL);
		return (obj==null||obj+300000L<System.currentTimeMillis());
	}
	
	/**
	 * Returns the public deals from the last non-empty reply, or null.
	 */
	public List<DealObj> getMyPublicDeals()
	{
		return this.myPublicDealsList;
	}
	
	/**
	 * Returns the coupon deals from the last non-empty reply, or null.
	 */
	public List<JustForMeDealObj> getMyJustForMeDeals(){
		return this.myJustForMeDealsList;
	}
	
	/**
	 * Returns the last filter results. They are held as JustForMeDealObj whatever deal type was
	 * requested.
	 */
	public List<JustForMeDealObj> getMyDealsFilterResult(){
		return this.myDealsFilterResultList;
	}
	
	
	/**
	 * Copies fresh detail fields into matching entries of the coupon list and the filter-result
	 * list, and does nothing unless obj.deal_type is 1. An entry with the same deal id gets
	 * fullyredeemed and isnew; an entry with the same coupon_id gets dateredeemed. One detail can
	 * therefore update several entries that share the deal. i must advance for every entry so
	 * set(i, ...) targets the right position.
	 */
	private void updateJustForMeDealObj(DealDetailObj obj)
	{
		try{
			if(myJustForMeDealsList!=null){		
				int i=0;
				for(JustForMeDealObj dealObj:myJustForMeDealsList)
				{
					//JUST FOR ME TYPE
					if(obj.deal_type==1)
					{					
						if(dealObj.id==obj.id){
							dealObj.fullyredeemed=obj.fullyredeemed;
							dealObj.isnew=obj.isnew;
							myJustForMeDealsList.set(i, dealObj);
						}

						if(dealObj.coupon_id==obj.coupon_id)
						{
							dealObj.dateredeemed=obj.dateredeemed;
							myJustForMeDealsList.set(i, dealObj);
						}
					} 
					i++;
				}
			}
			if(myDealsFilterResultList!=null){		
				int i=0;
				for(JustForMeDealObj dealObj:myDealsFilterResultList)
				{
					//JUST FOR ME TYPE
					if(obj.deal_type==1)
					{					
						if(dealObj.id==obj.id){
							dealObj.fullyredeemed=obj.fullyredeemed;
							dealObj.isnew=obj.isnew;
							myDealsFilterResultList.set(i, dealObj);
						}

						if(dealObj.coupon_id==obj.coupon_id)
						{
							dealObj.dateredeemed=obj.dateredeemed;
							myDealsFilterResultList.set(i, dealObj);
						}
					} 
					i++;
				}
			}
		}catch(Exception e){
			// Errors are printed and swallowed, so a failed list update never stops the caller
			// from caching the detail.
			e.printStackTrace();
		}
	}

	/**
	 * Copies fullyredeemed, isnew and dateredeemed from a type 0 detail into the first entry with
	 * the same deal id, then stops. Nothing happens for other deal types.
	 */
	private void updatePublicDealObj(DealDetailObj obj)
	{
		try{
			if(myPublicDealsList!=null){		
				int i=0;
				for(DealObj dealObj:myPublicDealsList)
				{
					//PUBLIC TYPE
					if(obj.deal_type==0)
					{					
						if(dealObj.id==obj.id){
							dealObj.fullyredeemed=obj.fullyredeemed;
							dealObj.isnew=obj.isnew;
							dealObj.dateredeemed=obj.dateredeemed;
							myPublicDealsList.set(i, dealObj);
							return;
						}
					} 
					i++;
				}
			}
			if(myDealsFilterResultList!=null){		
				int i=0;
				for(JustForMeDealObj dealObj:myDealsFilterResultList)
				{
					//PUBLIC TYPE
					if(obj.deal_type==0)
					{					
						if(dealObj.id==obj.id){
							dealObj.fullyredeemed=obj.fullyredeemed;
							dealObj.isnew=obj.isnew;
							dealObj.dateredeemed=obj.dateredeemed;
							myDealsFilterResultList.set(i, dealObj);
							return;
						}
					} 
					i++;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the member's coupon deals. Location is sent only when both longitude and latitude
	 * are non-empty. A null reply from postData is reported as EVENT_LIST_NORESULTS and stores no
	 * timestamp.
	 */
	public void sendMyJustForMeDealsRequest(final String longitude, final String latitude)
	{
		AppLog.log("sendMyJustForMeDealsRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					if(!longitude.equals("")&&!latitude.equals("")){
						parameters+="&longitude="+longitude+"&latitude="+latitude;
					}
					
					
					String response=ConnectionMgr.postData(Const.URL_JUSTFORMEDEAL, parameters);
					AppLog.log("response:"+response);	
					if(response==null){
						Intent intent=new Intent("EVENT_LIST_NORESULTS");
						intent.putExtra("DATA_LIST_NORESULTS", true);
						appEx.sendBroadcast(intent);
					}else{
						JSONObject respObj= new JSONObject(response);
						int status= respObj.getInt("status");
						String statusdesc= respObj.getString("statusdesc");
						
						Intent intent=new Intent("EVENT_MYJUSTFORMEDEAL_STATUS");
						intent.putExtra("DATA_STATUS", status);
						intent.putExtra("DATA_STATUSDESC", statusdesc);
						
						switch(status)
						{
						case 0:
							JSONArray itemsArray=respObj.optJSONArray("items");
							if(itemsArray!=null&&itemsArray.length()>0){							
								// On status 0 with items, the parsed list replaces the old one and
								// its size becomes MySession.myjfmdeals. Example: three items give
								// myjfmdeals=3. An empty array sets the list to null and leaves
								// the count as it was.
								myJustForMeDealsList=processJSONMyJustForMeDealsList(itemsArray);
								MySession.getInstance().myjfmdeals=(myJustForMeDealsList==null?0:myJustForMeDealsList.size());
								
							}else{
								myJustForMeDealsList=null;
							}
							break;
						}

						// The timestamp is stored for any parsed reply, whatever its status.
						lastUpdateTimeMap.put(Const.URL_JUSTFORMEDEAL, System.currentTimeMillis());
						AppLog.log("sendBroadcast:Const.EVENT_MYJUSTFORMEDEAL_STATUS");
						appEx.sendBroadcast(intent);
					}
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	//partner,foodtype,location,longitude,latitude,deal_type
	public void sendFilterDealRequest(final int deal_type,final String partner, final String foodtype, final String location,
			final String longitude,final String latitude)
	{
		// Runs a deal search. deal_type is always sent and comes back as DATA_TAB_ID so the screen
		// can route the result. partner, foodtype and location are each sent only when non-empty,
		// and location coordinates only when both are non-empty. A null reply is reported as
		// EVENT_LIST_NORESULTS.
		AppLog.log("sendFilterDealRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					
					parameters+="&deal_type="+deal_type;
					if(!partner.equals("")&&!partner.equals("")){
						parameters+="&partner="+partner;
					}
					
					if(!foodtype.equals("")&&!foodtype.equals("")){
						parameters+="&foodtype="+foodtype;
					}
					
					if(!location.equals("")&&!location.equals("")){
						parameters+="&location="+location;
					}
					
					if(!longitude.equals("")&&!latitude.equals("")){
						parameters+="&longitude="+longitude+"&latitude="+latitude;
					}
					
					String response=ConnectionMgr.postData(Const.URL_FILTERDEAL, parameters);
					AppLog.log("response:"+response);		
					if(response==null){
						Intent intent=new Intent("EVENT_LIST_NORESULTS");
						intent.putExtra("DATA_LIST_NORESULTS", true);
						appEx.sendBroadcast(intent);
					}else{
						
						JSONObject respObj= new JSONObject(response);
						int status= respObj.getInt("status");
						String statusdesc= respObj.getString("statusdesc");
						
						Intent intent=new Intent("EVENT_DEALFILTER_STATUS");
						intent.putExtra("DATA_STATUS", status);
						intent.putExtra("DATA_STATUSDESC", statusdesc);
						intent.putExtra("DATA_TAB_ID", deal_type);
						
						switch(status)
						{
						case 0:
							JSONArray itemsArray=respObj.optJSONArray("items");
							if(itemsArray!=null&&itemsArray.length()>0){							
								myDealsFilterResultList=processJSONMyJustForMeDealsList(itemsArray);//FILTER NO MATTER WHAT DEAL TYPE, SAVE IN JUSTFORME LIST
								
							}else{
								myDealsFilterResultList=null;
							}
							break;
						}
						
						// Stored for every parsed reply. The filter key is not read by any isSend
						// method shown here.
						lastUpdateTimeMap.put(Const.URL_FILTERDEAL, System.currentTimeMillis());
						appEx.sendBroadcast(intent);
					}
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Fetches public deals with the same flow as sendMyJustForMeDealsRequest. On status 0 with
	 * items, the list size becomes MySession.mydeals.
	 */
	public void sendMyPublicDealsRequest(final String longitude, final String latitude)
	{
		AppLog.log("sendMyDealsListRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					if(!longitude.equals("")&&!latitude.equals("")){
						parameters+="&longitude="+longitude+"&latitude="+latitude;
					}
					String response=ConnectionMgr.postData(Const.URL_PUBLICDEAL, parameters);
					AppLog.log("response:"+response);	
					
					if(response==null){
						Intent intent=new Intent("EVENT_LIST_NORESULTS");
						intent.putExtra("DATA_LIST_NORESULTS", true);
						appEx.sendBroadcast(intent);
					}else{

						JSONObject respObj= new JSONObject(response);
						int status= respObj.getInt("status");
						String statusdesc= respObj.getString("statusdesc");
						
						Intent intent=new Intent("EVENT_MYPUBLICDEAL_STATUS");
						intent.putExtra("DATA_STATUS", status);
						intent.putExtra("DATA_STATUSDESC", statusdesc);
						
						
						switch(status)
						{
						case 0:
							JSONArray itemsArray=respObj.optJSONArray("items");
							if(itemsArray!=null&&itemsArray.length()>0){							
								myPublicDealsList=processJSONMyPublicDealsList(itemsArray);
								MySession.getInstance().mydeals=(myPublicDealsList==null?0:myPublicDealsList.size());
								
							}else{
								myPublicDealsList=null;
							}
							break;
						}

						// This timestamp drives isSendMyPublicDealsRequest and is stored whatever
						// the status. A null reply leaves it unchanged.
						lastUpdateTimeMap.put(Const.URL_PUBLICDEAL, System.currentTimeMillis());
						appEx.sendBroadcast(intent);
					}
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Stamps dateredeemed on the first public deal with this id. The detail cache is not touched,
	 * and nothing happens when the list is null or holds no match.
	 */
	private void redeemPublicCouponSuccess(long deal_id,String dateredeemed)
	{		
		if(myPublicDealsList!=null){
			for(DealObj obj:myPublicDealsList){
				if(deal_id==obj.id){
					obj.dateredeemed=dateredeemed;
					break;
				}
			}
		}
	}
	
	/**
	 * Marks the cached detail for this deal and coupon as unlocked. Only an entry already in
	 * dealMap is changed; the lists are not touched. Example: unlocking deal 15, coupon 7 edits
	 * the entry under "15:7".
	 */
	private void unlockJustForMeCouponSuccess(long deal_id,long coupon_id)
	{
		DealDetailObj obj=this.dealMap.get(deal_id+":"+coupon_id);
		if(obj!=null){
			obj.islocked=false;
			obj.coupon_id=coupon_id;
			this.dealMap.put(deal_id+":"+coupon_id, obj);
			AppLog.log("unlockJustForMeCouponSuccess::"+deal_id);
		}
	}
	
	/**
	 * Stamps dateredeemed on the first coupon-list entry with this coupon_id, then on the cached
	 * detail under deal_id+":"+coupon_id if there is one. Either step is skipped when its target
	 * is missing.
	 */
	private void redeemJustForMeCouponSuccess(long deal_id,long coupon_id,String dateredeemed)
	{
		if(myJustForMeDealsList!=null){
			for(JustForMeDealObj obj:myJustForMeDealsList){
				if(coupon_id==obj.coupon_id){
					obj.dateredeemed=dateredeemed;
					break;
				}
			}
		}
		
		DealDetailObj obj=this.dealMap.get(deal_id+":"+coupon_id);
		if(obj!=null){
			obj.dateredeemed=dateredeemed;
			obj.coupon_id=coupon_id;
			this.dealMap.put(deal_id+":"+coupon_id, obj);
		}
	}
	
	/**
	 * Unlocks a coupon deal, optionally naming friends. Only status 0 changes state, through
	 * unlockJustForMeCouponSuccess. Session codes get no special handling here.
	 */
	public void sendUnlockDealRequest(final long deal_id,final long coupon_id,final int[] friends)
	{
		AppLog.log("sendUnlockDealRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					// Friend ids are joined with commas, for example {4, 9} gives "4,9". A null
					// array still sends friends= with an empty value.
					String parafriends="";
					if(friends!=null){
						for(int friendid:friends){
							parafriends+=(parafriends.equals("")?"":",")+friendid;
						}					
					}
					
					String parameters=getMemberMandatoryParameters();
					parameters+="&deal_id="+deal_id+"&coupon_id="+coupon_id+"&"
							+"friends="+parafriends;
					
					String response=ConnectionMgr.postData(Const.URL_UNLOCKDEAL, parameters);
					AppLog.log("response:"+response);	
					
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_UNLOCKDEAL_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);				
					
					if(status==0){
						unlockJustForMeCouponSuccess(deal_id,coupon_id);
						
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Shares a deal with friends, using the same friend encoding as sendUnlockDealRequest. No
	 * local list or cache changes on any status.
	 */
	public void sendShareDealRequest(final long deal_id,final long coupon_id,final int[] friends)
	{
		AppLog.log("sendShareDealRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parafriends="";
					if(friends!=null){
						for(int friendid:friends){
							parafriends+=(parafriends.equals("")?"":",")+friendid;
						}					
					}
					
					String parameters=getMemberMandatoryParameters();
					parameters+="&deal_id="+deal_id+"&coupon_id="+coupon_id+"&"
							+"friends="+parafriends;
					
					String response=ConnectionMgr.postData(Const.URL_SHAREDEAL, parameters);
					AppLog.log("response:"+response);	
					
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_SHAREDEAL_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Redeems a deal. On status 0 the reply's dateredeemed is applied locally and sent back as
	 * DATA_DATEREDEEMED. That key is read with getString, so a status 0 reply without it goes to
	 * the exception broadcast.
	 */
	public void sendRedeemDealRequest(final long deal_id,final long coupon_id,final String longitude, final String latitude)
	{
		AppLog.log("sendRedeemDealRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					
					parameters+="&deal_id="+deal_id+"&coupon_id="+coupon_id;
					if(!longitude.equals("")&&!latitude.equals("")){
						parameters+="&longitude="+longitude+"&latitude="+latitude;
					}

					String response=ConnectionMgr.postData(Const.URL_REDEEMDEAL, parameters);
					AppLog.log("response:"+response);	
					
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_REDEEMDEAL_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);					
					
					if(status==0){
						String dateredeemed=respObj.getString("dateredeemed");		
						
						// A positive coupon_id takes the coupon path, which also updates the
						// detail cache. Otherwise only the public list is stamped.
						if(coupon_id>0){
							redeemJustForMeCouponSuccess(deal_id,coupon_id,dateredeemed);
						}else{
							redeemPublicCouponSuccess(deal_id,dateredeemed);
						}
						intent.putExtra("DATA_DATEREDEEMED", dateredeemed);
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}
	
	/**
	 * Returns true when this deal and coupon pair has no detail timestamp or one older than 300000
	 * ms (five minutes). Each pair is timed separately, so "15:0" and "15:7" refresh
	 * independently.
	 */
	public boolean isSendDealDetailRequest(long deal_id,long coupon_id)
	{
		Long obj=lastUpdateTimeMap.get(Const.URL_DEALDETAIL+"?"+deal_id+":"+coupon_id);
		return (obj==null||obj+300000L<System.currentTimeMillis());
	}
	
	
	/**
	 * Looks up the cached detail. The coupon_id must equal the one used in sendDealDetailRequest;
	 * a public deal fetched with coupon 0 is found with getDealDetailObj(15, 0).
	 */
	public DealDetailObj getDealDetailObj(long deal_id,long coupon_id)
	{
		return this.dealMap.get(deal_id+":"+coupon_id);
	}
	
	/**
	 * Fetches one deal's detail, refreshes the matching list entries, then caches the detail and
	 * its timestamp. A null reply is reported as EVENT_LIST_NORESULTS.
	 */
	public void sendDealDetailRequest(final long deal_id,final long coupon_id,final String longitude, final String latitude)
	{
		AppLog.log("sendDealDetailRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String strurl=Const.URL_DEALDETAIL;
					String parameters="";
					// A coupon_id of 0 or less uses the public detail endpoint, signed with
					// ContentAPIManager's parameters plus member_id. Otherwise the member prefix
					// and coupon_id are used.
					if(coupon_id<=0){
						strurl=Const.URL_PUBLICDEALDETAIL;
						parameters=ContentAPIManager.getInstance(appEx).getContentMandatoryParameters();
						parameters+="&deal_id="+deal_id+"&member_id="+MySession.getInstance().member_id;
					}else{
						parameters=getMemberMandatoryParameters();
						parameters+="&deal_id="+deal_id+"&coupon_id="+coupon_id;
					}
					
					if(!longitude.equals("")&&!latitude.equals("")){
						parameters+="&longitude="+longitude+"&latitude="+latitude;
					}

					String response=ConnectionMgr.postData(strurl, parameters);
					AppLog.log("response:"+response);	
					
					if(response==null){
						Intent intent=new Intent("EVENT_LIST_NORESULTS");
						intent.putExtra("DATA_LIST_NORESULTS", true);
						appEx.sendBroadcast(intent);
					}else{

						JSONObject respObj= new JSONObject(response);
						int status= respObj.getInt("status");
						String statusdesc= respObj.getString("statusdesc");
						
						Intent intent=new Intent("EVENT_DEALDETAIL_STATUS");
						intent.putExtra("DATA_STATUS", status);
						intent.putExtra("DATA_STATUSDESC", statusdesc);
						
						
						switch(status)
						{
						case 0:
							JSONObject itemObj=respObj.getJSONObject("item");
							AppLog.log("item:"+itemObj);
							
							DealDetailObj dealObj=new DealDetailObj();
							dealObj.id=itemObj.getLong("deal_id");
							dealObj.deal_name=itemObj.getString("deal_name");
							dealObj.deal_desc=itemObj.getString("deal_desc");
							dealObj.deal_expiry=itemObj.getString("deal_expiry");
							dealObj.deal_tnc=itemObj.getString("deal_tnc");
							dealObj.deal_type=(byte)itemObj.getInt("deal_type");
							dealObj.eatery_name=itemObj.getString("eatery_name");
							dealObj.image=itemObj.getString("image");
							dealObj.isnew=itemObj.getBoolean("isnew");
							dealObj.fullyredeemed=itemObj.getBoolean("fullyredeemed");
							dealObj.dateredeemed=itemObj.getString("dateredeemed");
							dealObj.giftcoupontype=(short)itemObj.getInt("giftcoupontype");
							dealObj.sharelimit=itemObj.getInt("sharelimit");		
							// islocked defaults to false when absent; every other field is strict
							// and throws when missing.
							dealObj.islocked=itemObj.optBoolean("islocked", false);
							
							// coupon_id is taken from the argument and not from the reply, so the
							// object always matches its cache key.
							dealObj.coupon_id=coupon_id;
							
							// The lists are refreshed before the cache and timestamp are written.
							// updatePublicDealObj and updateJustForMeDealObj also check deal_type
							// themselves.
							if(coupon_id<=0)
								updatePublicDealObj(dealObj);
							else
								updateJustForMeDealObj(dealObj);
							
							lastUpdateTimeMap.put(Const.URL_DEALDETAIL+"?"+deal_id+":"+coupon_id, System.currentTimeMillis());
							dealMap.put(deal_id+":"+coupon_id, dealObj);
							
							break;
						}

						appEx.sendBroadcast(intent);
					}
				}catch(Exception e)
				{
					AppLog.log("Exception::"+e);
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();		
	}

	/**
	 * Builds one DealObj per items entry with strict getters. A missing field throws, and the
	 * caller keeps its old list. A null or empty array gives an empty list.
	 */
	private List<DealObj> processJSONMyPublicDealsList(JSONArray array) throws JSONException
	{
		List<DealObj>dealsList=new LinkedList<DealObj>();
		if(array!=null&&array.length()>0){			
        	for(int i=0;i<array.length();i++)
        	{
                JSONObject tmpObj=array.getJSONObject(i);
                
                DealObj eateryObj=new DealObj();
                eateryObj.id=tmpObj.getLong("deal_id");
                eateryObj.deal_name=tmpObj.getString("deal_name");
                eateryObj.deal_expiry=tmpObj.getString("deal_expiry");
                eateryObj.image=tmpObj.getString("image");
                eateryObj.eatery_name=tmpObj.getString("eatery_name");
                
                eateryObj.isnew=tmpObj.getBoolean("isnew");
                eateryObj.fullyredeemed=tmpObj.getBoolean("fullyredeemed");
                eateryObj.dateredeemed=tmpObj.getString("dateredeemed");
                
                eateryObj.giftcoupontype=(short)tmpObj.getInt("giftcoupontype");
                eateryObj.sharelimit=tmpObj.getInt("sharelimit");
                
                dealsList.add(eateryObj);
        	}
			return dealsList;
		}else{
			return dealsList;
		}
	}
	
	/**
	 * Builds one JustForMeDealObj per entry. coupon_id is required, islocked defaults to false,
	 * and every other field is strict. Both the coupon list and the filter results come through
	 * here.
	 */
	private List<JustForMeDealObj> processJSONMyJustForMeDealsList(JSONArray array) throws JSONException
	{
		List<JustForMeDealObj>dealsList=new LinkedList<JustForMeDealObj>();
		if(array!=null&&array.length()>0){	
			AppLog.log("processJSONMyJustForMeDealsList:"+array.length());
        	for(int i=0;i<array.length();i++)
        	{
                JSONObject tmpObj=array.getJSONObject(i);
                
                JustForMeDealObj eateryObj=new JustForMeDealObj();
                eateryObj.id=tmpObj.getLong("deal_id");
            	eateryObj.deal_name=tmpObj.getString("deal_name");
                eateryObj.deal_expiry=tmpObj.getString("deal_expiry");
                eateryObj.image=tmpObj.getString("image");
                eateryObj.eatery_name=tmpObj.getString("eatery_name");
                
                eateryObj.isnew=tmpObj.getBoolean("isnew");
                eateryObj.fullyredeemed=tmpObj.getBoolean("fullyredeemed");
                
                eateryObj.coupon_id=tmpObj.getLong("coupon_id");
                
                eateryObj.dateredeemed=tmpObj.getString("dateredeemed");
                
                eateryObj.giftcoupontype=(short)tmpObj.getInt("giftcoupontype");
                eateryObj.sharelimit=tmpObj.getInt("sharelimit");
                
                eateryObj.islocked=tmpObj.optBoolean("islocked", false);
                
                dealsList.add(eateryObj);
        	}
        	AppLog.log("processJSONMyJustForMeDealsList:"+array.length()+":done");
			return dealsList;
		}else{
			return dealsList;
		}
	}
	
	//DELETE MY REVIEW
	public void sendDeleteReviewRequest(final long eatery_id,final long activity_id)
	{
		// Only activity_id is sent to the server. eatery_id is used locally on status 0, passed
		// with activity_id to ContentAPIManager.deleteEateryReview.
		AppLog.log("sendDeleteReviewRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&activity_id="+activity_id;
			        
					String response=ConnectionMgr.postData(Const.URL_DELETEREVIEW, parameters);
					AppLog.log("response:"+response);	
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_DELETEREVIEW_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status)
					{
						case 0:
							ContentAPIManager.getInstance(appEx).deleteEateryReview(eatery_id,activity_id);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}

	
	/**
	 * Returns true for any non-empty keyword, since keyword searches are not timed. For a null or
	 * empty keyword it applies the five-minute rule to the URL_SEARCHUSERS timestamp.
	 */
	public boolean isSendSearchUsersRequest(String keyword)
	{
		if(keyword!=null&&!keyword.equals(""))
			return true;
		else{
			Long obj=lastUpdateTimeMap.get(Const.URL_SEARCHUSERS);
			return (obj==null||obj+300000L<System.currentTimeMillis());
		}
	}
	
	//SEARCH USER BY KEYWORD
	public void sendSearchUsersRequest(final String keyword)
	{
		// Searches users by keyword, URL-encoded as UTF-8. On status 0, non-empty items replace
		// searchUsers and an empty array sets it to null.
		AppLog.log("sendSearchUsersRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&keyword="+URLEncoder.encode(keyword, "utf-8");
			        
					String response=ConnectionMgr.postData(Const.URL_SEARCHUSERS, parameters);
					AppLog.log("response:"+response);	
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_SEARCHUSERS_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					switch(status)
					{
						case 0:	
							JSONArray itemsArray=respObj.optJSONArray("items");
							if(itemsArray!=null&&itemsArray.length()>0){	
								searchUsers=MemberAPIManager.this.processJSONUserList(itemsArray);
								AppLog.log("Search USer size: "+searchUsers.size());
							}	
							else{
								searchUsers=null;
							}
							
							// A timestamp is stored only for searches with an empty keyword.
							if(keyword==null||keyword.equals("")){
								lastUpdateTimeMap.put("EVENT_SEARCHUSERS_STATUS", System.currentTimeMillis());
							}
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}
	
	/**
	 * Builds one UserObj per entry with strict getters, so a missing field throws and the caller
	 * keeps its old results. A null or empty array gives an empty list.
	 */
	private List<UserObj> processJSONUserList(JSONArray array) throws JSONException
	{
		List<UserObj>followList=new LinkedList<UserObj>();
		if(array!=null&&array.length()>0){
        	for(int i=0;i<array.length();i++)
        	{
                JSONObject tmpObj=array.getJSONObject(i);
                
                UserObj followObj=new UserObj();
                followObj.member_id=tmpObj.getInt("member_id");
                followObj.username=tmpObj.getString("username");
                followObj.displayimage=tmpObj.getString("displayimage");
                followObj.gender=tmpObj.getString("gender");
                followObj.myfollowers=tmpObj.getInt("myfollowers");
                followObj.myfollowings=tmpObj.getInt("myfollowings");
                
                followList.add(followObj);
        	}
			return followList;
		}else{
			return followList;
		}
	}
	//DELETE MY 8Days SAYS COMMENT
	public void sendDelete8DaysSaysCommentRequest(final long says_id,final long comment_id)
	{
		// Deletes a comment on a says item. Only comment_id is sent. says_id is used on status 0
		// to update ContentAPIManager. The result shares the EVENT_DELETECOMMAND_STATUS action
		// with activity comment deletes.
		AppLog.log("sendDeleteRe8DaysCommentRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&comment_id="+comment_id;

					String response=ConnectionMgr.postData(Const.URL_8DAYSSAYS_DELETECOMMENT, parameters);
					AppLog.log("response:"+response);	
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");

					Intent intent=new Intent("EVENT_DELETECOMMAND_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);

					switch(status)
					{
						case 0:
							ContentAPIManager.getInstance(appEx).delete8DaysSaysComment(says_id,comment_id);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}

					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}

	public void sendDeleteActivityCommentRequest(final long activity_id,final long comment_id)
	{
		// Deletes a comment on an activity. It mirrors the says version, with
		// ContentAPIManager.deleteActivityComment on status 0 and the same result action.
		AppLog.log("sendDeleteRe8DaysCommentRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&comment_id="+comment_id;

					String response=ConnectionMgr.postData(Const.URL_ACTIVITY_DELETECOMMENT, parameters);
					AppLog.log("response:"+response);	
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");

					Intent intent=new Intent("EVENT_DELETECOMMAND_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);

					switch(status)
					{
						case 0:
							ContentAPIManager.getInstance(appEx).deleteActivityComment(activity_id,comment_id);
							break;
						case 3:
						case 5:
						case 6:
							MySession mySession=MySession.getInstance();
							mySession.reset();
							appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
							break;
					}

					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}

	//POST 8Days SAYS COMMENT
	public void sendPost8DaysSaysCommentRequest(final long says_id,final String comment)
	{
		// Posts a comment on a says item, URL-encoded as UTF-8. On status 0,
		// ContentAPIManager.add8DaysSaysComment is called for the item. statusdesc is read after
		// that, so the local change stays even if statusdesc is missing.
		AppLog.log("sendPost8DaysSaysCommentRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String strurl=Const.URL_POST8DAYSSAYSCOMMENT;
					String parameters=getMemberMandatoryParameters();
					parameters+="&says_id="+says_id+"&comment="+URLEncoder.encode(comment,"utf-8");
					
					String response=ConnectionMgr.postData(strurl, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					
					switch(status)
					{
					case 0:
						ContentAPIManager.getInstance(appEx).add8DaysSaysComment(says_id);
						break;
					case 3:
					case 5:
					case 6:
						MySession mySession=MySession.getInstance();
						mySession.reset();
						appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
						break;
					}
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_POSTCOMMENT_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}
	
	//POST ACTIVITY COMMENT
	public void sendPostActivityCommentRequest(final long activity_id,final long member_id,final String comment)
	{
		// Posts a comment on an activity. On status 0 the activity's comment counter is raised
		// through updateActivityCommentCounter with (byte)1. The result shares
		// EVENT_POSTCOMMENT_STATUS with says comments.
		AppLog.log("sendPostActivityCommentRequest:");
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					String strurl=Const.URL_POSTACTIVITYCOMMENT;
					String parameters=getMemberMandatoryParameters();
					parameters+="&activity_id="+activity_id+"&comment="+URLEncoder.encode(comment,"utf-8");
					
					String response=ConnectionMgr.postData(strurl, parameters);
					AppLog.log("response:"+response);
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					
					switch(status)
					{
					case 0:
						ContentAPIManager.getInstance(appEx).updateActivityCommentCounter(activity_id, (byte)1);
						break;
					case 3:
					case 5:
					case 6:
						MySession mySession=MySession.getInstance();
						mySession.reset();
						appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
						break;
					}
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_POSTCOMMENT_STATUS");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}	
	
	
	/**
	 * Returns the notifications loaded so far, in page order, or null.
	 */
	public List<NotificationObj> getMyNotificationList()
	{
		return this.myNotificationList;
	}
	
	/**
	 * Sets readflag on the first notification with this id, in place. Nothing happens when the
	 * list is null or has no match.
	 */
	private void readNotification(long notification_id)
	{
		if(myNotificationList!=null){
			for(NotificationObj obj:myNotificationList){
				if(obj.notif_id==notification_id)
				{
					obj.readflag=true;
					break;
				}
			}
		}
	}
	
	/**
	 * Marks one notification as read on the server. On status 0 the same flag is set locally
	 * through readNotification, before the broadcast.
	 */
	public void sendReadNotificationRequest(final long notification_id)
	{
		AppLog.log("sendReadNotificationRequest:");
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String parameters=getMemberMandatoryParameters();
					parameters+="&notification_id="+notification_id;
					
					String response=ConnectionMgr.postData(Const.URL_READNOTIFICATION, parameters);
					AppLog.log("response:"+response);	
					
					JSONObject respObj= new JSONObject(response);
					int status= respObj.getInt("status");
					String statusdesc= respObj.getString("statusdesc");
					
					Intent intent=new Intent("EVENT_READ_NOTIFICATION");
					intent.putExtra("DATA_STATUS", status);
					intent.putExtra("DATA_STATUSDESC", statusdesc);				
					
					switch(status)
					{
					case 0:
						readNotification(notification_id);
						break;
					case 3:
					case 5:
					case 6:
						MySession mySession=MySession.getInstance();
						mySession.reset();
						appEx.sendBroadcast(new Intent("EVENT_USERSTATUSCHANGED"));
						break;
					}
					
					appEx.sendBroadcast(intent);
				}catch(Exception e)
				{
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
	}
	
	/**
	 * Loads a page of notifications, paged by notification_id. The timestamp is stored on status 0
	 * before parsing, and DATA_LOADMORE carries the reply's loadmore flag.
	 */
	public void sendMyNotificationList(long notification_id)
	{
		final String parameters="notification_id="+notification_id;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					String response=ConnectionMgr.postData(Const.URL_MYNOTIFICATION, getMemberMandatoryParameters()+"&"+parameters);
					AppLog.log("response="+response);	
					JSONObject respObj= new JSONObject(response);	
					int status= respObj.getInt("status");
					String statusdesc=respObj.getString("statusdesc");
					boolean loadmore= respObj.getBoolean("loadmore");
					
					Intent stopIntent=new Intent("EVENT_RELOAD_MYNOTIFIACTION");
					stopIntent.putExtra("DATA_STATUS", status);
					stopIntent.putExtra("DATA_STATUSDESC", statusdesc);
					stopIntent.putExtra("DATA_LOADMORE", loadmore);
					
					switch(status)
					{
					case 0:
					{
						lastUpdateTimeMap.put(Const.URL_MYNOTIFICATION, System.currentTimeMillis());
						
						JSONArray itemsArray=respObj.optJSONArray("items");
						if(itemsArray!=null&&itemsArray.length()>0){     
							List<NotificationObj> usertmpList=MemberAPIManager.this.processJSONNotificationList(itemsArray);
							// A positive notification_id appends a page. An empty page sets the
							// list to null only on a first-page call, and leaves it as it was on
							// a load-more call.
							if(myNotificationList!=null&&notification_id>0){
								myNotificationList.addAll(usertmpList);
							}
							else{
								myNotificationList=usertmpList;
							}
							
						}else if(notification_id<=0){
							myNotificationList=null;
						}		
					}
						break;
					}

					appEx.sendBroadcast(stopIntent);
				}catch(Exception e){
					AppLog.log("run:exception:"+e);					
					Intent intent=new Intent("EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}
			}}).start();
		
	}
	
	/**
	 * Builds one NotificationObj per entry with strict getters. The three type codes are narrowed
	 * with a (byte) cast, so values outside -128..127 wrap. A null or empty array gives an empty
	 * list.
	 */
	private List<NotificationObj> processJSONNotificationList(JSONArray array) throws JSONException
	{
		List<NotificationObj>notificationList=new LinkedList<NotificationObj>();
		if(array!=null&&array.length()>0){
        	for(int i=0;i<array.length();i++)
        	{
                JSONObject respObj=array.getJSONObject(i);
                
                NotificationObj notificationObj=new NotificationObj();
                notificationObj.notif_id=respObj.getLong("notif_id");
                notificationObj.notiftype=(byte)respObj.getInt("notiftype");
                notificationObj.actionid=respObj.getString("actionid");
                notificationObj.member_id=respObj.getInt("member_id");
                
                notificationObj.actiontype=(byte)respObj.getInt("actiontype");
                notificationObj.readflag=respObj.getBoolean("readflag");
                notificationObj.message=respObj.getString("message");
                notificationObj.datecreated=respObj.getString("datecreated");
                
                notificationObj.thumbnail=respObj.getString("thumbnail");
                notificationObj.eventtype=(byte)respObj.getInt("eventtype");
             
                notificationList.add(notificationObj);
        	}

			return notificationList;
		}else{
			return notificationList;
		}
	}
	
	/**
	 * Returns the last loaded settings. It is null before a successful sendMySettingsRequest,
	 * after a non-zero settings status, and after reset.
	 */
	public SettingObj getMySettingObj()
	{
		return settingObj;
	}
}
