/*
 * Shows a list of eateries for a browse category, for places nearby, for recommendations or for a
 * keyword search, and lets the user sort, filter and open them. onCreate wires the views and
 * listeners and picks the first sort order from whether the session has a location. onResumeEx
 * registers the broadcast receiver, then either fills the list from ContentAPIManager's cached
 * result for the current searchBy or sends a request and starts the progress bar. Results arrive
 * later as EVENT_RELOAD_CONTENT, which the receiver turns into a sorted adapter update. The
 * keyword passes between steps through AppCache under "keyword": it is written on every text
 * change and read when request parameters are built.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.EateryAdapter;
import com.velneria.valnedor.adapter.SearchAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.valnedor.object.FilterObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

	/**
	 * Static, so the value is shared by every instance and outlives this one. onResumeEx branches
	 * on it: 0 to 3 send an explore request with searchBy_id, 5 nearby, 6 recommended and 7
	 * keyword and filter search, while any other value issues no request. It is set from the
	 * launching intent and forced to 7 by searchNow.
	 */
	static int searchBy = 0;
	/**
	 * Defaults to 1 when the launching intent carries no such extra.
	 */
	private static int searchBy_id = 0;
	private TextView 	btn_nearby 			= null;
	private TextView 	btn_price			= null;
	private TextView 	btn_toprated 		= null;

	
	private ListView 	resultListView 		= null;
	private EateryAdapter resultAdapter 	= null;
	
	private ListView 	searchListView 		= null;
	private SearchAdapter searchAdapter 	= null;
	
	//Variables
	private EditText 	search_edit 		= null;
	/**
	 * Passed straight to EateryAdapter.sortDataSet each time the list is sorted or reloaded.
	 */
	private int 		sortby 				= 0;	//0: nearby, 1: Price, 2: Top Rated
	/**
	 * Set to true by onResumeEx just before it sets the text programmatically. The text watcher
	 * then shows the results list instead of the history list, and clears the flag.
	 */
	private boolean 	onResume = false;
	
	/**
	 * Visible only while the search box holds text, as the text watcher enforces.
	 */
	private ImageView 	btn_cleartext = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);  

		ImageView btn_filter = (ImageView) findViewById(R.id.searchbar_button_filter);
		btn_filter.setOnClickListener(this);
		
		ImageView btn_cancel = (ImageView) findViewById(R.id.searchbar_button_cancel);
		btn_cancel.setOnClickListener(this);
		
		btn_cleartext = (ImageView) findViewById(R.id.btn_cleartext);
		btn_cleartext.setOnClickListener(this);
		
		//Nearby, Price, Top Rated
		btn_nearby = (TextView)findViewById(R.id.filter_nearby);
		btn_nearby.setOnClickListener(this);
		btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left_s);
		
		btn_price = (TextView)findViewById(R.id.filter_price);
		btn_price.setOnClickListener(this);
		
		btn_toprated= (TextView)findViewById(R.id.filter_toprated);
		btn_toprated.setOnClickListener(this);
		
		// Defaults are 0 and 1 when the extras are absent.
		searchBy			= getIntent().getIntExtra("2131427329", 0);
		searchBy_id			= getIntent().getIntExtra("2131427330", 1);	
		
		// May be null, in which case setText leaves the box empty.
		String keyword		= (String)AppCache.getInstance().get("keyword");
		
		search_edit = (EditText)findViewById(R.id.searchbar_searchtext);		
		search_edit.setText(keyword);
		
		AppLog.log("searchBy: " + searchBy);
		AppLog.log("searchBy_id: " + searchBy_id);
		
		//Result list view
		resultListView 	= (ListView)findViewById(R.id.list);
		// The same empty layout is added as both footer and header, so the list has spacing at
		// each end and no dividers.
		View footer 	= View.inflate(this, R.layout.list_footer_empty, null);
		resultListView.addFooterView(footer);
		
	       View header 	= View.inflate(this, R.layout.list_footer_empty, null);
	       resultListView.addHeaderView(header);
	       resultListView.setDividerHeight(0);
       
		// The activity itself is handed to the adapter. The ids in onClickEvent that onCreate does
		// not wire, such as panel_top_background and the celeb arrows, carry their data in view
		// tags.
		resultAdapter = new EateryAdapter(appEx, this, false);
		resultListView.setAdapter(resultAdapter);
		
		//Search History List View
		searchListView = (ListView)findViewById(R.id.mylist);
		searchAdapter = new SearchAdapter(appEx);
		searchListView.setAdapter(searchAdapter);	
		
		searchListView.setItemsCanFocus(false);
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position,
					long id) {

				// Reads the tapped history row's text, which is then copied into the search box.
				String message = ((TextView)v.findViewById(R.id.text1)).getText().toString();

				//display if it's not error message
				if (!message.equalsIgnoreCase("No result found.") ) {
					search_edit.setText(message.trim());
					resultListView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);  
					
					InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);	
					
					//Start search
					searchNow(true);
				}
		    	
			}
			
		});
		
		
		search_edit.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
				    	AppLog.log("keyCode::" + keyCode);
				    	// Acting only on ACTION_UP means one Enter press, down plus up, starts a
				    	// single search. Returning false lets the EditText still receive the key.
				    	if ( (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP) ) {

							resultListView.setVisibility(View.VISIBLE);
							searchListView.setVisibility(View.GONE);  
							
							InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);	
							
							//Start search
							searchNow(false);
				    	}
				    	
						return false;
					}
				});
		
		search_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (search_edit.getText().length() <= 0) {
					btn_cleartext.setVisibility(View.INVISIBLE);
				}
				else {
					btn_cleartext.setVisibility(View.VISIBLE);
				}
				
				// The history list shows only while the user is typing, meaning focused, non-empty
				// and not in a resume. For example, onResumeEx sets "pizza" with onResume true, so
				// the else branch shows results and clears the flag, and the next typed character
				// with focus switches to history.
				if (search_edit.isFocused() && (search_edit.getText().length() > 0) && !onResume) {

					resultListView.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);  
				}
				else {

					resultListView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					onResume = false;
				}
				
				// Every change, including programmatic ones such as clearing, rewrites the cached
				// keyword that getKeywordParameter and getFilterParameter later read.
				AppCache.getInstance().set("keyword", s.toString() );
				searchAdapter.getFilter().filter(s.toString());

			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}

		});
		
        // Without a location, sorting by distance is impossible, so price, value 1, becomes the
        // starting order and its segment is highlighted.
        if (!MySession.getInstance().hasLocation())  {
        	sortby = 1;
			btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left);
			btn_price.setBackgroundResource(R.drawable.searchbar_filter_middle_s);
			btn_toprated.setBackgroundResource(R.drawable.searchbar_filter_right);
        }
        else {
        	sortby = 0;
			btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left_s);
			btn_price.setBackgroundResource(R.drawable.searchbar_filter_middle);
			btn_toprated.setBackgroundResource(R.drawable.searchbar_filter_right);	
        }
 
    }	
	
    /**
     * Runs a keyword-only search. Any cached advanced filter is dropped first, and no request is
     * sent when the keyword is null or empty, because getKeywordParameter then returns null.
     */
    private void searchNow(boolean fromlist) {
    	//Start search
		AppLog.log("searchNow");
		
		//force reset filter
		AppCache.getInstance().remove("filterObj");
		
		String parameters = getKeywordParameter();
		
		if ( (parameters != null) && !parameters.equals("")) {
			
			if (fromlist) {
				// For the keyword "thai food", parameters become
				// "keyword=thai+food&fromlist=true".
				parameters += "&fromlist=true";
			}
			
			appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
			
			// From here on, onResumeEx treats this screen as a search and rebuilds the query with
			// getFilterParameter, which takes fromlist from a separate AppCache entry.
			searchBy = 7;
			TrackingHelper.getInstance(appEx).track(28, search_edit.getText().toString().trim());
			ContentAPIManager.getInstance(appEx).sendFilterRequest(parameters);
			
		}

    	
    }
	
	@Override
	public void onClickEvent(View v) {

		switch (v.getId()) {
			//Cancel button
			case R.id.searchbar_button_cancel:
				// Clears the whole cache, including keyword and filters, before leaving.
				AppCache.getInstance().clear();
				finish();
				break;
				
			case R.id.btn_cleartext:
				// The text watcher then writes an empty keyword to AppCache and hides this button.
				search_edit.setText("");
				break;
				
			case R.id.filter_nearby:
				// Distance sort needs a location. Without one, GPS is started and an alert is
				// shown, leaving the current sort and highlight unchanged.
				if (MySession.getInstance().hasLocation()) {
					sortby = 0;
					btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left_s);
					btn_price.setBackgroundResource(R.drawable.searchbar_filter_middle);
					btn_toprated.setBackgroundResource(R.drawable.searchbar_filter_right);
					//sort
					resultAdapter.sortDataSet(sortby);
				}
				else {
					appEx.startGPS();

					//show no location services
					showAlertDialog(getText(R.string.dialog_title_nolocationservice).toString(), 
							getText(R.string.dialog_nolocationservice).toString());
					
				}
				
				break;
				
			case R.id.filter_price:
				sortby = 1;
				btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left);
				btn_price.setBackgroundResource(R.drawable.searchbar_filter_middle_s);
				btn_toprated.setBackgroundResource(R.drawable.searchbar_filter_right);
				//sort
				resultAdapter.sortDataSet(sortby);
				break;
				
			case R.id.filter_toprated:
				sortby = 2;
				btn_nearby.setBackgroundResource(R.drawable.searchbar_filter_left);
				btn_price.setBackgroundResource(R.drawable.searchbar_filter_middle);
				btn_toprated.setBackgroundResource(R.drawable.searchbar_filter_right_s);
				//sort
				resultAdapter.sortDataSet(sortby);
				
				break;
				
			case R.id.searchbar_button_filter: {
				// The current filter is copied field by field into a separate tmpfilterObj before
				// FilterActivity opens. When no filter is cached, nothing is stored.
				FilterObj 	filterObj = (FilterObj) AppCache.getInstance().get("filterObj");
				if (filterObj != null){
					FilterObj tmpfilterObj = new FilterObj(filterObj.budgetSelected, filterObj.locationSelected, filterObj.foodtypeSelected, 
														filterObj.moodSelected,
														filterObj.eightDaysNewNote,		//checkbox
														filterObj.eightDaysReviews,
														filterObj.eightDaysPicks,
														filterObj.celebFaves,
														filterObj.openLate
														);		

					AppCache.getInstance().set("tmpfilterObj", tmpfilterObj);
				}
			  	Intent 	intent 		= new Intent(this, FilterActivity.class);
				startActivity(intent);

				break;
			}
			
			case R.id.panel_top_background:									//Select which eatery panel 
				// The panel's tag must hold a Long eatery id; it is unboxed here.
				long eatery_id = (Long)v.getTag();
							  	Intent 	intent2 	= new Intent(this, LocationDetail.class);
				intent2.putExtra("btn_left", R.drawable.button_left_searchresult_style);
				intent2.putExtra("eatery_id",	eatery_id);
				startActivity(intent2);
				
				break;	
			
			case R.id.celeb_avatar: {
				// The celebrity object is read from the tag keyed by celeb_obj, not from the
				// default tag.
				CelebObj celebObj 	= (CelebObj)v.getTag(R.id.celeb_obj);
				Intent 	intent 		= new Intent(this, UserProfileActivity.class);
				intent.putExtra("DATA_CELEB_OBJ",	celebObj);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				
				break;
			}
				
			case R.id.celeb_arrowdown:
    			EateryObj eateryobj = (EateryObj) v.getTag();
				// Expands the row by eatery id and records the expansion with the eatery name.
				resultAdapter.expandEatery(eateryobj.id);
				
				TrackingHelper.getInstance(appEx).track(8, eateryobj.eatery_name);
				break;
				
			case R.id.celeb_arrowup:
		    	EateryObj eatObj = (EateryObj) v.getTag();
				resultAdapter.collapseEatery(eatObj.id);
				break;
		}
	
	}

	//Resume activity
	@Override
	public void onResumeEx() {
		
		AppLog.log("onResumeEx");
        // The one receiver is registered for six actions here and unregistered in onPauseEx, so
        // broadcasts sent while paused are not handled.
        registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
        registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
        registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
        registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_CONTENT"));
        registerReceiver(receiver, new IntentFilter("EVENT_DESTROY_ACTIVITY"));
        registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));

        // Must be set before setText below, so the watcher keeps the results list visible.
        onResume = true;

        String	keyword		= (String)AppCache.getInstance().get("keyword");
        AppLog.log("keyword::" + keyword);
        if (keyword == null) {
        	keyword = "";
        }
       search_edit.setText(keyword);

        
		//call search
		AppLog.log("searchBy:" + searchBy);
		List<EateryObj> resultList = null;
		
        switch (searchBy) {
         case 0:
         case 1:	
         case 2:
         case 3:
        	 //find cache
        	 resultList		= ContentAPIManager.getInstance(appEx).getExploreRequest(searchBy, searchBy_id );
        	 if ((resultList == null) || (resultList.size() == 0)) {
        		 appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
        		 ContentAPIManager.getInstance(appEx).sendExploreRequest(searchBy, searchBy_id);
        	 }
        	 else {
        	    resultAdapter.sortDataSet(sortby, resultList);				
        	 }

        	 break;
      
        case 5: //nearby
    		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
        	// Nearby results are always fetched fresh, with longitude passed before latitude.
        	ContentAPIManager.getInstance(appEx).sendExploreNearbyRequest(MySession.getInstance().getLongtitude(), MySession.getInstance().getLatitude());
        	break;   
        		
        case 6: //recommended
       	 resultList		= ContentAPIManager.getInstance(appEx).getExploreRecommendedRequest();
       	 if ((resultList == null) || (resultList.size() == 0)) {
       		 appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
       		 ContentAPIManager.getInstance(appEx).sendExploreRecommenedRequest();
       	 }
       	 else {
	       	    resultAdapter.sortDataSet(sortby, resultList);				
	       	 }
    	 break;
        
         case 7:	//search
        	 // The parameter string is built once for the cache lookup and again for the request,
        	 // both from the same AppCache values.
        	 resultList		= ContentAPIManager.getInstance(appEx).getFilterRequest(getFilterParameter()); 
        	 if ((resultList == null) || (resultList.size() == 0)) {
        		 appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
        		 ContentAPIManager.getInstance(appEx).sendFilterRequest(getFilterParameter());
        	 }
        	 else {
	       	    resultAdapter.sortDataSet(sortby, resultList);				
	       	 }

        	 break;
        	
        }
			
	}
	
	
    @Override
    public void onDestroyEx() {
    	// Drops the adapter reference and detaches it from the list when the activity is
    	// destroyed.
    	resultAdapter 	= null;
    	resultListView.setAdapter(null);
    }
    
    @Override
    public void onPauseEx() {
    	// Matches the registrations in onResumeEx.
    	unregisterReceiver(receiver);
    }
    
    public BroadcastReceiver receiver = new BroadcastReceiver() {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		//control progress bar
    		AppLog.log("onReceive:" + intent.getAction());
    		// Shows or hides the no-results text from the boolean extra, which defaults to false,
    		// meaning hidden.
    		if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
    			boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
    			findViewById(R.id.text_noresults).setVisibility(noresults ? View.VISIBLE : View.GONE);
    			
    		}
    		else
    		if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
    			stopProgressBar();
    		}
    		else
    		if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
    			startProgressBar();
    		}
    		else
        		if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
        			stopProgressBar(); 
        			
        		}
        		else
                    if (intent.getAction().equals("EVENT_RELOAD_CONTENT")) {
                     	stopProgressBar();
                     	// Takes the latest search or explore result and sorts it with the current
                     	// sortby. The no-results text is shown when the list is null or empty.
                     	List<EateryObj> resultList		= ContentAPIManager.getInstance(appEx).getSearchAndExploreRequest();

        	    		resultAdapter.sortDataSet(sortby, resultList);
        	    		findViewById(R.id.text_noresults).setVisibility((resultList != null) && (resultList.size() > 0) ? View.GONE : View.VISIBLE);
                    	
                    }
                    else
                        if (intent.getAction().equals("EVENT_DESTROY_ACTIVITY")) {
                        	// Lets other screens close this one by broadcast.
                        	finish();	
        	    		}

    	}
    	
    };
    
	//get keyword param
   private String getKeywordParameter() {

		// Returns null for a null or empty keyword, otherwise "keyword=" plus the UTF-8
		// form-encoded keyword. If encoding throws, the result stays "".
		String 			keyword			= (String)AppCache.getInstance().get("keyword");
		String 			parameters 		= null;

		if ((keyword == null) || keyword.equals("")) {
			parameters  = null;
		}
		else {
			parameters = "";
			
			//Keywords
			if (keyword == null) {
				keyword 	= "";
			}	

			try {
				// Form encoding turns spaces into "+", so "fish soup" becomes "keyword=fish+soup".
				// The keyword is not trimmed here.
				parameters += "keyword" + "=" + URLEncoder.encode(keyword, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		
		return parameters;
		
	}
	
	//return string url parameters
	private String getFilterParameter() {
	
		// Unlike getKeywordParameter, this always returns a string, "keyword=" with nothing after
		// it when the cache has no keyword.
		String 			keyword			= (String)AppCache.getInstance().get("keyword");
		
		boolean fromlist               = false;
		// The cached fromlist entry must be a Boolean when present; when absent it counts as
		// false.
		if (AppCache.getInstance().get("fromlist")!=null) {
			fromlist               = (Boolean)AppCache.getInstance().get("fromlist");
		}
		
		if (keyword == null) {
			keyword 	= "";
		}
		else {
			// The keyword is trimmed before encoding, so "  ramen " is sent as "keyword=ramen".
			keyword		= keyword.trim();
		}
		
		FilterObj 		myFilterObj 	= (FilterObj) AppCache.getInstance().get("filterObj");			
		String 			parameters 		= "";
		
		//Keywords
		try {
			parameters += "keyword" 				+ "=" + URLEncoder.encode(keyword, "UTF-8");
			if (fromlist==true) {
				parameters   +="&fromlist=true";
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		//Advanced Filter
		if (myFilterObj != null) {
			
			AppLog.log("!!!myFilterObj: " + myFilterObj.budgetSelected);
			if (myFilterObj.budgetSelected != null) {
				parameters 	+= "&" + "price" 					+ "=" + myFilterObj.budgetSelected;
			}
			if (myFilterObj.foodtypeSelected != null) {
				parameters 	+= "&"  + "foodtype"				+ "=" + myFilterObj.foodtypeSelected;
			}
			if (myFilterObj.locationSelected != null) {
				parameters 	+= "&" + "location" 				+ "=" + myFilterObj.locationSelected;
			}
			if (myFilterObj.moodSelected != null) {
				parameters 	+= "&" + "mood"					+ "=" + myFilterObj.moodSelected;
			}
			
			parameters 		+= "&" + "flag_celebfaves"		+ "=" + (myFilterObj.celebFaves ? "on" : "off");		//checkbox
			parameters 		+= "&" + "flag_newnnoted"			+ "=" + (myFilterObj.eightDaysNewNote ? "on" : "off");
			parameters 		+= "&" + "flag_pick"				+ "=" + (myFilterObj.eightDaysPicks ? "on" : "off");
			parameters 		+= "&" + "flag_review"				+ "=" + (myFilterObj.eightDaysReviews ? "on" : "off");
			parameters 		+= "&" + "flag_openlate"				+ "=" + (myFilterObj.openLate ? "on" : "off");
		}
		
		return parameters;
		
	}  
   
}
