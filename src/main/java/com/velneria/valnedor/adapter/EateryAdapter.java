/*
 * Backs a list of eatery rows, with a full list (dataset) and the part currently shown
 * (displayset). sortDataSet stores and sorts the full list, then shows all of it. The filter from
 * getFilter narrows the shown part to eateries quoted by chosen celebrity ids. Each change to the
 * list broadcasts "EVENT_LIST_NORESULTS" with a flag for whether nothing is shown. Each row's
 * celebrity panel is collapsed or expanded according to eateryMap, keyed by eatery id. Images come
 * from the application's image cache, and the adapter itself is passed to the cache's loadImage.
 */
package com.velneria.valnedor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.comparator.DistanceComparator;
import com.velneria.valnedor.comparator.PriceComparator;
import com.velneria.valnedor.comparator.TopRatedComparator;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.CelebQuoteObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EateryAdapter extends BaseAdapter
{
	/**
	 * Full list last given to sortDataSet; Collections.sort reorders it in place, so the caller's
	 * list is reordered too, and the filter always reads from it.
	 */
	private 	List<EateryObj> 					dataset 		= null;
	/**
	 * What the list actually shows, since getCount, getItem and getView read only this; it is
	 * either the whole dataset after a sort or a filter result.
	 */
	private 	List<EateryObj> 					displayset 		= null;
	/**
	 * Monitor held by every method that reads or replaces dataset or displayset, including the
	 * filter's two callbacks; each adapter instance has its own object.
	 */
	private		Byte								lock			= new Byte((byte) 0);
	private     ApplicationEx 						appEx			= null;
	private     Map<Integer, String> 				foodtypeMap		= null;
	private     Map<Integer, String> 				priceMap		= null;
	/**
	 * Ids of eateries whose celebrity panel is expanded; only the presence of a key is checked, so
	 * a missing key means collapsed.
	 */
	private     Map<Long, Boolean>   				eateryMap		= null;
	/**
	 * Celebrity details by celebrity id, used to resolve the celeb_id in each quote.
	 */
	Map<Integer, CelebObj>							celebMap		= null;
	private		View.OnClickListener    			listener		= null; //External listener
	/**
	 * When true, an eatery with a video id shows the video's thumbnail instead of its own image.
	 */
	private		boolean								displayVideoThumbnail = false;
	
    private LayoutInflater mInflater = null;
    /**
     * Initializes the data member(s)
     *
     */
    public EateryAdapter(ApplicationEx appEx, View.OnClickListener listener, boolean displayVideoThumbnail)
    {
    	this.listener = listener;
        mInflater = LayoutInflater.from(appEx);
        this.appEx = appEx;
        foodtypeMap = Shared.getInstance().getFoodTypeMap(appEx);
        priceMap = Shared.getInstance().getPriceMap(appEx);
        celebMap = Shared.getInstance().getCelebMap(appEx);
        // Starts empty, so every celebrity panel is drawn collapsed until expandEatery is called.
        eateryMap = new HashMap<Long, Boolean>();
        this.displayVideoThumbnail = displayVideoThumbnail;
    }
    /**
     * Broadcasts whether the list is empty, then redraws the list.
     */
    public void notifyDataSetChanged()
    {
		// The broadcast is sent before the redraw; the flag is true when getCount is 0, which
		// includes a null displayset.
		Intent intent = new Intent("EVENT_LIST_NORESULTS");
		intent.putExtra("DATA_LIST_NORESULTS", (getCount() <= 0));
		appEx.sendBroadcast(intent);
    	
        super.notifyDataSetChanged();
    }
    /**
     * expandEatery
     */
    public void expandEatery(long eatery_id)
    {
    	// Goes through the overridden notifyDataSetChanged, so the no-results broadcast is re-sent
    	// and the next getView for this eatery builds the expanded panel.
    	eateryMap.put(eatery_id, true);
    	notifyDataSetChanged();
    }
    /**
     * collapseEatery
     */
    public void collapseEatery(long eatery_id)
    {
    	// Removing an id that was never expanded changes nothing but still triggers a redraw and
    	// broadcast.
    	eateryMap.remove(eatery_id);
    	notifyDataSetChanged();
    }
    /**
     * Update the current data set
     */
    public void sortDataSet(int sortby, List<EateryObj> dataset)
    {
        synchronized (lock)
        {
        	// A null list is stored here, but displayset keeps its old value and no redraw
        	// happens; only the broadcast with true is sent.
        	this.dataset = dataset;
            if (dataset == null)
            {
        		Intent intent = new Intent("EVENT_LIST_NORESULTS");
        		intent.putExtra("DATA_LIST_NORESULTS", true);
        		appEx.sendBroadcast(intent);
            }
            else
            {
            	// 0 sorts by distance, 1 by price, 2 by top rating; any other value keeps the
            	// order the list arrived in.
            	switch (sortby)
        		{
        		case 0:
                    Collections.sort(this.dataset, new DistanceComparator());
                    break;
        		case 1:
                    Collections.sort(this.dataset, new PriceComparator());
        			break;
        		case 2:
                    Collections.sort(this.dataset, new TopRatedComparator());
        			break;
        		}
        		// The whole list becomes visible again, dropping any earlier filter result.
        		displayset = this.dataset;

        		Intent intent = new Intent("EVENT_LIST_NORESULTS");
        		intent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0? false : true));
        		appEx.sendBroadcast(intent);
            	
            	// super is called directly because the override would send the no-results
            	// broadcast a second time.
            	super.notifyDataSetChanged();
            }
        }
    }
    /**
     * Update the current data set
     */
    public void sortDataSet(int sortby)
    {
        synchronized (lock)
        {
            // Re-sorts the stored list with a new order; before any list has been given, only the
            // broadcast with true is sent.
            if (dataset == null)
            {
        		Intent intent = new Intent("EVENT_LIST_NORESULTS");
        		intent.putExtra("DATA_LIST_NORESULTS", true);
        		appEx.sendBroadcast(intent);
            }
            else
            {
            	switch (sortby)
        		{
        		case 0:
                    Collections.sort(dataset, new DistanceComparator());
                    break;
        		case 1:
                    Collections.sort(dataset, new PriceComparator());
        			break;
        		case 2:
                    Collections.sort(dataset, new TopRatedComparator());
        			break;
        		}
        		displayset = dataset;

        		Intent intent = new Intent("EVENT_LIST_NORESULTS");
        		intent.putExtra("DATA_LIST_NORESULTS", (getCount() > 0? false : true));
        		appEx.sendBroadcast(intent);
            	
            	super.notifyDataSetChanged();
            }
        }
    }
    /**
     * Converts the food type ids in the array into a comma separated line of their names,
     * or "-" when there are none.
     */
    private String getFoodTypeStr(int[] foodtype)
    {
    	// Example: ids {3, 7, 9} where 7 has no name give "Name3, Name9"; a null array gives "-",
    	// but an empty array or all unknown ids give "".
    	String strfoodtype = "";
    	
    	if (foodtype == null)
    	{
    		strfoodtype = "-";
    	}
    	else
    	{
	    	for (int i=0; i<foodtype.length; i++)
	    	{
	    		String tmp = foodtypeMap.get(foodtype[i]);
	    		if (tmp != null && !tmp.equals(""))
	    		{
	    			// A separator is added only once a name is already present, so the text never
	    			// starts with ", ".
	    			strfoodtype += (strfoodtype.equals("") ? "" : ", ") + tmp;
	    		}
	    	}
    	}
    	return strfoodtype;
    }
    /**
     * The number of items in the list is the number of eateries currently displayed.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount()
    {
        synchronized (lock)
        {
        	return (displayset == null? 0 : displayset.size());
        }
    }

    /**
     * Returns the displayed eatery at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position)
    {
        synchronized (lock)
        {
            // An out-of-range position on a non-null list throws from List.get, as usual for Java
            // lists.
            return (displayset == null? null : displayset.get(position));
        }
    }

    /**
     * Use the arbitrary array position as the view id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever the list is re-sorted or filtered.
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
        	// getItem takes the same lock again, which Java monitors allow for the thread that
        	// already holds it.
        	Object obj = getItem(position);
        	
        	// With no item the passed view is returned unchanged.
        	if (obj != null)
        	{
            	// When convertView is not null, we can reuse it directly, there is no need
            	// to reinflate it. We only inflate a new View when the convertView supplied
            	// by ListView is null.
            	if (convertView == null)
            	{
            		convertView = mInflater.inflate(R.layout.list_eatery_row, null);
            	}
            	
                EateryObj eateryObj = (EateryObj)obj;
                // The top panel carries the eatery id as a Long tag, so the shared listener can
                // tell which eatery was tapped.
                convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
                convertView.findViewById(R.id.panel_top_background).setTag(Long.valueOf(eateryObj.id));
                LinearLayout panel_celeb = (LinearLayout) convertView.findViewById(R.id.panel_celeb);
                // Without celebrity quotes the panel is hidden and a different background drawable
                // is used than for rows that have one.
                if(eateryObj.celebs == null)
                {
                	panel_celeb.setVisibility(View.GONE);
                	convertView.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white_style);
                }
                else
                {
                	panel_celeb.setVisibility(View.VISIBLE);
                	convertView.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white_top_style);
                	// Expanded state is looked up by eatery id, not position, so it survives
                	// sorting and filtering.
                	if (eateryMap.get(eateryObj.id) == null) //collapsed
                	{
                		collapseCelebPanel(panel_celeb, eateryObj, eateryObj.celebs);
                	}
                	else //expanded
                	{
                		expandCelebPanel(panel_celeb, eateryObj, eateryObj.celebs);
                	}
                }
                
                View toppanel = convertView.findViewById(R.id.panel_top_background);
                // Bottom padding is set to zero on each bind, keeping the other three sides as
                // they are.
                toppanel.setPadding(toppanel.getPaddingLeft(), toppanel.getPaddingTop(), toppanel.getPaddingRight(), 0);
                
                TextView lbl_name = (TextView) convertView.findViewById(R.id.eatery_name);
                lbl_name.setText(eateryObj.eatery_name);
                
                TextView lbl_distance = (TextView) convertView.findViewById(R.id.eatery_distance);
                // Distance is hidden whenever Tools.formatDistance returns null or "".
                String distance = Tools.formatDistance(eateryObj.distance);
                if (distance == null || distance.equals(""))
                {
                    convertView.findViewById(R.id.eatery_distance).setVisibility(View.GONE);
                }
                else
                {
                    convertView.findViewById(R.id.eatery_distance).setVisibility(View.VISIBLE);
                    lbl_distance.setText(distance);
                }
                
                TextView lbl_recommendations = (TextView) convertView.findViewById(R.id.eatery_recommendations);
                lbl_recommendations.setText(eateryObj.recommendations+"");
                lbl_recommendations.setOnClickListener(listener);
                TextView lbl_recommendations_label = (TextView) convertView.findViewById(R.id.eatery_recommendations_label);
                // Plural only above one: 0 shows "0 Recommendation", 1 shows "1 Recommendation", 2
                // shows "2 Recommendations".
                lbl_recommendations_label.setText(eateryObj.recommendations > 1 ? " Recommendations" : " Recommendation");
                lbl_recommendations_label.setOnClickListener(listener);
                
                TextView lbl_address = (TextView) convertView.findViewById(R.id.eatery_address);
                lbl_address.setText(eateryObj.address);
                
                TextView lbl_foodtype = (TextView) convertView.findViewById(R.id.eatery_foodtype);
                String strfoodtype = getFoodTypeStr(eateryObj.foodtypes);
                lbl_foodtype.setText(strfoodtype);
                
                TextView lbl_price = (TextView) convertView.findViewById(R.id.eatery_price);
                // "-" is used only when there is no price map; an id missing from the map gives
                // null from get.
                String strprice = "-";
                if (priceMap != null)
                {
                	strprice = priceMap.get(eateryObj.price_id);
                }
                lbl_price.setText(strprice);
                
                // Three independent flags each show or hide one badge.
                convertView.findViewById(R.id.img_ispick).setVisibility(eateryObj.is8dayspick == true? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.eatery_icons).setVisibility(eateryObj.isreview == true? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.eatery_icons2).setVisibility(eateryObj.isnewnnoted == true? View.VISIBLE : View.GONE);
                
                String imgurl = eateryObj.thumbnail;
                // The video id is put into the thumbnail URL template, so the eatery's own
                // thumbnail is ignored for this row.
                if (displayVideoThumbnail && eateryObj.video_id != null && !eateryObj.video_id.equals(""))
                {
                	String defaulturl = "http://img.youtube.com/vi/%VIDEOID%/mqdefault.jpg";
            		imgurl = defaulturl.replace("%VIDEOID%", eateryObj.video_id);
                }
                
                ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                if (imgurl == null || imgurl.equals(""))
                {
    		        img_thumbnail.setImageResource(R.drawable.default_eateryimg);
                }
                else
                {
                	// The same final URL is used for the cache lookup and for the load request, so
                	// a later redraw finds the loaded image.
                	imgurl = Tools.getFinalEateryImageURL(imgurl);
		            Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(imgurl);
		            // On a cache miss the placeholder is shown at once; video thumbnails are
		            // requested at 132 by 132, other images without a size.
		            if(tmpBitmap == null)
		            {
		            	img_thumbnail.setImageResource(R.drawable.default_eateryimg);
		                if (displayVideoThumbnail && eateryObj.video_id != null && !eateryObj.video_id.equals(""))
		                {
			            	appEx.getImageCache().loadImage(imgurl, this, 132, 132);
		                }
		                else
		                {
			            	appEx.getImageCache().loadImage(imgurl, this);
		                }
		            }
		            else
		            {
		        		img_thumbnail.setImageBitmap(tmpBitmap);
		            }
                }
                
                // The play button depends only on the video id, whether or not
                // displayVideoThumbnail is set.
                if (eateryObj.video_id == null || eateryObj.video_id.equals(""))
                {
                	convertView.findViewById(R.id.btn_play).setVisibility(View.GONE);
                }
                else
                {
                	convertView.findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
                }

        	}
        	
            return convertView;
        }
    }

    /**
     * Collapse celebrity panel
     */
    private void collapseCelebPanel(LinearLayout panel_celeb, EateryObj eateryobj, CelebQuoteObj[] celebs)
    {
    	// Children are cleared first because reused rows still hold the panel built for an earlier
    	// eatery.
    	panel_celeb.removeAllViews();
    	RelativeLayout panel_celeb_collapse = (RelativeLayout) mInflater.inflate(R.layout.row_celeb_fave_collapse, panel_celeb, false);
        panel_celeb.addView(panel_celeb_collapse);
        
        // This arrow is tagged with the eatery object itself, unlike the top panel, which is
        // tagged with the id.
        panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setTag(eateryobj);
        panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setOnClickListener(listener);
        
	    LinearLayout panel_celeb_avatar = (LinearLayout) panel_celeb_collapse.findViewById(R.id.panel_celeb_avatar);
	    if (celebs != null)
	    {
		    for(int i=0; i<celebs.length; i++)
		    {
			    // The first quote whose celebrity is unknown ends the method, so later avatars are
			    // not added.
			    CelebObj celebObj = celebMap != null ? celebMap.get(celebs[i].celeb_id) : null;
			    if (celebObj == null)
			    {
			    	return;
			    }
			    ImageView imageView		= (ImageView) LayoutInflater.from(appEx).inflate(R.layout.celeb, panel_celeb_avatar, false);
			    imageView.setOnClickListener(listener);
				// The celebrity is stored under the celeb_obj key, leaving the default tag free.
				imageView.setTag(R.id.celeb_obj, celebObj);
			    // Inserting at index 0 reverses the order: quotes from A, B, C show avatars C, B,
			    // A.
			    panel_celeb_avatar.addView(imageView, 0);
			    
		        //set celeb image
		        if(celebObj.image_url != null && !celebObj.image_url.equals(""))
		        {
		        	String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
		            Bitmap tmpBitmap=appEx.getImageCache().getGenericImage(image_url);
		            if(tmpBitmap==null)
		            {
		            	// Until the cache holds the image, the avatar keeps whatever the inflated
		            	// layout shows.
		            	appEx.getImageCache().loadImage(image_url, this);
		            }
		            else
		            {
		            	imageView.setImageBitmap(tmpBitmap);
		            }
		        }
		    }
	    }
    }
    /**
     * Expand celebrity panel
     */
    private void expandCelebPanel(LinearLayout panel_celeb, EateryObj eateryobj, CelebQuoteObj[] celebs)
    {
    	// Builds one expanded row per quote, each with name, quote text and avatar.
    	panel_celeb.removeAllViews();
    	if (celebs != null)
    	{
		    for(int i=0; i<celebs.length; i++)
		    {
			    // Unlike the collapsed panel, celebMap is read here without a null check; an
			    // unknown celebrity again ends the method.
			    CelebObj celebObj = celebMap.get(celebs[i].celeb_id);
			    if (celebObj == null)
			    {
			    	return;
			    }
			    
			    RelativeLayout panel_celeb_expand = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_expand, panel_celeb, false);
			    
			    TextView celeb_name = (TextView) panel_celeb_expand.findViewById(R.id.celeb_name);
			    celeb_name.setText(celebObj.name);
			    
			    TextView celeb_quote = (TextView) panel_celeb_expand.findViewById(R.id.celeb_quote);
		        celeb_quote.setText(celebs[i].celeb_quote);
			    
			    ImageView imageView = (ImageView) panel_celeb_expand.findViewById(R.id.celeb_avatar);
		        if (celebObj != null && celebObj.image_url != null && !celebObj.image_url.equals(""))
		        {
		        	String image_url = Tools.getFinalEateryImageURL(celebObj.image_url);
		            Bitmap tmpBitmap=appEx.getImageCache().getGenericImage(image_url);
		            if(tmpBitmap==null)
		            {
		            	appEx.getImageCache().loadImage(image_url, this);
		            }
		            else
		            {
		            	imageView.setImageBitmap(tmpBitmap);
		            }
		        }
				imageView.setTag(R.id.celeb_obj, celebObj);
		        imageView.setOnClickListener(listener);
		        
		        panel_celeb_expand.findViewById(R.id.celeb_arrowup).setTag(eateryobj);
		        panel_celeb_expand.findViewById(R.id.celeb_arrowup).setOnClickListener(listener);
		        // Only the first row keeps its up arrow, so the expanded panel shows one collapse
		        // control.
		        if(i!=0)
		        {
		        	panel_celeb_expand.findViewById(R.id.celeb_arrowup).setVisibility(View.GONE);
		        }
		        
		        panel_celeb.addView(panel_celeb_expand);
		    }
    	}
    
    }
    /**
     * Filters the eateries down to those recommended by any of the given celebrity ids
     */
    public Filter getFilter(final List<Integer> nameId)
    {
    	// Example: ids [4] keep an eatery quoted by celebrities {2, 4} and drop one quoted by {5};
    	// null or empty ids keep the whole list.
    	Filter arrayfilter = new Filter() 
        {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                synchronized (lock)
                {
                    // The filter result replaces displayset; the overridden notifyDataSetChanged
                    // then re-sends the no-results broadcast.
                    if (results.values == null)
                    {
                    	displayset = null;
                    }
                    else
                    {
                    	displayset = (List<EateryObj>) results.values;
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                synchronized (lock)
                {
                    List<EateryObj> tempList = new LinkedList<EateryObj>();
                	// Selected ids go into a map so each quote is checked with one lookup.
                	Map<Integer, Boolean> selectedCeleb = new HashMap<Integer, Boolean>();
                	if (nameId != null)
                	{
	                	for(int id : nameId)
	                	{
	                		selectedCeleb.put(id, true);
	                	}
                	}
                	
                    // Always filters the full list rather than displayset, so successive filters
                    // do not narrow each other.
                    for (EateryObj eateryObj : dataset)
                    {
                    	if (eateryObj.celebs != null)
                    	{
	                    	for(int j=0; j<eateryObj.celebs.length; j++)
	                        {
	                    		if(selectedCeleb.get(eateryObj.celebs[j].celeb_id)!=null) //if it contains, then break out and add into list
	                    		{
	                    			// Setting j to the length ends the loop after the first match,
	                    			// so an eatery is added at most once.
	                    			j = eateryObj.celebs.length;
	                    			tempList.add(eateryObj);
	                    		}
	                        }
                    	}
                    }

                    FilterResults results = new FilterResults();
                    if (nameId == null || nameId.size() <= 0)
                    {
                        results.values = dataset;
                    }
                    else
                    {
                        results.values = tempList;
                    }

                    return results;
                }
            }
        };
        return arrayfilter;
    }//end of filter
}// End of Class
