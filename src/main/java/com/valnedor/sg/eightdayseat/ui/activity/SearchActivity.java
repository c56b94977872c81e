/*
 * Search entry screen: typing in the search box swaps the option menu for a suggestion list
 * filtered by SearchAdapter, while pressing Enter or tapping a suggestion stores the keyword in
 * AppCache and hands off to SearchResultActivity. The option panels either start a result search
 * directly (nearby, recommended) or open SearchByActivity with a DATA_SEARCHBY code. Most paths
 * finish this activity, so it does not stay behind the next screen. AppCache is the state shared
 * between the screens, and the keyword and fromlist flag are written to it before each launch. A
 * broadcast receiver lets other screens close this one through EVENT_DESTROY_ACTIVITY.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.SearchAdapter;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.MySession;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Assigned only after the suggestion click listener is installed; that listener reads it only
	 * when a row is tapped, which happens after onCreate returns.
	 */
	private EditText search_edit = null;
	/**
	 * menu_layout and suggest_layout are shown alternately: after any text change, Enter key or
	 * suggestion tap, one is VISIBLE and the other GONE.
	 */
	private ScrollView menu_layout = null;
	private ListView suggest_layout = null ;

	private SearchAdapter adapter = null;
	private ImageView btn_cleartext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ImageView btn_cancel = (ImageView)findViewById(R.id.searchbar_button_cancel);
		btn_cancel.setOnClickListener(this);

		ImageView btn_filter = (ImageView)findViewById(R.id.searchbar_button_filter);
		btn_filter.setOnClickListener(this);

		btn_cleartext = (ImageView)findViewById(R.id.btn_cleartext);
		btn_cleartext.setOnClickListener(this);


		// search menu
		findViewById(R.id.search_option_nearby_panel).setOnClickListener(this);
		findViewById(R.id.search_option_location_panel).setOnClickListener(this);
		findViewById(R.id.search_option_foodtype_panel).setOnClickListener(this);
		findViewById(R.id.search_option_price_panel).setOnClickListener(this);
		findViewById(R.id.search_option_recommended_panel).setOnClickListener(this);
		findViewById(R.id.search_option_mood_panel).setOnClickListener(this);

		menu_layout = (ScrollView)findViewById(R.id.search_option_scrollview);

		suggest_layout = (ListView)findViewById(R.id.mylist);

		// The adapter's Filter supplies the suggestion rows and is fed from onTextChanged below on
		// every edit.
		adapter = new SearchAdapter(appEx);
		suggest_layout.setAdapter(adapter);
		suggest_layout.setItemsCanFocus(false);
		suggest_layout.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapter, View v,int position, long id) 
			{
				// The label is read from the tapped row view itself, so the text that gets
				// searched is exactly the text shown in the row.
				String message=((TextView)v.findViewById(R.id.text1)).getText().toString(); 

				// A row reading "No result found." in any letter case is a placeholder, so tapping
				// it neither fills the box nor starts a search.
				if ( !message.equalsIgnoreCase("No result found.") )
				{
					// Setting the text fires onTextChanged, which makes the suggestion list
					// visible again. The two visibility calls below must come after it so the menu
					// is restored.
					search_edit.setText(message.trim());

					menu_layout.setVisibility(View.VISIBLE);
					suggest_layout.setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);

					// true marks the keyword as picked from the suggestion list; searchNow stores
					// it as fromlist in AppCache.
					searchNow(true);
				}

			}
		});


		search_edit  = (EditText)findViewById(R.id.searchbar_searchtext);
		search_edit.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) 
			{
				// Enter delivers both a DOWN and an UP event; acting only on ACTION_UP starts one
				// search per key press rather than two.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)  && (event.getAction() == KeyEvent.ACTION_UP) )
				{
					//set visible with scrollview
					menu_layout.setVisibility(View.VISIBLE);
					suggest_layout .setVisibility(View.GONE);

					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(search_edit.getWindowToken(), 0);


					searchNow(false);


				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// it in its usual way.
				return false;
			}
		});

		search_edit.addTextChangedListener(new TextWatcher() 
		{
			@Override 
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// An empty box shows the option menu and hides the clear button, and any text
				// shows the suggestions instead. The keyword is cached on every change, including
				// an empty one.
				if ( search_edit.getText().length() <= 0 )
				{
					menu_layout.setVisibility(View.VISIBLE);
					suggest_layout.setVisibility(View.GONE);

					btn_cleartext.setVisibility(View.INVISIBLE);
				}
				else
				{
					menu_layout.setVisibility(View.GONE);
					suggest_layout.setVisibility(View.VISIBLE);

					btn_cleartext.setVisibility(View.VISIBLE);
				}

				AppCache.getInstance().set("keyword", s.toString());
				// Filtering runs on each keystroke, so typing "ab" filters first for "a" and then
				// for "ab".
				adapter.getFilter().filter(s.toString() );

			}
			@Override
			public void afterTextChanged(Editable arg0) 
			{ 
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){
			}
		});
	}

	//*************************************************************
	//*** SEARCH BY KEYWORD
	//*************************************************************
	private void searchNow(boolean fromlist)
	{
		//track search info
		TrackingHelper.getInstance(appEx).track(28, search_edit.getText().toString().trim() );

		// The cached keyword keeps any surrounding spaces; only the value sent to tracking above
		// is trimmed.
		AppCache.getInstance().set("keyword", search_edit.getText().toString());
		AppCache.getInstance().set("fromlist", fromlist); //if true search from list else false to search manual

		Intent myIntent = new Intent(appEx, SearchResultActivity.class);
		// Passed under the same extra key that every SearchResultActivity launch in these files
		// uses. Here the value is 7, nearby uses 5, recommended uses 6, and SearchByActivity
		// passes the row's own code.
		myIntent.putExtra("2131427329", 7);
		startActivity(myIntent);

		// Finishing here means Back from the results does not return to this screen.
		finish();	
	}	


	//*************************************************************
	//*** GUI Listener
	//*************************************************************
	@Override	
	public void onClickEvent(View v) 
	{
		switch(v.getId())
		{
		case R.id.btn_cleartext:
		{
			// Clearing fires onTextChanged with empty text. That restores the menu, hides this
			// button and caches an empty keyword.
			search_edit.setText("");
		} 
		break;

		case R.id.search_option_nearby_panel:
		{
			// check if the location is enable for do search nearby 
			if ( MySession.getInstance().hasLocation() )
			{
				//set empty string for search
				AppCache.getInstance().set("keyword", "");

				//track search info
				TrackingHelper.getInstance(appEx).track(29, "" );

				// Nearby search sends the code 5 both as DATA_SEARCHBY and under the result key.
				Intent myIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
				myIntent.putExtra("DATA_SEARCHBY", 5);
				myIntent.putExtra("2131427329", 5);
				startActivity(myIntent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				finish();
			}
			else
			{
				// Without a location, GPS is started and a dialog is shown, and the screen stays
				// open so the user can tap nearby again.
				appEx.startGPS();
				showAlertDialog(getText(R.string.dialog_title_nolocationservice).toString(),
						getText(R.string.dialog_nolocationservice).toString());
			}
			break;
		}
		case R.id.search_option_location_panel:
		{
			Intent myIntent = new Intent(SearchActivity.this, SearchByActivity.class);
			myIntent.putExtra("DATA_SEARCHBY", 2);
			startActivity(myIntent);

			finish();
			// The slide transition is applied right after finish(); every panel that leaves this
			// screen uses the same right-to-left slide.
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.search_option_foodtype_panel:
		{
			Intent myIntent = new Intent(SearchActivity.this, SearchByActivity.class);
			myIntent.putExtra("DATA_SEARCHBY", 4);
			startActivity(myIntent);

			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.search_option_price_panel:
		{
			Intent myIntent = new Intent(SearchActivity.this, SearchByActivity.class);
			myIntent.putExtra("DATA_SEARCHBY", 1);
			startActivity(myIntent);

			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.search_option_recommended_panel:
		{
			//set empty string for search
			AppCache.getInstance().set("keyword", "");

			//track search info
			TrackingHelper.getInstance(appEx).track(33, "" );

			Intent myIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
			myIntent.putExtra("2131427329", 6);
			startActivity(myIntent);

			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}
		case R.id.search_option_mood_panel:
		{
			Intent myIntent = new Intent(SearchActivity.this, SearchByActivity.class);
			myIntent.putExtra("DATA_SEARCHBY", 0);
			startActivity(myIntent);

			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			break;
		}



		case R.id.searchbar_button_cancel: 
		{
			//clear filter object
			AppCache.getInstance().clear();

			// Cancel is the only branch that finishes without starting another screen.
			finish();
			break;
		}
		case R.id.searchbar_button_filter: 
		{
			//remove filter list to refresh data
			AppCache.getInstance().remove("filterObj");	
			// Both filter entries are removed before FilterActivity opens. This screen is not
			// finished, so returning from the filter lands back here.
			AppCache.getInstance().remove("tmpfilterObj");

			//track filter info
			TrackingHelper.getInstance(appEx).track(35, "" );

			Intent myIntent = new Intent(SearchActivity.this, FilterActivity.class);
			startActivity(myIntent);
			break;
		}
		}
	}


	@Override
	public void onResumeEx() 
	{
		// The receiver listens only for EVENT_DESTROY_ACTIVITY, so another screen can close this
		// one by broadcasting that action.
		this.registerReceiver(this.receiver, new IntentFilter("EVENT_DESTROY_ACTIVITY"));
	}


	@Override
	public void onDestroyEx() 
	{
		this.unregisterReceiver(this.receiver);
	}


	@Override
	public void onPauseEx() 
	{
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The filter admits only EVENT_DESTROY_ACTIVITY, so the check below matches each
			// delivery and the screen finishes.
			AppLog.log("onReceive:"+intent.getAction() );

			//If the received action is mentioned 
			if(intent.getAction().equals("EVENT_DESTROY_ACTIVITY"))
			{
				SearchActivity.this.finish();
			}
		}
	};
}
