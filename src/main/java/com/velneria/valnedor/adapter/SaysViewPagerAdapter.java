/*
 * Feeds a ViewPager with cards of up to MAXCONTENTS (10) "says" entries, fetched once when the
 * adapter is constructed. instantiateItem inflates a new view for every page, fills it, adds it to
 * the container and returns that view as the page key. isViewFromObject and destroyItem rely on
 * that key being the view itself. Each card carries its object as a tag for the shared click
 * listener. getPageWidth lets the next card show at the edge.
 */
package com.velneria.valnedor.adapter;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velneria.valnedor.api.ContentAPIManager;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.object.EightDaysSaysObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;

import java.util.List;

public class SaysViewPagerAdapter extends PagerAdapter {

    private int MAXCONTENTS = 10;
    List<EightDaysSaysObj> contentList = null;
    private Byte LOCK = new Byte((byte) 0);
    LayoutInflater inflater = null;
    View.OnClickListener listener = null;
    private ApplicationEx appEx;

    public SaysViewPagerAdapter(ApplicationEx appEx, View.OnClickListener listener) {
        this.appEx = appEx;
        // The list is assigned only here, so later changes in ContentAPIManager do not show up in
        // this adapter.
        contentList = ContentAPIManager.getInstance(appEx).getEightDaysSaysList(MAXCONTENTS);
        inflater = LayoutInflater.from(appEx);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        synchronized (LOCK) {
            // When the list is null the adapter reports zero pages, so the pager requests no
            // positions.
            return contentList == null ? 0 : contentList.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        synchronized (LOCK) {
            EightDaysSaysObj eateryObj = contentList.get(position);

            View parentView = inflater.inflate(R.layout.row_8days_feeds_says, null);
            parentView.setId(R.layout.row_8days_feeds_says);
            // The entry object rides on the card's tag, so the click listener can tell which card
            // was tapped.
            parentView.setTag(eateryObj);
            parentView.setOnClickListener(listener);

            TextView tv_name = (TextView) parentView.findViewById(R.id.eatery_name);
            tv_name.setText(eateryObj.eatery_name);

            TextView eatery_time = (TextView) parentView.findViewById(R.id.eatery_time);
            eatery_time.setText(eateryObj.eatery_desc_date);

            TextView sayTextView = (TextView) parentView.findViewById(R.id.eatery_desc);
            
            // A coloured bold label is put in front of the description. The whole string is then
            // parsed by Html.fromHtml, so any markup inside eatery_desc is interpreted as well.
            String processedText = "<font color='#e94f69'><b>8 DAYS SAYS</b></font> " + eateryObj.eatery_desc;
            sayTextView.setText(Html.fromHtml(processedText), TextView.BufferType.SPANNABLE);
                        
            ResizableImageView img_eatery = (ResizableImageView) parentView.findViewById(R.id.eatery_image);
            AppLog.log("image::" + eateryObj.image);
            if (eateryObj.image != null && !eateryObj.image.equals("")) {
                String thumbnailURL = Tools.getFinalEateryImageURL(eateryObj.image);
                Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
                // On a cache miss the card shows the feed placeholder, and loadImage is handed the
                // image view itself.
                if (tmpBitmap == null) {
                    img_eatery.setImageResource(R.drawable.default_eateryimg_feed);
                    appEx.getImageCache().loadImage(thumbnailURL, img_eatery);
                } else {
                    img_eatery.setImageBitmap(tmpBitmap);
                }
            } else
                img_eatery.setImageResource(R.drawable.default_eateryimg_feed);

            parentView.findViewById(R.id.eatery_ispick).setVisibility(eateryObj.is8dayspick ? View.VISIBLE : View.GONE);

            collection.addView(parentView);
            return parentView;
        }
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 90% of the pager width, leaving the remaining 10% to show part of the
        // neighbouring card.
        return 0.90f;
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
        View view = (View) o;
        ResizableImageView img_eatery = (ResizableImageView) view.findViewById(R.id.eatery_image);
        // The bitmap is cleared before the view is removed, so the discarded page no longer holds
        // a reference to it.
        img_eatery.setImageBitmap(null);

        ((ViewPager) collection).removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager stores no adapter state.
        return null;
    }
}
