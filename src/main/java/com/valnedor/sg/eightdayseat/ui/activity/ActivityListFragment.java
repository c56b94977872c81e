/*
 * Shows activities from followed members in a list that is filled through MemberAPIManager and
 * updated by broadcasts. Each request is a sendMyFollowingActivityList call paired with an
 * EVENT_START_PROGRESSBAR broadcast. Results return as broadcasts to receiver, which is registered
 * in onResumeEx and unregistered in onPauseEx, and the adapter then rereads the manager's list.
 * initView must run before onResumeEx, because it builds the adapter, the footer and the reload
 * flag that the resume path reads.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.adapter.ActivityAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

public class ActivityListFragment extends BaseFragment implements LinkAdapter {

	private ActivityAdapter adapter = null;
	private View footer = null;
	private ListView list = null;
	private RelativeLayout btn_checkin = null;
	
	/**
	 * Set by initView so that the first onResumeEx fetches the list from the start; cleared as
	 * soon as that fetch is sent.
	 */
	private boolean reloadContent = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_location_activity, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		try {
			ApplicationEx appEx = (ApplicationEx) getActivity().getApplication();
			mainView = getView();

			ImageView btn_navigation = ((ImageView) mainView.findViewById(R.id.btn_left));
			btn_navigation.setBackgroundResource(R.drawable.button_left_menu_style);
			btn_navigation.setOnClickListener(this);
			((ImageView)mainView.findViewById(R.id.btn_right)).setVisibility(View.GONE);
			((TextView) mainView.findViewById(R.id.title_text)).setText("Activity");

			list = (ListView) mainView.findViewById(R.id.list);
			adapter = new ActivityAdapter(appEx, this, this);
			list.setDividerHeight(0);
			footer = View.inflate(getActivity(), R.layout.list_footer_loadmore, null);
			// The footer is added before setAdapter because ListView before API 19 accepts footers
			// only at that point. Its load-more panel stays hidden until a reload broadcast
			// reports more items.
			list.addFooterView(footer);
			footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
			footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
			list.setAdapter(adapter);
			
			reloadContent = true;
			
		} catch (Exception e) {
			AppLog.log("exception:" + e);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			// The left button is disabled while menuClicked runs and made clickable again after it
			// returns.
			mainView.findViewById(R.id.btn_left).setClickable(false);
			((MainFragmentActivity) getActivity()).menuClicked();
			((ImageView) mainView.findViewById(R.id.btn_left)).setClickable(true);
			break;
		case R.id.activity_avatar:
		case R.id.activity_avatar_crowdmeter:

			// Avatar views are tagged with their ActivityObj. Your own entries open
			// MyProfileActivity; other members' entries open UserProfileActivity with that
			// member's id and username.
			ActivityObj activityObj = (ActivityObj) v.getTag();
			Intent intent = null;
			if(activityObj.member_id == MySession.getInstance().member_id) {
				intent = new Intent(getActivity(), MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_style);
			} else {
				intent = new Intent(getActivity(), UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_style);
				intent.putExtra("member_id", activityObj.member_id);
				intent.putExtra("username", activityObj.username);
			}
			startActivity(intent);
			break;
		case R.id.loadmore_panel:
			Intent intentLoadmore = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intentLoadmore);
			// Requests the page after the adapter's last activity id, unlike the -1 passed on a
			// full reload.
			MemberAPIManager.getInstance(appEx).sendMyFollowingActivityList(adapter.getLastActivityId());
			break;
		case R.id.layout_write_activity:
			Intent intentCheckIn = new Intent(getActivity(), CheckInActivity.class);
			startActivity(intentCheckIn);
			break;
		case R.id.row_content:
		case R.id.panel_like:
			ActivityObj activityObjRow = (ActivityObj) v.getTag();
			Intent intentRow = new Intent(getActivity(), ActivityDetail.class);
			intentRow.putExtra("btn_left", R.drawable.button_left_activity_style);
			intentRow.putExtra("DATA_ACTIVITY_ID", activityObjRow.activity_id);
			intentRow.putExtra("DATA_SHOWKEYBOARD", false);
			startActivity(intentRow);
			break;
		case R.id.action_like:
			// Users who are not logged on get the member-only dialog instead of a like request.
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
				break;
			}			
			// The like control stays unclickable here once the request has gone out.
			v.setClickable(false);
			
			ActivityObj activityObjLike = (ActivityObj) v.getTag();
			TextView like_text = (TextView) v;
			// The colour comes from the state before the toggle: text_pink_light when liked,
			// text_grey_light when not.
			like_text.setTextColor(getResources().getColor(activityObjLike.liked ?	R.color.text_pink_light:R.color.text_grey_light));

			Intent intentLiked = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intentLiked);

			// Sends the opposite of the current state, 0 when liked and 1 when not, so tapping a
			// liked item unlikes it.
			MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObjLike.activity_id, activityObjLike.liked?(byte)0:(byte)1);
			break; 
		case R.id.action_comment:
		    if (!MySession.getInstance().isUserLogon()) {
		        showMemberOnlyDialog();
		        break;
		      }
			ActivityObj activityObjComment = (ActivityObj) v.getTag();
			Intent intentGo = new Intent(getActivity(), ActivityDetail.class);
			intentGo.putExtra("DATA_ACTIVITY_ID", activityObjComment.activity_id);
			// Opens the same detail screen as a row tap, but with DATA_SHOWKEYBOARD set to true.
			intentGo.putExtra("DATA_SHOWKEYBOARD", true);
			startActivity(intentGo);
			break;
		}
	}

	@Override
	public void onResumeEx() {
		try {
			// One receiver is registered with five filters, and the single unregisterReceiver call
			// in onPauseEx removes all of them.
			getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
			getActivity().registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_MYFOLLOWINGACTIVITY"));
			getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
			getActivity().registerReceiver(receiver, new IntentFilter("EVENT_LIST_NORESULTS"));
			getActivity().registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));

			// Refetches from the first page in three cases: on the first resume after initView,
			// when the adapter is empty, or when the login state differs from
			// isUserLogonWhenActivityCreated. Example: logging in on another screen and coming
			// back makes the third test true.
			if (reloadContent || adapter.getCount()==0 || MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated) {
				reloadContent = false;
				mainView.findViewById(R.id.text_noresults).setVisibility(View.GONE);
				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				MemberAPIManager.getInstance(appEx).sendMyFollowingActivityList(-1);
			} 
			
			// Runs whether or not a fetch was sent, so the list shows what the manager holds now
			// until the reload broadcast arrives.
			adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyFollowingActivityList());
			
		} catch (Exception e) {
			AppLog.log("exception:" + e);
		}
	}

	public void refresh() {
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		MemberAPIManager.getInstance(appEx).sendMyFollowingActivityList(-1);
	}

	@Override
	public void onDestroyEx() {
		// The adapter is detached from the ListView before the reference is dropped.
		list.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx() {
		getActivity().unregisterReceiver(receiver);
	}

	/**
	 * Handles the five actions registered in onResumeEx. Each response broadcast stops the
	 * progress bar before its result is handled.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());

			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				mainView.findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
				
				// The check-in panel is looked up and wired on every no-results broadcast, and it
				// is shown only when the list has no results.
				btn_checkin = (RelativeLayout) mainView.findViewById(R.id.layout_write_activity);
				btn_checkin.setOnClickListener(ActivityListFragment.this);
				btn_checkin.setVisibility(noresults?View.VISIBLE:View.GONE);
				
				
			} else if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals("EVENT_RELOAD_MYFOLLOWINGACTIVITY")) {
				stopProgressBar();

				int status = intent.getIntExtra("DATA_STATUS", -1);
				String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
				boolean loadmore = intent.getBooleanExtra("DATA_LOADMORE", false);
				// DATA_LOADMORE decides whether the footer's load-more panel shows; a missing
				// extra means hidden.
				if (loadmore)
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				else
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);

				// Status 0 means success, and the adapter then rereads the manager's list. Any
				// other status, including a missing one read as -1, shows DATA_STATUSDESC in an
				// error dialog.
				if (status == 0) {
					adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyFollowingActivityList());
					adapter.notifyDataSetChanged();
				} else {
					showAlertDialog(statusdesc);
				}
			} else if (intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS")) {
				stopProgressBar();

				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				if (likedStatus != 0) {
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				} else {
					long activity_id = intent.getLongExtra("DATA_ACTIVITY_ID", -1);
					// Hands the liked activity's id, read from DATA_ACTIVITY_ID, to the adapter's
					// refresh.
					adapter.notifyDataSetChanged(activity_id);
				}
			}
		}
	};

	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		AppLog.log("onLinkClicked:" + id + ":" + clickText + ":" + action);
		// Action 0 is a member link: id is cast to int and compared with the session member id.
		// Action 1 is an eatery link, passed on as a long. Any other action does nothing.
		if (action == 0) {
			int member_id = (int)id;
			String username = clickText;
			Intent intent = null;
			if(member_id== MySession.getInstance().member_id) {
				intent = new Intent(getActivity(), MyProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_style);
			} else {
				intent = new Intent(getActivity(), UserProfileActivity.class);
				intent.putExtra("btn_left", R.drawable.button_left_activity_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
		} else if (action == 1) {
			long eatery_id = id;
			Intent intent = new Intent(getActivity(), LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_back_style);

			intent.putExtra("eatery_id", eatery_id);
			startActivity(intent);
		}
	}
}
