/*
 * Runs the screen where a signed-in member edits their profile, then saves it or logs out.
 * onCreate copies the session's profile into profileObj and binds the views, and updateUI writes
 * profileObj into the form. The chooser dialogs, the date picker and the favourite-filter screens
 * record the user's choices in selection indices, flags and filterObj. filterObj passes through
 * the AppCache key "tmpfilterObj", and a new picture waits under "PICTURE" until it is sent. On
 * save, the form is validated and requestUpdateMyProfile fills profileObj and hands it to
 * MemberAPIManager. The outcome comes back as a broadcast, which the receiver registered in
 * onResumeEx turns into a success dialog or an alert icon.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.velneria.valnedor.api.MemberAPIManager;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.DropdownItemObj;
import com.velneria.valnedor.object.FilterObj;
import com.velneria.valnedor.object.MyProfileObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ServerUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Views register this activity as their click listener, and their clicks are handled in the
 * onClickEvent override. Broadcast receivers are registered in onResumeEx and unregistered in
 * onPauseEx.
 */
public class EditMyProfileActivity extends BaseActivity {

	final private String titleName = "My Account";

	// views
	private TextView title_txt = null;

	private EditText edit_username = null;
	private EditText edit_password = null;
	private EditText edit_email_fill = null;
	private EditText edit_first_name_fill = null;
	private EditText edit_last_name_fill = null;
	private EditText edit_mobileno = null;
	private EditText edit_aboutme = null;

	private Button edit_birthday = null;
	private Button edit_gender = null;
	private Button edit_occupation = null;
	private Button edit_country = null;
	private RelativeLayout edit_logout = null;
	private ImageView edit_myimage = null;

	private TextView edit_foods_point = null;
	private RelativeLayout panel_food = null;
	private TextView edit_location_point = null;
	private RelativeLayout panel_location = null;
	private TextView edit_spend_point = null;
	private RelativeLayout panel_spend = null;
	private ScrollView scrollview;

	private FilterObj filterObj = null;
	/**
	 * Set once the user opens the matching filter screen. From then on, updateUI shows the
	 * selection held in filterObj rather than the profile's own list, and requestUpdateMyProfile
	 * rebuilds the profile list from filterObj.
	 */
	private boolean favLoc = false;
	private boolean favFood = false;
	private boolean avgSpend = false;

	/**
	 * Id of the chosen price entry from priceObject, or -1 for none. It keeps its value across
	 * updateUI calls and is copied to profileObj.favprice only when the spend label is not "None".
	 */
	private int selectedPriceid = -1;

	private boolean imageChooseCapture = false;
	/**
	 * Request codes passed to startActivityForResult and compared in onActivityResult to tell a
	 * gallery pick from a camera capture.
	 */
	private static final int PICK_FROM_GALLERY = 0;
	private static final int REQUESTCODE_IMAGE_CAPTURE = 1;

	/**
	 * Set after a new picture is decoded. While it is true, updateUI does not replace the preview
	 * with the remote image or a default drawable.
	 */
	boolean hasImage = false;

	/**
	 * Date chosen in the picker this session, with a zero-based month. All three stay -1 until a
	 * date is picked, and in that case save reformats the birthday label without checking its
	 * range.
	 */
	private int selectedday = -1;
	private int selectedmonth = -1;
	private int selectedyear = -1;

	/**
	 * Id passed to showDialog by the birthday button and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 999;
	List<DropdownItemObj> countryList = null;
	private List<PriceObj> priceObject = null;

	// gender selection retain value
	private int genderSelection = -1;
	/**
	 * Indices into the occupation resource arrays and into countryList, or -1 when nothing is
	 * chosen.
	 */
	private int occupationSelection = -1;
	private int countrySelection = -1;
	/**
	 * Holds only the most recent message given to showAlertIcon, so tapping any alert icon shows
	 * that one message.
	 */
	private String errormessage = "";
	/**
	 * Working copy of the profile. It starts from the session values, collects the edits, and is
	 * the object sent to the server.
	 */
	private MyProfileObj profileObj = null;
	/**
	 * Static, so the scroll offset saved in onPauseEx survives until onResumeEx restores it.
	 * onCreate resets it to 0, so a new instance opens at the top.
	 */
	private static int scrollY = 0;

	/**
	 * Filled by setupDialogChooser and consumed by createImagePickerDialog.
	 */
	protected String[] items;
	protected ListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_edit);

		AppLog.log(">>>>>>>>OnCreate<<<<<<<");

		scrollY = 0;
		scrollview = (ScrollView) findViewById(R.id.scrollview);

		// Set all the user attribute to Local Data for backup
		AppLog.log("0");
		// Snapshot of the session values. The password starts empty, so it is only sent when the
		// user types a new one.
		profileObj = new MyProfileObj();
		profileObj.bios = MySession.getInstance().bios;
		profileObj.username = MySession.getInstance().username;
		profileObj.firstname = MySession.getInstance().firstname;
		profileObj.lastname = MySession.getInstance().lastname;
		profileObj.dob = MySession.getInstance().dob;
		profileObj.password = "";// user need to enter password if needed
		profileObj.country = MySession.getInstance().country;
		profileObj.occupation = MySession.getInstance().occupation;
		profileObj.gender = MySession.getInstance().gender;
		profileObj.mobileno = MySession.getInstance().mobileno;
		profileObj.favprice = MySession.getInstance().favprice;
		profileObj.favfoodtypelist = MySession.getInstance().favfoodtypelist;
		profileObj.favlocationlist = MySession.getInstance().favlocationlist;
		profileObj.displayimg = MySession.getInstance().displayimage;
		AppLog.log("ORIGINAL GENDER:" + MySession.getInstance().gender);

		// Common Pattern
		ImageView btn_navigation = (ImageView) findViewById(R.id.btn_left);
		btn_navigation.setBackgroundResource(R.drawable.button_right_cancel_style);
		btn_navigation.setOnClickListener(this);

		ImageView btn_edit = (ImageView) findViewById(R.id.btn_right);
		btn_edit.setBackgroundResource(R.drawable.button_right_save_style);
		btn_edit.setOnClickListener(this);

		// title
		title_txt = (TextView) findViewById(R.id.title_text);
		title_txt.setText(titleName);

		// edit_username_fill(required)
		edit_username = (EditText) findViewById(R.id.edit_username_fill);

		// edit_password_title(required)
		edit_password = (EditText) findViewById(R.id.edit_password_fill);

		// edit_email_title(required)
		edit_email_fill = (EditText) findViewById(R.id.edit_email_fill);

		// edit_first_name_title(required)
		edit_first_name_fill = (EditText) findViewById(R.id.edit_first_name_fill);

		// edit_last_name_title(required)
		edit_last_name_fill = (EditText) findViewById(R.id.edit_last_name_fill);

		// edit_birthday_title
		edit_birthday = (Button) findViewById(R.id.edit_birthday_fill);
		// edit_gender_title
		edit_gender = (Button) findViewById(R.id.edit_gender_fill);
		// edit_occupation_title
		edit_occupation = (Button) findViewById(R.id.edit_occupation_fill);
		// edit_country_title
		edit_country = (Button) findViewById(R.id.edit_country_fill);

		edit_birthday.setOnClickListener(this);
		edit_gender.setOnClickListener(this);
		edit_occupation.setOnClickListener(this);
		edit_country.setOnClickListener(this);

		// Used both ways: country id to name in updateUI, and index or name to id when saving.
		countryList = Shared.getInstance().getCountryList();

		edit_mobileno = (EditText) findViewById(R.id.edit_mobileno_fill);

		// aboutme
		edit_aboutme = (EditText) findViewById(R.id.edit_aboutme_fill);
		edit_aboutme.setSingleLine(false);

		edit_logout = (RelativeLayout) findViewById(R.id.edit_myprofile_logout);
		edit_logout.setOnClickListener(this);

		edit_myimage = (ImageView) findViewById(R.id.image_thumbnail);
		edit_myimage.setOnClickListener(this);

		edit_foods_point = (TextView) findViewById(R.id.edit_myprofile_foods_point);
		panel_food = (RelativeLayout) findViewById(R.id.panel_food);
		edit_location_point = (TextView) findViewById(R.id.edit_myprofile_locations_point);
		panel_location = (RelativeLayout) findViewById(R.id.panel_location);
		edit_spend_point = (TextView) findViewById(R.id.edit_myprofile_average_point);
		panel_spend = (RelativeLayout) findViewById(R.id.panel_average);

		panel_food.setOnClickListener(this);
		panel_location.setOnClickListener(this);
		panel_spend.setOnClickListener(this);
		// Alert Icon
		findViewById(R.id.signup_username_alert).setOnClickListener(this);
		findViewById(R.id.signup_password_alert).setOnClickListener(this);
		findViewById(R.id.signup_email_alert).setOnClickListener(this);
		findViewById(R.id.signup_first_name_alert).setOnClickListener(this);
		findViewById(R.id.signup_last_name_alert).setOnClickListener(this);
		findViewById(R.id.signup_mobileno_alert).setOnClickListener(this);
		findViewById(R.id.signup_birthday_alert).setOnClickListener(this);

		findViewById(R.id.signup_occupation_alert).setOnClickListener(this);
		findViewById(R.id.signup_country_alert).setOnClickListener(this);

		// Clears any leftover filter from an earlier visit. onResumeEx later replaces filterObj
		// with the cached "tmpfilterObj" or with a fresh empty FilterObj.
		AppCache.getInstance().remove("tmpfilterObj");
		filterObj = (FilterObj) AppCache.getInstance().get("filterObj");
		if (filterObj == null) {
			filterObj = new FilterObj(null, null, null, null, false, false,
					false, false, false);
		}

		// Price entries are matched by id to show the favourite spend and by name to recover
		// selectedPriceid.
		priceObject = Shared.getInstance().getPriceList(appEx);

		updateUI();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * Rewrites every form field from profileObj and the favourite filters. It is called once from
	 * onCreate and again on every onResumeEx, so anything not first copied back into profileObj is
	 * overwritten.
	 */
	public void updateUI() {

		AppLog.log(">>>>>>>>>>>>>>>UpdateUI<<<<");

		// set the Picture First
		AppLog.log("UpdateUI >>>> profileObj.picture ::" + profileObj.picture);

		// Picture order of precedence: first the cached "PICTURE" bytes from onActivityResult,
		// then the remote displayimg through the image cache, then a default drawable chosen by
		// gender.
		if (AppCache.getInstance().get("PICTURE") != null) {
			AppLog.log("UpdateUI >>>> profileObj.picture !=null");

			profileObj.picture = (byte[]) AppCache.getInstance().get("PICTURE");

			if (profileObj.picture != null) {
				// The bytes are a PNG encoded in onActivityResult and are decoded back to a bitmap
				// only for the preview.
				Bitmap tmpbitmap = BitmapFactory.decodeByteArray(
						profileObj.picture, 0, profileObj.picture.length);
				AppLog.log("UpdateUI >>>> profileObj.picture !=null>>>tmpbitmap::"
						+ tmpbitmap.getHeight());
				edit_myimage.setImageBitmap(tmpbitmap);
				AppLog.log("UpdateUI >>>> profileObj.picture !=null>>>edit_myimage.setImageBitmap::");
				AppLog.log("UpdateUI >>>> profileObj.picture !=null>>>tmpbitmap::null");
			}

		} else {
			AppLog.log("UPDATE UI >>>hasImage ::"+hasImage); 
			// Skips the remote and default images once a new picture has been taken.
			if(!hasImage){
				if (profileObj.displayimg != null && !profileObj.displayimg.equals("")) {
				AppLog.log("UpdateUI>>>> profileObj.displayimg != null && !profileObj.displayimg.equals");
				
				String imgurl =  profileObj.displayimg;
				AppLog.log("updateUI:imgurl:"+imgurl);
				if (imgurl != null && !imgurl.equals("")) {
					imgurl = Tools.getFinalProfileImageURL(imgurl);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(
							imgurl);

					// On a cache miss, loadImage is given the view so it can fill it in later. On
					// a hit, the bitmap is set straight away.
					if (tmpBitmap == null) {
						appEx.getImageCache().loadImage(imgurl, edit_myimage);

					} else {
						edit_myimage.setImageBitmap(tmpBitmap);
					}

				}

			} else {
				AppLog.log("UPDATE UI >>>image is NUll >>profileObj.picture ");
				// The default picture depends on the session gender, not the edited one. Anything
				// other than GENDER_ARR[0] gets the female drawable.
				if (MySession.getInstance().gender
						.equals(com.velneria.util.Const.GENDER_ARR[0])) {
					edit_myimage.setImageResource(R.drawable.default_male);
				} else {
					edit_myimage.setImageResource(R.drawable.default_female);
				}
			}
		}
		}

		// Set all data from profileObj
		// edit_gender_fill

		AppLog.log("profileObj.gender::" + profileObj.gender);
		// profileObj.gender must not be null here. A value matching neither entry leaves the
		// button text unchanged and sets the selection to -1.
		if (profileObj.gender.equals(com.velneria.util.Const.GENDER_ARR[0])) {
			genderSelection = 0;
			edit_gender.setText("Male");

		} else if (profileObj.gender.equals(com.velneria.util.Const.GENDER_ARR[1])) {
			genderSelection = 1;
			edit_gender.setText("Female");

		} else {
			genderSelection = -1;
		}

		AppLog.log("genderSelection::" + genderSelection);
		// edit_username
		edit_username.setText(profileObj.username == null ? ""
				: profileObj.username);
		// edit_password
		edit_password.setText(profileObj.password == null ? ""
				: profileObj.password);
		// edit_email_fill
		edit_email_fill
				.setText(MySession.getInstance().emailaddress == null ? ""
						: MySession.getInstance().emailaddress);
		// Email is shown but locked, and it is not among the fields sent by
		// requestUpdateMyProfile.
		edit_email_fill.setEnabled(false);
		edit_email_fill.setTextColor(getResources().getColor(
				R.color.text_disabled));

		// edit_first_name_fill
		edit_first_name_fill.setText(profileObj.firstname == null ? ""
				: profileObj.firstname);
		// edit_last_name_fill
		edit_last_name_fill.setText(profileObj.lastname == null ? ""
				: profileObj.lastname);

		// edit_mobileno
		edit_mobileno.setText(profileObj.mobileno == null ? ""
				: profileObj.mobileno);

		// edit_aboutme
		edit_aboutme.setText(profileObj.bios == null ? "" : profileObj.bios);

		// edit_birthday_fill
		try {
			// dob is stored as "yyyy-MM-dd" and shown as day, MONTH_ARR name and year, with
			// Calendar.MONTH zero-based. For example, "1990-03-05" gives "5 " + MONTH_ARR[2] + "
			// 1990". A parse failure leaves the label as it was.
			String birthday = profileObj.dob;
			if (birthday != null && !birthday.equals("")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

				Date convertedDate = dateFormat.parse(birthday);

				Calendar cal = Calendar.getInstance();
				cal.setTime(convertedDate);

				String tmp = cal.get(Calendar.DAY_OF_MONTH) + " "
						+ com.velneria.util.Const.MONTH_ARR[cal.get(Calendar.MONTH)]
						+ " " + cal.get(Calendar.YEAR);

				edit_birthday.setText(tmp);
			}
		} catch (Exception e) {
		}

		// edit_country_fill

		if (profileObj.country != null) {
			// The stored country id is compared with each entry's id as a string. The first match
			// sets the label and countrySelection. With no match, both keep their previous values.
			for (int i = 0; i < countryList.size(); i++) {

				if (profileObj.country.equals(countryList.get(i).id.toString())) {

					edit_country.setText(countryList.get(i).name);
					countrySelection = i;
					break;
				}

			}

		}

		// set the occupationList
		if (profileObj.occupation != null) {
			// occupation_name and occupation_id are parallel arrays: the index of the matching id
			// also picks the display name.
			String[] arr = getResources().getStringArray(R.array.occupation_name);
			String[] idArr = getResources().getStringArray(R.array.occupation_id);

			for (int i = 0; i < idArr.length; i++) {
				if (profileObj.occupation.equals(idArr[i].toString())) {
					edit_occupation.setText(arr[i].toString());
					occupationSelection = i;
					break;
				}
			}

		}

		// Before the user visits the location filter, the label shows the profile list's size
		// ("None" for a null list), and the list is copied into filterObj.locationSelected. An
		// empty list shows "0" and leaves locationSelected untouched.
		if (!favLoc) {
			edit_location_point
					.setText(profileObj.favlocationlist == null ? "None"
							: profileObj.favlocationlist.size() + "");

			if (profileObj.favlocationlist != null) {
				// The ids are joined with commas. For example, [3, 7] gives "3,7".
				int count = profileObj.favlocationlist.size();
				if (count > 1) {
					filterObj.locationSelected = null;
					for (int i = 0; i < count; i++) {
						if (filterObj.locationSelected != null) {

							filterObj.locationSelected = filterObj.locationSelected
									+ ","
									+ profileObj.favlocationlist.get(i)
											.toString();

						} else {
							filterObj.locationSelected = profileObj.favlocationlist
									.get(i).toString();
						}
					}
				} else if (count == 1) {
					filterObj.locationSelected = profileObj.favlocationlist
							.get(0).toString();
				}
			}

		} else {
			// Retain the filter selection
			if (filterObj.locationSelected != null) {
				if (filterObj.locationSelected.equals("")) {
					filterObj.locationSelected = null;
					edit_location_point.setText("None");
				} else {
					// After the filter screen has been visited, the count is the number of
					// comma-separated ids. For example, "3,7" shows "2", and an empty string is
					// normalised to null and shows "None".
					String[] tokens = filterObj.locationSelected.split(",");

					edit_location_point.setText(tokens.length + "");
				}
			} else {
				edit_location_point.setText("None");
			}

		}
		// Same scheme as the locations above, applied to the favourite food types and
		// filterObj.foodtypeSelected.
		if (!favFood) {

			edit_foods_point
					.setText(profileObj.favfoodtypelist == null ? "None"
							: profileObj.favfoodtypelist.size() + "");

			if (profileObj.favfoodtypelist != null) {
				int count = profileObj.favfoodtypelist.size();
				if (count > 1) {
					filterObj.foodtypeSelected = null;
					for (int i = 0; i < count; i++) {
						if (filterObj.foodtypeSelected != null) {

							filterObj.foodtypeSelected = filterObj.foodtypeSelected
									+ ","
									+ profileObj.favfoodtypelist.get(i)
											.toString();

						} else {
							filterObj.foodtypeSelected = profileObj.favfoodtypelist
									.get(i).toString();
						}
					}
				} else if (count == 1) {
					filterObj.foodtypeSelected = profileObj.favfoodtypelist
							.get(0).toString();
				}
			}

		} else {
			// Retain the filter selection
			if (filterObj.foodtypeSelected != null) {

				if (filterObj.foodtypeSelected.equals("")) {
					edit_foods_point.setText("None");
					filterObj.foodtypeSelected = null;
				} else {
					String[] tokens = filterObj.foodtypeSelected.split(",");
					edit_foods_point.setText(tokens.length + "");
				}
			} else {
				edit_foods_point.setText("None");
			}

		}

		// Spend uses profileObj.favprice until the spend filter is opened, and
		// filterObj.budgetSelected after that. The price id and the label are kept in sync through
		// the entry names in priceObject.
		String selectedString = null;
		int totalcount = priceObject.size();
		if (!avgSpend) {

			if (profileObj.favprice != -1) {

				// favprice -1 means no favourite. Otherwise the first entry with that id gives the
				// label text.
				for (int i = 0; i < totalcount; i++) {
					if (priceObject.get(i).id == profileObj.favprice) {
						selectedString = priceObject.get(i).name;
						selectedPriceid = profileObj.favprice;
						break;
					}
				}

			}
			// selectedPriceid persists from earlier calls, so this runs whenever any price was
			// matched before. It sets the label and seeds filterObj.budgetSelected for the filter
			// screen.
			if (selectedPriceid != -1) {

				for (int i = 0; i < totalcount; i++) {
					if (priceObject.get(i).id == profileObj.favprice) {
						selectedString = priceObject.get(i).name;
						selectedPriceid = profileObj.favprice;
						break;
					}
				}
				edit_spend_point.setText(selectedString);
				filterObj.budgetSelected = selectedString;
			}

			if (selectedPriceid == -1) {
				edit_spend_point.setText("None");
			}

		} else {

			// Retain the filter selection
			if (filterObj.budgetSelected != null) {
				// The filter stores a price name, which is mapped back to its id without regard to
				// case. A null budgetSelected leaves the label unchanged.
				edit_spend_point.setText(filterObj.budgetSelected);
				for (int i = 0; i < totalcount; i++) {
					if (priceObject.get(i).name
							.equalsIgnoreCase(filterObj.budgetSelected)) {
						selectedPriceid = priceObject.get(i).id;
						break;
					}
				}
			}

		}
	}

	/**
	 * Set Data from the current page to Profile Object
	 */
	public void setDataToProfileObj() {

		AppLog.log(">>>>>>>>>>>>>>>>>>>SET DATA TO PROFILE OBJ<<<<<<<<<<<<");

		// edit_occupation_fill
		String[] arr = getResources().getStringArray(R.array.occupation_id);

		// Copies the form back into profileObj. onResumeEx calls this before updateUI, so unsaved
		// edits survive a trip to a filter screen or the image picker instead of being reset to
		// the session values.
		profileObj.username = edit_username.getText().toString();
		profileObj.password = edit_password.getText().toString();
		profileObj.firstname = edit_first_name_fill.getText().toString();
		profileObj.lastname = edit_last_name_fill.getText().toString();
		profileObj.mobileno = edit_mobileno.getText().toString();
		profileObj.bios = edit_aboutme.getText().toString();
		// Converts the label pattern back to the "yyyy-MM-dd" form that updateUI parses.
		profileObj.dob = Tools.formatDateString(edit_birthday.getText()
				.toString(), "dd MMM yyyy", "yyyy-MM-dd");

		// A selection index of -1 keeps the previous gender and country. The occupation, by
		// contrast, becomes "" when none is selected.
		if (genderSelection >= 0) {
			profileObj.gender = com.velneria.util.Const.GENDER_ARR[genderSelection];
		}
		if (countrySelection >= 0) {
			DropdownItemObj obj = countryList
					.get(countrySelection);
			profileObj.country = obj.id;
		}
		profileObj.occupation = occupationSelection != -1 ? arr[occupationSelection]
				: "";

	}

	private void showSpinnerCountry() {

		// The names are in countryList order, so the dialog's `which` index is also an index into
		// countryList.
		final String[] arr = getListArr(countryList);
		ContextThemeWrapper cw = new ContextThemeWrapper(this,
				R.style.SpinnerDialogTheme);
		AlertDialog.Builder b = new AlertDialog.Builder(cw);
		b.setTitle(getText(R.string.country_prompt));

		// With no country chosen, Singapore's position is both highlighted and stored. Opening and
		// dismissing the dialog therefore still leaves countrySelection set, and
		// setDataToProfileObj will use it.
		if (countrySelection == -1) {
			countrySelection = Shared.getInstance().COUNTRY_SINGAPORE_POSITION;
		}

		b.setSingleChoiceItems(arr, countrySelection,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						countrySelection = which;
						edit_country.setText(arr[which]);
						dialog.dismiss();
					}
				});

		AlertDialog d = b.create();
		d.show();

	}

	private void showSpinnerOccupation() {

		// The chosen index is later used in occupation_id, which must list the ids in the same
		// order as occupation_name.
		final String[] arr = getResources().getStringArray(R.array.occupation_name);
		ContextThemeWrapper cw = new ContextThemeWrapper(this,
				R.style.SpinnerDialogTheme);
		AlertDialog.Builder b = new AlertDialog.Builder(cw);
		b.setTitle(getText(R.string.occupation_prompt));

		b.setSingleChoiceItems(R.array.occupation_name, occupationSelection,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						occupationSelection = which;
						edit_occupation.setText(arr[which]);
						dialog.dismiss();
					}
				});

		AlertDialog d = b.create();
		d.show();

	}

	private String[] getListArr(List<DropdownItemObj> list) {

		String[] arr = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			arr[i] = list.get(i).name;
		}
		return arr;
	}

	private void showSpinnerGender() {

		// genderSelection indexes both gender_string and Const.GENDER_ARR in setDataToProfileObj,
		// so the two must list genders in the same order.
		final String[] arr = getResources().getStringArray(R.array.gender_string);
		ContextThemeWrapper cw = new ContextThemeWrapper(this,
				R.style.SpinnerDialogTheme);
		AlertDialog.Builder b = new AlertDialog.Builder(cw);
		b.setTitle(getText(R.string.gender_prompt));
		b.setSingleChoiceItems(R.array.gender_string, genderSelection,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						genderSelection = which;
						edit_gender.setText(arr[which]);
						dialog.dismiss();
					}
				});

		AlertDialog d = b.create();
		d.show();
	}

	/**
	 * Stores the picked date and updates the label even when the date is invalid. A date in the
	 * future, or today's date, only raises the birthday alert icon; the save handler repeats the
	 * check and refuses to send.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {

			selectedyear = selectedYear;
			selectedmonth = selectedMonth;
			selectedday = selectedDay;

			// The month from the picker is zero-based, which matches MONTH_ARR indexing.
			String tmp = selectedday + " "
					+ com.velneria.util.Const.MONTH_ARR[selectedmonth] + " "
					+ selectedyear;
			edit_birthday.setText(tmp);

			if (tmp != null) {

				if (selectedyear == -1 || selectedmonth == -1
						|| selectedday == -1) {
					// do nothing no day
				} else {

					// The date is compared field by field with today: a later year, a later month
					// in the current year, or today's day or later in the current month is
					// rejected.
					Calendar c = Calendar.getInstance();
					if (selectedyear > c.get(Calendar.YEAR)) {

						showAlertIcon(R.id.signup_birthday_alert,
								getText(R.string.dialog_error_birthday)
										.toString());
					} else if (selectedyear == c.get(Calendar.YEAR)) {
						if (selectedmonth > c.get(Calendar.MONTH)) {
							showAlertIcon(R.id.signup_birthday_alert,
									getText(R.string.dialog_error_birthday)
											.toString());
						} else if (selectedmonth == c.get(Calendar.MONTH)) {

							if (selectedday >= c.get(Calendar.DAY_OF_MONTH)) {
								showAlertIcon(R.id.signup_birthday_alert,
										getText(R.string.dialog_error_birthday)
												.toString());
							}
						}

					}

				}
			}

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Android keeps managed dialogs after their first creation, so the start date is read from
		// the label only the first time the picker opens.
		switch (id) {
		case DATE_DIALOG_ID:

			Tools.hideVirtualKeyboard(this);
			// start from the current birthday, or today if none is set
			final Calendar c = Calendar.getInstance();

			try {

				// The picker starts from the date in the birthday label. An empty or unparsable
				// label falls back to today.
				String birthday = edit_birthday.getText().toString();
				if (birthday != null && !birthday.equals("")) {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd MMM yyyy");

					Date convertedDate = dateFormat.parse(birthday);

					c.setTime(convertedDate);

				}
			} catch (Exception e) {

			}

			ContextThemeWrapper cw = new ContextThemeWrapper(this, R.style.SpinnerDialogTheme);
			dialog = new DatePickerDialog(cw, datePickerListener,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	@Override
	public void onClickEvent(View v) {

		// Runs before every click, so the filter screens and the resumed activity see the current
		// filterObj through the "tmpfilterObj" cache key that onResumeEx reads.
		AppCache.getInstance().set("tmpfilterObj", filterObj);
		switch (v.getId()) {

		case R.id.btn_left:

			// Cancel drops the working copy and closes the screen without sending anything.
			profileObj = null;
			onBackPressed();

			break;
		case R.id.btn_right:

			// Save first hides the alert icons, then checks username, password, first name, last
			// name and birthday in that order. The first failure shows its icon and stops, so only
			// valid input reaches requestUpdateMyProfile.
			findViewById(R.id.signup_username_alert).setVisibility(View.GONE);
			findViewById(R.id.signup_password_alert).setVisibility(View.GONE);
			findViewById(R.id.signup_mobileno_alert).setVisibility(View.GONE);
			findViewById(R.id.signup_birthday_alert).setVisibility(View.GONE);
			findViewById(R.id.signup_gender_alert).setVisibility(View.GONE);

			findViewById(R.id.signup_occupation_alert).setVisibility(View.GONE);
			findViewById(R.id.signup_country_alert).setVisibility(View.GONE);

			String username = edit_username.getText().toString();

			if (username == null || username.equals("")) {

				showAlertIcon(R.id.signup_username_alert,
						getText(R.string.dialog_nousername).toString());
			} else {

				// The password length is checked only when the session membertype is not 1, and
				// only if a password was typed. An empty field means the password is not being
				// changed.
				if (MySession.getInstance().membertype != 1) {
					String password = edit_password.getText().toString();
					// validate password only if it was entered
					if (password == null || password.equals("")) {
						// nothing to validate
					} else if (password.length() < 6 || password.length() > 16) {
						// have text but invalid password::
						showAlertIcon(
								R.id.signup_password_alert,
								getText(R.string.dialog_invalidpasswordlength)
										.toString());
						// break leaves the switch, so nothing is sent after a password-length
						// error.
						break;

					}
				}

				String firstname = edit_first_name_fill.getText().toString();

				if (firstname == null || firstname.equals("")) {
					showAlertIcon(R.id.signup_first_name_alert,
							getText(R.string.dialog_nofirstname).toString());
				} else {

					String lastname = edit_last_name_fill.getText().toString();
					if (lastname == null || lastname.equals("")) {
						showAlertIcon(R.id.signup_last_name_alert,
								getText(R.string.dialog_nolastname).toString());

					} else {

						// If no date was picked in this session, the label is just converted to
						// "yyyy-MM-dd". Otherwise the same future-date check as the picker
						// listener runs, and a rejected date stops the save.
						String tmpbirthday = edit_birthday.getText()
								.toString();
						if (tmpbirthday != null) {

							if (selectedyear == -1 || selectedmonth == -1
									|| selectedday == -1) {
								tmpbirthday = Tools.formatDateString(
										tmpbirthday, "dd MMM yyyy",
										"yyyy-MM-dd");
							} else {

								Calendar c = Calendar.getInstance();
								if (selectedyear > c.get(Calendar.YEAR)) {

									showAlertIcon(
											R.id.signup_birthday_alert,
											getText(
													R.string.dialog_error_birthday)
													.toString());
									break;
								} else if (selectedyear == c
										.get(Calendar.YEAR)) {
									if (selectedmonth > c
											.get(Calendar.MONTH)) {
										showAlertIcon(
												R.id.signup_birthday_alert,
												getText(
														R.string.dialog_error_birthday)
														.toString());
										break;
									} else if (selectedmonth == c
											.get(Calendar.MONTH)) {

										if (selectedday >= c
												.get(Calendar.DAY_OF_MONTH)) {
											showAlertIcon(
													R.id.signup_birthday_alert,
													getText(
															R.string.dialog_error_birthday)
															.toString());
											break;
										} else {
											tmpbirthday = Tools.formatDateString(
													tmpbirthday, "dd MMM yyyy",
													"yyyy-MM-dd");
										}

									} else {
										tmpbirthday = Tools.formatDateString(
												tmpbirthday, "dd MMM yyyy",
												"yyyy-MM-dd");
									}

								} else {
									tmpbirthday = Tools.formatDateString(
											tmpbirthday, "dd MMM yyyy",
											"yyyy-MM-dd");
								}

							}

						}

						// The values are read from the button labels, not from profileObj. Any
						// choice shown on screen is what gets sent.
						String gender = edit_gender.getText().toString();
						String occupation = edit_occupation.getText().toString();
						// The country label is mapped back to its id by exact name match. If no
						// name matches, the label text itself is sent as the country.
						String country = edit_country.getText().toString();
						String mobileno = edit_mobileno.getText().toString();
						String bios = edit_aboutme.getText().toString();
						
						if(bios == null){
							bios = "";
						}

						// convert country to country Id
						for (DropdownItemObj obj : countryList) {
							if (obj.name.equals(country)) {
								country = obj.id;
								break;
							}
						}

						// convert occupation to occupation id
						String[] arr = getResources().getStringArray(
								R.array.occupation_id);

						// The occupation id comes from the selection index and is bounds-checked.
						// An index of -1 sends an empty occupation.
						if (occupationSelection >= 0
								&& occupationSelection < (arr.length)) {
							occupation = arr[occupationSelection];
						} else {
							occupation = "";
						}

						if (gender == null) {
							gender = "";
						}
						if (country == null) {
							country = "";
						}
						if (occupation == null) {
							occupation = "";
						}
						if (tmpbirthday == null) {
							tmpbirthday = "";
						}

						// Only the first character of the gender label is sent; for example,
						// "Female" becomes "F". An empty label sends "".
						if (gender.length() > 0) {
							gender = gender.substring(0, 1);
						}

						requestUpdateMyProfile(firstname, lastname, bios,
								gender, country, occupation, mobileno,
								tmpbirthday);

					}

				}

			}

			break;
		case R.id.panel_location:

			// Opens the shared filter screen in its location mode. Setting favLoc makes later
			// updateUI and save calls use filterObj's location selection.
			edit_aboutme.requestFocus();
			Intent intent4 = new Intent(this,
					EditMyProfileFilterActivity.class);
			intent4.putExtra("DATA_SEARCHBY", 2);
			intent4.putExtra("btn_left", R.drawable.button_left_back_style);
			startActivity(intent4);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			favLoc = true;
			break;
		case R.id.image_thumbnail:
			// The adapter must be built before the dialog, because createImagePickerDialog passes
			// it to the builder.
			setupDialogChooser();
			createImagePickerDialog();


			break;

		case R.id.signup_password_alert:

		case R.id.signup_username_alert:

		case R.id.signup_birthday_alert:

		case R.id.signup_gender_alert:

		case R.id.signup_occupation_alert:
		case R.id.signup_country_alert:

		case R.id.signup_mobileno_alert:
		case R.id.signup_first_name_alert:
		case R.id.signup_last_name_alert:
			// Every alert icon opens the same dialog, which holds whichever message showAlertIcon
			// stored last.
			showAlertDialog(errormessage);

			break;

		case R.id.edit_birthday_fill:
			// Goes through onCreateDialog with DATE_DIALOG_ID.
			showDialog(DATE_DIALOG_ID);
			break;

		case R.id.edit_gender_fill:
			showSpinnerGender();

			break;

		case R.id.edit_occupation_fill:
			showSpinnerOccupation();
			break;

		case R.id.edit_country_fill:
			showSpinnerCountry();
			break;

		case R.id.panel_food:

			edit_aboutme.requestFocus();
			Intent intent5 = new Intent(this,
					EditMyProfileFilterActivity.class);

			intent5.putExtra("DATA_SEARCHBY", 4);
			intent5.putExtra("btn_left", R.drawable.button_left_back_style);
			startActivity(intent5);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			// Same as the location panel, for food types.
			favFood = true;
			break;

		case R.id.panel_average:
			Intent intent6 = new Intent(this,
					EditMyProfileFilterActivity.class);
			intent6.putExtra("DATA_SEARCHBY", 1);
			intent6.putExtra("btn_left", R.drawable.button_left_back_style);
			startActivity(intent6);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
			// Switches updateUI to filterObj.budgetSelected on return.
			avgSpend = true;

			break;

		case R.id.edit_myprofile_logout:
			showLogOutDailog();

			break;

		default:
			break;
		}

	}

	/**
	 * Shows the icon and remembers the message for when the icon is tapped. A later call
	 * overwrites the message, even for another field.
	 */
	private void showAlertIcon(int resId, String errormessage) {
		this.errormessage = errormessage;
		findViewById(resId).setVisibility(View.VISIBLE);

	}

	@Override
	public void onResumeEx() {

		AppLog.log(">>>>>>>>>>>>>>onResumeEx<<<<<<<<<<");
		// The same receiver is registered for each action and unregistered in onPauseEx, so
		// broadcasts are only handled while this screen is in the foreground.
		registerReceiver(receiver, new IntentFilter(
				"EVENT_HTTP_EXCEPTION"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_START_PROGRESSBAR"));
		registerReceiver(receiver, new IntentFilter(
				"EVENT_EDITMYPROFILE_STATUS"));
		registerReceiver(receiver, new IntentFilter("EVENT_LOGOUT_DONE"));

		// Picks up any selection the filter screen stored under the shared cache key.
		filterObj = (FilterObj) AppCache.getInstance().get("tmpfilterObj");
		if (filterObj == null) {
			filterObj = new FilterObj(null, null, null, null, false, false,
					false, false, false);
		}

		// Order matters: the form is saved into profileObj first, because updateUI rewrites every
		// field from it.
		setDataToProfileObj();
		updateUI();

		// restore the scroll position
		if (scrollY != 0) {

			// Posting delays the scroll until the view has been laid out, so the offset is not
			// clamped against an empty layout.
			scrollview.post(new Runnable() {
				@Override
				public void run() {
					scrollview.scrollTo(0, scrollY);
				}
			});

		}
	}

	@Override
	public void onDestroyEx() {

		AppLog.log(">>>>>>>>>>>>>>onDestroyEx<<<<<<<<<<");
		// Drops any picture that was never sent, so it does not appear the next time the screen
		// opens.
		resetAppCache();

	}

	@Override
	public void onPauseEx() {

		AppLog.log(">>>>>>>>>>>>>>onPauseEx<<<<<<<<<<");
		unregisterReceiver(receiver);

		// Saved in the static field so that onResumeEx can scroll back after a trip to another
		// screen.
		scrollY = scrollview.getScrollY();
	}

	@Override
	public void onBackPressed() {
		// Closes with a fade, and skips any save.
		finish();
		overridePendingTransition(R.anim.fade_in, R.anim.hold);
	}

	public void showLogOutDailog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Non-cancelable, so only the two buttons close it. "Yes" starts the logout.
		builder.setMessage(getResources().getText(R.string.logout_message))
				.setCancelable(false)
				.setTitle(getResources().getText(R.string.logout_title))
				.setPositiveButton(
						getResources().getText(R.string.logout_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callLogout();
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getResources().getText(R.string.logout_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}

	public void callLogout() {

		Tools.hideVirtualKeyboard(this);
		// Received by this activity's own receiver, which shows the progress bar.
		Intent intent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(intent);

		// The session logout, cache reset and Facebook logout run off the main thread.
		// EVENT_LOGOUT_DONE is sent last and makes the receiver close this screen.
		Thread logoutCommand = new Thread(new Runnable() {
			@Override
			public void run() {

				Tools.clearNotification(EditMyProfileActivity.this);

				MySession.getInstance().logout(appEx);
				resetAppCache();

				logoutFB();

				Intent intent = new Intent("EVENT_LOGOUT_DONE");
				appEx.sendBroadcast(intent);

			}
		});
		logoutCommand.start();

		// Called on the calling thread right after the logout thread starts, without waiting for
		// it to finish.
		ServerUtilities.registerInBackground(
				getApplicationContext(), "");
	}

	private void logoutFB() {
		try {
			// The SDK is initialised before LoginManager is used. Any failure is swallowed, so the
			// logout still completes.
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLog.log("onActivityResult >>>requestCode::" + requestCode
				+ ",resultCode+" + resultCode);
		// Both branches clear the previous picture and the preview, then leave a 300 by 300 PNG in
		// profileObj.picture and under "PICTURE". On an exception the old picture stays cleared
		// and nothing new is stored.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_FROM_GALLERY) {

				resetAppCache();
				// Gallery result: the chosen image's file path is looked up through the media DATA
				// column. If the path is null, the image is read from the content stream instead.
				Uri chosenImageUri = data.getData();
				edit_myimage.setImageBitmap(null);

				String selectedImagePath = null;
				Bitmap mBitmap = null;
				int boundBoxInDp = 300;

				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(chosenImageUri, proj, null,
							null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// The last row of the cursor gives the path.
					cursor.moveToLast();

					selectedImagePath = cursor.getString(column_index);

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 2 halves the width and height (a quarter of the pixels) to
					// limit memory before cropping.
					options.inSampleSize = 2;

					if (selectedImagePath != null) {
						mBitmap = BitmapFactory.decodeFile(selectedImagePath,
								options);
					} else {
						InputStream in = getContentResolver().openInputStream(
								chosenImageUri);
						mBitmap = BitmapFactory.decodeStream(in, null, options);
						in.close();
					}

					// A centre crop to the 300 box, then a scale to exactly 300 by 300, so
					// non-square photos are not stretched.
					mBitmap = Tools.scaleCenterCrop(mBitmap, boundBoxInDp,
							boundBoxInDp);

					mBitmap = Bitmap.createScaledBitmap(mBitmap, boundBoxInDp,
							boundBoxInDp, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

					// profileObj
					profileObj.picture = stream.toByteArray();

					// The cache copy is what updateUI shows on resume and what
					// requestUpdateMyProfile sends.
					AppCache.getInstance().set("PICTURE", stream.toByteArray());
					mBitmap.recycle();
					hasImage = true;
					profileObj.displayimg = null;

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (requestCode == REQUESTCODE_IMAGE_CAPTURE) {

				AppLog.log(">>>Const.REQUESTCODE_IMAGE_CAPTURE<<<<<<<<");
				// Camera result: the full image was written to the same temporary file that was
				// passed as EXTRA_OUTPUT when the capture started.
				File file = getTempFile(this);
				edit_myimage.setImageBitmap(null);
				resetAppCache();
				int boundBoxInDp = 300;

				try {

					ExifInterface exif = new ExifInterface(
							file.getAbsolutePath());
					// The EXIF tag records how the camera was held. A missing tag counts as normal
					// orientation.
					String orientString = exif
							.getAttribute(ExifInterface.TAG_ORIENTATION);

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
					Bitmap captureBmp = BitmapFactory.decodeFile(
							file.getAbsolutePath(), options);

					int orientation = orientString != null ? Integer
							.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
					Matrix matrix = new Matrix();

					// The four listed orientations are cropped to 300 by 300 and rotated about the
					// centre; for example, ROTATE_90 turns the crop a quarter turn. Any other
					// value leaves the bitmap uncropped and unrotated.
					switch (orientation) {

					case ExifInterface.ORIENTATION_ROTATE_90:
						captureBmp = Tools.scaleCenterCrop(captureBmp,
								boundBoxInDp, boundBoxInDp);
						matrix.setRotate(90, captureBmp.getWidth() * 0.5F,
								captureBmp.getHeight() * 0.5F);
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						captureBmp = Tools.scaleCenterCrop(captureBmp,
								boundBoxInDp, boundBoxInDp);
						matrix.setRotate(180, captureBmp.getWidth() * 0.5F,
								captureBmp.getHeight() * 0.5F);
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						captureBmp = Tools.scaleCenterCrop(captureBmp,
								boundBoxInDp, boundBoxInDp);
						matrix.setRotate(270, captureBmp.getWidth() * 0.5F,
								captureBmp.getHeight() * 0.5F);

						break;

					case ExifInterface.ORIENTATION_NORMAL:
						captureBmp = Tools.scaleCenterCrop(captureBmp,
								boundBoxInDp, boundBoxInDp);
						matrix.setRotate(0, captureBmp.getWidth() * 0.5F,
								captureBmp.getHeight() * 0.5F);

						break;

					default:
						break;
					}

					// Applies the rotation matrix, producing the upright bitmap that is encoded
					// next.
					captureBmp = Bitmap.createBitmap(captureBmp, 0, 0,
							captureBmp.getWidth(), captureBmp.getHeight(),
							matrix, true);

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					captureBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					captureBmp.recycle();

					// profileObj
					profileObj.picture = stream.toByteArray();
					AppCache.getInstance().set("PICTURE", stream.toByteArray());

					hasImage = true;
					stream.close();
					// The temporary file is removed once its bytes are stored, and is only deleted
					// on success.
					file.delete();

				} catch (Exception e) {
					AppLog.log("Exception::" + e);
					e.printStackTrace();
				}

			}

		}
	}

	public void setupDialogChooser() {
		// The order of the entries fixes the meaning of the dialog positions: 0 picks from the
		// gallery and 1 takes a photo.
		items = new String[] { "Choose Existing", "Take Photo" };
		adapter = new ArrayAdapter<String>(getBaseContext(),
				R.layout.dialog_selection, items) {
			// The holder is a single field reused by every row. The row view's tag keeps its own
			// holder, which is fetched again when the view is recycled.
			ViewHolder holder;

			class ViewHolder {
				TextView title;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (convertView == null) {
					convertView = inflater.inflate(R.layout.dialog_selection,
							null);

					holder = new ViewHolder();
					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					convertView.setTag(holder);
				} else {
					// view already defined, retrieve view holder
					holder = (ViewHolder) convertView.getTag();
				}

				holder.title.setText(items[position]);

				return convertView;
			}
		};
	}
	
	private void createImagePickerDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Profile Image");

		// Gallery requests any image type. The camera request passes the temporary file as
		// EXTRA_OUTPUT so that the full-size photo can be read back in onActivityResult.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
				case 0:
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, PICK_FROM_GALLERY);
					break;

				case 1: {
					try {

						// Failures to start the camera are ignored, and the dialog simply closes.
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(getTempFile(EditMyProfileActivity.this)));
						startActivityForResult(captureIntent, REQUESTCODE_IMAGE_CAPTURE);

					} catch (Exception e) {

					}

				}

				}

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	private File getTempFile(Context context) {

		// A folder named after the package under the external storage root, created on first use.
		// The fixed file name lets the capture and its result agree on one path, and each capture
		// overwrites it.
		File path = new File(Environment.getExternalStorageDirectory(),
				context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}

		return new File(path, "image.tmp");

	}

	public void requestUpdateMyProfile(String firstname, String lastname,
			String bios, String chgender, String country, String occupation,
			String mobileno, String birthday) {

		// Shown through the receiver's progress-bar handling before the request goes out.
		Intent startIntent = new Intent("EVENT_START_PROGRESSBAR");
		appEx.sendBroadcast(startIntent);

		// set the data into profileobj for serialization
		profileObj.country = country;
		// Each argument replaces the matching profileObj field. Username and password are read
		// directly from their fields.
		profileObj.occupation = occupation;

		profileObj.username = edit_username.getText().toString();
		profileObj.password = edit_password.getText().toString();
		profileObj.firstname = firstname;
		profileObj.lastname = lastname;
		profileObj.gender = chgender;
		profileObj.dob = birthday;

		profileObj.bios = bios;
		profileObj.mobileno = mobileno;
		// favourite changes

		if (favFood) {
			// Rebuilt only after the food filter was visited. A "None" label leaves an empty list,
			// which clears the favourites. Otherwise the comma string is parsed; for example,
			// "3,7" gives [3, 7].
			profileObj.favfoodtypelist = new LinkedList<Integer>();

			if (!edit_foods_point.getText().toString().equals("None")) {

				if (filterObj.foodtypeSelected != null) {
					// This counts characters, not ids. Longer strings are split on commas, and a
					// one-character string is parsed as a single id.
					int count = filterObj.foodtypeSelected.length();
					if (count > 1) {
						String[] tokens = filterObj.foodtypeSelected.split(",");

						for (int i = 0; i < tokens.length; i++) {

							profileObj.favfoodtypelist.add(Integer
									.parseInt(tokens[i]));
						}
					} else {

						profileObj.favfoodtypelist.add(Integer
								.parseInt(filterObj.foodtypeSelected.toString()));

					}
				}

			}

		}
		if (favLoc) {
			// Same rebuild as the food types, using the location selection.
			profileObj.favlocationlist = new LinkedList<Integer>();
			if (!edit_location_point.getText().toString().equals("None")) {

				if (filterObj.locationSelected != null) {
					int count = filterObj.locationSelected.length();
					if (count > 1) {
						String[] tokens = filterObj.locationSelected.split(",");

						for (int i = 0; i < tokens.length; i++) {

							profileObj.favlocationlist.add(Integer
									.parseInt(tokens[i]));
						}
					} else {
						profileObj.favlocationlist.add(Integer
								.parseInt(filterObj.locationSelected));
					}
				}
			}
		}
		// With the label at "None", the favprice already held in profileObj is sent unchanged.
		if (!edit_spend_point.getText().toString().equals("None")) {
			profileObj.favprice = selectedPriceid;
		}

		// The pending picture is moved into profileObj and removed from the cache. A server error
		// puts it back. With no new picture, picture is null.
		if (AppCache.getInstance().get("PICTURE") != null) {

			profileObj.picture = (byte[]) AppCache.getInstance().get("PICTURE");

			AppCache.getInstance().remove("PICTURE");

		} else {

			profileObj.picture = null;
			AppCache.getInstance().remove("PICTURE");

		}

		// The receiver treats an EVENT_EDITMYPROFILE_STATUS broadcast with DATA_STATUS 0 as
		// success and anything else as an error.
		MemberAPIManager.getInstance(appEx).sendUpdateMyProfile(profileObj);

	}

	public void showUpdateProfileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update My Profile");

		// Non-cancelable. OK drops the working copy and closes the screen.
		builder.setMessage("Your profile has been updated!")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								profileObj = null;
								onBackPressed();
								dialog.dismiss();
							}

						});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void showRegisterErrorStatus(int status, String statusDesc,
			String errorfield) {

		// Makes the save button clickable again.
		findViewById(R.id.btn_right).setClickable(true);

		// Keep the pending picture so the next save sends it again.
		if (profileObj != null && profileObj.picture != null) {
			AppCache.getInstance().set("PICTURE", profileObj.picture);
		}

		// The server's description is attached to the username alert icon, whichever field it
		// concerns, and is shown when that icon is tapped.
		showAlertIcon(R.id.signup_username_alert, statusDesc);

	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppLog.log("onReceive:" + intent.getAction());
			// Progress-bar broadcasts from any sender are handled here too, including the ones
			// this activity sends before saving and logging out.
			if (intent.getAction().equals("EVENT_HTTP_EXCEPTION")) {
				stopProgressBar();

			} else if (intent.getAction().equals("EVENT_START_PROGRESSBAR")) {
				startProgressBar();

			} else if (intent.getAction().equals(
					"EVENT_EDITMYPROFILE_STATUS")) {
				stopProgressBar();
				// A missing status defaults to -1, which is handled as a failure.
				int editprofileStatus = intent.getIntExtra("DATA_STATUS",
						-1);
				String editprofileStatusDesc = intent
						.getStringExtra("DATA_STATUSDESC");

				if (editprofileStatus == 0) {

					showUpdateProfileDialog();
				} else {
					showRegisterErrorStatus(editprofileStatus,
							editprofileStatusDesc, editprofileStatusDesc);
				}

			}else if (intent.getAction().equals("EVENT_LOGOUT_DONE")) {
				// Sent by the logout thread once the session, caches and Facebook login have been
				// cleared.
				stopProgressBar();
				finish();

			}

		}
	};

	public void resetAppCache() {
		// Removes only the pending picture, and leaves the other cache keys such as "tmpfilterObj"
		// untouched.
		if (AppCache.getInstance().get("PICTURE") != null) {
			AppCache.getInstance().remove("PICTURE");
		}
	}

}
