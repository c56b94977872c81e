/*
 * Shows keyword suggestions narrowed by typed text. The constructor loads the full keyword list
 * from Shared and starts with an empty display list, so no rows appear until a filter result is
 * published. The Filter from getFilter builds a case-insensitive substring match list in
 * performFiltering. publishResults then swaps it in as the display list and notifies observers.
 * Every list access goes through one lock.
 */
package com.velneria.valnedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.LinkedList;
import java.util.List;

public class SearchAdapter extends BaseAdapter{
	private LayoutInflater mInflater = null;
	private List<String> displaySearchKeywords = null;
	private List<String> originalSearchKeywords = null;
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	
	public SearchAdapter(ApplicationEx appEx){
		// Any failure here is only logged, which can leave the lists or the inflater null.
		try{
			this.appEx = appEx;
			mInflater = LayoutInflater.from(appEx);
			
			originalSearchKeywords = Shared.getInstance().getSearchKeywordList(appEx);
			displaySearchKeywords = new LinkedList<String>();
		}catch(Exception e){
			AppLog.log("SearchAdapter:" + e.getMessage());
		}
	}
	public int getCount() {
		synchronized(lock){
			return (displaySearchKeywords == null)?0:this.displaySearchKeywords.size();
	    }
    }

	public Object getItem(int index) {
		synchronized(lock){
			// A null list or a null element at this index gives null, and getView then returns
			// convertView untouched.
			return (displaySearchKeywords == null || displaySearchKeywords.get(index)==null) ? null : this.displaySearchKeywords.get(index);
		}
	}
	
	public long getItemId(int id) {
		synchronized(lock){
			return id;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized(lock){
			Object obj = this.getItem(position);
			if(obj==null){
				return convertView;
			}
			 
			if(convertView==null)
				convertView = mInflater.inflate(R.layout.search_keyword_row, null);
			
			String  itemObj = (String)obj ;
			
		    TextView  searchItemText = (TextView) convertView.findViewById(R.id.text1);
		    searchItemText.setText(itemObj);
		    
		    return convertView;
		}
    }
	
	/**
	 * A new Filter is created on each call, but all of them read and write this adapter's lists.
	 */
	public Filter getFilter(){
		Filter filter = new Filter(){

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				synchronized(lock){
					if(results.values==null){
						displaySearchKeywords=null;
					}else{
						// performFiltering always returns a LinkedList, so this cast holds for
						// results produced there.
						displaySearchKeywords = (LinkedList<String>)results.values;
					}
					SearchAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				synchronized(lock){
					List<String> tempList = new LinkedList<String>(); 
					for(int i=0;i<originalSearchKeywords.size();i++){
						// The match is a case-insensitive substring test. For example, "ch"
						// matches "Chicken" because "chicken" contains "ch". The length check
						// skips keywords shorter than the typed text, which could not contain it
						// anyway.
						if(constraint.length() <= originalSearchKeywords.get(i).length() && originalSearchKeywords.get(i).toLowerCase().contains(constraint.toString().toLowerCase())){
							tempList.add(originalSearchKeywords.get(i).toString());
						}
					}

			
					FilterResults results = new FilterResults();
					if(tempList.size()==0){
						// When nothing matches, the list gets a single "No result found." entry.
						// It is shown as an ordinary row, so the count is 1, not 0.
						tempList.add("No result found.");
					}
					results.values = tempList;
					return results;
				}
			}
			
		};
		return filter;
	}
}
