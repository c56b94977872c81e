/*
 * Edits a draft FilterObj that is kept in AppCache under "tmpfilterObj" and turns it into a
 * search. onResume loads the draft, or creates an empty one, and updateUI mirrors it onto the
 * toggles and the selection counts. Each tap writes the new toggle state back into the draft. The
 * location, food type and mood panels store the draft and hand off to FilterByActivity, finishing
 * this screen. Done stores the draft as "filterObj", broadcasts EVENT_DESTROY_ACTIVITY and opens
 * SearchResultActivity with search mode 7.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.FilterObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class FilterActivity extends BaseActivity implements View.OnClickListener {

	private ToggleButton toggle_newnote = null;
	private ToggleButton toggle_reviews = null;
	private ToggleButton toggle_picks = null;
	private ToggleButton toggle_faves = null;
	private ToggleButton toggle_openlate = null;

	private ToggleButton toggle_price1 = null;
	private ToggleButton toggle_price2 = null;
	private ToggleButton toggle_price3 = null;
	private ToggleButton toggle_price4 = null;

	private TextView screenTitle = null;

	private TextView btn_location = null;
	private TextView btn_foodtype = null;
	private TextView btn_mood = null;

	List<String> budgetSelected = null;
	List<String> locationSelected = null;
	List<String> foodtypeSelected = null;
	List<String> moodSelected = null;
	
	List<PriceObj> budgetList = null;
	
	/**
	 * Draft being edited. Its three list fields hold comma-separated selections, and
	 * budgetSelected holds a single value as a string.
	 */
	private FilterObj tmpfilterObj = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);

		ImageView btn_cancel = (ImageView) findViewById(R.id.btn_left);
		btn_cancel.setBackgroundResource(R.drawable.button_right_cancel_style);
		btn_cancel.setOnClickListener(this);

		ImageView btn_done = (ImageView) findViewById(R.id.btn_right);
		btn_done.setBackgroundResource(R.drawable.button_right_done_blue_style);
		btn_done.setOnClickListener(this);

		btn_location = (TextView) findViewById(R.id.filter_location_fill);
		btn_foodtype = (TextView) findViewById(R.id.filter_foodtype_fill);
		btn_mood = (TextView) findViewById(R.id.filter_mood_fill);

		findViewById(R.id.panel_location).setOnClickListener(this);
		findViewById(R.id.panel_foodtype).setOnClickListener(this);
		findViewById(R.id.panel_mood).setOnClickListener(this);

		screenTitle = (TextView) findViewById(R.id.title_text);
		screenTitle.setText("Filter");

		toggle_newnote = (ToggleButton) findViewById(R.id.filter_8days_new_noted_toggle);
		toggle_newnote.setOnClickListener(this);

		toggle_reviews = (ToggleButton) findViewById(R.id.filter_8days_reviews_toggle);
		toggle_reviews.setOnClickListener(this);

		toggle_picks = (ToggleButton) findViewById(R.id.filter_8days_picks_toggle);
		toggle_picks.setOnClickListener(this);

		toggle_faves = (ToggleButton) findViewById(R.id.filter_8days_celeb_faves_toggle);
		toggle_faves.setOnClickListener(this);

		toggle_openlate = (ToggleButton) findViewById(R.id.filter_8days_open_late_toggle);
		toggle_openlate.setOnClickListener(this);
		
		// Indexes 0 to 3 of this list label and identify the four price toggles. The list must
		// hold at least four entries, or get(3) below throws IndexOutOfBoundsException during
		// onCreate.
		budgetList	= Shared.getInstance().getPriceList(appEx);
		
		toggle_price1 = (ToggleButton) findViewById(R.id.pricebutton1);
		toggle_price1.setTextOn(budgetList.get(0).name);
		toggle_price1.setTextOff(budgetList.get(0).name);
		// The toggles start unchecked. Their real state is applied by updateUI in onResume, which
		// runs after onCreate.
		toggle_price1.setChecked(false);
		toggle_price1.setOnClickListener(this);

		toggle_price2 = (ToggleButton) findViewById(R.id.pricebutton2);
		toggle_price2.setTextOn(budgetList.get(1).name);
		toggle_price2.setTextOff(budgetList.get(1).name);
		toggle_price2.setChecked(false);
		toggle_price2.setOnClickListener(this);
		
		toggle_price3 = (ToggleButton) findViewById(R.id.pricebutton3);
		toggle_price3.setTextOn(budgetList.get(2).name);
		toggle_price3.setTextOff(budgetList.get(2).name);
		toggle_price3.setChecked(false);
		toggle_price3.setOnClickListener(this);

		toggle_price4 = (ToggleButton) findViewById(R.id.pricebutton4);
		toggle_price4.setTextOn(budgetList.get(3).name);
		toggle_price4.setTextOff(budgetList.get(3).name);
		toggle_price4.setChecked(false);
		toggle_price4.setOnClickListener(this);
		
		

	}

	/**
	 * Copies the draft onto the views. Each list selection is shown as a count of its
	 * comma-separated tokens, or as "All" when it is null or empty, and an empty string is
	 * normalised to null in the draft itself.
	 */
	private void updateUI(){
		
		toggle_newnote.setChecked(tmpfilterObj.eightDaysNewNote);
		toggle_reviews.setChecked(tmpfilterObj.eightDaysReviews);
		toggle_picks.setChecked(tmpfilterObj.eightDaysPicks);
		toggle_faves.setChecked(tmpfilterObj.celebFaves);
		toggle_openlate.setChecked(tmpfilterObj.openLate);
		
		if(tmpfilterObj.locationSelected!=null){
			if(tmpfilterObj.locationSelected.equals("")){
				tmpfilterObj.locationSelected = null;
				btn_location.setText("All");
			}else{
				// Example: "3,7,12" splits into three tokens, so the location field shows "3".
				String[] tokens = tmpfilterObj.locationSelected.split(",");
				btn_location.setText(tokens.length+"");
			}
			
		}else{
			btn_location.setText("All");
		}
		
		if(tmpfilterObj.foodtypeSelected!=null){
			if(tmpfilterObj.foodtypeSelected.equals("")){
				btn_foodtype.setText("All");
				tmpfilterObj.foodtypeSelected = null;
			}else{
				String[] tokens = tmpfilterObj.foodtypeSelected.split(",");
				btn_foodtype.setText(tokens.length+"");
			}
			
		}else{
			btn_foodtype.setText("All");
		}
		
		if(tmpfilterObj.moodSelected!=null){
			if(tmpfilterObj.moodSelected.equals("")){
				btn_mood.setText("All");
				tmpfilterObj.moodSelected = null;
			}else{
				String[] tokens = tmpfilterObj.moodSelected.split(",");
				btn_mood.setText(tokens.length+"");
			}
		}else{
			btn_mood.setText("All");
		}
		
		// Clears all four price toggles first, so at most one ends up checked.
		toggle_price1.setChecked(false);
		toggle_price2.setChecked(false);
		toggle_price3.setChecked(false);
		toggle_price4.setChecked(false);
		
		// The stored value is compared only with the literals "1" to "4". Any other value,
		// including the "-1" written when a price is deselected, leaves all four toggles
		// unchecked.
		if(tmpfilterObj.budgetSelected!=null){
			if(tmpfilterObj.budgetSelected.equals("1")){
				toggle_price1.setChecked(true);
			}else if(tmpfilterObj.budgetSelected.equals("2")){
				toggle_price2.setChecked(true);
			}else if(tmpfilterObj.budgetSelected.equals("3")){
				toggle_price3.setChecked(true);
			}else if(tmpfilterObj.budgetSelected.equals("4")){
				toggle_price4.setChecked(true);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Reading the draft from AppCache lets it survive this screen being finished while
		// FilterByActivity is open. With no draft, the new FilterObj has nulls and falses
		// everywhere, so every field shows "All".
		tmpfilterObj = (FilterObj)AppCache.getInstance().get("tmpfilterObj");
		if(tmpfilterObj == null){
			tmpfilterObj = new FilterObj(null,null,null,null,false,false,false,false,false);
		}
		updateUI();
	}

	@Override
	public void onClickEvent(View v) {

		AppLog.log("onClickEvent::" +v.getId());
		Intent intent = null;

		switch (v.getId()) {
		case R.id.btn_left: {
			onBackPressed();
		}
			break;
		case R.id.btn_right: {
			// done button: show the results page
			AppCache.getInstance().set("filterObj", tmpfilterObj);
			SearchResultActivity.searchBy = 7;
			// EVENT_DESTROY_ACTIVITY is broadcast before the results screen starts and this one
			// finishes.
			Intent destryintent = new Intent("EVENT_DESTROY_ACTIVITY");
			appEx.sendBroadcast(destryintent);
			intent = new Intent(appEx, SearchResultActivity.class);
			intent.putExtra("2131427329", 7);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.filter_8days_new_noted_toggle: {
			tmpfilterObj.eightDaysNewNote = toggle_newnote.isChecked();
		}
			break;
		case R.id.filter_8days_reviews_toggle: {
			tmpfilterObj.eightDaysReviews = toggle_reviews.isChecked();
		}
			break;
		case R.id.filter_8days_picks_toggle: {
			tmpfilterObj.eightDaysPicks = toggle_picks.isChecked();
		}
			break;
		case R.id.filter_8days_celeb_faves_toggle: {
			tmpfilterObj.celebFaves = toggle_faves.isChecked();
		}
			break;
		case R.id.filter_8days_open_late_toggle: {
			tmpfilterObj.openLate = toggle_openlate.isChecked();
		}
			break;
		case R.id.pricebutton1: {
			// The price toggles act as single-choice buttons. Example: tapping the unchecked
			// second button checks it, stores budgetList.get(1).id as a string and clears the
			// other three. Tapping it again unchecks it and stores "-1".
			tmpfilterObj.budgetSelected = (toggle_price1.isChecked() ? budgetList.get(0).id : -1)+"";
			toggle_price2.setChecked(false);
			toggle_price3.setChecked(false);
			toggle_price4.setChecked(false);
		}
			break;
		case R.id.pricebutton2: {
			tmpfilterObj.budgetSelected = (toggle_price2.isChecked() ? budgetList.get(1).id : -1)+"";
			toggle_price1.setChecked(false);
			toggle_price3.setChecked(false);
			toggle_price4.setChecked(false);
		}
			break;
		case R.id.pricebutton3: {
			tmpfilterObj.budgetSelected = (toggle_price3.isChecked() ? budgetList.get(2).id : -1)+"";
			toggle_price2.setChecked(false);
			toggle_price1.setChecked(false);
			toggle_price4.setChecked(false);
		}
			break;
		case R.id.pricebutton4: {
			tmpfilterObj.budgetSelected = (toggle_price4.isChecked() ? budgetList.get(3).id : -1)+"";
			toggle_price2.setChecked(false);
			toggle_price3.setChecked(false);
			toggle_price1.setChecked(false);
		}
			break;
		case R.id.panel_location: {
			// The draft is cached before FilterByActivity starts, because this screen finishes
			// immediately and the draft can only be recovered from AppCache. DATA_SEARCHBY is 2
			// here, 4 for food type and 0 for mood.
			AppCache.getInstance().set("tmpfilterObj", tmpfilterObj);
			intent = new Intent(this, FilterByActivity.class);
			intent.putExtra("DATA_SEARCHBY", 2);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
			break;
		case R.id.panel_foodtype: {
			AppCache.getInstance().set("tmpfilterObj", tmpfilterObj);
			intent = new Intent(this, FilterByActivity.class);
			intent.putExtra("DATA_SEARCHBY", 4);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
			break;
		case R.id.panel_mood: {
			AppCache.getInstance().set("tmpfilterObj", tmpfilterObj);
			intent = new Intent(this, FilterByActivity.class);
			intent.putExtra("DATA_SEARCHBY", 0);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
			break;
		default:

			break;
		}

	}

	/**
	 * These BaseActivity hooks are left empty because this screen registers no receivers and holds
	 * no ad.
	 */
	@Override
	public void onResumeEx() {

	}

	@Override
	public void onDestroyEx() {
	}

	@Override
	public void onPauseEx() {
	}

	@Override
	public void onBackPressed() {
		// Cancel closes the screen without storing "filterObj" and without opening the results
		// screen.
		this.finish();
	}
}
