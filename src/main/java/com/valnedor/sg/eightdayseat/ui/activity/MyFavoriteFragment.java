/*
 * Lists the member's favourite eateries. onResumeEx registers the receiver, broadcasts a
 * progress-start event and requests the favourite list. When EVENT_MYFAVORITELIST_STATUS arrives,
 * the receiver reads the list from MemberAPIManager and passes it to the adapter's sortDataSet. An
 * EVENT_MYFAV_STATUS broadcast removes one eatery from the adapter by id. Tapping a row opens
 * LocationDetailFragment for the eatery id held in the row's tag.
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
import android.widget.TextView;

import com.velneria.valnedor.adapter.MyEateryAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.object.MyEateryObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class MyFavoriteFragment extends BaseFragment {

	private ListView listView;

	private MyEateryAdapter adapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_myfavorite, null);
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
		title_txt.setText(getText(R.string.faves_header));

		listView = (ListView) mainView.findViewById(R.id.mylist);
		adapter = new MyEateryAdapter(appEx, this);
		listView.setAdapter(adapter);
		listView.setDivider(null);
	}

	public void updateUI() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case (R.id.btn_left):
			MainFragmentActivity main = (MainFragmentActivity) getActivity();
			main.menuShow();
			break;
		case (R.id.panel_top_background):

			// The tag must be a non-null Long, since the cast and unboxing to long fail otherwise.
			long eatery_id = (Long) v.getTag();
			LocationDetailFragment fragment = new LocationDetailFragment();
			Bundle args = new Bundle();
			args.putInt("btn_left", R.drawable.button_left_menu_style);
			args.putLong("eatery_id", eatery_id);

			fragment.setArguments(args);
			((MainFragmentActivity) getActivity()).showAppView(fragment, -1);

			break;

		default:
			break;
		}
	}

	@Override
	public void onResumeEx() {
		// One receiver gets all five filters, and the single unregisterReceiver in onPauseEx drops
		// them together.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYFAVORITELIST_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYFAV_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));
		// The progress event goes out before the request, so the bar starts before any reply can
		// stop it.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		MemberAPIManager.getInstance(appEx).sendMyFavoriteListRequest();
	}

	@Override
	public void onDestroyEx() {

		// There is no unregister here, because onPauseEx has already removed the receiver.
		adapter = null;
		listView.setAdapter(null);

	}

	@Override
	public void onPauseEx() {
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public boolean onBackPressed() {
		// back to main page
		MainFragmentActivity main = (MainFragmentActivity) getActivity();
		main.menuShow();

		return true;
	}

	@Override
	public void refresh() {
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);
		MemberAPIManager.getInstance(appEx).sendMyFavoriteListRequest();

	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			// This branch only toggles the no-results text and leaves the progress bar running;
			// the list or error event stops it.
			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {

				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				mainView.findViewById(R.id.text_noresults).setVisibility((noresults ? View.VISIBLE : View.GONE));

			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {

				stopProgressBar();

			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();

			} else if (intent.getAction().equals("EVENT_MYFAVORITELIST_STATUS")) {
				stopProgressBar();

				List<MyEateryObj> dataset = MemberAPIManager.getInstance(appEx).getMyFavoriteList();
				// The list goes straight to sortDataSet, with no notifyDataSetChanged call after
				// it here.
				adapter.sortDataSet(dataset);

			} else if (intent.getAction().equals("EVENT_MYFAV_STATUS")) {
				// A missing extra yields -1, which is passed to removeEatery unchanged.
				long eatery_id = intent.getLongExtra("DATA_EATERY_ID", -1L);

				// Only the adapter is updated; no new favourite-list request is sent.
				adapter.removeEatery(eatery_id);
			}

		}
	};
}
