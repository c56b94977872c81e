/*
 * Shows one filter category (mood, price, location or food type) as a checkable list and writes
 * the user's choices back into the shared FilterObj held in AppCache under "tmpfilterObj".
 * onCreate picks the adapter from the "DATA_SEARCHBY" extra, then ticks the rows that match the
 * values already stored in that FilterObj. Tapping the left button copies the adapter's selection
 * into the same FilterObj, and onBackPressed then reopens FilterActivity, which reads the updated
 * object from the cache.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.FilterFoodtypeAdapter;
import com.velneria.valnedor.adapter.FilterLocationAdapter;
import com.velneria.valnedor.adapter.FilterMoodAdapter;
import com.velneria.valnedor.adapter.SignUpOptBudgetAdapter;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.object.FilterObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class FilterByActivity extends BaseActivity implements OnClickListener {

	private TextView textViewTitle = null;
	private ListView mylistview = null;
	private BaseAdapter adapter = null;
	
	/**
	 * Category code read from the intent: 0 mood, 1 price, 2 location, 4 food type; both onCreate
	 * and onClickEvent switch on it.
	 */
	private int filterBy = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_selection);
		
		// The caller can choose the left button's drawable; the filter-style button is the
		// default.
		int leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_filter_style);
		
        ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
        btn_left.setBackgroundResource(leftBtnId);
        btn_left.setOnClickListener(this);
        
        textViewTitle = (TextView) findViewById(R.id.title_text);
        
        ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.GONE);
 
        mylistview = (ListView) findViewById(R.id.mylist);
		
		//Header
		View header = View.inflate(this, R.layout.list_header, null);
		
		//footer
		View footer = View.inflate(this, R.layout.list_footer_empty, null);
		mylistview.addHeaderView(header);
		mylistview.addFooterView(footer);
		
		filterBy = this.getIntent().getIntExtra("DATA_SEARCHBY", 0);
		// The same code chooses the title and the adapter; the later casts depend on this pairing.
		switch(filterBy) {
		case 2:
			textViewTitle.setText("Location");
			adapter = new FilterLocationAdapter(appEx);
			break;
		case 1:
			textViewTitle.setText("Price");
			adapter = new SignUpOptBudgetAdapter(appEx);
			break;
		case 4:
			textViewTitle.setText("Food Type");
			adapter = new FilterFoodtypeAdapter(appEx);
			break;
		case 0:
			textViewTitle.setText("Mood");
			adapter = new FilterMoodAdapter(appEx);
			break;
		}
		mylistview.setAdapter(adapter);
		mylistview.setDividerHeight(0);
		// Restoring the previous choices needs a FilterObj already cached by the caller; if it is
		// missing, or a stored token is not a number, the catch below logs it and the list stays
		// unchecked.
		FilterObj  filterObj = (FilterObj )AppCache.getInstance().get("tmpfilterObj");
		try {
			switch(filterBy) {
			case 2:
				if(filterObj.locationSelected != null && !filterObj.locationSelected.equals("")) {
					// Location, food type and mood are stored as comma-separated ids, for example
					// "3,7". Each row whose id equals a token gets ticked.
					String[] tokens = filterObj.locationSelected.split(",");
					for (int i=0; i<adapter.getCount(); i++) {
						for (int j=0; j<tokens.length; j++) {
							if (((FilterLocationAdapter)adapter).getListItems().get(i).id == Integer.parseInt(tokens[j])) {
								((FilterLocationAdapter)adapter).getListItems().get(i).checked = true;
							}
						}
					}
				}
				break;
			case 1:
				if(filterObj.budgetSelected != null) {
					// Price is stored by its display name rather than an id, so rows are matched
					// on name.
					String token = filterObj.budgetSelected.toString();
					int totalcount = ((SignUpOptBudgetAdapter)adapter).getCount();
					for (int i=0; i<totalcount; i++ ) {
						if (((SignUpOptBudgetAdapter)adapter).getListItem().get(i).name.equals(token)) {
							((SignUpOptBudgetAdapter)adapter).getListItem().get(i).checked = true;
						}
					}
				}
				break;
			case 4:
				if(filterObj.foodtypeSelected != null && !filterObj.foodtypeSelected.equals("")) {
					String[] tokens = filterObj.foodtypeSelected.split(",");
					for (int i=0; i<adapter.getCount(); i++) {
						for (int j=0; j<tokens.length; j++) {
							if (((FilterFoodtypeAdapter)adapter).getListItems().get(i).id == Integer.parseInt(tokens[j])) {
								((FilterFoodtypeAdapter)adapter).getListItems().get(i).checked = true;
							}
						}
					}
				}
				break;
			case 0:
				if(filterObj.moodSelected != null && !filterObj.moodSelected.equals("")) {
					String[] tokens = filterObj.moodSelected.split(",");
					for (int i=0; i<adapter.getCount(); i++) {
						for (int j=0; j<tokens.length; j++) {
							if (((FilterMoodAdapter)adapter).getListItems().get(i).id == Integer.parseInt(tokens[j])) {
								((FilterMoodAdapter)adapter).getListItems().get(i).checked = true;
							}
						}
					}
				}
				break;
			}
		} catch(Exception e) {
			AppLog.log("FilterByActivity:Exception::" + e);
		}
	}

	@Override
	public void onClickEvent(View v) {
		FilterObj  filterObj = null;
		switch (v.getId()) {
		case R.id.btn_left:
			// Only the left button saves: the hardware back key goes straight to onBackPressed,
			// and any changes are not written back.
			filterObj = (FilterObj )AppCache.getInstance().get("tmpfilterObj");
			switch(filterBy) {
			case 2:
				filterObj.locationSelected = ((FilterLocationAdapter)adapter).getSelectedItemsString();
				AppLog.log("Going back: " + filterObj.locationSelected);
				break;
			case 4:
				filterObj.foodtypeSelected = ((FilterFoodtypeAdapter)adapter).getSelectedItemsString();
				AppLog.log("Going back: " + filterObj.foodtypeSelected);
				break;
			case 1:
				// The budget adapter reports a 1-based position, not a name. For example "2"
				// becomes index 1, and that row's name is stored, which is what onCreate matches
				// on next time. Empty, non-numeric or out-of-range values leave budgetSelected
				// unchanged.
				String selected = ((SignUpOptBudgetAdapter)adapter).getSelectedItemsString();
				if (selected != null && !selected.equals("")) {
					try {
						int index = Integer.parseInt(selected);
						index -= 1;
						if (index >= 0) {
							List<PriceObj> priceList = ((SignUpOptBudgetAdapter)adapter).getListItem();
							if (priceList != null) {
								if (index < priceList.size()) {
									PriceObj priceObj = priceList.get(index);
									filterObj.budgetSelected = priceObj.name;
								}
							}
						}
					} catch(Exception e) {
						
					}
				}
				break;
			case 0:
				filterObj.moodSelected = ((FilterMoodAdapter)adapter).getSelectedItemsString();
				break;
			}
			onBackPressed();
			break;
		}
	}

	@Override
	public void onResumeEx() {
	}

	@Override
	public void onDestroyEx() {
		// Detaching the adapter from the list lets it be released together with the field.
		mylistview.setAdapter(null);
		adapter = null;
	}

	@Override
	public void onPauseEx() {
	}

	@Override
	public void onBackPressed() {
		// Starts a fresh FilterActivity and finishes this one rather than just returning. The
		// slide animation runs right to left, the reverse of forward navigation.
		Intent intent = new Intent(this, FilterActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition( R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
}
