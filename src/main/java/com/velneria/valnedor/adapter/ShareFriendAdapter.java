/*
 * Supplies the rows for a list of users to pick from, each showing the username, following and
 * follower counts, an avatar and a tick. It keeps two lists. dataset holds everything passed to
 * setDataSet, and displayset holds what the rows show. The Filter from getFilter rebuilds
 * displayset from dataset by a case-insensitive username match. Row reads and list swaps hold
 * lock, so publishing filter results cannot replace the list while a row is being read. Row clicks
 * go to the listener given at construction, which finds the row's position, member id and username
 * in the view tags.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.LinkedList;
import java.util.List;

public class ShareFriendAdapter extends BaseAdapter {
	private LayoutInflater mInflater=null; 
	private ApplicationEx appEx = null;
	private OnClickListener listener = null;

	private List<UserObj> displayset=null;
	private List<UserObj> dataset=null;
    /**
     * Monitor held while reading or replacing displayset and dataset, both in the row methods and
     * in the two filter steps.
     */
    private Byte lock = new Byte((byte) 0);

	public ShareFriendAdapter( ApplicationEx ctx, OnClickListener btnListener) {
		appEx = ctx;
		listener = btnListener;
		mInflater = LayoutInflater.from(ctx);		
	}
	
	/**
	 * Returns the username of the last shown row, or null when no row is shown.
	 */
	public String getLastUsername() {
    	synchronized (lock) {
        	return (displayset==null || displayset.isEmpty()) ? null : displayset.get(displayset.size()-1).username;       		
    	}		
	}

	public void setDataSet(List<UserObj> myDataset,boolean isnotify){
    	synchronized (lock) {
    		// Both fields point at the same list, so the adapter starts unfiltered and every later
    		// filter narrows from this full list; changes to the caller's list show up in both.
    		displayset = myDataset;
    		dataset = myDataset;
    		if(isnotify) {
    			notifyDataSetChanged();
    		}
    	}    	
	}
	
	@Override
	public int getCount() {		
    	synchronized (lock) {
    		return displayset==null ? 0 : displayset.size();
    	}
	}

    @Override
    public Object getItem(int position) {    	
    	synchronized (lock) {
    		return displayset==null ? null : displayset.get( position );
    	}
    }

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the list gets no per-row identity from this adapter.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	synchronized (lock) {
        	Object obj = getItem( position );
        	if ( obj==null ) {
        		// With no item at this position, the recycled view, which may be null, is handed
        		// back unchanged.
        		return convertView;
        	}

        	if (convertView == null) {
                convertView = mInflater.inflate(R.layout.share_friend_row, null);          
            }  	        	        	        	        	
             
        	final UserObj itemObj = (UserObj)obj;
		// The tags let the shared click listener work out which row and which user was tapped,
		// because the position is also stored here.
		convertView.setId(R.layout.share_friend_row);
		convertView.setOnClickListener(listener);
		convertView.setTag(R.id.listitem_position, position);
		
		/*Users username*/
		TextView user_name = (TextView)convertView.findViewById(R.id.user_name_text);
			user_name.setText(itemObj.username);

		convertView.setTag(R.id.member_id, itemObj.member_id);
		convertView.setTag(R.id.user_name, itemObj.username);		
		
		/*User following*/
		TextView user_following_fill = (TextView)convertView.findViewById(R.id.user_following_fill);		
			user_following_fill.setText(itemObj.myfollowings+"");	
			
		TextView user_following_text = (TextView)convertView.findViewById(R.id.user_following_text);		
			user_following_text.setText("Following: ");								
		
		
		/*User followers*/
		TextView user_follower_fill = (TextView)convertView.findViewById(R.id.user_follower_fill);		
			user_follower_fill.setText(itemObj.myfollowers+"");
			
		TextView user_follower_text = (TextView)convertView.findViewById(R.id.user_follower_text);
			// The label is plural only above one: 0 and 1 both give "Follower: ", and 2 gives
			// "Followers: ".
			String str = (itemObj.myfollowers>1 ? "Followers: " : "Follower: ");		
			user_follower_text.setText(str);						

		
			ImageView img_thumbnail = (ImageView)convertView.findViewById(R.id.user_avatar);
			// A missing or empty image name goes straight to the default avatar without touching
			// the image cache.
			if(itemObj.displayimage != null && !itemObj.displayimage.equals("")) {
				String thumbnailURL = Tools.getFinalProfileImageURL(itemObj.displayimage);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				// On a cache miss the default avatar shows at once, and the cache is asked to load
				// the image, with this adapter handed to it.
				if(tmpBitmap == null){
					img_thumbnail.setImageResource( R.drawable.default_male);
					appEx.getImageCache().loadImage(thumbnailURL, this);						
				}else{
					img_thumbnail.setImageBitmap(tmpBitmap);
				}			
			} else {
				img_thumbnail.setImageResource( R.drawable.default_male);
	        }
			
			// The tick is set both ways because a recycled row still carries the tick state of the
			// user it showed before.
			convertView.findViewById(R.id.img_tick).setVisibility(itemObj.checked?View.VISIBLE:View.GONE);
		
		RelativeLayout layout_background = (RelativeLayout)convertView.findViewById(R.id.follow_row_content);
        
        // The background depends on the row's place. A single row gets the white panel. With 3
        // rows, position 0 gets the top panel, 1 the middle and 2 the bottom.
        if (getCount() == 1) {
            layout_background.setBackgroundResource(R.drawable.panel_bg_white);
        } else { 
        	if (position == 0) {
                layout_background.setBackgroundResource(R.drawable.panel_bg_top);
        	} else if (position == (getCount()-1)) {
        		layout_background.setBackgroundResource(R.drawable.panel_bg_bottom);
        	} else {
        		layout_background.setBackgroundResource(R.drawable.panel_bg_middle);
        	}
        }		       
        
		return convertView;
	}
}

	/**
	 * Returns the index of the first shown user whose username starts with exactly selectedLetter,
	 * case-sensitively. It returns 0 for '#', for a null list or when nothing matches. Example:
	 * for "anna", "Bob", "bea" and 'b' the result is 2, because "Bob" starts with 'B'.
	 */
	public int getPositionForLetter(char selectedLetter) {	
    	int position=0;		
    	synchronized (lock) {
    		if (selectedLetter =='#') return 0;		
    		if ( displayset == null ) return position;
    		for ( int i=0; i<displayset.size(); i++) {
    			UserObj tmpObj= displayset.get( i );
    			if (tmpObj.username.charAt(0) == selectedLetter) {
    				position=i;break;
    			}
    		}		
    	}
		return position;
	}
    
	public Filter getFilter(){
    	return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
            	synchronized (lock) {
                	// Null results empty the shown list, so getCount reports 0. Otherwise the list
                	// built in performFiltering, always a LinkedList so the cast holds, becomes
                	// displayset.
                	if(results.values == null){
                        displayset = null;
                	}else{
                        displayset =(LinkedList<UserObj>)results.values;
                	}
                	notifyDataSetChanged();
            	}
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
            	synchronized (lock) {
                	// Matching always starts from the full dataset, not the current displayset, so
                	// deleting characters widens the result again. An empty constraint keeps every
                	// user, since any string contains "".
                	List<UserObj> temp=new LinkedList<UserObj>();
                	
                	for(int i=0;i<dataset.size();i++){
                		// A constraint longer than the username cannot be inside it, so the length
                		// test skips the substring search. Example: "li" matches "Alice" and
                		// "LILY" after lowercasing but not "Bo".
                		if(constraint.length()<=dataset.get(i).username.length() && 
                                dataset.get(i).username.toString().toLowerCase().contains(constraint.toString().toLowerCase()))
                                   temp.add(dataset.get(i));
                	}

            		AppLog.log("");            		
                	FilterResults filterResults = new FilterResults();
                	filterResults.values = temp;
                	return filterResults;
            	}            					
            }};		
	}
	
	/**
	 * Hands out the shown list itself, which may be null, without taking lock.
	 */
	public List<UserObj> getListItems(){
		return displayset;
	}
	
}
