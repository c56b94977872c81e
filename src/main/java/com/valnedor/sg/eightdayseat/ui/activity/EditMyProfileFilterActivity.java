/*
 * Shows one selectable list for the filter category given by the "DATA_SEARCHBY" extra: 0 mood, 1
 * price, 2 location, 4 food type. Items saved in the FilterObj cached under "tmpfilterObj" are
 * pre-checked. When the left button is pressed, the current selection is written back into that
 * object before going back. Mood, location and food type are kept as comma-separated id strings;
 * price is kept as the chosen item's name.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class EditMyProfileFilterActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView textViewTitle = null;
	private ListView mylistview = null;
	private BaseAdapter adapter = null;
	/**
	 * The selector read from the intent; a missing extra defaults to 0, which means Mood.
	 */
	private int filterBy = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_list_selection);

		// The caller can set the back button's drawable through the "btn_left" extra.
		int leftBtnId = getIntent().getIntExtra("btn_left", R.drawable.button_left_filter_style);
		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(leftBtnId);
		btn_left.setOnClickListener(this);

		textViewTitle = (TextView) findViewById(R.id.title_text);
		
		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setVisibility(View.GONE);

		mylistview = (ListView) findViewById(R.id.mylist);

		LayoutInflater inflater = LayoutInflater.from(EditMyProfileFilterActivity.this);

		// list header
		View header = inflater.inflate(R.layout.list_header, null);
		// empty list footer
		View footer = inflater.inflate(R.layout.list_footer_empty, null);
		
		// Header and footer are added before setAdapter, which older Android versions require for
		// a ListView.
		mylistview.addHeaderView(header);
		mylistview.addFooterView(footer);

		filterBy = getIntent().getIntExtra("DATA_SEARCHBY", 0);
		switch(filterBy){
		case 0:
			textViewTitle.setText("Mood");
			adapter  = new FilterMoodAdapter(appEx);
			break;
		case 1:
			textViewTitle.setText("Price");
			adapter = new SignUpOptBudgetAdapter(appEx);
			break;
		case 2:
			textViewTitle.setText("Location");
			adapter  = new FilterLocationAdapter(appEx);
			break;
		case 4:
			textViewTitle.setText("Food Type");
			adapter  = new FilterFoodtypeAdapter(appEx);
			break;
		}
		
		mylistview.setAdapter(adapter);
		mylistview.setDividerHeight(0);
		
		// With nothing cached, a blank FilterObj with null selections is used, so no item starts
		// checked.
		FilterObj filterObj = (FilterObj) AppCache.getInstance().get("tmpfilterObj");
		
		if(filterObj == null)
			filterObj = new FilterObj(null, null, null,null, false,false, false, false, false);
		
		try
		{	
			switch(filterBy)
			{
			case 0:
				if(filterObj.moodSelected != null && !filterObj.moodSelected.equals(""))
				{
					// For example, "3,7" splits into tokens "3" and "7", and each item whose id is
					// 3 or 7 is checked. Every item is compared with every token.
					String tokens[] = filterObj.moodSelected.split(",");
					for(int i=0; i<adapter.getCount(); i++)
					{
						for(int j=0; j<tokens.length; j++)
						{
							if(((ListItemObj)((FilterMoodAdapter)adapter).getListItems().get(i)).id == Integer.parseInt(tokens[j]))
								((ListItemObj)((FilterMoodAdapter)adapter).getListItems().get(i)).checked = true;
						}
						
					}
				}	
				break;
			case 1:
				// Price is matched by name equality, because that is the form saved on the way
				// back.
				if(filterObj.budgetSelected != null){
					String token = filterObj.budgetSelected.toString();
					int totalcount = ((SignUpOptBudgetAdapter)adapter).getCount();
					for(int i=0; i < totalcount; i++){
						if(((PriceObj)((SignUpOptBudgetAdapter)adapter).getListItem().get(i)).name.equals(token))
							((PriceObj)((SignUpOptBudgetAdapter)adapter).getListItem().get(i)).checked = true;
					}
				}
				break;
			case 2:
				if(filterObj.locationSelected != null && !filterObj.locationSelected.equals(""))
				{
					String tokens[] = filterObj.locationSelected.split(",");
					for(int i=0; i<adapter.getCount(); i++)
					{
						for(int j=0; j<tokens.length; j++)
						{
							if(((ListItemObj)((FilterLocationAdapter)adapter).getListItems().get(i)).id == Integer.parseInt(tokens[j]))
								((ListItemObj)((FilterLocationAdapter)adapter).getListItems().get(i)).checked = true;
						}
						
					}
				}
				break;
				
			case 4:
				AppLog.log("filterObj.foodtypeSelected::"+filterObj.foodtypeSelected);
				if(filterObj.foodtypeSelected != null && !filterObj.foodtypeSelected.equals(""))
				{
					String tokens[] = filterObj.foodtypeSelected.split(",");
					for(int i=0; i<adapter.getCount(); i++)
					{
						for(int j=0; j<tokens.length; j++)
						{
							if(((ListItemObj)((FilterFoodtypeAdapter)adapter).getListItems().get(i)).id == Integer.parseInt(tokens[j]))
								((ListItemObj)((FilterFoodtypeAdapter)adapter).getListItems().get(i)).checked = true;
						}
					}
				}
				break;
				
			default:
				break;
			}
		}catch(Exception e){
			AppLog.log("FilterByActivity:Exception::" + e);
		}
	}
	
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			
			FilterObj filterObj = (FilterObj) AppCache.getInstance().get("tmpfilterObj");
			if(filterObj == null)
				filterObj = new FilterObj(null, null, null,null, false,false, false, false, false);
			
			switch(filterBy){
			case 0:
				filterObj.moodSelected = ((FilterMoodAdapter)adapter).getSelectedItemsString();
				break;
			case 1:
				// The selection is read as a 1-based position: "2" gives index 1, and
				// priceList.get(1).name is stored. An empty, out-of-range or unparseable value
				// leaves budgetSelected unchanged.
				String selected = ((SignUpOptBudgetAdapter)adapter).getSelectedItemsString();
				if (selected != null && !selected.equals("")) 
				{
					try 
					{
						int index = (Integer.parseInt(selected) - 1);
						if (index >= 0) 
						{
							List<PriceObj> priceList = ((SignUpOptBudgetAdapter)adapter).getListItem();
							if (priceList != null && (index < priceList.size())) 
							    filterObj.budgetSelected = priceList.get(index).name; // store the name, not the id
						}
					} catch (Exception ex) {
					}
				}
				break;
			case 2:
				filterObj.locationSelected = ((FilterLocationAdapter)adapter).getSelectedItemsString();
				AppLog.log("Going back: "+filterObj.locationSelected);
				break;
			case 4:
				filterObj.foodtypeSelected = ((FilterFoodtypeAdapter)adapter).getSelectedItemsString();
				AppLog.log("Going back: "+filterObj.foodtypeSelected);
				break;
			default:
				break;
			}
			
			// Navigation happens only after the selection has been written into filterObj.
			onBackPressed();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void onResumeEx() {
	}

	@Override
	public void onPauseEx() {
	}

	@Override
	public void onDestroyEx() {
		// Clears the list's adapter and the field when the activity is destroyed.
		mylistview.setAdapter(null);
		adapter = null;
	}
	
	
}
