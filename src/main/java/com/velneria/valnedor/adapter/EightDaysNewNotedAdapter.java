/*
 * Shows a feed of newly noted eateries, loading the list from ContentAPIManager's
 * getEightDaysNewNotedList with -1 both in the constructor and in setDataSet. Each row shows the
 * name, distance, address, price, date, description, an image and a pick badge. If the entry has a
 * video id, its thumbnail is used as the image and a play button is shown. Rows carry their entry
 * and position as tags, and a tap anywhere on a row goes to the shared listener. A lock object
 * guards the list between reloads and the list's reads.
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
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.EateryForFeedObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;
import java.util.Map;

public class EightDaysNewNotedAdapter extends BaseAdapter
{
    /**
     * Replaced wholesale on each reload and never edited in place here.
     */
    private List<EateryForFeedObj>		 contentList	= null;
	private		Byte								lock			= new Byte((byte) 0);
	private     ApplicationEx 						appEx			= null;
	private     Map<Integer, String> 				priceMap		= null;
	private     View.OnClickListener    			listener		= null;

    private LayoutInflater mInflater = null;

    public EightDaysNewNotedAdapter(ApplicationEx appEx, View.OnClickListener listener)
    {
        mInflater = LayoutInflater.from(appEx);
        this.appEx = appEx;
        this.listener = listener;
        synchronized(lock)
        {
        	// The first load happens in the constructor, so the list has entries before setDataSet
        	// is called.
        	contentList = ContentAPIManager.getInstance(appEx).getEightDaysNewNotedList(-1);
        }
        priceMap = Shared.getInstance().getPriceMap(appEx);
    }
    /**
     * Reloads the list contents, optionally redrawing the list
     */
    public void setDataSet(boolean notifyUIThread)
    {
    	AppLog.log("EightDaysNewNotedAdapter:setDataSet:"+notifyUIThread);
        synchronized (lock)
        {
            contentList = ContentAPIManager.getInstance(appEx).getEightDaysNewNotedList(-1);
            // With false the new list is stored without a redraw; getCount already reports the new
            // size, but rows change only on the next redraw.
            if (notifyUIThread)
            {
            	notifyDataSetChanged();
            }
        }
    }
    /**
     * The number of items in the list is the number of entries in the content list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount()
    {
        synchronized (lock)
        {
        	// A null list counts as empty.
        	return (contentList == null? 0 : contentList.size());
        }
    }

    /**
     * Returns the entry at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position)
    {
        synchronized (lock)
        {
            return (contentList == null? null : contentList.get(position));
        }
    }

    /**
     * Use the arbitrary array position as the view id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        // Ids are positions, so they shift whenever a reload reorders the list.
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        synchronized (lock)
        {
        	Object obj = getItem(position);
        	
        	if (obj != null)
        	{
            	// When convertView is not null, we can reuse it directly, there is no need
            	// to reinflate it. We only inflate a new View when the convertView supplied
            	// by ListView is null.
            	if (convertView == null) {
            		convertView = mInflater.inflate(R.layout.panel_8days_newnoted, null);
            	}
            	
            	// Each bound row gets the layout resource id as its view id.
            	convertView.setId(R.layout.panel_8days_newnoted);
            	
            	EateryForFeedObj reviewObj = (EateryForFeedObj)obj;
            	
            	// The entry is the default tag and its position sits under listitem_position, so
            	// the shared listener can read both from the tapped row.
            	convertView.setTag(reviewObj);
            	convertView.setTag(R.id.listitem_position, Integer.valueOf(position));
            	
                TextView reviewBrand 		= (TextView)convertView.findViewById(R.id.review_brand);
                TextView reviewDistance		= (TextView)convertView.findViewById(R.id.review_distance);
                TextView reviewAddress		= (TextView)convertView.findViewById(R.id.review_address);
                TextView reviewPrice 		= (TextView)convertView.findViewById(R.id.review_price);
                TextView reviewView 		= (TextView)convertView.findViewById(R.id.review_text);
                TextView reviewDate 		= (TextView)convertView.findViewById(R.id.reviewDate);

                reviewBrand.setText(reviewObj.eatery_name);
                
                String distance = Tools.formatDistance(reviewObj.distance);
                if (distance == null || distance.equals(""))
                {
                	reviewDistance.setVisibility(View.GONE);
                }
                else
                {
                	reviewDistance.setVisibility(View.VISIBLE);
                	reviewDistance.setText(distance);
                }
                
                reviewAddress.setText(reviewObj.address);
            
                // "-" appears only when there is no price map; an unknown price id gives null from
                // the map.
                reviewPrice.setText(priceMap != null ? priceMap.get(reviewObj.price_id) : "-");
            
                // The raw description date is turned into display text by Tools.getDisplayDate.
                reviewDate.setText(Tools.getDisplayDate(reviewObj.eatery_desc_date));
            
                ImageView img_eatery = (ImageView) convertView.findViewById(R.id.review_image);
	            
                String imgurl = reviewObj.image;
                // Here a video id always wins over the entry's own image, with no setting to turn
                // it off.
                if (reviewObj.video_id != null && !reviewObj.video_id.equals(""))
                {
                	String defaulturl = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
            		imgurl = defaulturl.replace("%VIDEOID%", reviewObj.video_id);
                }
                
                if (imgurl == null || imgurl.equals(""))
    			{
                	img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
    			}
    			else
    			{
                	imgurl = Tools.getFinalEateryImageURL(imgurl);
		            Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
		            if (tmpBitmap == null)
		            {
		            	img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
		            	// The placeholder stays until the cache has the image; feed images are
		            	// requested at 640 by 360.
		            	appEx.getImageCache().loadImage(imgurl, this, 640, 360);
		            }
		            else
		            {
		        		img_eatery.setImageBitmap(tmpBitmap);
		            }
    			}
                
                // The play button is shown exactly when the entry has a non-empty video id.
                if (reviewObj.video_id == null || reviewObj.video_id.equals(""))
                {
                	convertView.findViewById(R.id.btn_play).setVisibility(View.GONE);
                }
                else
                {
                	convertView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                }
                
                convertView.findViewById(R.id.eatery_ispick).setVisibility(reviewObj.is8dayspick == true? View.VISIBLE : View.GONE);
                
                reviewView.setText(reviewObj.eatery_desc);
                
                // The listener is set on the whole row.
                convertView.setOnClickListener(listener);
                

        	}
        	
            return convertView;
        }
    }

}// End of Class
