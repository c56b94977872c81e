/*
 * Shows nearby eateries in a searchable list and lets the user check in at one. onResumeEx
 * registers the broadcast receiver and sends the nearby request. The results arrive as
 * EVENT_RELOAD_CONTENT, which sorts them into the adapter and re-applies the search text.
 * Progress, error, no-results and close events reach the screen through the same receiver, which
 * onPauseEx unregisters. Row taps open the check-in screen for logged-in users or a celebrity
 * profile, or expand and collapse an eatery.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.CheckInAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class CheckInActivity extends BaseActivity implements View.OnClickListener{

	private ListView resultListView = null;
	private CheckInAdapter resultAdapter = null;
	private EditText search_edit = null;
	private ImageView btn_cleartext = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_checkin);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);
		
		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("Check In");

		ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);
		

		btn_cleartext = (ImageView) findViewById(R.id.btn_cleartext);
		btn_cleartext.setOnClickListener(this);
		
		search_edit = (EditText)findViewById(R.id.searchbar_searchtext);
		
		resultListView = (ListView)findViewById(R.id.list);
		resultListView.setDividerHeight(0);
		
		// The same empty layout is added as both footer and header, before setAdapter, which older
		// Android versions require for header and footer views.
		View footer = View.inflate(this, R.layout.list_footer_empty, null );
		resultListView.addFooterView(footer);
		
		View header = View.inflate(this, R.layout.list_footer_empty, null );
		resultListView.addHeaderView(header);
		
		resultAdapter = new CheckInAdapter(appEx,this);
		resultListView.setAdapter(resultAdapter);

		search_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			
				// The clear button shows only while the box holds text; btn_cleartext sets empty
				// text, which comes back through here to hide the button and reset the filter.
				if(search_edit.getText().length()<=0)
					btn_cleartext.setVisibility(View.INVISIBLE);
				else
					btn_cleartext.setVisibility(View.VISIBLE);
				
				resultAdapter.getFilter().filter(s.toString());
				
				AppLog.log("addTextChangedListener>>" + s.toString());
			}

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

		});
		
		
	}

	@Override
	public void onBackPressed() {
		// The transition is set after finish so it applies to this screen's exit.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
		
	}

	@Override
	public void onClickEvent(View v) {
		
		switch(v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
			
		case R.id.btn_cleartext:
			search_edit.setText("");
			break;
			
		case R.id.panel_top_background:
			
			// Guests get the member-only dialog and no check-in screen.
			if(MySession.getInstance().isUserLogon()==false){
				showMemberOnlyDialog();
				return;
			}
			
			EateryObj eatery = (EateryObj)v.getTag();
			Intent intent = new Intent(this,CheckInLocationActivity.class);
			// The back-button drawable id is passed as a string extra.
			intent.putExtra("btn_left", String.valueOf(R.drawable.button_left_back_style));
			intent.putExtra("eatery", eatery);
			startActivity(intent);
			break;
		case R.id.celeb_avatar:
			CelebObj celebObj = (CelebObj)v.getTag(R.id.celeb_obj);
			
			intent = new Intent(this,UserProfileActivity.class);
			intent.putExtra("DATA_CELEB_OBJ",celebObj);
			startActivity(intent);
			break;
		case R.id.celeb_arrowdown:
			
			EateryObj eateryobj = (EateryObj)v.getTag();
			// Expand and collapse work by the eatery id from the tapped view's tag, not by row
			// position; expanding also logs a tracking event with the eatery name.
			resultAdapter.expandEatery(eateryobj.id);
			TrackingHelper.getInstance(appEx).track(8, eateryobj.eatery_name);
			break;
		case R.id.celeb_arrowup:
			
			eateryobj = (EateryObj)v.getTag();
			resultAdapter.collapseEatery(eateryobj.id);
			break;		
			
		}		
	}

	@Override
	public void onResumeEx() {
		
		AppLog.log("onResumeEx");
		// Each call adds one action to the same receiver, and the single unregisterReceiver in
		// onPauseEx removes them all, so the two must stay paired across resume and pause.
		registerReceiver(receiver,new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver,new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver,new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		registerReceiver(receiver,new IntentFilter("EVENT_RELOAD_CONTENT"));
		registerReceiver(receiver,new IntentFilter("EVENT_DESTROY_ACTIVITY"));
		
		registerReceiver(receiver,new IntentFilter("EVENT_LIST_NORESULTS"));
	
		
		findViewById(R.id.text_noresults).setVisibility(View.GONE);
		
		// The receiver is registered first, so this start event reaches it and shows the progress
		// bar before the request goes out.
		Intent event = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(event); 
		ContentAPIManager.getInstance(appEx).sendExploreNearbyRequest(MySession.getInstance().getLongtitude(), MySession.getInstance().getLatitude());
	
	}

	@Override
	public void onDestroyEx() {

		// Detaches the list from the adapter when the screen is destroyed.
		resultAdapter = null;
		resultListView.setAdapter(resultAdapter);
	}

	@Override
	public void onPauseEx() {

		unregisterReceiver(receiver);
	}

	/********************************
	 * receiver
	 ********************************/
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			AppLog.log("onReceive:" + intent.getAction());

			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				
				// A missing extra reads as false and hides the no-results text.
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				
				findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
				AppLog.log("onReceive:noresults:" + noresults);
				
			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {

				stopProgressBar();

			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {

				startProgressBar();
			} else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {

				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_RELOAD_CONTENT")) {

				stopProgressBar();

				// Results are read from the API manager and passed to sortDataSet, then filtered
				// by the current search text so an active query still applies to the new data.
				List<EateryObj> list = ContentAPIManager.getInstance(appEx).getSearchAndExploreRequest();
				resultAdapter.sortDataSet(0, list);
				resultAdapter.getFilter().filter(search_edit.getText().toString());

			} else if (intent.getAction().equals("EVENT_DESTROY_ACTIVITY")) {
				// Any screen can close this one by broadcasting EVENT_DESTROY_ACTIVITY, but only
				// while this screen is resumed and its receiver is registered.
				finish();
			} 
		}

	};

}
