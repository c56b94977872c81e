/*
 * Shows a checklist of deal-filter options (location, food type or partners) chosen by a search-by
 * code read from AppCache, and writes the checked ids back into a shared filter object. The cache
 * key "tmpdealfilterObj" carries that filter object between this screen and the other filter
 * screens. Each onResumeEx rebuilds the adapter, ticks the ids already saved in the filter, and
 * asks ListAPIManager for a newer list when checkListVersion returns true. The broadcast receiver
 * reloads the adapter when the list arrives. onPauseEx unregisters the receiver and drops the
 * adapter, so state lives only between a resume and the next pause.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.DealsFilterAdapter;
import com.velneria.valnedor.api.ListAPIManager;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.object.DealFilterObj;
import com.velneria.valnedor.object.DealObj;
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class MyDealsFilterListingFragment extends BaseFragment {
	static AlertDialog.Builder builder;
	private ListView listView;
	/**
	 * Created in onResumeEx for codes 2, 4 and 8 only and set to null in onPauseEx, so for any
	 * other code it stays null and the left button does nothing.
	 */
	private DealsFilterAdapter adapter = null;
	// 2 = location, 4 = food type, 8 = partner
	private int searchBy = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.activity_mydeals_filter_listing, null);
	    return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		initView();
	}
	
	@Override
	public void initView() {
		// mainView must be set here because onResumeEx later looks up the title view through it.
		mainView = getView();
		mainView.findViewById(R.id.btn_left).setOnClickListener(this);
		listView = (ListView)mainView.findViewById(R.id.mylist);
		listView.setDividerHeight(0); 
	}
	
	public void updateUI() {
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// Saving and navigating happen only while an adapter exists, so a tap under an unknown
			// search code is ignored.
			if(adapter != null) {
				// The selected string replaces one field of the shared cached filter object.
				// onResumeEx later splits that string on commas into ids, so the filter screen
				// reached next sees the updated choice.
				DealFilterObj filterObj = (DealFilterObj)AppCache.getInstance().get("tmpdealfilterObj");
				switch(searchBy) {
				case 2:
					filterObj.locationSelected = adapter.getSelectedItemsString();
					AppLog.log("Going back: " + filterObj.locationSelected);
					break;
				case 4:
					filterObj.foodtypeSelected = adapter.getSelectedItemsString();
					AppLog.log("Going back: " + filterObj.foodtypeSelected);
					break;
				case 8:
					AppLog.log("5");
					filterObj.partnerSelected = adapter.getSelectedItemsString();
					AppLog.log("Going back: " + filterObj.partnerSelected);
					break;
				default:
					break;
				}
				onBackPressed();
			}
			
			break;
		// A deal row tap; the row's tag holds the DealObj, which is passed to the detail screen
		// together with the menu-style left button.
		case R.id.panel_top_background: {
			DealObj dealObj = (DealObj)v.getTag();
			BaseFragment fragment = new MyDealDetailFragment();
			Bundle args = new Bundle();
			args.putInt("btn_left", R.drawable.button_left_menu_style);
			args.putSerializable("DATA_DEAL_OBJ", dealObj);
			fragment.setArguments(args);
			((MainFragmentActivity)getActivity()).showAppView(fragment, -1);
			}
			break;
		default:
			break;
		}
	}	

	@Override
	public void onResumeEx() {
		AppLog.log("MyDealsActivity:onResumeEx");
		// One receiver is registered under four separate filters; the single unregisterReceiver in
		// onPauseEx removes all of them.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_STOP_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_LIST_REQUEST"));
		
		TextView title_txt = (TextView)mainView.findViewById(R.id.title_text);
		if(AppCache.getInstance().get("DATA_SEARCHBY") != null) {
			searchBy = ((Integer)AppCache.getInstance().get("DATA_SEARCHBY")).intValue();
		}
		
		// Maps the search code to a title and an adapter mode: 2 gives mode 0, 4 gives mode 1, and
		// 8 gives mode 4.
		switch(searchBy) {
		case 2:
			title_txt.setText("Location");
			adapter = new DealsFilterAdapter(appEx, this, 0);
			break;
		case 4:
			title_txt.setText("Food Type");
			adapter = new DealsFilterAdapter(appEx, this, 1);
			break;
		case 8:
			title_txt.setText("Partners");
			adapter = new DealsFilterAdapter(appEx, this, 4);
			break;
		default:
			break;
		}
		
		DealFilterObj filterObj = (DealFilterObj)AppCache.getInstance().get("tmpdealfilterObj");
		
		// A missing cached filter object or a non-numeric token throws here. The catch only logs,
		// so the list is still attached, and any items ticked before the failure stay ticked. For
		// example, locationSelected "3,7" ticks the items with id 3 and id 7, but " 7" with a
		// space fails parseInt.
		try {
			switch(searchBy) {
			case 2:
				if(filterObj.locationSelected != null && !filterObj.locationSelected.equals("")){
					String[] tokens = filterObj.locationSelected.split(",");
					for(int i=0;i<adapter.getCount();i++) {
						for(int j=0;j<tokens.length;j++) {
							if(((ListItemObj)adapter.getListItems().get(i)).id == Integer.parseInt(tokens[j])) {
								((ListItemObj)adapter.getListItems().get(i)).checked = true;
							}
						}
						
					}
				}
				break;
			case 4:
				if(filterObj.foodtypeSelected != null && !filterObj.foodtypeSelected.equals("")) {
					String[] tokens = filterObj.foodtypeSelected.split(",");
					for(int i=0;i<adapter.getCount();i++) {
						for(int j=0;j<tokens.length;j++) {
							if(((ListItemObj)adapter.getListItems().get(i)).id == Integer.parseInt(tokens[j])) {
								((ListItemObj)adapter.getListItems().get(i)).checked = true;
							}
						}
					}
				}
				
				break;
			case 8:
				if(filterObj.partnerSelected != null && !filterObj.partnerSelected.equals("")) {
					String[] tokens = filterObj.partnerSelected.split(",");
					for(int i=0;i<adapter.getCount();i++) {
						for(int j=0;j<tokens.length;j++) {
							if(((ListItemObj)adapter.getListItems().get(i)).id == Integer.parseInt(tokens[j])) {
								((ListItemObj)adapter.getListItems().get(i)).checked = true;
							}
						}
					}
				}
				break;
			default:
				break;
			}
		} catch(Exception e) {
			AppLog.log("FilterByActivity:Exception::" + e);
		}
		
		// Attached after ticking so the first draw shows the saved choice; with an unknown code
		// this sets a null adapter and the list shows nothing.
		listView.setAdapter(adapter);
		
		// A server refresh is started only when checkListVersion reports true. The spinner is
		// started before the request, and the receiver stops it and reloads the adapter on
		// EVENT_LIST_REQUEST.
		switch(searchBy) {
		case 2:
			if(ListAPIManager.getInstance(appEx).checkListVersion("location")) {
				appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendLocationListRequest(true);
			}
			break;
		case 4:
			if(ListAPIManager.getInstance(appEx).checkListVersion("foodtype")) {
				appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendFoodtypeListRequest(true);
			}
			break;
		case 8:
			if(ListAPIManager.getInstance(appEx).checkListVersion("partner")) {
				appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
				ListAPIManager.getInstance(appEx).sendPartnerListRequest(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyEx() {
		
	}

	@Override
	public void onPauseEx() {
		// Detaching and nulling the adapter means the next resume builds a fresh one from the
		// cache.
		getActivity().unregisterReceiver(receiver);
		listView.setAdapter(null);
		adapter = null;
	}
	
	@Override
	public boolean onBackPressed() {
		// Goes back without saving; only the left button copies the ticked items into the filter
		// object.
		BaseFragment fragment = new MyDealsFilterFragment();
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.showMenuView(fragment);

		return true;
	}
	
	@Override
	public void refresh() {
		
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {  
     public void onReceive(Context context, Intent intent) { 
    	 AppLog.log( "onReceive:" + intent.getAction());
    	 
    	 if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
    			stopProgressBar();
    		}
    		else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
    			startProgressBar();
    		}
    		else if (intent.getAction().equals("EVENT_STOP_PROGRESSBAR")) {
    			stopProgressBar();
    		}
    		else if (intent.getAction().equals("EVENT_LIST_REQUEST")) {
    			stopProgressBar();
    			
    			// All three known codes do the same reload; any other code leaves the list
    			// untouched.
    			switch(searchBy) {
    			case 2:
    				adapter.reloadDataSet();
    				break;
    			case 4:
    				adapter.reloadDataSet();
    				break;
    			case 8:
    				adapter.reloadDataSet();
    				break;
    			default:
    				break;
    			}
    		}
	} };
}
