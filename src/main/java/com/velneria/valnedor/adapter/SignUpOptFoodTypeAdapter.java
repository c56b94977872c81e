/*
 * Shows the food types from Shared's food type list as rows whose ticks can be set in any number.
 * Each row panel carries its position in a tag and sends its clicks to this adapter. onClick flips
 * that item's checked flag and redraws. The checked flags on the list's objects are the only
 * selection state, and getSelectedItemsString reads them into a comma-separated id string. lock
 * guards the list in every method that reads or replaces it.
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
import com.velneria.valnedor.object.ListItemObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class SignUpOptFoodTypeAdapter extends BaseAdapter implements OnClickListener {
    private List<ListItemObj> listOptional1 = null;
    private Byte lock = new Byte((byte) 0);
    ApplicationEx appEx=null;
    
	private LayoutInflater mInflater;
	
	public SignUpOptFoodTypeAdapter(ApplicationEx ctx) {
		// A failure during setup is logged and swallowed, leaving listOptional1 null so getCount
		// returns 0.
		try {
			appEx = ctx;
			mInflater = LayoutInflater.from(ctx);
			listOptional1 = Shared.getInstance().getFoodTypeList( ctx );				
		} catch (Exception e) {
			AppLog.log("SignUpOptionalAdapter:" + e.getMessage());			
		}
	}

	public void reloadDataSet(){
    	synchronized (lock) {
    		// The list swap and the redraw request both happen while holding lock, so no row
    		// method sees the list mid-change.
    		listOptional1 = Shared.getInstance().getFoodTypeList(appEx);		
    		notifyDataSetChanged();    		
    	}		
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
	        if (obj != null) {
	        	if (convertView == null) {
	                //gettin view component  from layout
	                convertView = mInflater.inflate(R.layout.list_text_tick_row, null);
	                
	            }         	        	       
	    
	        	final ListItemObj itemObj = (ListItemObj)obj;
	        
	        	RelativeLayout panel=(RelativeLayout)convertView.findViewById(R.id.row_content);	        	
	        	panel.setOnClickListener(this);	   
				panel.setTag(R.id.listitem_position, position);
	        	
	        	// Position 0 gets the top style, the last row the bottom style and the rest the
	        	// middle style; a lone row counts as first and gets the top style.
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
				// The tick is cleared explicitly because recycled rows keep whatever tick they
				// last showed.
				if(itemObj.checked) {
					row_tick.setBackgroundResource(R.drawable.tick);
				} else {
					row_tick.setBackgroundDrawable(null);
				}	            
	        }
	        return obj == null ? null : convertView;
	
    	}    	    	
	}

	public void onClick(View v) {
		final int pos = (Integer)v.getTag(R.id.listitem_position);
    	synchronized (lock) {
    		// The bounds check guards against a stale position tag. Only the tapped item flips, so
    		// several rows can be ticked at once.
    		if ( pos<listOptional1.size() ) {
    			final ListItemObj itemObj = listOptional1.get( pos );
				itemObj.checked = !itemObj.checked; 
    		}
    	}	
		notifyDataSetChanged();
	}

	public String getSelectedItemsString(){		
		StringBuffer buffer = new StringBuffer();
		boolean isnew = true;
    	synchronized (lock) {
	    	for( ListItemObj obj : listOptional1 ) {
				if ( obj.checked ) {
					// Ids are joined with commas in list order: ticked ids 2 and 5 give "2,5", and
					// nothing ticked gives "".
					buffer.append((isnew?"":",")+ obj.id);
					isnew=false;
				}
	    	}
    	}
		return buffer.toString();
	}
}
