/*
 * Shows the member's bucket list and drives it through broadcasts. onResumeEx registers one
 * receiver for six actions, broadcasts a progress start and asks MemberAPIManager for the list;
 * the EVENT_MYBUCKETLIST_STATUS reply stops the progress bar and hands the list to the adapter to
 * sort. Checking an entry offers a review first. The left button deletes the checked entries
 * through the API and returns to the side menu once EVENT_DELETEBUCKETLIST_STATUS arrives. The
 * receiver is unregistered in onPauseEx or onDestroyEx, whichever comes first.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.adapter.MyEateryBucketListAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.object.MyEateryObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class MyBucketListFragment extends BaseFragment {
	 
	/**
	 * Builder reused by showCheckedDialog; initView creates it again for the current activity.
	 */
	static AlertDialog.Builder builder;
	
	 private ListView listView;
	 /**
	  * Guards unregisterReceiver, so a pause followed by destroy unregisters only once.
	  */
	 private boolean receiverRegistered = false;
	 /**
	  * Shared by initView, the receiver and the click handling; onDestroyEx sets it to null.
	  */
	 private static MyEateryBucketListAdapter adapter = null;	 
	 			
	public MyBucketListFragment() {
		super();		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		 
		return inflater.inflate(R.layout.activity_mybucketlist, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView() {
		mainView = getView();
		
		mainView.findViewById(R.id.btn_left).setOnClickListener(this);
		
		TextView title_txt = (TextView) mainView.findViewById(R.id.title_text);
		title_txt.setText(getText(R.string.bucket_header));
		
		listView = (ListView) mainView.findViewById(R.id.myList);		
		adapter = new MyEateryBucketListAdapter(appEx, this);
		listView.setAdapter(adapter);
		listView.setDivider(null);

		builder = new AlertDialog.Builder(getActivity());

		
	}
	
	/**
	 * Handles the actions registered in onResumeEx, each matched by its exact string.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {		
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			// A missing extra counts as false and hides the no-results text.
			if(intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				mainView.findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
			}else if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
					stopProgressBar();
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")) {				
				startProgressBar();
			}else if (intent.getAction().equals("EVENT_MYBUCKETLIST_STATUS")) {
				stopProgressBar();
				List<MyEateryObj> dataset = MemberAPIManager.getInstance(appEx).getMyBucketList();
				adapter.sortDataSet(dataset);
			}else if (intent.getAction().equals("EVENT_MYBUCKET_STATUS")) {
				// A missing id reaches removeEatery as -1.
				long eatery_id = intent.getLongExtra("DATA_EATERY_ID", -1);
				adapter.removeEatery(eatery_id);
				
			}else if(intent.getAction().equals("EVENT_DELETEBUCKETLIST_STATUS")) {
				// Arrives after deleteBucketListAction, and the screen returns to the side menu.
				MainFragmentActivity main = (MainFragmentActivity)getActivity();
				main.menuShow();
			}
		}
	};
	
	@Override
	public void onClickEvent(View v) {	
		switch(v.getId()) {				
			// With nothing checked the menu opens at once; otherwise the progress bar starts with
			// the delete request, and the menu opens only on EVENT_DELETEBUCKETLIST_STATUS.
			case R.id.btn_left:
				List<Long> list = adapter.getCheckedList();
				if(list==null||list.size()<=0) {
					MainFragmentActivity main = (MainFragmentActivity)getActivity();
					main.menuShow();
				}else {
					Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(startIntent);				
					MemberAPIManager.getInstance(appEx).deleteBucketListAction(list);
				}
			break;
			case R.id.panel_top_background:
				// The view tag must hold the eatery id as a Long.
				long eatery_id = (Long) v.getTag();
					LocationDetailFragment fragment = new LocationDetailFragment();
					Bundle args = new Bundle();
					args.putInt("btn_left", R.drawable.button_left_menu_style);			
					args.putLong("eatery_id", eatery_id);
					fragment.setArguments(args);			
					((MainFragmentActivity) getActivity()).showAppView(fragment, -1);			break;
			
			// Tags hold the eatery id and, under listitem_position, the row position. The dialog
			// appears only when the button becomes checked, and the adapter toggles the row
			// whatever the answer.
			case R.id.bucketlist_checkbox:	
					AppLog.log("R.id.bucketlist_checkbox >>> CLICK");
					long eatery_id1 = (Long) v.getTag();
					ToggleButton checkBox = (ToggleButton) v;
					int position = (Integer) v.getTag(R.id.listitem_position);
					if(checkBox.isChecked()) {
						showCheckedDialog(eatery_id1,position);
					}
					adapter.clickCheckbox(position);
					break;
		}
	}
	
	public void writeReview(long eatery_id){
		Intent intent= new Intent(getActivity(),LocationWriteReview.class);
		intent.putExtra("eatery_id", eatery_id);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);  
	}

	/**
	 * Yes closes the dialog and opens the review screen for that eatery, sliding in from the
	 * bottom; No only closes it. Cancelling is disabled, so one of the buttons must be pressed.
	 */
	public void showCheckedDialog(final long eatery_id,final int position) {
		builder.setMessage("Would you like to write a review before checking this off your bucket list?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				writeReview(eatery_id);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	@Override
	public void onResumeEx() {
		// The same receiver is registered once per action; a single unregisterReceiver call later
		// removes all six registrations.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));		
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYBUCKETLIST_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYBUCKET_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_DELETEBUCKETLIST_STATUS"));
		receiverRegistered = true;
		
		// Each resume starts the progress bar and reloads the list; EVENT_MYBUCKETLIST_STATUS or
		// EVENT_HTTP_EXCEPTION stops it.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		MemberAPIManager.getInstance(appEx).sendMyBucketListRequest();
	}
	
	@Override
	public void onDestroyEx() {
		// Detaches the adapter from the list, and drops the receiver here if onPauseEx has not
		// already.
		adapter = null;
		listView.setAdapter(null);
		if (receiverRegistered) {
			getActivity().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public void onPauseEx() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public void refresh() {
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		MemberAPIManager.getInstance(appEx).sendMyBucketListRequest();
	}
	
	@Override
	public boolean onBackPressed() {
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.menuShow();		
		return true;
	}
	
}
