/*
 * Lets the user pick friends from a list and send them a deal, either as a share or as an unlock,
 * depending on the gift type of the deal passed in the intent. onCreate builds the list with a
 * header and a load-more footer, wires the search box, and requests the first page of following
 * and follower users. Replies come back as broadcasts handled by receiver, which refills the
 * adapter and toggles the progress bar. Tapping a row adds or removes a pill in the flow layout
 * and keeps nameList and nameId in step, so the same index in both names the same user. The done
 * button checks the selection count against the deal's share limit before sending, and the success
 * dialogs close the screen.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.ShareFriendAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.DealDetailObj;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.FlowLayout;

import java.util.LinkedList;
import java.util.List;

public class ShareFriendActivity extends BaseActivity {
	
	private ListView mylistview = null;
	private EditText searchbar_searchtext = null;

	private ShareFriendAdapter friendAdapter = null;
	
	private FlowLayout pillLayout = null;
	/**
	 * Usernames of the selected users in pill order, kept parallel to nameId and to the children
	 * of pillLayout, so index i in each refers to the same pick.
	 */
	private List<String> nameList = new LinkedList<String>();
	/**
	 * Member ids matching nameList by position; this is the list that gets copied into the share
	 * or unlock request.
	 */
	private List<Integer> nameId = new LinkedList<Integer>();
	/**
	 * Read from the intent extra in onCreate and required: the title check in onCreate already
	 * dereferences it, and later methods read sharelimit, giftcoupontype, id and coupon_id from
	 * it.
	 */
	private DealDetailObj dealDetailObj = null;
	
	private View header = null;
	private View footer = null;
	private ImageView btn_cleartext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharefriend);
		dealDetailObj = (DealDetailObj)getIntent().getSerializableExtra("DATA_DEALDETAIL_OBJ");

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);


		TextView titleView = (TextView) findViewById(R.id.title_text);
		if(dealDetailObj.giftcoupontype == 1){
			titleView.setText("Share as Gift");
		}else {
			titleView.setText("Share as Gift");
		}
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);

		pillLayout = (FlowLayout) findViewById(R.id.pill_layout);

		header = View.inflate(this, R.layout.search_friend_header, null);

		TextView header_text = (TextView)header.findViewById(R.id.header_text);
		header_text.setText(getText(R.string.text_my8dayseatfriends));
		
		footer = View.inflate(this, R.layout.list_footer_loadmore, null);
		// The load-more panel starts hidden and is shown only once a list reply reports more
		// pages.
		footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
		
		mylistview = (ListView) findViewById(R.id.mylist);
		mylistview.addHeaderView(header);
		mylistview.addFooterView(footer);
		mylistview.setDividerHeight(0);
		friendAdapter = new ShareFriendAdapter(appEx, this);
		mylistview.setAdapter(friendAdapter);
	
		btn_cleartext = (ImageView) findViewById(R.id.btn_cleartext);
		btn_cleartext.setOnClickListener(this);
		
		searchbar_searchtext = (EditText) findViewById(R.id.searchbar_searchtext);
		searchbar_searchtext.setOnClickListener(this);
		searchbar_searchtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button only while the box holds text.
				if(searchbar_searchtext.getText().length() <=0){
					btn_cleartext.setVisibility(View.INVISIBLE);
				}else {
					btn_cleartext.setVisibility(View.VISIBLE);
				}
			}
			

			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		searchbar_searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the IME search action is consumed; an empty query still returns true but
				// sends nothing, so the current list stays.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(searchbar_searchtext.getText().toString().length() > 0){
						// The broadcast loops back through receiver to show the progress bar
						// before the search request starts.
						Intent intent = new Intent("EVENT_START_PROGRESSBAR");
						appEx.sendBroadcast(intent);
						MemberAPIManager.getInstance(appEx).sendSearchUsersRequest(searchbar_searchtext.getText().toString());
						Tools.hideVirtualKeyboard(ShareFriendActivity.this);
					}

					handled = true;
				}
				
				return handled;
			}
		});
		

		// Registering before sending the start-progress broadcast below lets receiver catch it for
		// the first load.
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		// The empty string asks for the first page; load-more later passes the last username shown
		// as the cursor.
		ContentAPIManager.getInstance(appEx).sendUserFollowingAndFollowerListRequest(MySession.getInstance().member_id, "");

	}
	
	/**
	 * Unlocking needs exactly sharelimit friends: with sharelimit 3, picking 2 or 4 shows the
	 * error and nothing is sent.
	 */
	private void submitUnlockRequest() {
		if(nameId.size() == dealDetailObj.sharelimit){
			// Copies the boxed ids into the int array the API manager takes.
			int[] array = new int[nameId.size()];
			for (int i = 0; i < nameId.size(); i++) {
				array[i] = nameId.get(i);
			}
			// The done button stays disabled until a reply arrives: receiver re-enables it on an
			// HTTP exception or a non-zero status, while success closes the screen.
			findViewById(R.id.btn_right).setClickable(false);
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			MemberAPIManager.getInstance(appEx).sendUnlockDealRequest(dealDetailObj.id, dealDetailObj.coupon_id, array);
		}else {
			String msg ;
			if(dealDetailObj.sharelimit  == 1)
				msg = getText(R.string.errormsg_sharetounlock_sharelimiterror).toString();
			else {
				msg = getText(R.string.errormsg_sharetounlock_sharelimiterror2).toString();
				// SHARELIMIT in the string is replaced with the entry of Const.NUMBER_ARR at that
				// index when the index exists, else with the digits; for example a limit of 7 with
				// an array of length 5 gives "7".
				msg = msg.replace("SHARELIMIT", (dealDetailObj.sharelimit < Const.NUMBER_ARR.length ? Const.NUMBER_ARR[dealDetailObj.sharelimit] : ""+dealDetailObj.sharelimit));
			}
			showAlertDialog(msg);
		}
	}
	private void submitShareRequest() {
		
		// Sharing accepts any count from one up to sharelimit: with sharelimit 3, picks of 1, 2 or
		// 3 are sent and 4 shows the limit message.
		if( nameId.size() == 0){
			showAlertDialog(getText(R.string.errormsg_redeemandshare_selectatleastone).toString());
		}else {
			if(nameId.size() <= dealDetailObj.sharelimit){
				int[] array = new int[nameId.size()];
				for (int i = 0; i < nameId.size(); i++) {
					array[i] = nameId.get(i);
				}
				findViewById(R.id.btn_right).setClickable(false);
				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				MemberAPIManager.getInstance(appEx).sendShareDealRequest(dealDetailObj.id, dealDetailObj.coupon_id, array);
			}else {
				String msg ;
				if(dealDetailObj.sharelimit  == 1)
					msg = getText(R.string.errormsg_redeemandshare_sharelimiterror).toString();
				else {
					msg = getText(R.string.errormsg_redeemandshare_sharelimiterror2).toString();
					msg = msg.replace("SHARELIMIT", (dealDetailObj.sharelimit < Const.NUMBER_ARR.length ? Const.NUMBER_ARR[dealDetailObj.sharelimit] : ""+dealDetailObj.sharelimit));
				}
				showAlertDialog(msg);
			}
		}
	}
	
	/**
	 * Called on status 0 from the share reply; the dialog can't be cancelled, so OK is the only
	 * way out, and it closes the activity with the slide-down animation.
	 */
	public void shareSuccess() {
		String msg ;
		if(dealDetailObj.sharelimit  == 1)
			msg = getText(R.string.sharesuccess_msg).toString();
		else {
			msg = getText(R.string.sharesuccess_msg2).toString();
			msg = msg.replace("SHARELIMIT", (dealDetailObj.sharelimit < Const.NUMBER_ARR.length ? Const.NUMBER_ARR[dealDetailObj.sharelimit] : ""+dealDetailObj.sharelimit));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	
	/**
	 * Unlock counterpart of shareSuccess, with a fixed message instead of one built from the share
	 * limit.
	 */
	public void unlockSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.unlocksuccess_msg)
		.setCancelable(false)
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::" + v.getId());
		switch (v.getId()) {
		case R.layout.share_friend_row:
			// A row click toggles the user's pill: remove it if already selected, otherwise add it

			final int row_Id = (Integer) v.getTag(R.id.listitem_position);
			final UserObj userObj = friendAdapter.getListItems().get(row_Id);

			// Matching is by username, so a picked user who shows up again in a search result is
			// recognized and removed instead of being added twice.
			for(int i=0; i<nameList.size(); i++) {

				String name = nameList.get(i).toString();

				if(name.equals(userObj.username)) {
					// Removing index i from the pill layout and from both lists together keeps the
					// three in step.
					pillLayout.removeViewAt(i);
					nameList.remove(nameList.get(i));
					nameId.remove(nameId.get(i));
					friendAdapter.getListItems().get(row_Id).checked = false;
					friendAdapter.notifyDataSetChanged();
					return;
				}
			}

			TextView text = (TextView) LayoutInflater.from(appEx).inflate(R.layout.celeb_pill, pillLayout, false);
			text.setText(userObj.username.toString());
			// The tag holds the picked user, whose checked flag the pill click clears even after a
			// search has replaced the list.
			text.setTag(userObj);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					pillLayout.removeView(view);
					// removePill drops the first name match from both lists; the view itself was
					// already removed by reference.
					removePill(((TextView)view).getText().toString());
					((UserObj)view.getTag()).checked = false;
					friendAdapter.notifyDataSetChanged();
				}
			});
			pillLayout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			// Appending to both lists right after adding the view keeps pill index i matching list
			// index i, which the row-click removal above relies on.
			nameList.add(userObj.username);
			nameId.add(userObj.member_id);
			userObj.checked = true;
			friendAdapter.notifyDataSetChanged();
			
			
			break;
		case R.id.btn_left:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			break;
		case R.id.btn_right: 
			// giftcoupontype 1 selects the exact-count unlock path; any other value uses the share
			// path.
			if(dealDetailObj.giftcoupontype == 1)
				submitUnlockRequest();
			else 
				submitShareRequest();
			break;
		case R.id.btn_cleartext:
			searchbar_searchtext.setText("");
			break;
		case R.id.loadmore_panel:
			// The footer is made unclickable while the page loads; the list reply makes it
			// clickable again.
			footer.setClickable(false);
			Intent intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			// Passes the adapter's last username as the paging cursor so the next page follows
			// what is already shown.
			ContentAPIManager.getInstance(appEx).sendUserFollowingAndFollowerListRequest(MySession.getInstance().member_id, friendAdapter.getLastUsername());
			break;

		default:
			break;
		}
	}
	/**
	 * Removes only the first entry whose name matches, from both parallel lists; a name that isn't
	 * present leaves them unchanged.
	 */
	public void removePill(String celeb_name){
		for(int i=0; i<nameList.size(); i++){
			if(nameList.get(i).toString().equals(celeb_name)){
				nameList.remove(nameList.get(i));
				nameId.remove(nameId.get(i));
				break;
			}
		}
	}
	/**
	 * Replies from the API managers arrive here by action string; the HTTP exception, unlock,
	 * share, list and search actions all stop the progress bar before updating the UI.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			AppLog.log("onReceive:" + intent.getAction());
			if(intent.getAction().equals("EVENT_LIST_NORESULTS")){
				boolean noresults = intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
			}else if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
				findViewById(R.id.btn_right).setClickable(true);
			}else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar();
			}else if(intent.getAction().equals("EVENT_UNLOCKDEAL_STATUS")){
				stopProgressBar();
				// Status defaults to -1 when the extra is missing, so an absent status is treated
				// as a failure and DATA_STATUSDESC is shown.
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status == 0){
					unlockSuccess();
				}else {
					findViewById(R.id.btn_right).setClickable(true);
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}
			}else if(intent.getAction().equals("EVENT_SHAREDEAL_STATUS")){
				stopProgressBar();
				int status = intent.getIntExtra("DATA_STATUS", -1);
				if(status == 0){
					shareSuccess();
				}else {
					findViewById(R.id.btn_right).setClickable(true);
					String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}
			}else if(intent.getAction().equals("EVENT_FOLLOWINGNFOLLOWERLIST_STATUS")){
				stopProgressBar();
				footer.setClickable(true);
				// The load-more panel's visibility follows the manager's has-more flag after each
				// page.
				if ( ContentAPIManager.getInstance(appEx).isMy8daysfriendsHasMore() ){
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				} else {
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				}
				// The adapter is refilled from the manager's current list; when it comes back
				// empty, the header shows the no-record text instead of the heading.
				friendAdapter.setDataSet(ContentAPIManager.getInstance(appEx).getUserFollowingAndFollowerList(),true);
				if (friendAdapter.getCount() == 0) {
					header.findViewById(R.id.norecord_text).setVisibility(View.VISIBLE);
					header.findViewById(R.id.header_text).setVisibility(View.GONE);
				} else {
					header.findViewById(R.id.norecord_text).setVisibility(View.GONE);
					header.findViewById(R.id.header_text).setVisibility(View.VISIBLE);
					TextView header_text = (TextView)header.findViewById(R.id.header_text);
					header_text.setText(getText(R.string.text_my8dayseatfriends));
				}
			}else if(intent.getAction().equals("EVENT_SEARCHUSERS_STATUS")){
				stopProgressBar();
				// Search results are not paged here, so load-more is hidden.
				footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				friendAdapter.setDataSet(MemberAPIManager.getInstance(appEx).getSearchUsersList(),true);
				if (friendAdapter.getCount() == 0) {
					header.findViewById(R.id.norecord_text).setVisibility(View.VISIBLE);
					header.findViewById(R.id.header_text).setVisibility(View.GONE);
				} else {
					header.findViewById(R.id.norecord_text).setVisibility(View.GONE);
					header.findViewById(R.id.header_text).setVisibility(View.VISIBLE);
					TextView header_text = (TextView)header.findViewById(R.id.header_text);
					String resultText;
					// The heading is pluralized by count: one hit for the query ann reads Result
					// for "ann", three read Results for "ann"; if the box was cleared before the
					// reply, the friends heading is shown instead.
					if(friendAdapter.getCount()>1){
						resultText = "Results";
					}else{
						resultText = "Result";
					}

					if(searchbar_searchtext.getText().toString().length() > 0 ){
						header_text.setText(resultText + " for " + "\"" +searchbar_searchtext.getText().toString() + "\"");
					}else {
						header_text.setText(getText(R.string.text_my8dayseatfriends));
					}
				}
			}
		}
	};
	/**
	 * Each call adds one action filter to the same receiver; the single unregisterReceiver in
	 * onPauseEx drops all of them at once.
	 */
	@Override
	public void onResumeEx() {
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_HTTP_EXCEPTION"));
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_START_PROGRESSBAR"));
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_SEARCHUSERS_STATUS"));
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_FOLLOWINGNFOLLOWERLIST_STATUS"));
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_UNLOCKDEAL_STATUS"));
		this.registerReceiver(receiver,
				new IntentFilter("EVENT_SHAREDEAL_STATUS"));
		
		// Refills the list from the manager's cached list so it shows current data when resumed.
		friendAdapter.setDataSet(ContentAPIManager.getInstance(appEx).getUserFollowingAndFollowerList(),true);
	}
	@Override
	public void onPauseEx() {
		// Unregistering stops replies from reaching this screen while it is paused.
		this.unregisterReceiver(receiver);
	}
	@Override
	public void onDestroyEx() {

	}
}
