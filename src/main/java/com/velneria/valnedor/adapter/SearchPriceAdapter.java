/*
 * Lists the price options loaded from Shared as tappable rows. The same lock guards reloadDataSet
 * and every read. Each row's panel is tagged with category 2, the price id and the price name,
 * which lets the shared click listener handle these rows like the category rows of
 * SearchByAdapter. Panel backgrounds follow the top, middle and bottom pattern by position.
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
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class SearchPriceAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<PriceObj> listOptional1 = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	
	public SearchPriceAdapter(ApplicationEx appEx, View.OnClickListener listener){
		// A failure is only logged, which can leave the list null and the adapter showing no rows.
		try{
			this.listener = listener;
			mInflater = LayoutInflater.from(appEx);
			this.appEx = appEx;
			listOptional1 = Shared.getInstance().getPriceList(appEx);
		}catch(Exception e){
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());
		}
	}
	
	/**
	 * Fetches the price list again and notifies observers while holding the lock.
	 */
	public void reloadDataSet(){
		synchronized(lock){
			listOptional1 = Shared.getInstance().getPriceList(appEx);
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
			
			PriceObj itemObj = (PriceObj)obj;
			
			RelativeLayout panel = (RelativeLayout) convertView.findViewById(R.id.row_content);			
			panel.setOnClickListener(listener);
			
			// The fixed category value 2 marks this row as a price choice for the listener.
			panel.setTag(R.id.listitem_searchby, 2);
			panel.setTag(R.id.listitem_searchby_id, itemObj.id);
			panel.setTag(R.id.eatery_name, itemObj.name);
			
			if(position==0){
				panel.setBackgroundResource(R.drawable.panel_top_style);				
			}else{
				// A row counts as the bottom row only if it is not at position 0, so a one-item
				// list shows the top style.
				if(position == getCount()-1){
					panel.setBackgroundResource(R.drawable.panel_bottom_style);					
				}else{
					panel.setBackgroundResource(R.drawable.panel_middle_style);
				}
			}
			panel.setPadding(panel.getPaddingLeft(), 0, panel.getPaddingRight(), 0);

			TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
			rowLabel.setText(itemObj.name);
		    
		    return convertView;
		}
    }
}
