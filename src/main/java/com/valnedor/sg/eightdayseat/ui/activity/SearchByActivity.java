/*
 * List screen for choosing one search criterion: the DATA_SEARCHBY code from the intent picks the
 * adapter and title (0 mood, 1 price, 2 location, 4 food type). On each resume, if
 * ListAPIManager's version check for that list returns true, a progress broadcast is sent and the
 * list request is issued. The receiver stops the progress bar on a reply or an HTTP error, and on
 * EVENT_LIST_REQUEST it also reloads the adapter. Tapping a row reads the codes stored in its view
 * tags, clears the cached keyword, tracks the choice and opens SearchResultActivity.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.SearchByAdapter;
import com.velneria.valnedor.adapter.SearchPriceAdapter;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.AppCache;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class SearchByActivity extends BaseActivity implements View.OnClickListener {

	private ListView mylistview = null;
	private BaseAdapter adapter = null;
	/**
	 * Holds the intent code for the screen's whole life; onCreate, the tracking switch, onResumeEx
	 * and the receiver all branch on it.
	 */
	private int searchBy = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_selection);

		// A missing extra defaults to 0, the mood list. Any code other than 0, 1, 2 or 4 leaves
		// adapter null and the title empty.
		searchBy = getIntent().getIntExtra("DATA_SEARCHBY", 0);
		String titleName = "";

		switch ( searchBy )
		{
		case 0:
			titleName = "Mood";
			adapter = new SearchByAdapter(appEx, SearchByActivity.this, 3);
			break;
		case 1:
			titleName = "Price";
			adapter = new SearchPriceAdapter(appEx, SearchByActivity.this);
			break;
		case 2:
			titleName = "Location";
			adapter = new SearchByAdapter(appEx, SearchByActivity.this, 0);
			break;
		case 4:
			titleName = "Food Type";
			adapter = new SearchByAdapter(appEx, SearchByActivity.this, 1);
			break;
		}

		this.mylistview = (ListView)findViewById(R.id.mylist);

		View header = View.inflate(SearchByActivity.this, R.layout.list_header, null);
		View footer = View.inflate(SearchByActivity.this, R.layout.list_footer_empty, null);

		// On older Android versions header and footer views must be added before setAdapter, so
		// this order matters.
		this.mylistview.addHeaderView(header);
		this.mylistview.addFooterView(footer);
		this.mylistview.setAdapter(adapter);
		this.mylistview.setDividerHeight(0);



		// back button
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_search_style);
		btn_left.setOnClickListener(this);

		//title bar text
		TextView textViewTitle = (TextView)findViewById(R.id.title_text);
		textViewTitle.setText( titleName );

		ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
		// Only the back button is used on this screen, so the right title-bar button is hidden.
		btn_right.setVisibility(View.GONE);
	}

	//*************************************************************
	//*** GUI Listener
	//*************************************************************
	@Override	
	public void onClickEvent(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_left:
		{
			// Goes through onBackPressed, so the on-screen button and the system back key both
			// reopen SearchActivity.
			onBackPressed();
			break;
		}
		default: //all list item event
		{
			// Any other clicked view is treated as a list row. It must carry Integer tags for
			// listitem_searchby and listitem_searchby_id and a String under eatery_name, and a
			// missing Integer tag makes the unboxing throw.
			int searchby = (Integer)v.getTag(R.id.listitem_searchby);
			int searchby_id = (Integer)v.getTag(R.id.listitem_searchby_id);
			String row_name = (String)v.getTag(R.id.eatery_name); 

			//logging
			AppLog.log("searchby::"+searchby);
			AppLog.log("searchby_id::"+searchby_id);

			//set empty string for search
			AppCache.getInstance().set("keyword", "");

			//track search info
			switch(searchBy)
			{
			// Tracking branches on the screen's searchBy, not on the row's tag; for example, a row
			// on the location screen is tracked as event 30 with the row name.
			case 2:
				TrackingHelper.getInstance(appEx).track(30, row_name );
				break;
			case 1:
				TrackingHelper.getInstance(appEx).track(32, row_name );
				break;
			case 4:
				TrackingHelper.getInstance(appEx).track(31, row_name );
				break;
			case 0:
				TrackingHelper.getInstance(appEx).track(34, row_name );
				break;
			}


			//start activity
			Intent myIntent = new Intent(SearchByActivity.this, SearchResultActivity.class);
			// The row's own codes, not the screen's searchBy, decide which result search is run.
			myIntent.putExtra("2131427329", searchby);
			myIntent.putExtra("2131427330", searchby_id);
			startActivity(myIntent);

			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		}
	}


	@Override
	public void onResumeEx() 
	{
		// One receiver is registered for four actions and removed in onPauseEx, so these events
		// are handled only between resume and pause.
		this.registerReceiver(this.receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		this.registerReceiver(this.receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		this.registerReceiver(this.receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		this.registerReceiver(this.receiver, new IntentFilter("EVENT_LIST_REQUEST"));

		switch ( searchBy )
		{
		case 0:
			// A request is sent only when checkListVersion returns true; otherwise no request is
			// made and no progress bar is shown.
			if ( ListAPIManager.getInstance(appEx).checkListVersion("mood"))
			{
				//show progressbar
				appEx.sendBroadcast( new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendEmoStateListRequest(true);
			}
			break;
		case 2:
			if ( ListAPIManager.getInstance(appEx).checkListVersion("location"))
			{
				//show progressbar
				appEx.sendBroadcast( new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendLocationListRequest(true);
			}
			break;
		case 4:
			if ( ListAPIManager.getInstance(appEx).checkListVersion("foodtype"))
			{
				//show progressbar
				appEx.sendBroadcast( new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendFoodtypeListRequest(true);
			}
			break;
		case 1:
			if ( ListAPIManager.getInstance(appEx).checkListVersion("price"))
			{
				//show progressbar
				appEx.sendBroadcast( new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendPriceGuideListRequest(true);
			}
			break;
		}
	}

	@Override
	public void onDestroyEx() 
	{
		// Detaching the adapter before dropping the field leaves the list holding no reference to
		// it.
		mylistview.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx() 
	{
		this.unregisterReceiver(this.receiver);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			AppLog.log("onReceive:"+intent.getAction() );

			//If the received action is mentioned 
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
			{
				//hide progress bar
				SearchByActivity.this.stopProgressBar();
			}
			else if(intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				//show progress bar
				SearchByActivity.this.startProgressBar();
			}
			else if(intent.getAction().equals("EVENT_STOP_PROGRESSBAR"))
			{
				//hide progress bar
				SearchByActivity.this.stopProgressBar();
			}
			else if(intent.getAction().equals("EVENT_LIST_REQUEST"))
			{
				//hide progress bar
				SearchByActivity.this.stopProgressBar();

				// Mood, location and food type share SearchByAdapter, while price uses
				// SearchPriceAdapter. Each cast must match the adapter created for the same code
				// in onCreate.
				switch ( searchBy )
				{
				case 0:
					((SearchByAdapter)SearchByActivity.this.adapter).reloadDataSet();
					break;
				case 2:
					((SearchByAdapter)SearchByActivity.this.adapter).reloadDataSet();
					break;
				case 4:
					((SearchByAdapter)SearchByActivity.this.adapter).reloadDataSet();
					break;
				case 1:
					((SearchPriceAdapter) SearchByActivity.this.adapter).reloadDataSet();
					break;
				}
			}
		}
	};


	//*** Activity button event
	@Override
	public void onBackPressed() 
	{
		// Starts a new SearchActivity, because the panels there finish it before opening this
		// screen, and slides back in from the left.
		Intent myIntent = new Intent(SearchByActivity.this, SearchActivity.class);
		startActivity(myIntent);
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
