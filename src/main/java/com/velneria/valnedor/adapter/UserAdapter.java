/*
 * Fills rows for a list of users with username, following and follower counts, an avatar chosen by
 * gender, and a follow toggle. setDataSet swaps the whole list under lock, and getCount, getItem
 * and getView read it under the same lock. The session decides whether the toggle appears and
 * which state it shows. Row clicks and toggle clicks both go to the single listener passed in,
 * which gets the member id, username and position from the view ids and tags set here.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.UserObj;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class UserAdapter extends BaseAdapter {
	private OnClickListener listener = null;	
	
	private LayoutInflater mInflater=null; 
	private List<UserObj> contentList=null;
    private Byte lock = new Byte((byte) 0);		
	private ApplicationEx appEx = null;
	
	public UserAdapter(ApplicationEx ctx, OnClickListener btnListener) {
		appEx = ctx;
		mInflater = LayoutInflater.from(ctx);
		listener = btnListener;		
	}	

	/**
	 * The list is taken as given, not copied; with isnotify false the caller must trigger the
	 * redraw itself.
	 */
	public void setDataSet(List<UserObj> myDataset,boolean isnotify){
    	synchronized (lock) {
    		contentList = myDataset;
    		if(isnotify) {
    			notifyDataSetChanged();
    		}
    	}    	
	}
	
	@Override
	public int getCount() {
    	synchronized (lock) {
    		return contentList==null ? 0 : contentList.size();
    	}
	}

    @Override
    public Object getItem(int position) {    	
    	synchronized (lock) {
    		return contentList==null ? null : contentList.get( position );
    	}
    }

	@Override
	public long getItemId(int position) {
		// A row's id is just its position, so ids follow the order of the current list.
		return position;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
    	synchronized (lock) {
        	Object obj = getItem( position );
        	if ( obj==null ) {
        		// A missing item yields null instead of a row.
        		return null;
        	}

        	if (convertView == null) {
                convertView = mInflater.inflate(R.layout.user_row, null);          
            }  	        	        	        	        	
        	               
    		TextView follower_name = (TextView)convertView.findViewById(R.id.follower_name);
    		TextView following_fill = (TextView)convertView.findViewById(R.id.following_fill);
    		TextView followers_fill = (TextView)convertView.findViewById(R.id.followers_fill);
    		ToggleButton toggle_following = (ToggleButton)convertView.findViewById(R.id.toggle_following);

        	final UserObj itemObj = (UserObj)obj;

			// The row gets a fixed id so the shared listener can tell a row tap from a toggle tap.
			convertView.setId(R.id.user_panel);
			convertView.setOnClickListener(listener);
	
			convertView.setTag(R.id.member_id, itemObj.member_id);
			convertView.setTag(R.id.username, itemObj.username);
			
            // The toggle appears only when someone is logged on and the row is not that member; in
            // every other case it is hidden, which also resets recycled rows.
            if(MySession.getInstance().isUserLogon()){                
	        	if ((MySession.getInstance().member_id != itemObj.member_id)) {         		
					toggle_following.setVisibility(View.VISIBLE);
					toggle_following.setOnClickListener(listener);
					toggle_following.setTag(R.id.listitem_position, position);										
					// The unkeyed tag holds the member id, while the keyed tag above holds the row
					// position.
					toggle_following.setTag(itemObj.member_id);					
					// Checked means not yet followed: a member in the session's following list
					// shows unchecked, and any other shows checked.
					if(MySession.getInstance().isMyFollowingList(itemObj.member_id)){
						toggle_following.setChecked(false);
					}else{
						toggle_following.setChecked(true);
					}
	        	} else { toggle_following.setVisibility(View.GONE);	}	        	
            } else {  toggle_following.setVisibility(View.GONE);	}            
               
			follower_name.setText(itemObj.username);
			following_fill.setText(itemObj.myfollowings+"");
			followers_fill.setText(itemObj.myfollowers+"");
			
			boolean isMale = true;
			// Only an exact match with GENDER_ARR[1] picks the female default; a null or any other
			// gender falls back to the male default.
			if((itemObj.gender!=null) && itemObj.gender.equals(Const.GENDER_ARR[1])){
				isMale = false;
			}
		
			ImageView img_thumbnail = (ImageView)convertView.findViewById(R.id.comment_avatar);
			if(itemObj.displayimage != null && !itemObj.displayimage.equals("")) {
				String thumbnailURL = Tools.getFinalProfileImageURL(itemObj.displayimage);
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				// On a cache miss the gender default shows until the cache, given this adapter,
				// loads the image.
				if(tmpBitmap == null){
					img_thumbnail.setImageResource( isMale ? R.drawable.default_male : R.drawable.default_female);
					appEx.getImageCache().loadImage(thumbnailURL, this);						
				}else{
					img_thumbnail.setImageBitmap(tmpBitmap);
				}			
			} else {
				img_thumbnail.setImageResource( isMale ? R.drawable.default_male : R.drawable.default_female );					
	        }
					
			RelativeLayout layout_background = (RelativeLayout)convertView.findViewById(R.id.follow_row_content);
					
			// One row gets the white panel. With 4 rows, position 0 gets the top panel, 1 and 2
			// the middle and 3 the bottom.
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
}
