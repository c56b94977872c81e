/*
 * Shows the deals returned for the cached temporary filter on the tab given by the AppCache key
 * "DATA_TAB_ID". On resume it registers its receiver, first shows the last result held by
 * MemberAPIManager, then refresh sends a filter request built from the cached filter and the
 * session location. Status broadcasts reload the adapter from the manager, and a no-results
 * broadcast toggles a message. The left button opens the filter screen and keeps the filter; the
 * right button drops it and returns to the deals list.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velneria.valnedor.adapter.JustForMeDealsAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealFilterObj;
import com.velneria.valnedor.object.JustForMeDealObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class MyDealsFilterResultFragment extends BaseFragment implements View.OnClickListener {
	private ListView resultListView = null;
	private JustForMeDealsAdapter justForMeAdapter = null;
	/**
	 * Defaults to 0 when the cache key is missing; it is sent with every filter request and
	 * forwarded to both screens this one opens.
	 */
	private int tab_menuid = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View v = inflater.inflate(R.layout.activity_mydeal_filter_result, null);
	    return v;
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
		mainView.findViewById(R.id.btn_right).setOnClickListener(this);
		
		resultListView = (ListView)mainView.findViewById(R.id.list);
		resultListView.setDividerHeight(0); 
		
		if(AppCache.getInstance().get("DATA_TAB_ID") != null) {
			tab_menuid = ((Integer)AppCache.getInstance().get("DATA_TAB_ID")).intValue();
		}
		AppLog.log("onResumeEx:tab_menuid::"+ tab_menuid);
		// Built once per view and kept across pause and resume until onDestroyEx.
		justForMeAdapter = new JustForMeDealsAdapter(appEx, this);
		resultListView.setAdapter(justForMeAdapter);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onFilterPressed();
			break;
		case R.id.btn_right:
			onBackPressed();
			break;
		// The row's tag holds a JustForMeDealObj, which is passed to the detail screen.
		case R.id.panel_top_background:
			JustForMeDealObj dealObj = (JustForMeDealObj)v.getTag();
			BaseFragment fragment = new MyDealDetailFragment();
			Bundle args = new Bundle();
			args.putInt("btn_left", R.drawable.button_left_menu_style);
			args.putSerializable("DATA_DEAL_OBJ", dealObj);
			fragment.setArguments(args);
			((MainFragmentActivity)getActivity()).showAppView(fragment, -1);			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Removing the temporary filter means the next filter session starts empty;
		// onFilterPressed leaves it in place so the filter screen can show the current choice.
		AppCache.getInstance().remove("tmpdealfilterObj");
		
		BaseFragment fragment = new MyDealsFragment();
		Bundle args = new Bundle();
		args.putInt("DATA_TAB_ID", tab_menuid);
		fragment.setArguments(args);
		
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.showMenuView(fragment);

		return true;
	}
	
	public void onFilterPressed() {
		BaseFragment fragment = new MyDealsFilterFragment();
		Bundle args = new Bundle();
		args.putInt("DATA_TAB_ID", tab_menuid);
		fragment.setArguments(args);
		
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.showMenuView(fragment);
	}

	@Override
	public void onResumeEx() {
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_DEAL_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_DEALFILTER_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_DEAL_LIST_NORESULTS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYJUSTFORMEDEAL_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYPUBLICDEAL_STATUS"));
		
		AppLog.log("MyDealsFilterResultActivity:onResumeEx");
		// Shows the manager's stored result right away; refresh then asks for a new one, which
		// arrives through a status broadcast.
		justForMeAdapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyDealsFilterResult());
		justForMeAdapter.notifyDataSetChanged();
		refresh();
	}
	
	@Override
	public void refresh() {
		// The receiver was just registered in onResumeEx, so this fragment's own receiver starts
		// the spinner.
		Intent startIntent = new Intent("EVENT_START_DEAL_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		
		DealFilterObj tmpdealfilterObj = (DealFilterObj)AppCache.getInstance().get("tmpdealfilterObj");
		
		// With no cached filter, three empty strings are sent, so the request carries no partner,
		// food type or location choice.
		if(tmpdealfilterObj == null) {
			tmpdealfilterObj = new DealFilterObj("", "", "");
		}
		
		AppLog.log("tmpdealfilterObj.partnerSelected: " + tmpdealfilterObj.partnerSelected);
		AppLog.log("tmpdealfilterObj.foodtypeSelected: " + tmpdealfilterObj.foodtypeSelected);
		AppLog.log("tmpdealfilterObj.locationSelected: " + tmpdealfilterObj.locationSelected);
		
		// The coordinates go as strings with longitude before latitude; without a session location
		// both are empty strings.
		if(MySession.getInstance().hasLocation()) {
			MemberAPIManager.getInstance(appEx).sendFilterDealRequest(
					tab_menuid, 
					tmpdealfilterObj.partnerSelected, 
					tmpdealfilterObj.foodtypeSelected, 
					tmpdealfilterObj.locationSelected, 
					MySession.getInstance().getLongtitude() + "", 
					MySession.getInstance().getLatitude() + "");
		}else {
			MemberAPIManager.getInstance(appEx).sendFilterDealRequest(tab_menuid, tmpdealfilterObj.partnerSelected, tmpdealfilterObj.foodtypeSelected, tmpdealfilterObj.locationSelected, "", "");
		}

	}

	@Override
	public void onDestroyEx() {
		justForMeAdapter = null;
		resultListView.setAdapter(null);
	}

	@Override
	public void onPauseEx() {
		// Pairs with the six registrations in onResumeEx; the adapter stays attached, unlike in
		// onDestroyEx.
		getActivity().unregisterReceiver(receiver);
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver() {  
	     public void onReceive(Context context, Intent intent) { 
	    	 AppLog.log( "onReceive:" + intent.getAction()); 
	    	 
	    	 if (intent.getAction().equals("EVENT_DEAL_LIST_NORESULTS")) {
	    			stopProgressBar();
	    			
	    			// A missing extra counts as false, which hides the no-results text.
	    			boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
	    			AppLog.log("noresults:" + noresults);
	    			mainView.findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
	    			
	    		}
	    		else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
	    			stopProgressBar();
	    		}
	    		else if (intent.getAction().equals("EVENT_START_DEAL_PROGRESSBAR")) {
	    			startProgressBar();
	    		}
	    		else if (intent.getAction().equals("EVENT_DEALFILTER_STATUS") || 
	    				intent.getAction().equals("EVENT_MYPUBLICDEAL_STATUS") ||
	    				intent.getAction().equals("EVENT_MYJUSTFORMEDEAL_STATUS")) {
	    			stopProgressBar();
	    			
	    			justForMeAdapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyDealsFilterResult());
	    			justForMeAdapter.notifyDataSetChanged();
	    		}
		} };
}
