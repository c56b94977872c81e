/*
 * Shows a list of deals under two tabs, public and just-for-me, each with its own adapter, and
 * keeps the chosen tab in AppCache under "DATA_TAB_ID" so a new instance reopens on it. Each
 * refresh broadcasts a progress-start event and asks MemberAPIManager for the current tab's deals,
 * sending the session location or two empty strings. Replies arrive as broadcasts caught by the
 * receiver, which onResumeEx registers and onPauseEx unregisters. On a reply the receiver pulls
 * the list from MemberAPIManager into the matching adapter and stops the progress bar. Tapping a
 * row opens MyDealDetailFragment with that row's deal.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.JustForMeDealsAdapter;
import com.velneria.valnedor.adapter.PublicDealsAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealObj;
import com.velneria.valnedor.object.JustForMeDealObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

public class MyDealsFragment extends BaseFragment {
	private String titlename = "Deals";
	private ListView listView;
	private PublicDealsAdapter publicAdapter = null;
	private JustForMeDealsAdapter justForMeAdapter = null;

	/**
	 * Static, so it is shared by every instance; initView rebuilds it from the current activity
	 * each time.
	 */
	static AlertDialog.Builder builder;

	ImageView tab_All = null;
	ImageView tab_JustForMe = null;
	/**
	 * 0 selects the public tab and 1 the just-for-me tab; any other value highlights neither tab
	 * and is treated as just-for-me when picking the adapter and the request.
	 */
	private int tab_menuid = 0;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_mydeals, null);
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

		TextView title_txt = (TextView) mainView.findViewById(R.id.title_text);
		title_txt.setText(titlename);

		tab_All = (ImageView) mainView.findViewById(R.id.tab_all);
		tab_JustForMe = (ImageView) mainView.findViewById(R.id.tab_justforme);

		tab_All.setOnClickListener(this);
		tab_JustForMe.setOnClickListener(this);

		// The cast relies on the cached value being an Integer, which is what initTabMenu stores.
		if (AppCache.getInstance().get("DATA_TAB_ID") != null) {
			tab_menuid = (Integer) AppCache.getInstance().get("DATA_TAB_ID");
		}

		// Runs after both tab views are looked up, because initTabMenu sets their backgrounds.
		initTabMenu(tab_menuid);

		builder = new AlertDialog.Builder(getActivity());

		listView = (ListView) mainView.findViewById(R.id.mylist);
		// Both adapters are built once and swapped on tab change, so each keeps its last data set
		// while the other is shown.
		publicAdapter = new PublicDealsAdapter(appEx, this);
		justForMeAdapter = new JustForMeDealsAdapter(appEx, this);
		if (tab_menuid == 0) {
			listView.setAdapter(publicAdapter);
		} else {
			listView.setAdapter(justForMeAdapter);
		}

		listView.setDividerHeight(0);
		
		// Opening the screen sends the same tracking event as tapping the all tab.
		TrackingHelper.getInstance(appEx).track(37,"");

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case (R.id.btn_left):
			onBackPressed();
			break;
		case (R.id.btn_right):
			onFilterPressed();
			break;
		// The tapped view's tag holds the row's deal, and its type depends on the tab, so the cast
		// follows tab_menuid, which must match the adapter on the list.
		case (R.id.panel_top_background):
			if (tab_menuid == 0) {
				DealObj dealObj = (DealObj) v.getTag();
				BaseFragment fragment = new MyDealDetailFragment();
				Bundle args = new Bundle();
				args.putInt("btn_left", R.drawable.button_left_menu_style);
				args.putSerializable("DATA_DEAL_OBJ", dealObj);
				fragment.setArguments(args);
				MainFragmentActivity main = (MainFragmentActivity) getActivity();
				main.showAppView(fragment, -1);
			} else {
				JustForMeDealObj dealObj = (JustForMeDealObj) v.getTag();
				BaseFragment fragment = new MyDealDetailFragment();
				Bundle args = new Bundle();
				args.putInt("btn_left", R.drawable.button_left_menu_style);
				args.putSerializable("DATA_DEAL_OBJ", dealObj);
				fragment.setArguments(args);
				MainFragmentActivity main = (MainFragmentActivity) getActivity();
				main.showAppView(fragment, -1);
			}

			break;

		// Updates highlight and cache, swaps the adapter, then refetches; the swapped-in adapter
		// shows its previous data until the status broadcast arrives.
		case (R.id.tab_all):
			TrackingHelper.getInstance(appEx).track(37,"");
			initTabMenu(0);
			listView.setAdapter(publicAdapter);
			refresh();
			break;
		case (R.id.tab_justforme):
			TrackingHelper.getInstance(appEx).track(38,"");
			initTabMenu(1);
			listView.setAdapter(justForMeAdapter);
			refresh();
			break;

		default:
			break;
		}



	}

	/**
	 * Both images are reset to unselected before the chosen one is marked, so only one tab ever
	 * looks selected.
	 */
	public void initTabMenu(int tab_menuid) {
		this.tab_menuid = tab_menuid;
		AppCache.getInstance().set("DATA_TAB_ID", tab_menuid);
		tab_All.setBackgroundResource(R.drawable.button_left_tab_all);
		tab_JustForMe.setBackgroundResource(R.drawable.button_right_tab_justforme);
		switch (tab_menuid) {
		case 0:
			tab_All.setBackgroundResource(R.drawable.button_left_tab_all_s);
			break;
		case 1:
			tab_JustForMe.setBackgroundResource(R.drawable.button_right_tab_justforme_s);
			break;
		default:
			break;
		}

	}


	@Override
	public void onResumeEx() {
		// Five filters share one receiver; the single unregisterReceiver in onPauseEx removes them
		// all.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_DEAL_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYPUBLICDEAL_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYJUSTFORMEDEAL_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_DEAL_LIST_NORESULTS"));
		AppLog.log("MyDealsActivity:onResumeEx");
		// The list is fetched again on every resume.
		refresh();
	}

	@Override
	public void refresh() {
		
		
		// Sent as a broadcast, so the progress bar only starts while the receiver is registered.
		Intent startIntent = new Intent("EVENT_START_DEAL_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);

		AppLog.log("MySession.getInstance().hasLocation():" + MySession.getInstance().hasLocation());
		// Longitude goes first and latitude second, turned into strings by concatenation, e.g.
		// 103.8 and 1.3 become "103.8" and "1.3".
		if (tab_menuid == 0){
				if (MySession.getInstance().hasLocation())
					MemberAPIManager.getInstance(appEx).sendMyPublicDealsRequest(MySession.getInstance().getLongtitude() + "", MySession.getInstance().getLatitude() + "");
				else
					MemberAPIManager.getInstance(appEx).sendMyPublicDealsRequest("", "");
			}
			else{
				if (MySession.getInstance().hasLocation())
					MemberAPIManager.getInstance(appEx).sendMyJustForMeDealsRequest(MySession.getInstance().getLongtitude() + "", MySession.getInstance().getLatitude() + "");
				else
					MemberAPIManager.getInstance(appEx).sendMyJustForMeDealsRequest("", "");
			}

	}

	@Override
	public void onDestroyEx() {
		publicAdapter = null;
		justForMeAdapter = null;
		listView.setAdapter(null);

		// unregisterReceiver throws if onPauseEx already removed the receiver, so the exception is
		// swallowed here.
		try {
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {

		}

	}

	@Override
	public void onPauseEx() {
		AppLog.log("MyDealsActivity:onPauseEx");
		// No guard here; it relies on onResumeEx having registered the receiver first.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public boolean onBackPressed() {
		// back to main page
		MainFragmentActivity main = (MainFragmentActivity) getActivity();
		main.menuShow();
		return true;
	}

	public void onFilterPressed() {
		// go to filter page
		AppCache.getInstance().remove("tmpdealfilterObj");
		AppCache.getInstance().remove("DATA_SEARCHBY");
		BaseFragment fragment = new MyDealsFilterFragment();
		MainFragmentActivity main = (MainFragmentActivity) getActivity();
		main.showMenuView(fragment);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());

			if (intent.getAction().equals("EVENT_DEAL_LIST_NORESULTS")) {
				stopProgressBar();
				// A missing extra counts as false, which hides the no-results text.
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				AppLog.log("noresults:" + noresults);
				mainView.findViewById(R.id.text_noresults).setVisibility((noresults ? View.VISIBLE : View.GONE));
			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();

			} else if (intent.getAction().equals("EVENT_START_DEAL_PROGRESSBAR")) {
				startProgressBar();

			} else if (intent.getAction().equals("EVENT_MYPUBLICDEAL_STATUS")) {

				// The intent carries no data; the fresh list is read from MemberAPIManager, then
				// the list is redrawn.
				stopProgressBar();
				// refresh
				publicAdapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyPublicDeals());

				publicAdapter.notifyDataSetChanged();

			} else if (intent.getAction().equals("EVENT_MYJUSTFORMEDEAL_STATUS")) {

				stopProgressBar();
				// refresh
				justForMeAdapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyJustForMeDeals());
				justForMeAdapter.notifyDataSetChanged();

			}

		}
	};
	



}
