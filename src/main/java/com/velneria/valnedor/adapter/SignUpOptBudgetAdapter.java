/*
 * Lists the price options from Shared's price list as tickable rows, and the adapter is its own
 * click listener. getView stores each row's position in a tag on the row panel. onClick reads that
 * tag back, changes the checked flags on the list's own objects and then redraws. A tap on an
 * unticked row clears every tick and ticks that row, and a tap on a ticked row clears it, so after
 * any tap at most one row is ticked. getSelectedItemsString turns the ticked items into a
 * comma-separated id string.
 */
package com.velneria.valnedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.PriceObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class SignUpOptBudgetAdapter extends BaseAdapter implements OnClickListener {
    private List<PriceObj> listOptional1 = null;
    private Byte lock = new Byte((byte) 0);
    
    private ApplicationEx appEx = null;
    
	private LayoutInflater mInflater;
	
	public SignUpOptBudgetAdapter( ApplicationEx ctx ) {
		// Any failure here is logged and swallowed; listOptional1 then stays null and the adapter
		// reports no rows.
		try {
			appEx = ctx;
			mInflater = LayoutInflater.from(ctx);
			listOptional1 = Shared.getInstance().getPriceList(ctx);			
		} catch (Exception e) {
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());			
		}
	}
	
	public void reloadDataSet(){
		// Refetches the list from Shared and redraws; the ticks shown afterwards are the checked
		// flags of the objects in the new list.
		listOptional1 = Shared.getInstance().getPriceList(appEx);		
		notifyDataSetChanged();		
	}	
	
	@Override
	public int getCount() {
    	synchronized (lock) {
    		return listOptional1==null ? 0 : listOptional1.size();
    	}
	}

    @Override
    public Object getItem(int position) {
    	synchronized (lock) {
    		return listOptional1==null ? null : listOptional1.get( position );
    	}
    }

	@Override
	public long getItemId(int position) {
		return position;
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppLog.log("getView:"+position);
    	synchronized (lock) {
	    	Object obj = getItem( position );
	    	final PriceObj itemObj = (PriceObj)obj;
	        if (obj != null) {
	        	if (convertView == null) {
	                //gettin view component  from layout
	                convertView = mInflater.inflate(R.layout.list_text_tick_row, null);
	            }         	        	       
	            	        	
	        	RelativeLayout panel=(RelativeLayout)convertView.findViewById(R.id.row_content);
				panel.setOnClickListener(this);
				panel.setTag(R.id.listitem_position, position);
				 
				// Position 0 gets the top style, the last row the bottom style and the rest the
				// middle style. A single row is both first and last and gets the top style,
				// because that test comes first.
				if (position == 0) {
				    panel.setBackgroundResource(R.drawable.panel_top_style);
				} else if (position == (getCount()-1)) {
				    panel.setBackgroundResource(R.drawable.panel_bottom_style);
				} else { 
				    panel.setBackgroundResource(R.drawable.panel_middle_style);
				}              
	            
	            TextView rowLabel = (TextView)convertView.findViewById(R.id.row_label);
	            rowLabel.setText(itemObj.name);
	            
	            ImageView row_tick = (ImageView)convertView.findViewById(R.id.row_tick);
				// The tick is reset both ways because a recycled row keeps the tick of the item it
				// showed before.
				if(itemObj.checked) {
					row_tick.setBackgroundResource(R.drawable.tick);
				} else {
					row_tick.setBackgroundDrawable(null);
				}	            
	        }
	        // A missing item yields null instead of a row.
	        return obj == null ? null : convertView;	
    	}    	
	}

	public void onClick(View v) {
		final int pos = (Integer)v.getTag(R.id.listitem_position);
	
    	synchronized (lock) {
    		// The bounds check covers a tag left over from a longer list after reloadDataSet.
    		if ( pos<listOptional1.size() ) {
    			final PriceObj itemObj = listOptional1.get( pos );
				if ( !itemObj.checked ) {				    
					for( PriceObj priceobj : listOptional1 ) {
						priceobj.checked = false;
					}
					itemObj.checked = true;                    					    		    
				} else { itemObj.checked=false; }
    		}
    	}		
		notifyDataSetChanged();		
	}
	
	public String getSelectedItemsString(){		
		StringBuffer buffer = new StringBuffer();
		boolean isnew = true;
    	synchronized (lock) {
    		for( PriceObj obj : listOptional1 ) {
				if ( obj.checked ) {
					// A comma goes only before items after the first: ticked ids 3 and 7 give
					// "3,7", and nothing ticked gives "".
					buffer.append((isnew?"":",")+ obj.id);
					isnew=false;
				}
    		}    		
    	}		
		return buffer.toString();
	}
	
	public List<PriceObj> getListItem(){
		return listOptional1;				
	}	
}
