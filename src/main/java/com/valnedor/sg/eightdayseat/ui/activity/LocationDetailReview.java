/*
 * Lists the reviews for one eatery and lets a member write a review, open a review's detail, open
 * a reviewer's profile or delete a review. Each onResumeEx registers the receiver and requests a
 * fresh list, and onPauseEx unregisters it. Network work goes through ContentAPIManager and
 * MemberAPIManager. Results come back as EVENT_RELOAD_EATERYREVIEWS and EVENT_DELETEREVIEW_STATUS
 * broadcasts, which make the adapter reload its data. Deletion goes through a two-item dialog
 * built by showReviewDialog.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.LocationReviewAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EateryReviewObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;

public class LocationDetailReview extends BaseActivity implements LinkAdapter
{
	private ListView listView = null;
	private LocationReviewAdapter adapter = null;
	/**
	 * Falls back to 0 when the launching intent carries no "eatery_id" extra.
	 */
	private long eatery_id = 0;
	private String eatery_name = "";
	private boolean reloadContent = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_review);
		
		eatery_id = getIntent().getLongExtra("eatery_id", 0);
		// The launching intent must carry extras; getExtras returns null otherwise and this line
		// throws.
		eatery_name = getIntent().getExtras().getString("eatery_name");
		
  		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_writereview_style);
		btn_right.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("Reviews");
		// A spacing layout added as a header gives the list top padding above the first review.
		View footer = View.inflate(this, R.layout.spacing, null);
		listView = (ListView) findViewById(R.id.list);
		listView.addHeaderView(footer);
		listView.setDividerHeight(0);
		adapter = new LocationReviewAdapter(appEx, this, eatery_id, this);
		listView.setAdapter(adapter);
	}
	
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_left:
				onBackPressed();
				break;
				
			case R.id.btn_right:
				// Writing a review is for members only; a guest sees the member-only dialog
				// instead.
				if (!MySession.getInstance().isUserLogon())
				{
					showMemberOnlyDialog();
				}
				else
				{
					Intent intent = new Intent(this, LocationWriteReview.class);
					intent.putExtra("eatery_id", eatery_id);
					intent.putExtra("eatery_name", eatery_name);
					startActivity(intent);
					// The write screen slides up from the bottom while this screen holds in place.
					overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
				}
				break;
				
			case R.id.review_avatar:
				{
					// The avatar must carry an Integer under R.id.member_id; a missing tag throws
					// when it is unboxed.
					int member_id = (Integer) v.getTag(R.id.member_id);
					String username = (String) v.getTag(R.id.username);
					Intent intent;
					// The user's own avatar opens MyProfileActivity without member extras; anyone
					// else's opens UserProfileActivity with id and username.
					if (member_id == MySession.getInstance().member_id)
					{
						intent = new Intent(this, MyProfileActivity.class);
						intent.putExtra("btn_left", R.drawable.button_left_reviews_style);
					}
					else 
					{
						intent = new Intent(this, UserProfileActivity.class);
						intent.putExtra("btn_left", R.drawable.button_left_reviews_style);
						intent.putExtra("member_id", member_id);
						intent.putExtra("username", username);
					}
					startActivity(intent);
				}							
				break;
				
			case R.id.review_delete:
				{
					// The Long tag is unboxed when passed to showReviewDialog, so a missing tag
					// throws there.
					Long activity_id = (Long) v.getTag(R.id.activity);
					showReviewDialog(activity_id);
				}
				break;
				
			case R.id.review_panel:
				{
					// The panel's plain tag holds the EateryReviewObj, which is put into the
					// intent whole.
					EateryReviewObj reviewObj = (EateryReviewObj)v.getTag();
					Intent intent = new Intent(this, LocationDetailReviewDetail.class);
					intent.putExtra("eatery_id", eatery_id);
					intent.putExtra("DATA_EATERYREVIEW_OBJ", reviewObj);
					intent.putExtra("btn_left", R.drawable.button_left_reviews_style);
					startActivity(intent);
				}
				break;
		}
	}
	
	
	public void onLinkClicked(long id, String clickText, int action) 
	{
		// Narrows the long id to int to compare with the session's member_id; the action argument
		// is not checked.
		int member_id = (int)id;
		String username = clickText;
		Intent intent;
		if (member_id == MySession.getInstance().member_id)
		{
			intent = new Intent(this, MyProfileActivity.class);
			intent.putExtra("btn_left", R.drawable.button_left_reviews_style);
		}
		else 
		{
			intent = new Intent(this, UserProfileActivity.class);
			intent.putExtra("btn_left", R.drawable.button_left_reviews_style);
			intent.putExtra("member_id", member_id);
			intent.putExtra("username", username);
		}
		startActivity(intent);
	}

	@Override
	public void onResumeEx()
	{
		registerReceiver(receiver, new IntentFilter("EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter("EVENT_RELOAD_EATERYREVIEWS"));
		registerReceiver(receiver, new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter("EVENT_DELETEREVIEW_STATUS"));
		// Refreshes on every resume, so a review written or deleted on another screen shows up on
		// return.
		refresh();
	}

	@Override
	public void onDestroyEx()
	{
		listView.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx()
	{
		unregisterReceiver(receiver);
	}
	
	public void refresh()
	{
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).sendEateryReviewsRequest(eatery_id);
	}

	public BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			AppLog.log("onReceive:" + intent.getAction());

			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION"))
			{
				stopProgressBar();
			}
			else if (intent.getAction().equals("EVENT_START_PROGRESSBAR"))
			{
				startProgressBar();
			}
			else if (intent.getAction().equals("EVENT_RELOAD_EATERYREVIEWS"))
			{
				stopProgressBar();
				adapter.setDataSet(true);
			}
			else if (intent.getAction().equals("EVENT_DELETEREVIEW_STATUS"))
			{
				stopProgressBar();
				int status = intent.getIntExtra("DATA_STATUS", -1);
				// The list reloads only when deletion succeeds with status 0; a failure just stops
				// the progress bar.
				if (status == 0)
				{
					adapter.setDataSet(true);
				}
			}
		}
	};

	/**
	 * Builds a "Delete"/"Cancel" chooser whose first item requests deletion of the given review.
	 */
	private void showReviewDialog(final long activity_id)
	{
		final String[] items =
		{ "Delete", "Cancel" };
		// This local adapter shadows the list adapter field; inside this method "adapter" means
		// the dialog's rows.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocationDetailReview.this,
				R.layout.dialog_selection, items)
		{
			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService("layout_inflater");
				// Reuses the recycled row and its cached holder, inflating a new row only when
				// none is given.
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.dialog_selection, null);

					holder = new ViewHolder();
					holder.title = (TextView) convertView.findViewById(R.id.title);

					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(items[position]);

				return convertView;
			}

			class ViewHolder
			{
				TextView title;
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(LocationDetailReview.this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// item 0 is "Delete"
				if (item == 0)
				{
					Intent intent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(intent);
					// The outcome arrives as EVENT_DELETEREVIEW_STATUS, which the receiver turns
					// into a list reload on success.
					MemberAPIManager.getInstance(appEx).sendDeleteReviewRequest(eatery_id, activity_id);
				}
				// The dialog closes for either choice; "Cancel" sends nothing.
				dialog.dismiss();
			}
		});

		builder.show();
	}
}
