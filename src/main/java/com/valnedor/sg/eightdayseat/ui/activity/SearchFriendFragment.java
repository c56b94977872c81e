/*
 * Shows a searchable list of users that the member can open or follow. initView builds the list
 * with a header, footer and UserAdapter, then sends a first search request through the
 * MemberAPIManager singleton. Pressing the keyboard's search action sends another request.
 * Progress and result broadcasts reach the receiver, which reads the manager's current search list
 * back into the adapter and rewrites the header. Row and follow-toggle clicks are dispatched in
 * onClickEvent, and the receiver is registered in onResumeEx and unregistered in onPauseEx.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.velneria.valnedor.adapter.UserAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class SearchFriendFragment extends BaseFragment implements OnClickListener{
	private ListView mylistview=null;
	private EditText searchbar_searchtext =null;
	private UserAdapter userAdapter=null;
	private ImageView btn_cleartext =null;
	/**
	 * Inflated search header whose norecord_text and header_text are switched by the receiver
	 * after each search result.
	 */
	private View header=null;
	private View footer=null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		View mContainerView = inflater.inflate(R.layout.activity_searchfriend, null);
		return mContainerView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	};
	@Override
	public void initView() {
		mainView =this.getView();
		ImageView btn_left=(ImageView)mainView.findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_menu_style);
		btn_left.setOnClickListener(this);
		TextView title_text=((TextView)mainView.findViewById(R.id.title_text));
		title_text.setText("Find Foodies");
		((ImageView)mainView.findViewById(R.id.btn_right)).setVisibility(View.GONE);

		// Clear button; its visibility follows whether the search box holds any text.
		btn_cleartext =((ImageView)mainView.findViewById(R.id.btn_cleartext));
		btn_cleartext.setOnClickListener(this);

		header=View.inflate(getActivity(), R.layout.search_friend_header, null);;
		footer=View.inflate(getActivity(), R.layout.list_footer_empty, null);
		mylistview=(ListView)mainView.findViewById(R.id.mylist);
		mylistview.addHeaderView(header);
		mylistview.addFooterView(footer);
		mylistview.setDividerHeight(0);


		// The adapter is given this fragment as well as the application object.
		userAdapter=new UserAdapter(appEx,this);

		mylistview.setAdapter(userAdapter);
		mylistview.setTextFilterEnabled(true);
		searchbar_searchtext =(EditText)mainView.findViewById(R.id.searchbar_searchtext);
		searchbar_searchtext.setOnClickListener(this);
		// enable the x button in textbox
		searchbar_searchtext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hides the clear button once the box is empty, including after btn_cleartext
				// empties it, and shows it again as soon as one character is present.
				if(searchbar_searchtext.getText().length()<=0){
					btn_cleartext.setVisibility(View.INVISIBLE);
				}else{
					btn_cleartext.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		searchbar_searchtext.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled=false;
				// Only the keyboard's search action is consumed, and it is consumed even when the
				// box is empty. In that case nothing is sent. Other actions return false and keep
				// their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					handled=true;
					if(searchbar_searchtext.getText().toString().length()>0){
						// Broadcasts a progress-start event before the request, so the receiver
						// shows the progress bar until a status or HTTP-exception event stops it.
						Intent startIntent =new Intent("EVENT_START_PROGRESSBAR");
						appEx.sendBroadcast(startIntent);
						MemberAPIManager.getInstance(appEx).sendSearchUsersRequest(searchbar_searchtext.getText().toString());
						Tools.hideVirtualKeyboard(getActivity());
					}
				}
				return handled;
			}
		});

		// Registers the receiver here so the progress-start broadcast on the next line can reach
		// it.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		appEx.sendBroadcast(new Intent("EVENT_START_PROGRESSBAR"));
		// Both branches send a search request, so the list is filled as soon as the view is built.
		if(searchbar_searchtext.getText().toString()!=""){
			MemberAPIManager.getInstance(appEx).sendSearchUsersRequest(searchbar_searchtext.getText().toString());
		}else{
			MemberAPIManager.getInstance(appEx).sendSearchUsersRequest("");
		}
	}

	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::"+v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			Tools.hideVirtualKeyboard(getActivity());
			MainFragmentActivity main=(MainFragmentActivity)getActivity();
			main.menuClicked();
			break;
		case R.id.searchbar_searchtext:
			MainFragmentActivity main_active=(MainFragmentActivity)getActivity();
			// Tapping the search box closes the side menu first if it is currently out.
			if(main_active.clickListenerForScrolling.menuOut){
				main_active.menuClicked();
			}
			break;
		case R.id.btn_cleartext:
			searchbar_searchtext.setText("");
			break;
		case R.id.toggle_following:
			final ToggleButton toggleFollow=(ToggleButton)v;
			// Members who are not logged on get the member-only dialog, and the toggle is set back
			// to checked.
			if(!MySession.getInstance().isUserLogon()){
				showMemberOnlyDialog();
				// keep toggle button status
				toggleFollow.setChecked(true);
			}else {
				// follow or unfollow
				int memberid=(Integer)v.getTag();
				Intent startIntent =new Intent("EVENT_START_FOLLOW_ACTION_PROGRESSBAR");
				appEx.sendBroadcast(startIntent);
				// A member id of -1 sends no follow request, although the progress-start broadcast
				// has already gone out.
				if(memberid!=-1){
					// A checked toggle sends action byte 0 and an unchecked one sends 1. The
					// EVENT_FOLLOW_STATUS broadcast then stops the progress bar and refreshes the
					// rows.
					MemberAPIManager.getInstance(appEx).sendFollowAction(memberid,toggleFollow.isChecked()?(byte)0:(byte)1);
				}
			}
			break;
		case R.id.user_panel:
			// Row panels carry their username and member id as keyed tags under R.id.username and
			// R.id.member_id.
			String username=(String)v.getTag(R.id.username);
			int member_id=(Integer)v.getTag(R.id.member_id);
			Intent intent ;
			// A tap on the logged-on member's own row opens MyProfileActivity. Any other row opens
			// UserProfileActivity with that row's id and name. Both screens get the find-foodies
			// left-button style.
			if(member_id==MySession.getInstance().member_id){
				intent = new Intent(getActivity(), MyProfileActivity.class);
				intent.putExtra("btn_left",R.drawable.button_left_findfoodies_style);
			}else{
				intent = new Intent(getActivity(), UserProfileActivity.class);
				intent.putExtra("btn_left",R.drawable.button_left_findfoodies_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onResumeEx() {
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_SEARCHUSERS_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_FOLLOW_ACTION_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_FOLLOW_STATUS"));
		// Reloads whatever search list the manager already holds, so returning to the screen shows
		// the last results without a new request.
		List<UserObj> userList=MemberAPIManager.getInstance(appEx).getSearchUsersList();

		userAdapter.setDataSet(userList,true);

	}

	@Override
	public void onDestroyEx() {
		// Detaches the adapter from the list before dropping the fragment's reference to it.
		mylistview.setAdapter(null);
		userAdapter=null;
	}
	@Override
	public void onPauseEx() {
		// One unregister call removes this receiver for every action filter it was registered
		// with.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void refresh() {

	}
	public BroadcastReceiver receiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:"+intent.getAction());
			if (intent.getAction().equals("EVENT_LIST_NORESULTS")) {
				boolean noresults=intent.getBooleanExtra("DATA_LIST_NORESULTS", false);
				mainView.findViewById(R.id.text_noresults).setVisibility(noresults?View.VISIBLE:View.GONE);
			}
			else if(intent.getAction().equals("EVENT_HTTP_EXCEPTION")){
				stopProgressBar();
			}  else if(intent.getAction().equals("EVENT_START_PROGRESSBAR")){
				startProgressBar() ;
			} else if(intent.getAction().equals("EVENT_START_FOLLOW_ACTION_PROGRESSBAR")){
				startProgressBar() ;
			}
			else if(intent.getAction().equals("EVENT_SEARCHUSERS_STATUS")){
				// A search status ends the progress bar and replaces the adapter's data with the
				// manager's latest search list.
				stopProgressBar() ;
				List<UserObj> userList=MemberAPIManager.getInstance(appEx).getSearchUsersList();
				userAdapter.setDataSet(userList,true);
				// An empty result shows only the no-record text. Otherwise the header text is
				// shown instead.
				if(userAdapter.getCount()==0){
					header.findViewById(R.id.norecord_text).setVisibility(View.VISIBLE);
					header.findViewById(R.id.header_text).setVisibility(View.GONE);
				}else{
					header.findViewById(R.id.norecord_text).setVisibility(View.GONE);
					header.findViewById(R.id.header_text).setVisibility(View.VISIBLE);
					TextView header_text=((TextView)header.findViewById(R.id.header_text));
					String result="";
					// The wording depends on the count. For example, 3 rows for the query sam give
					// Results for "sam", 1 row gives Result for "sam", and an empty query gives
					// the suggestion text.
					if(userAdapter.getCount()>1){
						result="Results";
					}else
						result="Result";
					if(searchbar_searchtext.getText().toString().length()>0){
						header_text.setText(result+" for "+"\""+searchbar_searchtext.getText().toString()+"\"");
					}else{
						header_text.setText("Suggested foodies to follow");
					}

				}
			}else if(intent.getAction().equals("EVENT_FOLLOW_STATUS")){
				stopProgressBar() ;
				userAdapter.notifyDataSetChanged();
				// A missing DATA_STATUS defaults to -1. Any status other than 0 shows
				// DATA_STATUSDESC in an alert, after the rows are refreshed.
				int status=intent.getIntExtra("DATA_STATUS", -1);
				String statusDesc=intent.getStringExtra("DATA_STATUSDESC");
				if(status!=0){
					showAlertDialog(statusDesc);
				}
			}
		}
	};
}
