/*
 * Shows one review or check-in activity with its comment thread, and lets a logged-in member like
 * it, post comments and delete comments. onCreate looks up the cached ActivityObj by the id in the
 * intent, then builds a list header describing the activity and a footer with a load-more panel
 * around an ActivityCommentAdapter. Requests go out through ContentAPIManager and
 * MemberAPIManager, and their results come back as broadcasts to the receiver, which is registered
 * only between onResumeEx and onPauseEx. updateUI redraws counters and panels from activityObj and
 * the adapter's count after each successful reply.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.ActivityCommentAdapter;
import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.ActivityObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

public class LocationActivityDetail extends BaseActivity implements
		LinkAdapter {
	/**
	 * Replaced by a fresh lookup from ContentAPIManager each time a comment-list reload broadcast
	 * arrives, so counters follow the latest fetched data.
	 */
	private ActivityObj activityObj = null;
	private EditText comment_edittext = null;
	private ImageView comment_post = null;
	/**
	 * Written by the global layout listener and read by the action_comment click, which uses it to
	 * choose between hiding and showing the keyboard.
	 */
	private boolean keyboardVisibleFlag = false;
	private ActivityCommentAdapter adapter = null;
	/**
	 * Set at the end of onCreate so that the first onResumeEx clears it and calls refresh,
	 * fetching the comment list once on entry.
	 */
	private boolean reloadContent = false;
	private ListView listview = null;
	private View header = null;
	private View footer = null;
	/**
	 * onCreate overwrites this with the intent extra, which falls back to 0 when the extra is
	 * absent.
	 */
	private long activity_id = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);

		// The fields of the looked-up activity are read straight away, so the activity must
		// already be cached by ContentAPIManager for this id.
		activity_id = getIntent().getLongExtra("DATA_ACTIVITY_ID", 0);

		activityObj = ContentAPIManager.getInstance(appEx).getActivityObj(
				activity_id);
		// Callers can choose the back button's drawable; without the extra the activity style is
		// used.
		int leftBtnId = getIntent().getIntExtra("btn_left",
				R.drawable.button_left_activity_style);
		boolean showKeyboard = getIntent().getBooleanExtra(
				"DATA_SHOWKEYBOARD", false);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		final View view = findViewById(R.id.background);

		// On every layout pass this compares the root height with the background view's height,
		// e.g. root 1800 px and background 1000 px gives 800 > 600, so the keyboard counts as
		// shown; onKeyboardStatusChanged runs on each pass even when the state is unchanged.
		view.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if ((view.getRootView().getHeight() - view.getHeight()) > (view
								.getRootView().getHeight() / 3)) {
							// more than a third of the screen taken away, so the soft keyboard is probably shown
							keyboardVisibleFlag = true;
							onKeyboardStatusChanged();
						} else {
							keyboardVisibleFlag = false;
							onKeyboardStatusChanged();
						}
					}
				});

		// Header and footer must be inflated before updateUI runs, because updateUI looks up views
		// in both.
		header = View.inflate(this, R.layout.location_activity_checkin_img,
				null);
		footer = View.inflate(this, R.layout.panel_activity_detail_footer, null);
		footer.findViewById(R.id.loadmore_panel).setOnClickListener(this);

		// Type 0 is titled Review; every other type, including the check-in type 2 used below,
		// gets Check In.
		if (activityObj.activitytype == 0) {
			title_text.setText("Review");
		} else {
			title_text.setText("Check In");
		}

		// The adapter has to exist before updateUI, which reads adapter.getCount() to choose the
		// bottom panels.
		adapter = new ActivityCommentAdapter(appEx, this,
				activityObj.activity_id, this);

		updateUI();

		ImageView activity_avatar = (ImageView) header
				.findViewById(R.id.activity_avatar);
		LinkTextView user_name = (LinkTextView) header
				.findViewById(R.id.user_name);

		ImageView activity_icon = (ImageView) header
				.findViewById(R.id.activity_icon);
		TextView activity_time = (TextView) header
				.findViewById(R.id.activity_time);

		TextView activity_text = (TextView) header
				.findViewById(R.id.activity_text);
		ResizableImageView activity_image = (ResizableImageView) header
				.findViewById(R.id.activity_image);

		activity_avatar.setOnClickListener(this);

		// A cached bitmap is shown directly; otherwise the image cache is asked to load the URL
		// into the view. displayimage must be non-null, as it is compared without a check.
		if (!activityObj.displayimage.equals("")) {
			String image_url = Tools
					.getFinalProfileImageURL(activityObj.displayimage);
			Bitmap tmpBitmap = appEx.getImageCache()
					.getGenericImage(image_url);
			if (tmpBitmap == null) {
				appEx.getImageCache().loadImage(image_url, activity_avatar);
			} else {
				activity_avatar.setImageBitmap(tmpBitmap);
			}
		} else {
			// Only a gender equal to the first entry of Const.GENDER_ARR gives the male
			// placeholder; any other value gives the female one.
			activity_avatar
					.setImageResource(activityObj.gender
							.equals(Const.GENDER_ARR[0]) ? R.drawable.default_male
							: R.drawable.default_female);
		}

		String text;

		// Type 2 uses the check-in sentence, with the "with friends" variant when friends is
		// non-null; other types use a review sentence chosen by isrecommended.
		if (activityObj.activitytype == 2) {
			if (activityObj.friends == null) {
				text = appEx.getText(R.string.checkin_whocheckedin).toString();
			} else {
				text = appEx.getText(R.string.checkin_whocheckedinwith)
						.toString();
			}
			activity_icon.setImageResource(R.drawable.icon_activity_checkin);
		} else {
			if (activityObj.isrecommended == 1) {
				text = appEx.getText(R.string.review_whorecommendsthis)
						.toString();
				activity_icon.setImageResource(R.drawable.tick_red);
			} else {
				text = appEx.getText(R.string.review_whowroteareview)
						.toString();
				activity_icon.setImageResource(R.drawable.pencil);
			}
		}

		// The WHO offset is taken before substitution, so it is where the username starts in the
		// final text; e.g. "WHO checked in" gives index 0. If the template lacks WHO, index is -1.
		int index = text.indexOf("WHO");
		text = text.replace("WHO", activityObj.username);
		AppLog.log("text::" + text);
		List<Link> links = new ArrayList<Link>();
		// Action 0 marks the username link, the only action onLinkClicked opens a profile for;
		// friend links below use action 2 and carry the activity id.
		links.add(new Link(activityObj.member_id, activityObj.username,
				0, index));

		if (activityObj.friends != null) {
			// This offset is measured in the text after the username has been substituted, so it
			// already includes the username's length.
			int index3 = text.indexOf("FRIENDS");
			if (activityObj.friends.length == 1) {
				text = text.replace("FRIENDS", activityObj.friends[0]);
				links.add(new Link(activityObj.activity_id,
						activityObj.friends[0], 2, index3));
			} else {
				// Builds "A, B and C", giving each friend a link at index3 plus the length joined
				// so far; for {"Ann","Bob","Cy"} the links fall at +0, +5 and +13, giving "Ann,
				// Bob and Cy". With two friends the first gets " and " at once: "Ann and Bob".
				String replacetext = "";
				for (int z = 0; z < activityObj.friends.length; z++) {
					links.add(new Link(activityObj.activity_id,
							activityObj.friends[z], 2, index3
									+ replacetext.length()));
					replacetext += activityObj.friends[z];
					if ((z + 1) == (activityObj.friends.length - 1)) {
						replacetext += " and ";
					} else if (z < (activityObj.friends.length - 1)) {
						replacetext += ", ";
					}
				}
				text = text.replace("FRIENDS", replacetext);
			}
		}

		user_name.setText(text);
		user_name.setLinks(links, appEx.getResources().getColor(
				R.color.text_link), this);
		// Elapsed time is worked out against the server time stored in the session, not the device
		// clock.
		activity_time.setText(Tools.getUpdatedXAgo(activityObj.date,
				MySession.getInstance().deviceServerDt));

		AppLog.log("Message :: " + activityObj.message);
		// An empty message hides the text view; message must be non-null, as it is compared
		// without a check.
		if (activityObj.message.equalsIgnoreCase("")) {
			activity_text.setVisibility(View.GONE);
		} else {
			AppLog.log("activityObj.message !=null  ");
			activity_text.setVisibility(View.VISIBLE);
			activity_text.setText(activityObj.message);
		}

		if (!activityObj.image.equals("")) {
			activity_image.setVisibility(View.VISIBLE);
			String image_url = Tools.getFinalActivityImageURL(activityObj.image);
			Bitmap tmpBitmap = appEx.getImageCache()
					.getGenericImage(image_url);
			if (tmpBitmap == null) {
				appEx.getImageCache().loadImage(image_url, activity_image);
			} else {
				activity_image.setImageBitmap(tmpBitmap);
			}
		} else {
			activity_image.setVisibility(View.GONE);
		}

		// The post button starts grey, and the text watcher turns it blue once the field holds
		// text.
		comment_post = (ImageView) findViewById(R.id.comment_post);
		comment_post.setBackgroundResource(R.drawable.button_right_post_grey);
		comment_post.setOnClickListener(this);

		comment_edittext = (EditText) findViewById(R.id.comment_edittext);
		comment_edittext.setOnClickListener(this);
		comment_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the background changes here; an empty comment is still rejected in
				// onClickEvent when the button is pressed.
				if (comment_edittext.getText().length() <= 0) {
					comment_post
							.setBackgroundResource(R.drawable.button_right_post_grey);
				} else {
					comment_post
							.setBackgroundResource(R.drawable.button_right_post_blue_style);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		TextView action_comment = (TextView) header
				.findViewById(R.id.action_comment);
		action_comment.setOnClickListener(this);

		if (showKeyboard) {
			Tools.showVirtualKeyboard(this, comment_edittext);
		}

		listview = (ListView) findViewById(R.id.list);
		// Header and footer are added before setAdapter, which older Android versions require for
		// addHeaderView.
		listview.addHeaderView(header);
		listview.addFooterView(footer);
		listview.setDividerHeight(0);
		listview.setAdapter(adapter);

		reloadContent = true;
	}

	/**
	 * Colours the action_comment label blue while the keyboard is up and dark grey otherwise; it
	 * reads keyboardVisibleFlag but never changes it.
	 */
	public void onKeyboardStatusChanged() {
		if (keyboardVisibleFlag == false) {
			TextView action_comment = (TextView) header
					.findViewById(R.id.action_comment);
			action_comment.setTextColor(appEx.getResources().getColor(
					R.color.text_grey_dark));

		} else {
			TextView action_comment = (TextView) header
					.findViewById(R.id.action_comment);
			action_comment.setTextColor(appEx.getResources().getColor(
					R.color.text_blue));
		}
	}

	/**
	 * Handles clicks from the toolbar, header, footer and comment rows, whose views carry member
	 * id, username and comment id as tags. Actions that change data check login first and show the
	 * member-only dialog to guests.
	 */
	@Override
	public void onClickEvent(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_left:
			this.onBackPressed();
			break;
		// onResumeEx attaches this listener to the panel and field only while logged out, so the
		// keyboard branch covers a login that happens before the next resume.
		case R.id.comment_panel:
		case R.id.comment_edittext:
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
			} else {
				Tools.showVirtualKeyboard(this, comment_edittext);
			}
			break;
		case R.id.comment_post:
			if (!MySession.getInstance().isUserLogon()) {
				showMemberOnlyDialog();
			} else {
				// getText().toString() does not return null, so in practice only the empty-string
				// test can reject a comment here.
				String comment = comment_edittext.getText().toString();
				if (comment == null || comment.equals(""))
					showAlertDialog(getText(R.string.dialog_nocomment)
							.toString());
				else
					sendComment(comment);
			}
			break;
		case R.id.comment_avatar:
		case R.id.comment_name:
			// The row's tags must hold an Integer and a String; a missing member id tag makes the
			// unboxing throw.
			int member_id = (Integer) v.getTag(R.id.member_id);
			String username = (String) v.getTag(R.id.username);
			if (member_id == MySession.getInstance().member_id) {
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
			} else {
				intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
			break;
		case R.id.comment_delete:
			long comment_id = (Long) v.getTag(R.id.comment_id);
			showOptionDialog(comment_id);
			break;
		// Requests the comments after the adapter's last comment id; the reply arrives as
		// EVENT_RELOAD_ACTIVITYCOMMENT, which also decides whether this panel stays visible.
		case R.id.loadmore_panel:
			intent = new Intent("EVENT_START_PROGRESSBAR");
			appEx.sendBroadcast(intent);
			ContentAPIManager.getInstance(appEx).sendActivityCommentList(
					activityObj.activity_id, adapter.getLastCommentId());
			break;
		case R.id.activity_avatar:
			if (activityObj.member_id == MySession.getInstance().member_id) {
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
			} else {
				intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
				intent.putExtra("member_id", activityObj.member_id);
				intent.putExtra("username", activityObj.username);
			}
			startActivity(intent);
			break;
		case R.id.like_icon:
		case R.id.like_text:
			intent = new Intent(this, LikedFoodiesActivity.class);
			intent.putExtra("DATA_ACTIVITY_ID", activityObj.activity_id);
			startActivity(intent);
			break;
		// The button stays unclickable until updateUI runs after a successful reply, since
		// setOnClickListener there makes it clickable again. The request sends 0 to unlike an
		// already liked activity and 1 to like it; the tag read here is the activity object
		// updateUI stored.
		case R.id.action_like:
			if (MySession.getInstance().isUserLogon()) {
				v.setClickable(false);
				ActivityObj activityObj = (ActivityObj) v.getTag();
				TextView like_text = (TextView) v;
				like_text.setTextColor(this.getResources().getColor(
						activityObj.liked ? R.color.text_pink_light
								: R.color.text_grey_light));
				intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				MemberAPIManager.getInstance(appEx).sendActivityLikedAction(
						activityObj.activity_id,
						activityObj.liked ? (byte) 0
								: (byte) 1);
			} else {
				showMemberOnlyDialog();
			}
			break;
		case R.id.action_comment:
			if (MySession.getInstance().isUserLogon()) {
				// The keyboard is toggled from the layout listener's flag, so a tap hides it when
				// up and opens it on the comment field otherwise.
				if (keyboardVisibleFlag) {
					Tools.hideVirtualKeyboard(this);
				} else {
					Tools.showVirtualKeyboard(this, comment_edittext);
				}
			} else {
				showMemberOnlyDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passing -1 as the last comment id asks for the list from the start; the result arrives as
	 * EVENT_RELOAD_ACTIVITYCOMMENT.
	 */
	@Override
	public void refresh() {
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		ContentAPIManager.getInstance(appEx).sendActivityCommentList(
				activityObj.activity_id, -1);
	}

	@Override
	public void onResumeEx() {
		// Each call registers the same receiver for one more action, and the single
		// unregisterReceiver in onPauseEx removes all six.
		registerReceiver(receiver, new IntentFilter(
				"EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver,
				new IntentFilter("EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_ACTIVITYLIKED_STATUS"));
		registerReceiver(receiver,
				new IntentFilter("EVENT_POSTCOMMENT_STATUS"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_RELOAD_ACTIVITYCOMMENT"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_DELETECOMMAND_STATUS"));

		// Reloads on the first resume, or when the login state differs from the state recorded
		// when the activity was created, since comment rows and permissions depend on it.
		if (reloadContent
				|| ((MySession.getInstance().isUserLogon() != isUserLogonWhenActivityCreated))) {
			reloadContent = false;
			refresh();
		}

		// Logged in, the field is editable and the click handlers are dropped so taps just focus
		// it. Logged out, input type 0 keeps the field from editing and taps go to onClickEvent,
		// which shows the member-only dialog.
		if (MySession.getInstance().isUserLogon()) {
			// multi-line text input with capitalised sentences
			comment_edittext.setInputType(147456);
			findViewById(R.id.comment_panel).setOnClickListener(null);
			findViewById(R.id.comment_panel).setClickable(false);
			comment_edittext.setClickable(false);
			comment_edittext.setOnClickListener(null);
		} else {
			comment_edittext.setInputType(0);

			findViewById(R.id.comment_panel).setOnClickListener(this);
			findViewById(R.id.comment_panel).setClickable(true);
			comment_edittext.setClickable(true);
			comment_edittext.setOnClickListener(this);
		}

		// Rows are redrawn so they reflect the login state that may have changed while paused.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyEx() {
		// Detaching the adapter drops the list's hold on it before the field is cleared.
		listview.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx() {
		unregisterReceiver(receiver);
	}

	/**
	 * Only action 0, the username link, opens a profile; friend links with action 2 do nothing
	 * here. The id is narrowed to int to compare with the session's member id.
	 */
	@Override
	public void onLinkClicked(long id, String clickText, int action) {
		Intent intent;
		if (action == 0) {
			int member_id = (int) id;
			String username = clickText;
			if (member_id == MySession.getInstance().member_id) {
				intent = new Intent(this, MyProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
			} else {
				intent = new Intent(this, UserProfileActivity.class);
				intent.putExtra("btn_left",
						R.drawable.button_left_activity_detail_style);
				intent.putExtra("member_id", member_id);
				intent.putExtra("username", username);
			}
			startActivity(intent);
		}
	}

	/**
	 * Redraws the like and comment controls and counters from activityObj, and moves the bottom
	 * background between header and footer by the adapter's count.
	 */
	public void updateUI() {
		header.findViewById(R.id.panel_like).setVisibility(View.VISIBLE);
		TextView action_like = (TextView) header.findViewById(R.id.action_like);
		TextView action_comment = (TextView) header
				.findViewById(R.id.action_comment);
		header.findViewById(R.id.action_dot).setVisibility(View.VISIBLE);
		// The like label turns pink and reads as liked when activityObj.liked is set, otherwise
		// dark grey and plain like.
		action_like
				.setTextColor(appEx.getResources().getColor(
						activityObj.liked ? R.color.text_pink
								: R.color.text_grey_dark));
		action_like
				.setText(activityObj.liked ? R.string.txt_liked : R.string.txt_like);
		action_like.setVisibility(View.VISIBLE);
		action_like.setOnClickListener(this);
		action_like.setTag(activityObj);
		action_comment.setVisibility(View.VISIBLE);
		action_comment.setOnClickListener(this);
		action_comment.setTag(activityObj);

		// The right panel is hidden only when both counters are zero; one like or one comment
		// shows it.
		if (activityObj.likecounter == 0 && activityObj.commentcounter == 0) {
			header.findViewById(R.id.panel_like_right).setVisibility(View.GONE);
		} else {
			header.findViewById(R.id.panel_like_right).setVisibility(
					View.VISIBLE);
		}

		if (activityObj.likecounter == 0) {
			header.findViewById(R.id.like_icon).setVisibility(View.GONE);
			header.findViewById(R.id.like_text).setVisibility(View.GONE);
		} else {
			ImageView like_icon = (ImageView) header.findViewById(R.id.like_icon);
			like_icon.setVisibility(View.VISIBLE);
			TextView like_text = (TextView) header.findViewById(R.id.like_text);
			like_icon
					.setImageResource(activityObj.liked ? R.drawable.icon_like_c
							: R.drawable.icon_like);
			like_icon.setOnClickListener(this);
			like_text.setOnClickListener(this);
			like_text.setVisibility(View.VISIBLE);
			like_text.setText("" + activityObj.likecounter);

		}

		if (activityObj.commentcounter == 0) {
			header.findViewById(R.id.comment_icon).setVisibility(View.GONE);
			header.findViewById(R.id.comment_text).setVisibility(View.GONE);
		} else {
			header.findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
			TextView comment_text = (TextView) header
					.findViewById(R.id.comment_text);
			comment_text.setVisibility(View.VISIBLE);
			comment_text.setText("" + activityObj.commentcounter);
		}

		// With no comments the bottom background sits in the header and the lower like panel is
		// hidden; with comments the background moves to the footer under the last row.
		if (adapter.getCount() == 0) {
			header.findViewById(R.id.panel_bottom_background).setVisibility(
					View.VISIBLE);
			footer.findViewById(R.id.panel_bottom_background).setVisibility(
					View.GONE);
			header.findViewById(R.id.panel_like_bottom).setVisibility(
					View.GONE);

		} else {
			header.findViewById(R.id.panel_bottom_background).setVisibility(
					View.GONE);
			footer.findViewById(R.id.panel_bottom_background).setVisibility(
					View.VISIBLE);
			header.findViewById(R.id.panel_like_bottom).setVisibility(
					View.VISIBLE);
		}

	}

	/**
	 * Each status reply stops the progress bar. Only DATA_STATUS 0 counts as success; a missing
	 * extra reads as -1 and is handled as a failure.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();
				// A network error re-enables the post button that sendComment disabled, so the
				// user can try again.
				findViewById(R.id.comment_post).setClickable(true);
			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();
			} else if (intent.getAction().equals(
					"EVENT_ACTIVITYLIKED_STATUS")) {
				stopProgressBar();
				int likedStatus = intent.getIntExtra("DATA_STATUS", -1);
				if (likedStatus == 0) {
					updateUI();
				} else {
					String loginStatusDesc = intent
							.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(loginStatusDesc);
				}
			} else if (intent.getAction().equals(
					"EVENT_DELETECOMMAND_STATUS")) {
				stopProgressBar();
				int status = intent
						.getIntExtra("DATA_STATUS", -1);
				// A failed delete gives no message; the list is left as it was.
				if (status == 0) {
					adapter.setDataSet(true);
					updateUI();
				}
			} else if (intent.getAction().equals("EVENT_POSTCOMMENT_STATUS")) {
				stopProgressBar();
				int status = intent
						.getIntExtra("DATA_STATUS", -1);
				if (status == 0) {
					sendCommentSuccess();
				} else {
					// On failure the post button is re-enabled and the text stays in the field so
					// the comment can be resent.
					findViewById(R.id.comment_post).setClickable(true);
					String statusdesc = intent
							.getStringExtra("DATA_STATUSDESC");
					showAlertDialog(statusdesc);
				}
			} else if (intent.getAction().equals(
					"EVENT_RELOAD_ACTIVITYCOMMENT")) {
				stopProgressBar();
				boolean loadMore = intent.getBooleanExtra("DATA_LOADMORE",
						false);
				// The activity is read again so the like and comment counters match the freshly
				// loaded data.
				activityObj = ContentAPIManager.getInstance(appEx)
						.getActivityObj(activityObj.activity_id);

				// DATA_LOADMORE decides whether the footer keeps offering to fetch more comments.
				if (loadMore) {
					footer.findViewById(R.id.loadmore_panel).setVisibility(
							View.VISIBLE);
				} else {
					footer.findViewById(R.id.loadmore_panel).setVisibility(
							View.GONE);
				}
				// The adapter's data is updated before updateUI, since updateUI picks the bottom
				// panels from adapter.getCount().
				adapter.setDataSet(true);
				updateUI();
			}
		}
	};

	/**
	 * The post button stays unclickable until an HTTP error, a failed status, or OK in the success
	 * dialog re-enables it. The request carries the activity owner's member id with the text.
	 */
	private void sendComment(String comment) {
		findViewById(R.id.comment_post).setClickable(false);
		// This progress action differs from the EVENT_START_PROGRESSBAR this activity's receiver
		// listens for.
		Intent intent = new Intent("EVENT_START_WRITE_PROGRESSBAR");
		appEx.sendBroadcast(intent);
		MemberAPIManager.getInstance(appEx).sendPostActivityCommentRequest(
				activityObj.activity_id, activityObj.member_id, comment);
	}

	/**
	 * Shows a success dialog whose OK button hides the keyboard, redraws, requests the comment
	 * list from the start, clears the field and re-enables posting.
	 */
	private void sendCommentSuccess() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getText(R.string.dialog_title_newcomment));
		alertDialog.setMessage(getText(R.string.dialog_newcomment_success));

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Tools.hideVirtualKeyboard(LocationActivityDetail.this);

				adapter.setDataSet(true);
				updateUI();

				Intent intent = new Intent("EVENT_START_PROGRESSBAR");
				appEx.sendBroadcast(intent);
				ContentAPIManager.getInstance(appEx).sendActivityCommentList(
						activityObj.activity_id, -1);

				comment_edittext.setText("");
				findViewById(R.id.comment_post).setClickable(true);

			}
		});
		alertDialog.show();
		// Neither touching outside nor the back key closes the dialog, so OK stays the way out of
		// this success path.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setCancelable(false);
	}

	/**
	 * Offers Delete Comment or Cancel for one comment; only the first item sends a delete request,
	 * whose reply arrives as EVENT_DELETECOMMAND_STATUS. The local adapter here hides the field of
	 * the same name.
	 */
	private void showOptionDialog(final long comment_id) {
		final String[] items = { "Delete Comment", "Cancel" };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.dialog_selection, items) {
			class ViewHolder {
				TextView title;
			}

			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Rows are inflated once and reused through convertView, with the holder kept in
				// the view's tag to avoid repeated findViewById.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.dialog_selection, null);

					holder = new ViewHolder();

					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.title.setText(items[position]);
				return convertView;
			}

		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Any other choice, including Cancel, only closes the dialog.
				if (item == 0) {
					Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
					appEx.sendBroadcast(startIntent);
					MemberAPIManager.getInstance(appEx)
							.sendDeleteActivityCommentRequest(
									activityObj.activity_id, comment_id);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
