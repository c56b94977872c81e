/*
 * Binds eateries to full list rows showing name, distance, recommendation count, address, food
 * types, price, badges and a thumbnail. Each row also has an optional celebrity panel, shown
 * collapsed as avatars or expanded as names and quotes. The caller supplies the list through
 * sortDataSet; the name filter then replaces displayList while dataset keeps the full list, both
 * guarded by one lock. Expanded eateries are kept in eateryMap and toggled through expandEatery
 * and collapseEatery, while the shared click listener reads the eatery or celebrity from tags on
 * the clicked views. Every data change also broadcasts whether the shown list is empty.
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
import com.velneria.valnedor.object.CelebObj;
import com.velneria.valnedor.object.CelebQuoteObj;
import com.velneria.valnedor.object.EateryObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CheckInAdapter extends BaseAdapter
{
	private LayoutInflater mInflater = null;

	private List<EateryObj> dataset = null;
	private List<EateryObj> displayList = null;

	private Byte lock = new Byte((byte) 0);
	private ApplicationEx appEx = null;
	private Map<Integer, String> foodtypeMap = null;
	private Map<Integer, String> priceMap = null;
	private View.OnClickListener listener = null;
	/**
	 * Ids of eateries whose celebrity panel is expanded; only presence of a key matters, and
	 * absence means collapsed.
	 */
	private Map<Long, Boolean> eateryMap  = null;
	/**
	 * Celebrity details by celebrity id, used to turn each eatery's celebrity quotes into names
	 * and images.
	 */
	Map<Integer, CelebObj> celebMap = null;
	
	/**
	 * Marks the eatery as expanded and rebinds rows so getView builds the expanded panel for it.
	 */
	public void expandEatery(long eatery_id){
		eateryMap.put(eatery_id, true);
		notifyDataSetChanged();
	}
	
	public void collapseEatery(long eatery_id){
		eateryMap.remove(eatery_id);
		notifyDataSetChanged();
	}

	public CheckInAdapter(ApplicationEx appEx, View.OnClickListener listener)
	{
		super();
		mInflater = LayoutInflater.from(appEx);
		this.appEx = appEx;
		this.listener = listener;
		foodtypeMap = Shared.getInstance().getFoodTypeMap(appEx);
		priceMap = Shared.getInstance().getPriceMap(appEx);
		celebMap = Shared.getInstance().getCelebMap(appEx);
		displayList = new LinkedList<EateryObj>();		
		eateryMap = new HashMap<Long, Boolean>();
	}

	/**
	 * Uses the caller's list as both the full and the shown list, which drops any active filter.
	 */
	public void sortDataSet(int sortby, List<EateryObj> dataset)
	{
		synchronized (lock)
		{
			this.dataset = dataset;
			this.displayList = this.dataset;
			notifyDataSetChanged();
		}
	}
	/**
	 * Broadcasts EVENT_LIST_NORESULTS with DATA_LIST_NORESULTS set to true when the shown list is
	 * empty or null, then lets the base class redraw. Every data change in this class passes
	 * through here.
	 */
	public void notifyDataSetChanged(){
		Intent intent=new Intent("EVENT_LIST_NORESULTS");		
		intent.putExtra("DATA_LIST_NORESULTS", getCount() <= 0);		
		appEx.sendBroadcast(intent);
		super.notifyDataSetChanged();
	}
	/**
	 * Joins the names of the given food type ids with ", " and skips ids that have no name or an
	 * empty one, so ids naming Noodles and Seafood give "Noodles, Seafood". A null array gives
	 * "-"; an empty array, or one with only unknown ids, gives "", which getView uses to hide the
	 * label.
	 */
	private String getFoodTypeStr(int[] foodtype)
	{
		String strfoodtype = "";
		if (foodtype == null)
		{
			return "-";
		}
		else
		{
			for(int i =0;i<foodtype.length;i++){				
				String tmp =foodtypeMap.get(foodtype[i]);
				if(tmp !=null && !tmp.equals("")){
					strfoodtype+=((strfoodtype.equals(""))?"" : ", ")+tmp;
				}
			}
		}
		return strfoodtype;
	}

	public int getCount()
	{
		synchronized (lock)
		{
			return (displayList == null) ? 0 : displayList.size();
		}
	}

	public Object getItem(int position)
	{
		synchronized (lock)
		{
			return (displayList == null) ? null : displayList.get(position);
		}
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		synchronized (lock)
		{						
			Object so = getItem(position);

			if (so == null)
				return convertView;

			
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.list_eatery_row_full, null);
				
			EateryObj eateryObj = (EateryObj) so;
			
			//TOP PANEL BACKGROUND - clickable area
			convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
			// The tag is the whole eatery object, so the click listener receives the eatery
			// itself.
			convertView.findViewById(R.id.panel_top_background).setTag(eateryObj);//EATERY OBJECT
			
			//CELEB 
			LinearLayout panel_celeb = (LinearLayout) convertView.findViewById(R.id.panel_celeb);			
		
			// With no celebrities the panel is hidden and the top panel uses panel_bg_white_style;
			// otherwise it switches to the top style that sits above the celebrity panel.
			if(eateryObj.celebs == null){
				panel_celeb.setVisibility(View.GONE);
				convertView.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white_style);
			}else{
				//EXPAND OR COLLAPSE CELEB PANEL DEPENDING ON THE CURRENT STATE
				panel_celeb.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.panel_top_background).setBackgroundResource(R.drawable.panel_bg_white_top_style);					
				// Recycled row views still hold old panel children, so both panel builders clear
				// the panel first and rebuild it from the state in eateryMap.
				if(eateryMap.get(eateryObj.id) == null)
					collapseCelebPanel(panel_celeb, eateryObj,eateryObj.celebs);
				else
					expandCelebPanel(panel_celeb, eateryObj,eateryObj.celebs);
			}		
			
			TextView lbl_name = (TextView) convertView.findViewById(R.id.eatery_name);
			lbl_name.setText(eateryObj.eatery_name);
			
			TextView lbl_distance = (TextView) convertView.findViewById(R.id.eatery_distance);
			lbl_distance.setText(Tools.formatDistance(eateryObj.distance));
			
			TextView lbl_recommendations = (TextView) convertView.findViewById(R.id.eatery_recommendations);
			lbl_recommendations.setText(eateryObj.recommendations+"");
			lbl_recommendations.setOnClickListener(listener);
			
			TextView lbl_recommendations_label= (TextView) convertView.findViewById(R.id.eatery_recommendations_label);
			// Adds the plural only above 1: counts of 0 and 1 give " Recommendation", and 2 gives
			// " Recommendations".
			lbl_recommendations_label.setText(" Recommendation"+(eateryObj.recommendations> 1?"s":""));
			lbl_recommendations_label.setOnClickListener(listener);
			
			TextView lbl_address= (TextView) convertView.findViewById(R.id.eatery_address);
			lbl_address.setText(eateryObj.address);
			
			TextView lbl_foodtype= (TextView) convertView.findViewById(R.id.eatery_foodtype);
			if(getFoodTypeStr(eateryObj.foodtypes).equals("")){
				lbl_foodtype.setVisibility(View.GONE);
			}else{
				lbl_foodtype.setVisibility(View.VISIBLE);
				lbl_foodtype.setText(getFoodTypeStr(eateryObj.foodtypes));
			}
			
			TextView lbl_price= (TextView) convertView.findViewById(R.id.eatery_price);
			// A price id missing from the map yields null, which TextView shows as empty; "-"
			// appears only when there is no map at all.
			lbl_price.setText(priceMap != null ? priceMap.get(eateryObj.price_id) :"-");
																
			convertView.findViewById(R.id.img_ispick).setVisibility( eateryObj.is8dayspick ? View.VISIBLE : View.GONE);
			
			convertView.findViewById(R.id.eatery_icons).setVisibility(eateryObj.isreview ? View.VISIBLE : View.GONE);
			convertView.findViewById(R.id.eatery_icons2).setVisibility(eateryObj.isnewnnoted ? View.VISIBLE : View.GONE);
			
			
				
			// Thumbnail binding is wrapped so that any exception is logged and the row is still
			// returned with its other fields set.
			try
			{	
				ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.eatery_image);
				AppLog.log("img_thumbnail:"+img_thumbnail);										
				if (eateryObj.thumbnail != null && !eateryObj.thumbnail.equals(""))
				{
					String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.thumbnail);
					AppLog.log("thumbnailURL:"+thumbnailURL);
					Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);					
					if (tmpBitmap == null)
					{
						img_thumbnail.setImageResource(R.drawable.default_eateryimg);
						appEx.getImageCache().loadImage(thumbnailURL, this);
					}
					else
					{
						img_thumbnail.setImageBitmap(tmpBitmap);
					}
				
				}
				else
				{
					img_thumbnail.setImageResource(R.drawable.default_eateryimg);
				}

				
			}
			catch(Exception e)
			{
				AppLog.log("Exception::"+e);
			}
			
			AppLog.log("done...");
		}	
		return convertView;
	}

	public Filter getFilter()
	{
		return new Filter()
		{

			@Override
			protected void publishResults(CharSequence query, FilterResults filterResults)
			{
				AppLog.log("publishResults:");				
				synchronized (lock)
				{
					AppLog.log("publishResults:"+filterResults.values);
					if (filterResults.values == null)
						displayList = null;
					else
						displayList = (LinkedList<EateryObj>) filterResults.values;

					notifyDataSetChanged();
				}

			}

			@Override
			protected FilterResults performFiltering(CharSequence query)
			{
				AppLog.log("performFiltering:"+query+".");
				synchronized (lock)
				{
					// when no filter string is specified, set original set to display
					if (query == null || query.equals(""))
					{
						FilterResults filterResults = new FilterResults();
						filterResults.values = dataset;
						return filterResults;
					}
					else 
					{
						List<EateryObj> tempList = new LinkedList<EateryObj>();
						// A null or empty full list gives an empty result, which publishResults
						// turns into an empty shown list and a no-results broadcast.
						if (dataset != null && dataset.size() > 0)
						{
							for (int i = 0; i < dataset.size(); i++)
							{
								if ( dataset.get(i).eatery_name.toLowerCase().contains(query.toString().toLowerCase())) 
								{
									tempList.add(dataset.get(i));
								}
							}
						}
						FilterResults filterResults = new FilterResults();
						filterResults.values = tempList;					
						return filterResults;
					}
				}
			}

		};
	}
	// Each celeb panel - clickable to collapse/expand celeb panel
	private void collapseCelebPanel(LinearLayout panel_celeb,EateryObj eateryobj, CelebQuoteObj[] celebs){		
		panel_celeb.removeAllViews();
		// The collapsed row is inflated against panel_celeb without attaching, so it takes that
		// parent's layout params, and is added explicitly below.
		RelativeLayout panel_celeb_collapse = (RelativeLayout) mInflater.inflate(R.layout.row_celeb_fave_collapse,
				panel_celeb, false);
		
		// eatery as the tag of the arrow
		panel_celeb.addView(panel_celeb_collapse);
		// The arrow carries the eatery so the listener knows which eatery to expand.
		panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setTag(eateryobj);
		panel_celeb_collapse.findViewById(R.id.celeb_arrowdown).setOnClickListener(listener);
		
		LinearLayout panel_celeb_avatar = (LinearLayout)panel_celeb_collapse.findViewById(R.id.panel_celeb_avatar);
		if(celebs == null)
			return;
		CelebObj celebObj = null;
		// Each avatar is inserted at index 0, so celebrities A, B, C show as C, B, A. The loop
		// stops at the first celebrity missing from celebMap and keeps the avatars already added;
		// a null celebMap stops it at the first celebrity.
		for(int i = 0; i < celebs.length; i++){	
			 celebObj = (celebMap != null ? celebMap .get(celebs[i].celeb_id): null);
			AppLog.log("celebObj valid? : " + (celebObj == null ? "NO" : "YES"));
			if(celebObj == null){
				return; // no celeb found
			}				
				
			
			ImageView imageView = (ImageView) LayoutInflater.from(appEx).inflate(R.layout.celeb, panel_celeb_avatar,false);							
			imageView.setOnClickListener(listener);
			imageView.setTag(R.id.celeb_obj, celebObj);
			panel_celeb_avatar.addView(imageView,0);		

			//get image			
			if(celebObj.image_url != null && !celebObj.image_url.equals("")){
				
				String image_url= Tools.getFinalEateryImageURL(celebObj.image_url);
							
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
				// On a cache miss the avatar keeps the layout's default image, and the cache is
				// asked to load it with this adapter passed along.
				if (tmpBitmap == null)				
					appEx.getImageCache().loadImage(image_url, this);				
				else								
					imageView.setImageBitmap(tmpBitmap);
			}
			
		}		
	}
	
	/**
	 * Builds one expanded row per celebrity, in array order, with name, quote and avatar, and
	 * stops at the first celebrity missing from celebMap, keeping rows already added.
	 */
	private void expandCelebPanel(LinearLayout panel_celeb, EateryObj eateryobj,CelebQuoteObj[] celebs){
		panel_celeb.removeAllViews();
		if(celebs == null)
			return;
		
		CelebObj celebObj = null;
		for(int i = 0; i < celebs.length; i++){

			celebObj = celebMap .get(celebs[i].celeb_id);			
			if(celebObj == null)
				return; // no celeb found

			RelativeLayout panel_celeb_expand = (RelativeLayout) LayoutInflater.from(appEx).inflate(R.layout.row_celeb_fave_expand, panel_celeb, false);								
			TextView celeb_name = (TextView) panel_celeb_expand.findViewById(R.id.celeb_name);
			celeb_name.setText(celebObj.name);
			
			TextView celeb_quote = (TextView) panel_celeb_expand.findViewById(R.id.celeb_quote);
			celeb_quote.setText(celebs[i].celeb_quote);

			
			ImageView imageView = (ImageView) panel_celeb_expand.findViewById(R.id.celeb_avatar);
			//get image			
			if(celebObj != null && celebObj.image_url != null && !celebObj.image_url.equals("")){
				
				String image_url= Tools.getFinalEateryImageURL(celebObj.image_url);
							
				Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(image_url);
				if (tmpBitmap == null)				
					appEx.getImageCache().loadImage(image_url, this);				
				else								
					imageView.setImageBitmap(tmpBitmap);
			}
			
			// The avatar carries the celebrity under the celeb_obj key, as the collapsed avatars
			// do, so the listener handles taps in both layouts the same way.
			imageView.setTag(R.id.celeb_obj, celebObj);
			imageView.setOnClickListener(listener);
			
			// The eatery tag tells the listener which eatery to collapse when the arrow is
			// tapped.
			panel_celeb_expand.findViewById(R.id.celeb_arrowup).setTag(eateryobj);// EATERY OBJECT
			panel_celeb_expand.findViewById(R.id.celeb_arrowup).setOnClickListener(listener);
			
			// only the first celeb keeps the collapse arrow
			if(i!=0)
				panel_celeb_expand.findViewById(R.id.celeb_arrowup).setVisibility(View.GONE);
			panel_celeb.addView(panel_celeb_expand);			
		}
	}
}
