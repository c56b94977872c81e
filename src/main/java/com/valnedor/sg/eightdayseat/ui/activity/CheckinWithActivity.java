/*
 * Lets the user pick Facebook friends to go "with" them, shown as removable pills above a
 * searchable A–Z list. On creation it starts a Facebook login asking for user_friends. When login
 * succeeds, a Graph batch fetches the friends, sorts them alphabetically and hands them to the
 * adapter. The login result reaches the registered callback only because onActivityResult forwards
 * it to callbackManager. Selection state lives in nameList, nameId and the pill children, which
 * stay index-aligned. The Done button stores the two lists in AppCache under "fb_id_list" and
 * "fb_name_list" and then goes back.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.velneria.valnedor.adapter.FriendFilterAdapter;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.comparator.AlphabetComparator;
import com.velneria.valnedor.object.FriendObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.AtoZIndexer;
import com.valnedor.sg.eightdayseat.ui.custom.FlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinWithActivity extends BaseActivity implements Runnable,
		AtoZIndexer.OnTouchingLetterChangedListener, View.OnClickListener{
	
	private ListView mylistview = null;
	private TextView overlay = null;
	
	private EditText searchbar_searchtext = null;
	
	private AtoZIndexer atozIndexer = null;
	/**
	 * A single reused instance, so that removeCallbacks can cancel a hide that is still pending
	 * before a new one is posted.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private FriendFilterAdapter friendAdapter = null;
	
	private FlowLayout pillLayout = null;
	/**
	 * Parallel to nameId and to the children of pillLayout: index i in all three refers to the
	 * same selected friend.
	 */
	private List<String> nameList = new LinkedList<String>();
	private List<String> nameId = new LinkedList<String>();
	
	/**
	 * Created in onCreate before the login starts; onActivityResult passes the login result to it.
	 */
	CallbackManager callbackManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		setContentView(R.layout.activity_checkinwith);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);

		((TextView)findViewById(R.id.title_text)).setText("With");
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);
		
		mylistview = (ListView) findViewById(R.id.mylist);
		atozIndexer = (AtoZIndexer) findViewById(R.id.myindexer);
		overlay = (TextView) findViewById(R.id.tvLetter);

		overlay.setVisibility(View.INVISIBLE);
		
		// init list
		friendAdapter = new FriendFilterAdapter(appEx, CheckinWithActivity.this);
		mylistview.setAdapter(friendAdapter);
		// Typed text reaches the adapter's filter through the TextWatcher below.
		mylistview.setTextFilterEnabled(true);

		atozIndexer.setOnTouchingLetterChangedListener(this);

		pillLayout = (FlowLayout) findViewById(R.id.pill_layout);
		
		searchbar_searchtext = (EditText) findViewById(R.id.searchbar_searchtext);
		
		searchbar_searchtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit with the whole current text, not just the changed characters.
				friendAdapter.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});
		
		// Runs on every onCreate, so a recreated activity starts the login flow again.
		requestFriendList();
	}

	@Override
	public void run() {
	}


	/**
	 * Posted through handler, so it runs on the main thread after a delay rather than on a new
	 * thread.
	 */
	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroyEx() {
		// Detaching the adapter drops the list's reference to it before the field is cleared.
		mylistview.setAdapter(null);
		friendAdapter = null;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character of the touched letter is used; a negative position means no
		// friend starts with it, and then nothing changes. For example, touching "M" with the
		// first M-name at row 12 selects row 12 and shows "M". The overlay hides 1500 ms after the
		// last touch.
		int position = friendAdapter.getPositionForLetter(s.charAt(0));

		if (position >= 0) {
			mylistview.setSelection(position);
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);

			// cancel any pending hide of the overlay
			handler.removeCallbacks(overlayThread);

			// remove the overlay after 1500 ms.
			handler.postDelayed(overlayThread, 1500);
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.layout.friend_filter_row:
			
			// Name, Facebook id and list position are read from the tags on the clicked row view.
			String friend_name = (String) v.getTag(R.id.friend_name);  // friend name
			String friend_Id = (String) v.getTag(R.id.friend_id);  // friend fb id
			int row_Id = (Integer) v.getTag(R.id.listitem_position); // row id - use for getting the friend selected index
			
			// tapping an already selected friend deselects it
			for (int i=0; i<nameList.size(); i++) {
			    if (nameList.get(i).toString().equals(friend_name)) {
			    	pillLayout.removeViewAt(i); //i: position
					nameList.remove(nameList.get(i));
					nameId.remove(nameId.get(i));
					
					// row_Id indexes the adapter's item list, so unchecking it clears the row's
					// checked state in the list.
					friendAdapter.getListItems().get(row_Id).checked = false;
					friendAdapter.notifyDataSetChanged();
					
			        return;
			    }
			}
			
			
			TextView text = (TextView) LayoutInflater.from(appEx).inflate(
					R.layout.celeb_pill, pillLayout, false);
			text.setText(friend_name.toString());
			// The pill removes itself and looks up its list entries by its displayed text. It
			// captures row_Id at creation time to uncheck the matching row.
			text.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					pillLayout.removeView(arg0);

					int index = nameList.indexOf(((TextView)arg0).getText().toString());
					if (index >= 0) {
						nameList.remove(index);
						nameId.remove(index);
					}
				
					friendAdapter.getListItems().get(row_Id).checked = false;
					friendAdapter.notifyDataSetChanged();
				}
			});
			// Appended last, like the list entries below, which keeps the pill index equal to the
			// list index.
			pillLayout.addView(text, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

			nameList.add(friend_name);
			nameId.add(friend_Id);
			
			friendAdapter.getListItems().get(row_Id).checked = true;
			friendAdapter.notifyDataSetChanged();
			
			break;
			
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// Ids and names are stored as the current list objects under their cache keys before
			// leaving.
			AppCache.getInstance().set("fb_id_list", nameId);
			AppCache.getInstance().set("fb_name_list", nameList);
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResumeEx() {
		// The fixed string "0" splits into one element, so extraFields ends up holding just "0".
		String extraFieldsString = "0";
		if(extraFieldsString!=null){
          String[] strings = extraFieldsString.split(",");
          setExtraFields(Arrays.asList(strings));
	    }
	}

	@Override
	public void onPauseEx() {
	}
	
	HashSet<String> extraFields = new HashSet<String>();
	
	/**
	 * Replaces the set instead of adding to it; a null collection leaves it empty.
	 */
	public void setExtraFields(Collection<String> fields) {
		extraFields = new HashSet<String>();
	   if (fields != null) {
		   extraFields.addAll(fields);
       }
	}
	
	/**
	 * Created as a field initializer on the thread that constructs the activity, so posted
	 * runnables run there.
	 */
	private Handler handler = new Handler() {
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void requestFriendList() {
		try {
			
			AppLog.log("facebook app id:" + FacebookSdk.getApplicationId());
			
			// request for permission for reading facebook friends
			LoginManager loginMgr = LoginManager.getInstance();
			List<String> permissionNeeds = Arrays.asList("user_friends");
			// Starts the login UI. Its outcome comes back through onActivityResult and then to the
			// callback registered next.
			loginMgr.logInWithReadPermissions(CheckinWithActivity.this, permissionNeeds);
			
			loginMgr.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					AppLog.log("FacebookCallback::onSuccess::");
					
					// The batch holds one request, for the logged-in user's friends, made with the
					// token from this login.
					GraphRequestBatch batch = new GraphRequestBatch(
					        GraphRequest.newMyFriendsRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
					            @Override
					            public void onCompleted(JSONArray jsonArray, GraphResponse response) {
					            	System.out.println("getFriendsData onCompleted : jsonArray " + jsonArray);
					            	System.out.println("getFriendsData onCompleted : response " + response);
					            	
					            	try 
					            	{
					            		// Reads the raw response object instead of the jsonArray
					            		// parameter. A missing "summary" or "data" key throws, is
					            		// caught below, and leaves the adapter unchanged.
					            		JSONObject jsonObject = response.getJSONObject();
					            		
					            		System.out.println("getFriendsData onCompleted : jsonObject " + jsonObject);
					            		JSONObject summary = jsonObject.getJSONObject("summary");
					            		System.out.println("getFriendsData onCompleted : summary total_count - " + summary.getString("total_count"));
					            		
					            		List<FriendObj> friendList = new ArrayList<FriendObj>();
					            		JSONArray arr = jsonObject.getJSONArray("data");
					            		for(int i = 0; i < arr.length(); i++) {
					            			JSONObject json_obj = arr.getJSONObject(i);
	
					            			friendList.add(new FriendObj(json_obj.getString("id"), json_obj.getString("name")));
					            		}
					            		
					            		// The list is sorted before it reaches the adapter, so the
					            		// adapter receives it in AlphabetComparator order.
					            		Collections.sort(friendList, new AlphabetComparator());
							            friendAdapter.setDataSet(true, friendList);
					            	} catch (Exception e) {
				    					e.printStackTrace();
				    				}
					            }
					        }));
					    batch.addCallback(new GraphRequestBatch.Callback() {
					        @Override
					        public void onBatchCompleted(GraphRequestBatch graphRequests) {
					            System.out.println("getFriendsData onBatchCompleted : graphRequests " + graphRequests.toString());
					        }
					    });
					batch.executeAsync();
				}

				@Override
				public void onCancel() {
					AppLog.log("FacebookCallback::onCancel::");
					// On cancel or error the friend list is never loaded; only the progress-stop
					// broadcast goes out.
					appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
				}

				@Override
				public void onError(FacebookException exception) {
					AppLog.log("FacebookCallback::onError::", String.format("Error: %s", exception.toString()));
					appEx.sendBroadcast(new Intent("EVENT_STOP_PROGRESSBAR"));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without this forwarding, callbackManager never receives the login result and none of the
		// callbacks run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
