/*
 * Binds the reviews of one eatery, fetched from ContentAPIManager by eatery_id, to list rows.
 * setDataSet replaces the whole list under a shared lock. getCount, getItem and getView read it
 * under the same lock, so a reload cannot swap the list while a row is being bound. Each row shows
 * the reviewer's name as a link, a relative time, a message cut to about 120 characters, a
 * recommend tick and an avatar from the application image cache. Clicks on the delete icon, the
 * avatar and the long-message panel all go to the one listener given at construction, with the
 * data it needs attached as view tags.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.MySession;
import com.velneria.valnedor.object.EateryReviewObj;
import com.velneria.util.AppLog;
import com.velneria.util.Const;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.Link;
import com.valnedor.sg.eightdayseat.ui.custom.LinkAdapter;
import com.valnedor.sg.eightdayseat.ui.custom.LinkTextView;

import java.util.ArrayList;
import java.util.List;

public class LocationReviewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<EateryReviewObj> contentList = null;
	/**
	 * Monitor for every read or replacement of contentList. getView calls getItem while holding
	 * it, which works because Java monitors are reentrant.
	 */
	private Byte lock = new Byte((byte)0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	private long eatery_id = 0;
	private LinkAdapter linkAdapter=null;
	
	public LocationReviewAdapter(ApplicationEx appEx, View.OnClickListener listener,long eatery_id, LinkAdapter linkAdapter) {
		this.appEx = appEx;
		mInflater = LayoutInflater.from(appEx);
		this.listener = listener;
		this.linkAdapter=linkAdapter;
		this.eatery_id = eatery_id; 
		
		// Loads the reviews without notifying, since nothing observes the adapter yet during
		// construction.
		setDataSet(false);
	}
	
	/**
	 * Re-queries the reviews for the stored eatery_id and swaps them in. Pass true to refresh any
	 * attached list view afterwards.
	 */
	public void setDataSet(boolean notifyUIThread) {
		synchronized (lock) {
			contentList = ContentAPIManager.getInstance(appEx).getEateryReviews(eatery_id);	
			
			if (notifyUIThread) {			
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		synchronized (lock) {
			return (contentList==null?0:contentList.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (contentList==null?null:contentList.get(index));
		}
	}

	@Override
	public long getItemId(int id) {
		// Positions double as ids, so ids are not stable across reloads.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			Object obj = getItem(position);
			if (obj != null) {
				final EateryReviewObj reviewObj = (EateryReviewObj) obj;
			
				// Rows are recycled, so every view below is reset on each bind, not only when it
				// is inflated.
				if(convertView==null) {
					convertView = mInflater.inflate(R.layout.row_location_review_user, null);
				}			
				
				ImageView review_avatar = (ImageView)convertView.findViewById(R.id.review_avatar);
				LinkTextView review_name = (LinkTextView)convertView.findViewById(R.id.review_name);
				TextView review_time = (TextView)convertView.findViewById(R.id.review_time);
				TextView review_text = (TextView)convertView.findViewById(R.id.review_text);
				ImageView review_delete = (ImageView)convertView.findViewById(R.id.review_delete);
				// The listener can identify the delete click from these tags: the review object
				// itself, plus its username and activity_id under separate keys.
				review_delete.setOnClickListener(listener);
				review_delete.setTag(reviewObj);
				review_delete.setTag(R.id.username, reviewObj.username);
				review_delete.setTag(R.id.activity, reviewObj.activity_id);
				
				// The delete icon is shown only to a logged-in member whose member_id matches the
				// review's author.
				if (MySession.getInstance().isUserLogon() &&
					MySession.getInstance().member_id == reviewObj.member_id) {
					review_delete.setVisibility(View.VISIBLE);
				} else {
					review_delete.setVisibility(View.GONE);
				}
							
				// Offset where the username starts in the shown text. It stays 0 when the name is
				// shown alone. With a template such as "Liked by WHO", "WHO" sits at 9, so index
				// becomes 9.
				int index = 0;
				if (reviewObj.isrecommended) {
					String text = appEx.getText(R.string.review_whorecommendsthis).toString();
					index = text.indexOf("WHO");
					text = text.replace("WHO", reviewObj.username);
					review_name.setText(text);
				} else {
				    review_name.setText(reviewObj.username);
				}				
				
				List<Link> links = new ArrayList<Link>();
				links.add(new Link(reviewObj.member_id, reviewObj.username, 0, index));
				review_name.setLinks(links, appEx.getResources().getColor(R.color.text_link),linkAdapter);
		
				review_time.setText(Tools.getUpdatedXAgo(reviewObj.date, MySession.getInstance().deviceServerDt));
				
				// A message longer than 120 characters is shortened to whole words plus "...". The
				// read-more marker is then shown, and the panel becomes clickable to open the full
				// review.
				String displayText = reviewObj.message.trim();
				if (displayText.length() > 120) {
					convertView.findViewById(R.id.review_panel).setTag(reviewObj);
					convertView.findViewById(R.id.review_panel).setOnClickListener(listener);
					
					// Words are added while the text so far plus the next word stays within 120.
					// For example, if the first word alone is 130 characters, nothing fits and the
					// fallback cuts at exactly 120 characters.
					String[] results = displayText.split(" ");
					String newdisplayText = "";
					for(String tmp : results) {
						if (newdisplayText.length() + tmp.length() > 120) {
							break;
						}
						newdisplayText += (newdisplayText.length()==0?"" : " ") + tmp;
					}
					if (newdisplayText.length() != 0) {
						displayText = newdisplayText + "...";
					}
					else {
						displayText = displayText.substring(0, 120) + "...";
					}
					convertView.findViewById(R.id.read_more).setVisibility(View.VISIBLE);
				} else {					
					// Clearing the listener stops a recycled row from keeping the long-message
					// click of an earlier review.
					convertView.findViewById(R.id.review_panel).setOnClickListener(null);
					convertView.findViewById(R.id.read_more).setVisibility(View.GONE);					
				}
				review_text.setText(displayText);
				
				convertView.findViewById(R.id.review_tick).setVisibility(reviewObj.isrecommended?View.VISIBLE:View.GONE);

				// Male is the default, so a null or unmatched gender gets the male placeholder.
				// Only a match with Const.GENDER_ARR[1] selects the female one.
				boolean isMale = true;
				if(reviewObj.gender!=null && reviewObj.gender.equals(Const.GENDER_ARR[1])) {
					isMale = false;
				}
				
				AppLog.log("gender::" + reviewObj.gender + "::" + isMale);
				if (reviewObj.displayimage != null && !reviewObj.displayimage.equals("")) {				
					String thumbnailURL = Tools.getFinalProfileImageURL(reviewObj.displayimage);
					
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);			
					// On a cache miss the placeholder is shown while the cache is asked to load
					// the URL, with this adapter passed to it.
					if (tmpBitmap == null) {
						review_avatar.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);
						appEx.getImageCache().loadImage(thumbnailURL, this);
					}
					else {
						review_avatar.setImageBitmap(tmpBitmap);
					}
				}
				else {
					review_avatar.setImageResource(isMale?R.drawable.default_male:R.drawable.default_female);						
				}
				
				// The avatar's click carries member_id and username under their own tag keys.
				review_avatar.setOnClickListener(listener);
				review_avatar.setTag(R.id.member_id, reviewObj.member_id);
				review_avatar.setTag(R.id.username, reviewObj.username);
				
			}
			return convertView;
		}
	}
}
