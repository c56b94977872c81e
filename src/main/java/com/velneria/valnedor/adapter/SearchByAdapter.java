/*
 * Lists the options of one search category, chosen by searchby, as tappable rows. The matching
 * list is loaded from Shared in the constructor and again in reloadDataSet. A value of searchby
 * outside the switch cases leaves the list null and the adapter empty. getView tags each row with
 * the category, item id and name for the shared click listener, and picks a top, middle or bottom
 * panel background by position.
 */
package com.velneria.valnedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class SearchByAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<ListItemObj> listOptional1 = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	/**
	 * Only 0, 1 and 3 load a list. Price rows come from SearchPriceAdapter, which tags them with
	 * 2.
	 */
	private int searchby = 0;//0: Location, 1: Food type, 3: Mood
	
	public SearchByAdapter(ApplicationEx appEx, View.OnClickListener listener, int searchby){
		try{
			this.appEx = appEx;
			this.listener = listener;
			this.searchby = searchby;
			
			mInflater = LayoutInflater.from(appEx);
			switch(searchby){
			case 0:
				listOptional1 = Shared.getInstance().getLocationList(appEx);
				break;
			case 1:
				listOptional1 = Shared.getInstance().getFoodTypeList(appEx);
				break;
			case 3:
				listOptional1 = Shared.getInstance().getMoodList(appEx);
				break;
			}
		}catch(Exception e){
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());
		}
	}
	
	/**
	 * The list is replaced and observers are notified inside the lock, so getView never sees a
	 * half-swapped list.
	 */
	public void reloadDataSet(){
		synchronized(lock){
			switch(searchby){
			case 0:
				listOptional1 = Shared.getInstance().getLocationList(appEx);
				break;
			case 1:
				listOptional1 = Shared.getInstance().getFoodTypeList(appEx);
				break;
			case 3:
				listOptional1 = Shared.getInstance().getMoodList(appEx);
				break;
			}
			super.notifyDataSetChanged();
		}
	}
	
	public int getCount() {
		synchronized(lock){
			return (listOptional1 == null)?0:this.listOptional1.size();
	    }
    }

	public Object getItem(int index) {
		synchronized(lock){
			return (listOptional1 == null) ? null : this.listOptional1.get(index);
		}
	}

	public long getItemId(int id) {
		return id;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized(lock){
			Object obj = this.getItem(position);
			if(obj==null){
				return convertView;
			}
			 
			if(convertView==null)
				convertView = mInflater.inflate(R.layout.list_text_arrow_row, null);
			
			ListItemObj itemObj = (ListItemObj)obj;
			
			RelativeLayout panel = (RelativeLayout) convertView.findViewById(R.id.row_content);			
			panel.setOnClickListener(listener);
			
			// The tags are keyed by resource ids, so the listener can read category, id and name
			// separately from one view.
			panel.setTag(R.id.listitem_searchby, searchby);
			panel.setTag(R.id.listitem_searchby_id, itemObj.id);
			panel.setTag(R.id.eatery_name, itemObj.name);
			
			// With three items, position 0 gets the top style, 1 the middle style and 2 the bottom
			// style. A single item is checked against position 0 first, so it gets the top style.
			if(position==0){
				panel.setBackgroundResource(R.drawable.panel_top_style);				
			}else{
				if(position == getCount()-1){
					panel.setBackgroundResource(R.drawable.panel_bottom_style);					
				}else{
					panel.setBackgroundResource(R.drawable.panel_middle_style);
				}
			}
			// The vertical padding is forced to 0 and the horizontal padding is kept, because
			// setting a background drawable can apply that drawable's own padding.
			panel.setPadding(panel.getPaddingLeft(), 0, panel.getPaddingRight(), 0);

			TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
			rowLabel.setText(itemObj.name);
		    
		    return convertView;
		}
    }
}
