/*
 * Shows one eatery's contact and detail fields, taken from the serialized object in the
 * "DATA_EATERY_OBJ" intent extra. onCreate binds every view and loads the price and food-type
 * lookup maps from Shared, then calls updateUI once to fill the views. updateUI reads both maps,
 * so they must be loaded before it runs. The phone and website rows get a click listener only when
 * their value is non-empty. A click logs a tracking event and then either places a call or opens
 * WebViewActivity on the eatery's website.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.TrackingHelper;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.EateryDetailObj;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Map;

public class LocationInfo extends BaseActivity {
	/**
	 * Maps an eatery's price_id to the text shown in the price row.
	 */
	private Map<Integer, String> priceMap = null;

	private EateryDetailObj eateryObj = null;
	private TextView 
			contact_eatery_name = null,
			contact_eatery_address = null,
			contact_button_phone_number = null,
			contact_button_web_address = null,
			contact_hours_fill = null,
			contact_last_order_fill = null,
			contact_price_fill = null,
			contact_nearest_mrt_fill = null,
			contact_free_wifi_fill = null,
			contact_pet_friendly_fill = null,
			contact_food_type_fill = null,
			contact_location_fill = null
			;
	
	private RelativeLayout contact_button_phone = null,
			contact_button_web = null
			;
	
	/**
	 * Maps food type ids to display names for getFoodTypeStr.
	 */
	private Map<Integer, String> foodtypeMap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_info);
		priceMap = Shared.getInstance().getPriceMap(appEx);

		// When the extra is absent this is null, and updateUI then leaves every view with its
		// layout default.
		eateryObj = (EateryDetailObj) getIntent().getSerializableExtra("DATA_EATERY_OBJ");
		
		ImageView btn_left = (ImageView)findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_location_style);
		btn_left.setOnClickListener(this);
		TextView title_text = (TextView)findViewById(R.id.title_text);
		title_text.setText("Location Info");
		ImageView btn_right = (ImageView)findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		contact_eatery_name = (TextView)findViewById(R.id.contact_eatery_name);
		contact_eatery_address = (TextView)findViewById(R.id.contact_eatery_address);
		contact_button_phone_number = (TextView)findViewById(R.id.contact_button_phone_number);
		contact_button_web_address = (TextView)findViewById(R.id.contact_button_web_address);
		
		contact_hours_fill = (TextView)findViewById(R.id.contact_hours_fill);
		contact_last_order_fill = (TextView)findViewById(R.id.contact_last_order_fill);
		contact_price_fill = (TextView)findViewById(R.id.contact_price_fill);
		contact_nearest_mrt_fill = (TextView)findViewById(R.id.contact_nearest_mrt_fill);
		contact_free_wifi_fill = (TextView)findViewById(R.id.contact_free_wifi_fill);
		contact_pet_friendly_fill = (TextView)findViewById(R.id.contact_pet_friendly_fill);
		contact_food_type_fill = (TextView)findViewById(R.id.contact_food_type_fill);
		contact_location_fill = (TextView)findViewById(R.id.contact_location_fill);
		contact_button_phone = (RelativeLayout)findViewById(R.id.contact_button_phone);
		contact_button_web = (RelativeLayout)findViewById(R.id.contact_button_web);

		foodtypeMap = Shared.getInstance().getFoodTypeMap(appEx);
		
		updateUI();
		
	}

	private void updateUI() {
		if(eateryObj != null) {
		// A null or empty tel shows placeholder text and removes the row's listener, so
		// onClickEvent's phone case is reached only when tel holds a value.
		if(eateryObj.tel != null && !eateryObj.tel.equals("")) {
			contact_button_phone_number.setText(eateryObj.tel);
			contact_button_phone.setOnClickListener(this);
		} else {
			contact_button_phone_number.setText(getResources().getString(R.string.txt_nohotline));
			contact_button_phone.setOnClickListener(null);
		}
			
		if(eateryObj.website != null && !eateryObj.website.equals("")) {
			// Only the displayed text goes through Tools.getDisplayURL; a click passes the raw
			// website string to WebViewActivity.
			contact_button_web_address.setText(Tools.getDisplayURL(eateryObj.website));
			contact_button_web.setOnClickListener(this);
		} else {
			contact_button_web_address.setText(getResources().getString(R.string.txt_nowebsite));
			contact_button_web.setOnClickListener(null);
		}
		
		contact_eatery_name.setText(eateryObj.eatery_name);
		contact_eatery_address.setText(eateryObj.address);
		
		contact_hours_fill.setText(eateryObj.openinghours);
		contact_last_order_fill.setText(eateryObj.lastorder);
		
		contact_price_fill.setText(priceMap.get(eateryObj.price_id));
		// An empty MRT string is shown as "-".
		contact_nearest_mrt_fill.setText(eateryObj.mrt.length() < 1 ? "-" : eateryObj.mrt);

		contact_food_type_fill.setText(getFoodTypeStr(eateryObj.foodtypes));
		contact_location_fill.setText(getLocationStr(eateryObj.location_id));

		// freewifi_id and petfriendly_id index Const.FLAG_ID_STR directly, so each must be a valid
		// index of that array.
		contact_free_wifi_fill.setText(Const.FLAG_ID_STR[eateryObj.freewifi_id]);
		contact_pet_friendly_fill.setText(Const.FLAG_ID_STR[eateryObj.petfriendly_id]);
		
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.contact_button_phone:
			TrackingHelper.getInstance(appEx).track(23, eateryObj.eatery_name);
			// ACTION_CALL places the call immediately instead of opening the dialer, which needs
			// the CALL_PHONE permission.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+eateryObj.tel));
			startActivity(callIntent);
			break;
		case R.id.contact_button_web:
			TrackingHelper.getInstance(appEx).track(24, eateryObj.eatery_name);
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("URL",eateryObj.website);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResumeEx() {
		
	}

	@Override
	public void onDestroyEx() {
		
	}

	@Override
	public void onPauseEx() {
		
	}

	/**
	 * A null array gives "-". Otherwise the names of mapped ids are joined with ", ", skipping ids
	 * that are unmapped or map to "". For example, [3, 7, 9] with 7 unmapped and 3→"A", 9→"C"
	 * gives "A, C". An empty array gives "" rather than "-".
	 */
	private String getFoodTypeStr(int[] foodtype) {
		String strfoodtype;
		if (foodtype == null) {
			strfoodtype = "-";
		} else {
			strfoodtype = "";
			for (int i = 0; i < foodtype.length; i++) {
				String tmp = foodtypeMap.get(foodtype[i]);
				if (tmp != null && !tmp.equals("")) {
					// The separator is added only once a name has already been accepted, so the
					// result has no leading comma.
					strfoodtype += (strfoodtype.equals("") ? "" : ", ")
							+ tmp;
				}
			}
		}

		return strfoodtype;
	}

	private String getLocationStr(int location) {
		// A location id of 0 shows "-". Any other id is resolved to a name through Shared.
		return (location == 0) ? "-" : Shared.getInstance().getLocationMap(appEx, location);
	}
}
