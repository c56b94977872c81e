/*
 * Shows the logged-in member's profile header (name, counts, biography, picture, follow buttons)
 * above a list of that member's activities, with a load-more footer under the list. initView
 * builds the list, header and footer and sets reloadContent. onResumeEx registers one receiver for
 * five broadcast actions, asks MemberAPIManager for a profile refresh and, on the first resume
 * after initView, for the first page of activities. Replies arrive as broadcasts that stop the
 * progress bar and redraw the header or the list. Every tap on the title bar, header, rows and
 * footer goes through onClickEvent by view id, and onPauseEx removes the receiver that onResumeEx
 * registered.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.adapter.ActivityAdapter;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

/**
 * The fragment is passed twice to the ActivityAdapter constructor; the row ids handled in
 * onClickEvent and the onLinkClicked callback are how list rows report back here.
 */
public class MyProfileFragment extends BaseFragment implements LinkAdapter
{
	private String titlename = "Profile";
	
	// title part
	private TextView title_txt = null;
	
	private TextView myprofile_name = null;
	private Button btn_following = null;
	private Button btn_follower = null;
	private TextView review_number = null;
	private TextView checkin_number = null;
	private TextView faves_number = null;
	private TextView biography = null;
	private ImageView myimage = null;
	
	private TextView noActivityText = null;
	private RelativeLayout btn_checkin = null;
	private View footer = null;
	private View header = null;
	private ListView list = null;
	private ActivityAdapter adapter = null;

	/**
	 * Set true at the end of initView and cleared by the first onResumeEx, so the full activity
	 * list is requested once per created view; later resumes reuse the list MemberAPIManager
	 * already holds.
	 */
	boolean reloadContent = false;
	
	/**
	 * Compared in onClickEvent; initView always stores the menu style here, so the left button
	 * opens the side menu rather than finishing the activity.
	 */
	private int leftBtnId = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_my_profile, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// initView needs getView() to be non-null, which holds only after onCreateView has
		// returned.
		initView();
	}
	
	@Override
	public void initView()
	{
		// Any exception is only logged; fields assigned before the failure keep their views and
		// later ones stay null.
		try
		{
			mainView = getView();
			
			leftBtnId = R.drawable.button_left_menu_style;
			ImageView btn_navigation = (ImageView)mainView.findViewById(R.id.btn_left);
			btn_navigation.setBackgroundResource(leftBtnId);
			btn_navigation.setOnClickListener(this);
			
			ImageView btn_edit = (ImageView)mainView.findViewById(R.id.btn_right);
			btn_edit.setBackgroundResource(R.drawable.button_right_edit_style);
			btn_edit.setOnClickListener(this);
			
			title_txt = (TextView)mainView.findViewById(R.id.title_text);
			title_txt.setText(titlename);
			
			list = (ListView)mainView.findViewById(R.id.list);
			// The adapter is tied to the session's own member id, so it shows the current user's
			// activities.
			adapter = new ActivityAdapter(appEx, this, this, true, MySession.getInstance().member_id);
			
			list.setDividerHeight(0);
			
			// Header and footer are added before setAdapter; on older Android versions ListView
			// accepts them only before an adapter is set.
			header = View.inflate(getActivity(), R.layout.my_profile_header, null);
			list.addHeaderView(header);
			
			footer = View.inflate(getActivity(), R.layout.list_footer_loadmore, null);
			list.addFooterView(footer);

			// The load-more panel starts hidden and is shown only when an EVENT_RELOAD_MYACTIVITY
			// broadcast carries DATA_LOADMORE true.
			footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
			footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);
			
			list.setAdapter(adapter);
			
			myimage = (ImageView)header.findViewById(R.id.myprofile_image);
			myprofile_name = (TextView)header.findViewById(R.id.myprofile_name);
			biography = (TextView)header.findViewById(R.id.myprofile_biography);
			review_number = (TextView)header.findViewById(R.id.myprofile_reviews_number);
			checkin_number = (TextView)header.findViewById(R.id.myprofile_checkins_number);
			faves_number = (TextView)header.findViewById(R.id.myprofile_faves_number);
			noActivityText = (TextView)header.findViewById(R.id.txt_no_activity);
			btn_checkin = (RelativeLayout)header.findViewById(R.id.layout_write_activity);
			btn_checkin.setOnClickListener(this);
			btn_following = (Button)header.findViewById(R.id.myprofile_following_point);
			btn_following.setOnClickListener(this);
			btn_follower = (Button)header.findViewById(R.id.myprofile_followers_point);
			btn_follower.setOnClickListener(this);

			// Tells the next onResumeEx to fetch the first page of activities.
			reloadContent = true;
		}
		catch(Exception e)
		{
			AppLog.log("exception:"+e);
		}
	}
	
	/**
	 * Redraws the header entirely from the MySession singleton; it runs on each logged-in resume
	 * and again when EVENT_MYPROFILE_STATUS arrives.
	 */
	public void updateUI()
	{
		// The name is set only when a first or last name exists; if both are null the old text
		// stays.
		if(MySession.getInstance().firstname!=null || MySession.getInstance().lastname!=null)
			myprofile_name.setText(MySession.getInstance().username);
		
		// A count of -1 means not yet loaded and is shown as 0; for example myreviews -1 shows "0"
		// and 5 shows "5".
		if(MySession.getInstance().myreviews!=-1)
		{
			review_number.setText(MySession.getInstance().myreviews+""); 
		}
		else
		{
			review_number.setText("0");
		}
		
		if(MySession.getInstance().myfaveslist!=null)
		{
			faves_number.setText(MySession.getInstance().myfaveslist.size()+"");
		}
		else
		{
			faves_number.setText("0");
		}
		
		if(MySession.getInstance().mycheckins!=-1)
		{
			checkin_number.setText(MySession.getInstance().mycheckins+"");
		}
		else
		{
			checkin_number.setText("0");
		}
		
		// A null biography leaves the view unchanged; an empty one hides it.
		if(MySession.getInstance().bios!=null)
		{
			if(MySession.getInstance().bios.length()==0)
			{
				biography.setVisibility(View.GONE);
			}
			else
			{
				biography.setVisibility(View.VISIBLE);
				biography.setText(MySession.getInstance().bios);
			}
		}
        
		// Any gender other than the first entry of Const.GENDER_ARR gets the female placeholder,
		// and null gets the male one; the placeholder stays visible until a real image is set.
		if((MySession.getInstance().gender != null) && !MySession.getInstance().gender.equals(Const.GENDER_ARR[0]))
			myimage.setImageResource(R.drawable.default_female); 
		else
			myimage.setImageResource(R.drawable.default_male);
		
		String imgurl = MySession.getInstance().displayimage;
		
		AppLog.log("onResumeEx:imgurl:"+imgurl);
		// A cached bitmap is shown at once; on a miss the image cache is asked to load the URL
		// into myimage.
		if(imgurl!=null && !imgurl.equals(""))
		{
			imgurl = Tools.getFinalProfileImageURL(imgurl);
			Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
			if(tmpBitmap==null)
				appEx.getImageCache().loadImage(imgurl, myimage);
			else
				myimage.setImageBitmap(tmpBitmap);
		}
		
		btn_following.setText(MySession.getInstance().following+"");
		btn_follower.setText(MySession.getInstance().followers+"");
		
		// The check-in row is hidden in both branches; only the no-activity text depends on
		// whether the adapter has rows.
		if(adapter.getCount()>0)
		{
			noActivityText.setVisibility(View.GONE);
			btn_checkin.setVisibility(View.GONE);
		}
		else
		{
			noActivityText.setVisibility(View.VISIBLE);
			btn_checkin.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				if(leftBtnId!=R.drawable.button_left_menu_style)
					getActivity().finish();
				else
				{
					MainFragmentActivity main = (MainFragmentActivity)getActivity();
					main.menuClicked();
				}
				break;
				
			case R.id.btn_right:
				Intent editIntent = new Intent(getActivity(), EditMyProfileActivity.class);
				startActivity(editIntent);
				getActivity().overridePendingTransition(R.anim.fade_in, R.anim.hold);
				break;
				
			// Row and like-panel views carry their ActivityObj as the view tag; this opens the
			// detail screen with the keyboard hidden, whereas action_comment opens it with the
			// keyboard shown.
			case R.id.row_content:
			case R.id.panel_like:
				{
					ActivityObj activityObj = (ActivityObj)v.getTag();
					
					Intent intent = new Intent(getActivity(), ActivityDetail.class);
					intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
					intent.putExtra("DATA_SHOWKEYBOARD", false);
					
					startActivity(intent);
				}
				break;
	
			// The last activity id in the adapter is sent as the paging point, while refresh and
			// the first load send -1 to start from the top.
			case R.id.loadmore_panel:
				{
					Intent intent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent);
					
					MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, adapter.getLastActivityId());
				}
				break;
				
			case R.id.action_like:
				{
					if(!MySession.getInstance().isUserLogon())
					{
						showMemberOnlyDialog();
						return;
					}
					
					// The view stays unclickable after the request is sent, so repeated taps
					// cannot send more requests; an already liked activity sends 0x00 and an
					// unliked one 0x01.
					v.setClickable(false);
					
					ActivityObj activityObj = (ActivityObj)v.getTag();					
					TextView like_text = (TextView)v;					
					like_text.setTextColor(getResources().getColor(activityObj.liked?R.color.text_pink_light:R.color.text_grey_light));					
					Intent intent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent);					
					MemberAPIManager.getInstance(appEx).sendActivityLikedAction(activityObj.activity_id, activityObj.liked?(byte)0x00:(byte)0x01);
				}
				break;
				
			case R.id.action_comment:
				{
					if(!MySession.getInstance().isUserLogon())
					{
						showMemberOnlyDialog();
						return;
					}

					ActivityObj activityObj = (ActivityObj)v.getTag();
					
					Intent intent = new Intent(getActivity(), ActivityDetail.class);
					intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
					intent.putExtra("DATA_SHOWKEYBOARD", true);
					
					startActivity(intent);
				}
				break;
				
			case R.id.myprofile_following_point:

				// The list opens only when the count is above zero; followerFlag false asks for
				// the following list and true asks for the followers list.
				if(MySession.getInstance().following > 0)
				{
					Intent intent = new Intent(getActivity(), ProfileFollowingActivity.class);
					intent.putExtra("followerFlag", false);
					startActivity(intent);
				}
				break;
						
			case R.id.myprofile_followers_point:
				if(MySession.getInstance().followers > 0)
				{
					Intent intent = new Intent(getActivity(), ProfileFollowingActivity.class);
					intent.putExtra("followerFlag", true);
					startActivity(intent);
				}
				break;
	
			default:
				break;
		}
	}
	
	@Override
	public void onResumeEx()
	{
		// The same receiver is registered once per action, and the single unregisterReceiver in
		// onPauseEx removes all five registrations.
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_MYACTIVITY"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_MYPROFILE_STATUS"));
		getActivity().registerReceiver(receiver, new IntentFilter("EVENT_ACTIVITYLIKED_STATUS"));
		
		// Logged-out users are sent to the panel, and no profile or list request is made.
		if(!MySession.getInstance().isUserLogon())
		{
			MainFragmentActivity main = (MainFragmentActivity)getActivity();
			main.showEightDaysPanel();
		}
		else
		{
			updateUI();
			
			Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(startIntent);

			AppLog.log("Calling myprofile request from MyProfile!!!");
			
			// EVENT_MYPROFILE_STATUS, handled in the receiver below, redraws the header with the
			// refreshed session values.
			MemberAPIManager.getInstance(appEx).sendMyProfileRequest(false, true);

			if(reloadContent)
			{
				reloadContent = false;
				
				Intent reloadIntent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(reloadIntent);

				MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, -1);
			}
			// Shows whatever list the manager already holds right away; the list is replaced when
			// an EVENT_RELOAD_MYACTIVITY broadcast with status 0 arrives.
			adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyActivityList());
		}
	}
	
	
	
	@Override
	public void refresh()
	{
		// Reloads from the first page (-1) without changing the load-more state until the reply
		// arrives.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		
		MemberAPIManager.getInstance(appEx).sendMyActivityList(MySession.getInstance().member_id, -1);
	}
	
	@Override
	public void onDestroyEx()
	{
	}
	
	@Override
	public void onPauseEx()
	{
		getActivity().unregisterReceiver(receiver);
	}
	
	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AppLog.log("onReceive:"+intent.getAction());
			
			// Every action except EVENT_START_PROGRESSBAR stops the progress bar first, so each
			// request's start broadcast is matched by one reply.
			if(intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
			{
				stopProgressBar();
			}
			else if(intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				startProgressBar();
			}
			else if(intent.getAction().equals("EVENT_MYPROFILE_STATUS"))
			{
				stopProgressBar();
				
				updateUI();
			}
			else if(intent.getAction().equals("EVENT_RELOAD_MYACTIVITY"))
			{
				stopProgressBar();
				
				int status = intent.getIntExtra("DATA_STATUS", -1);
				String statusdesc = intent.getStringExtra("DATA_STATUSDESC");
				
				boolean loadmore = intent.getBooleanExtra("DATA_LOADMORE", false);
				
				if(loadmore)
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.VISIBLE);
				else
					footer.findViewById(R.id.loadmore_panel).setVisibility(View.GONE);
				
				// Status 0 means success; any other value, including the -1 default for a missing
				// extra, shows DATA_STATUSDESC and leaves the list as it was.
				if(status == 0)
				{
					adapter.setDataSet(MemberAPIManager.getInstance(appEx).getMyActivityList());
					
					AppLog.log("adapter.getCount()::"+adapter.getCount());
					
					if(adapter.getCount()>0)
					{
						noActivityText.setVisibility(View.GONE);
						btn_checkin.setVisibility(View.GONE);
					}
					else
					{
						noActivityText.setVisibility(View.VISIBLE);
						btn_checkin.setVisibility(View.GONE);
					}
					
					
				}
				else
				{
					showAlertDialog(statusdesc);
				}
				
			}
			else if(intent.getAction().equals("EVENT_ACTIVITYLIKED_STATUS"))
			{
				stopProgressBar();
				
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				
				if(likedStatus != 0)
				{
					String loginStatusDesc = intent.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}
				else
				{
					// On success only the entry for that activity id is refreshed through the
					// adapter; a missing extra gives -1.
					long activity_id = intent.getLongExtra("DATA_ACTIVITY_ID", -1);
					
					adapter.notifyDataSetChanged(activity_id);
				}
			}
		}
	};
	
	@Override
	public void onLinkClicked(long id, String clickText, int action)
	{
		AppLog.log("onLinkClicked:"+id+":"+clickText+":"+action);
		// Action 1 treats the id as an eatery id and opens LocationDetail with a profile-style
		// back button; other action values only get logged.
		if(action == 1)
		{
			long eatery_id = id;
			Intent intent = new Intent(getActivity(), LocationDetail.class);
			intent.putExtra("btn_left", R.drawable.button_left_profile_style);
			intent.putExtra("eatery_id", eatery_id);
			startActivity(intent);
		}
	
	}
}
