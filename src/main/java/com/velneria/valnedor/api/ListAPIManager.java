/*
 * Keeps the app's reference lists (moods, price guides, locations, celebs, food types, search
 * keywords, partners) in step with the server through one shared instance. Each list fetch posts
 * to its own URL, parses the JSON "items" array, stores the list's "modifieddate" under a short
 * key such as "mood" or "price", saves the parsed rows through that list's DAO and then broadcasts
 * "EVENT_LIST_REQUEST". The version fetch stores the server's dates for the same seven keys, and
 * checkListVersion compares the two stored dates for a key to decide whether that list needs
 * fetching again. The public fetch methods run either on a new thread or on the caller's thread.
 * sendAppVersionRequest separately asks whether the installed version must be upgraded and reports
 * the answer by broadcast.
 */
package com.velneria.valnedor.api;

import android.content.Intent;

import com.velneria.connection.ConnectionMgr;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.dao.CelebDAO;
import com.velneria.valnedor.dao.DAOFactory;
import com.velneria.valnedor.dao.FoodTypeDAO;
import com.velneria.valnedor.dao.ListVersionDAO;
import com.velneria.valnedor.dao.LocationDAO;
import com.velneria.valnedor.dao.MoodDAO;
import com.velneria.valnedor.dao.PartnerDAO;
import com.velneria.valnedor.dao.PriceDAO;
import com.velneria.valnedor.dao.SearchKeywordDAO;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.valnedor.object.ListVersionObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAPIManager {

	/**
	 * Created by the first getInstance call; every later call returns this same instance.
	 */
	private static ListAPIManager mgr = null;
	private ApplicationEx appEx = null;
	
	/**
	 * Time in milliseconds of the last successful version fetch; 0 means none has succeeded yet,
	 * so the first isSendListVersionRequest check passes.
	 */
	public long lastUpdateTime = 0;
	/**
	 * True only while sendListVersionRequest is running, so isSendListVersionRequest refuses a
	 * second fetch that would overlap it.
	 */
	private boolean isRequesting = false;

	private ListAPIManager(ApplicationEx appEx){
		this.appEx = appEx;
	}
	/**
	 * The appEx passed on the first call is the one kept, and later calls ignore their argument;
	 * it supplies the DAOs and sends every broadcast.
	 */
	public static ListAPIManager getInstance(ApplicationEx appEx){
		if(mgr == null){
			mgr = new ListAPIManager(appEx);
		}
		return mgr;
	}
	
	/**
	 * Returns false while a version fetch is running, otherwise true once 900000 ms have passed
	 * since lastUpdateTime; for example, with lastUpdateTime at 1,000,000 it stays false until the
	 * clock passes 1,900,000.
	 */
	public boolean isSendListVersionRequest(){
		if(isRequesting == true){
			return false;
		}
		
		// re-check list versions at most every 15 minutes
		if(System.currentTimeMillis() > lastUpdateTime + 900000L)
			return true;
		else 
			return false;
	}
	/**
	 * With threaded true the fetch runs on a new thread and this returns at once; with false it
	 * runs on the caller's thread and returns only after the network and database work are done.
	 */
	public void sendListVersionRequest(boolean threaded){

		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendListVersionRequest();
				}
			}).start();	
		} else {
			sendListVersionRequest();
		}
	}
	
	/**
	 * The DAO writes rows under the keys "mood", "price", "location", "celeb", "foodtype",
	 * "keyword" and "partner", which are the same keys the list fetches pass to updateListModDate
	 * and the same keys checkListVersion reads.
	 */
	private void sendListVersionRequest(){
		AppLog.log("sendListVersionRequest()!!");
		
		try {
			// Set before the network call so isSendListVersionRequest answers false for the whole
			// time the request is in flight.
			isRequesting = true;
			
			
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_VERSION_LIST, parameters);	
			
			// Each of the seven fields is read with getString, so if any one is missing a
			// JSONException skips the DAO write and leaves lastUpdateTime unchanged.
			JSONObject respObj = new JSONObject(response);
		    String emo_state_date = respObj.getString("emo_state");    
		    String price_guide_date = respObj.getString("price_guide");  
		    String location_date = respObj.getString("location"); 
		    String celeb_date = respObj.getString("celeb");
		    String food_type_date = respObj.getString("food_type");
		    String keyword_date = respObj.getString("searchkeyword");  
		    String partner_date = respObj.getString("partner");

		    // The server's field names are mapped to the local keys here, e.g. "emo_state" becomes
		    // "mood", "price_guide" becomes "price" and "searchkeyword" becomes "keyword".
		    List<ListVersionObj> myList = new ArrayList<ListVersionObj>();
		    myList.add(new ListVersionObj("mood",emo_state_date));
		    myList.add(new ListVersionObj("price",price_guide_date));
		    myList.add(new ListVersionObj("location",location_date));
		    myList.add(new ListVersionObj("celeb",celeb_date));
		    myList.add(new ListVersionObj("foodtype",food_type_date));
		    myList.add(new ListVersionObj("keyword",keyword_date));
		    myList.add(new ListVersionObj("partner",partner_date));
		    
		    AppLog.log("myList::"+myList.indexOf(0));
		    
		    ListVersionDAO listversiondao = (ListVersionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.LISTVERSION, appEx);
		    
		    AppLog.log("insertListVersion::start");
		    listversiondao.insertListVersion(myList);
		    AppLog.log("insertListVersion::end");
		    
		    // Updated only after the insert succeeds, so after a failed fetch the next
		    // isSendListVersionRequest call can allow a retry at once rather than waiting out the
		    // interval.
		    lastUpdateTime = System.currentTimeMillis();
			
		} catch (Exception e) {

			AppLog.log("run:exception:sendListVersionRequest:"+e);
			 
		}
		
		// Cleared outside the try block, so a failed request still lets later fetches run.
		isRequesting = false;
	}
	
	// returns true when the stored list is missing or out of date and should be fetched again
	public boolean checkListVersion(String key){
		 // Defaults to "needs refresh"; only a stored row with two non-empty, equal dates turns
		 // this false.
		 boolean result = true;
		 
		 ListVersionDAO listversiondao = (ListVersionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.LISTVERSION, appEx);
		 ListVersionObj obj = listversiondao.getListVersionObj(key);
	     if (obj != null) {
			
			String versiondate = obj.versiondate;	
	    	String modifieddate = obj.modifieddate;	
	    	if(!versiondate.equals("") && !modifieddate.equals("")){
	    		AppLog.log("key::" + key + ", version::" + obj.versiondate + ", modified::" + obj.modifieddate);
	    		
	    		// For example, versiondate "a" and modifieddate "a" give false; "a" and "b" give
	    		// true, and so does either one being empty.
	    		if(versiondate.equals(modifieddate)){
	    			result = false;
	    		} 
	    	}
	     }
				
		return result;
	}
	
	public void sendLocationListRequest(boolean threaded){
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendLocationListRequest();
				}
			}).start();	
		} else {
			sendLocationListRequest();
		}		
	}
	
	/**
	 * The list's modified date is stored before the items are parsed and saved, so it is written
	 * even if a later item is missing "id" or "name" and the method stops early.
	 */
	private void sendLocationListRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_LOCATION_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("location", respObj.getString("modifieddate"));	
			
	    	ArrayList<ListItemObj> genericList = new ArrayList<ListItemObj>();					
			AppLog.log("\n LOCATION: "+respObj_array.length());
			for(int i=0;i<respObj_array.length();i++){
		                JSONObject obj = respObj_array.getJSONObject(i);

	    		    genericList.add(new ListItemObj(obj.getInt("id"),obj.getString("name")));	    			   
			}
			
			// A database failure is caught inside saveLocationToDB, so the broadcast below is
			// still sent when the insert fails.
			saveLocationToDB(genericList);
			
			// Unlike the mood, price, food type, celeb and keyword fetches, this broadcast carries
			// no DATA_LIST_REQUEST_ID extra, and neither does the partner fetch's.
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}		
	}
	
	public void sendPartnerListRequest(boolean threaded){
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendPartnerListRequest();
				}
			}).start();	
		} else {
			sendPartnerListRequest();
		}		
	}
	
	/**
	 * Follows the same steps as the location fetch, under the key "partner" and through
	 * PartnerDAO.
	 */
	private void sendPartnerListRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_PARTNER_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("partner", respObj.getString("modifieddate"));
			
	    	ArrayList<ListItemObj> genericList = new ArrayList<ListItemObj>();					
			AppLog.log("\n PARTNER: "+respObj_array.length());
			for(int i=0;i<respObj_array.length();i++){
		                JSONObject obj = respObj_array.getJSONObject(i);

		                genericList.add(new ListItemObj(obj.getInt("id"),obj.getString("name")));	    			   
			}
			
			savePartnerToDB(genericList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}		
	}
	
	public void sendEmoStateListRequest(boolean threaded){
		
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendEmoStateListRequest();
				}
			}).start();	
		} else {
			sendEmoStateListRequest();
		}
		
	}
	
	/**
	 * Stored under the key "mood", which the version fetch fills from the server's "emo_state"
	 * field.
	 */
	private void sendEmoStateListRequest(){
		
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_EMOSTATE_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("mood", respObj.getString("modifieddate"));
			AppLog.log("EMO: "+respObj_array.length());
			
	    	ArrayList<ListItemObj> genericList = new ArrayList<ListItemObj>();
				
			for(int i=0;i<respObj_array.length();i++){
		        JSONObject obj = respObj_array.getJSONObject(i);

	    		    genericList.add(new ListItemObj(obj.getInt("id"),obj.getString("name")));	    	
	    		    AppLog.log("sendEmoStateListRequest"+obj.getString("name"));
			}
			
			saveMoodToDB(genericList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			// Receivers tell which list finished by this extra; the fetches here use 0, 1, 3, 4
			// and 7.
			intent.putExtra("DATA_LIST_REQUEST_ID", 0);
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}	
		
	}
	
	public void sendPriceGuideListRequest(boolean threaded){
		
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendPriceGuideListRequest();
				}
			}).start();	
		} else {
			sendPriceGuideListRequest();
		}
		
	}
	
	private void sendPriceGuideListRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_PRICEGUIDE_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("price", respObj.getString("modifieddate"));
			AppLog.log("\n PRICE GUIDE: "+respObj_array.length());
			
			// Price items are built as PriceObj rather than ListItemObj, but the same "id" and
			// "name" fields are required.
			ArrayList<PriceObj> priceObjList = new ArrayList<PriceObj>();
			
			for(int i=0;i<respObj_array.length();i++){
		                JSONObject obj = respObj_array.getJSONObject(i);
	    		    priceObjList.add(new PriceObj(obj.getInt("id"),obj.getString("name")));	    		    	
			}
	
			savePriceToDB(priceObjList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			intent.putExtra("DATA_LIST_REQUEST_ID", 1);
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}
		
	}
	
	
	public void sendFoodtypeListRequest(boolean threaded){
		
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendFoodtypeListRequest();
				}
			}).start();	
		} else {
			sendFoodtypeListRequest();
		}
		
	}
	
	/**
	 * Follows the same steps as the other list fetches, under the key "foodtype", and broadcasts
	 * with id 4.
	 */
	private void sendFoodtypeListRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_FOODTYPE_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("foodtype", respObj.getString("modifieddate"));
			
			ArrayList<ListItemObj> genericList = new ArrayList<ListItemObj>();					
			AppLog.log("FOOD TYPE: "+respObj_array.length());
			for(int i=0;i<respObj_array.length();i++){
				JSONObject obj = respObj_array.getJSONObject(i);
				
				genericList.add(new ListItemObj(obj.getInt("id"),obj.getString("name")));	    			   
			}
			saveFoodTypeToDB(genericList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			intent.putExtra("DATA_LIST_REQUEST_ID", 4);
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}		
	}
	
	public void sendCelebRequest(boolean threaded){
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendCelebRequest();
				}
			}).start();	
		} else {
			sendCelebRequest();
		}
		
		
	}
	
	private void sendCelebRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_CELEB_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("celeb", respObj.getString("modifieddate"));
			
			ArrayList<CelebObj> celebObjList = new ArrayList<CelebObj>();					
			AppLog.log("\n CELEB: "+respObj_array.length());
			for(int i=0;i<respObj_array.length();i++){
		                JSONObject obj = respObj_array.getJSONObject(i);
	    		    // "id", "name", "image_url" and "member_id" are required and throw if missing,
	    		    // while optString turns a missing "profile" or "designation" into an empty
	    		    // string so the item is still kept.
	    		    celebObjList.add(new CelebObj(obj.getInt("id"),
	    		    		obj.getString("name"),
	    		    		obj.getString("image_url"),	    		    		
	    		    		obj.getInt("member_id"),
	    		    		obj.optString("profile"),
	    		    		obj.optString("designation")
	    		    		));	    			   
			}
			
			saveCelebToDB(celebObjList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			intent.putExtra("DATA_LIST_REQUEST_ID", 3);
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}		
	}
	
	public void sendSearchKeywordListRequest(boolean threaded){
		if(threaded){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					sendSearchKeywordListRequest();
				}
			}).start();	
		} else {
			sendSearchKeywordListRequest();
		}
		
	}
	
	/**
	 * The "items" array here holds plain strings rather than objects, so each entry is read with
	 * getString(i).
	 */
	private void sendSearchKeywordListRequest(){
		try {
			String parameters = "";		                
			String response = ConnectionMgr.postData(Const.URL_SEARCHKEYWORD_LIST, parameters);	
			
			JSONObject respObj = new JSONObject(response);
			
			JSONArray respObj_array = respObj.getJSONArray("items");			
			updateListModDate("keyword", respObj.getString("modifieddate"));
			
			ArrayList<String> genericList = new ArrayList<String>();					
			for(int i=0;i<respObj_array.length();i++){
		                genericList.add(respObj_array.getString(i));
			}
			
			saveSearchKeywordToDB(genericList);
			
			Intent intent = new Intent(
					"EVENT_LIST_REQUEST");
			intent.putExtra("DATA_LIST_REQUEST_ID", 7);
			appEx.sendBroadcast(intent);
	    		    	
		} catch (Exception e) {
			AppLog.log("run:exception:"+e);
		}		
	}
	
	/**
	 * Records the server's modified date for one list key through insertModifiedDate;
	 * checkListVersion later compares it with the stored version date for that key.
	 */
	public void updateListModDate(String key, String modDate){
    	ListVersionDAO listdao = (ListVersionDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.LISTVERSION, appEx);    	    	 
        listdao.insertModifiedDate(key, modDate);	        
    }
	
	/**
	 * The save helpers all catch any DAO exception and only print its stack trace, so the calling
	 * fetch carries on and still broadcasts.
	 */
	private void saveCelebToDB(ArrayList<CelebObj> celebObjList){
		
		try{ 
	        CelebDAO celebDao = (CelebDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.CELEB, appEx);  	
	        celebDao.insertList(celebObjList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	private void savePriceToDB(ArrayList<PriceObj> priceObjList){
		
		try{ 
	        PriceDAO priceDao = (PriceDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.PRICE, appEx);  	
	        priceDao.insertList(priceObjList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	private void saveMoodToDB(ArrayList<ListItemObj> genericList){
		
		try{ 
	        MoodDAO moodDao = (MoodDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.MOOD, appEx);  	
	        moodDao.insertList(genericList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	private void savePartnerToDB(ArrayList<ListItemObj> genericList){
		
		try{ 
	        PartnerDAO partnerdao = (PartnerDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.PARTNER, appEx);  	
	        partnerdao.insertList(genericList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	private void saveLocationToDB(ArrayList<ListItemObj> genericList){
		
		try{ 
	        LocationDAO locationdao = (LocationDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.LOCATION, appEx);  	
	        locationdao.insertList(genericList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	private void saveFoodTypeToDB(ArrayList<ListItemObj> genericList){
		
		try{ 
	        FoodTypeDAO foodDao = (FoodTypeDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.FOODTYPE, appEx);  	
	        foodDao.insertList(genericList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	private void saveSearchKeywordToDB(ArrayList<String> genericList){
		
		try{ 
	        SearchKeywordDAO keywordDao = (SearchKeywordDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.KEYWORD, appEx);  	
	        keywordDao.insertList(genericList);
	        
		 } catch(Exception e){ e.printStackTrace(); }
		
	}
	
	/**
	 * Reads the stored locations and logs each id and name; nothing is returned or broadcast.
	 */
	public void loadFromDB(){
	           
            LocationDAO locationdao = (LocationDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOType.LOCATION, appEx);     	            
            List<ListItemObj> list = locationdao.getLocationObjList();
            
            for(int i=0;i<list.size();i++){
            	AppLog.log("Location id::"+ list.get(i).id +", name::"+list.get(i).name);
            }
                        
    }
	
	/**
	 * Always runs on a new thread and has no unthreaded form.
	 */
	public void send8DaysStatusRequest(){

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String parameters = "";		                
					String response = ConnectionMgr.postData(Const.URL_8DAYSSTATUS_LIST, parameters);	
					
					JSONObject respObj = new JSONObject(response);
					
					JSONArray respObj_array = respObj.getJSONArray("items");			
					
					
					AppLog.log("\n CELEB: "+respObj_array.length());
					// Each item must have "id", "desc", "8daysscore" and "name"; if one is missing
					// the loop throws and the broadcast below is skipped.
					for(int i=0;i<respObj_array.length();i++){
				                JSONObject obj = respObj_array.getJSONObject(i);
			    		    int id = obj.getInt("id");
			    		    String desc = obj.getString("desc");
			    		    int score = obj.getInt("8daysscore");
			    		    String name = obj.getString("name");
			    		    
			    		    
					}
					
					
					
					// Sent without a DATA_LIST_REQUEST_ID extra, like the location and partner
					// broadcasts.
					Intent intent = new Intent(
							"EVENT_LIST_REQUEST");
					
					appEx.sendBroadcast(intent);
			    		    	
				} catch (Exception e) {
					AppLog.log("run:exception:"+e);
				}		
			}
			
		}).start();
	}
	
	/**
	 * Always runs on a new thread, so versionName is final so that the Runnable can read it.
	 */
	public void sendAppVersionRequest(final String versionName){
		
		AppLog.log("sendAppVersionRequest:");
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					
					String parameters = "";		 
					// The form-encoded body sends platform=1 together with the caller's version
					// name.
					parameters = "platform=1&version=" + versionName;
					
					String response = ConnectionMgr.postData(Const.URL_APPVERSION, parameters);	
					
					JSONObject respObj = new JSONObject(response);
					String message = respObj.getString("message");  
				    // "message", "forceupgrade" and "version" are all required; a missing one
				    // throws, and the catch below then reports an HTTP exception instead of an
				    // update.
				    boolean force_update = respObj.getBoolean("forceupgrade");
				    String version = respObj.getString("version");
				    
				    Intent intent = new Intent("EVENT_APP_UPDATE");
				    
				    intent.putExtra("DATA_FORCEUPGRADE", force_update);
				    intent.putExtra("DATA_VERSION", version);
				    intent.putExtra("DATA_MESSAGE", message);
				    appEx.sendBroadcast(intent);
			    		    	
				} catch (Exception e) {
					AppLog.log("sendAppVersionRequest:"+e);
					
					// Any failure, whether in the network, in JSON parsing or from a missing
					// field, ends in this one broadcast, which carries no extras.
					Intent intent = new Intent(
							"EVENT_HTTP_EXCEPTION");
					appEx.sendBroadcast(intent);
				}		
			}
			
		}).start();
	}
	
	
}
