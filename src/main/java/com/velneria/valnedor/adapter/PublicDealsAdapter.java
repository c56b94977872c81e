/*
 * Supplies the rows of a deal list and keeps them in step with the current deal data. setDataSet
 * replaces the list and broadcasts whether it is empty. getView then fills each row with the
 * deal's name, its redemption state or expiry date, a "new" marker and a thumbnail. setDataSet,
 * getCount, getItem and getView all synchronize on the same lock, so a row is never built while
 * the list is being swapped.
 */
package com.velneria.valnedor.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.object.DealObj;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class PublicDealsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DealObj> dataset = null;
    /**
     * Private lock object shared by every list access in this adapter.
     */
    private Byte lock = new Byte((byte) 0);
    private ApplicationEx appEx = null;
    private View.OnClickListener listener;

    public PublicDealsAdapter(ApplicationEx appEx, View.OnClickListener listener) {
        mInflater = LayoutInflater.from(appEx);
        this.appEx = appEx;
        this.listener = listener;
    }

    /**
     * @param dataset the dataset to set
     */
    public void setDataSet(List<DealObj> dataset) {
        synchronized (lock) {
            this.dataset = dataset;

            // FIRE EVENT FOR NO RESULT UI
            Intent intent = new Intent("EVENT_DEAL_LIST_NORESULTS");
            // getCount takes the same lock again, which Java allows because monitors are
            // reentrant. A null list or an empty list both report zero here, so the extra is true.
            intent.putExtra("DATA_LIST_NORESULTS", getCount() <= 0);
            appEx.sendBroadcast(intent);
        }
    }

    public int getCount() {
        synchronized (lock) {
            return (dataset == null) ? 0 : this.dataset.size();
        }
    }

    public Object getItem(int index) {
        synchronized (lock) {
            return (dataset == null) ? null : this.dataset.get(index);
        }
    }

    public long getItemId(int id) {
        // The row position is used as the id, so ids follow the current list order and are not
        // tied to any deal.
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (lock) {
            Object obj = this.getItem(position);
            if (obj != null) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_mydeals_row, null);
                }

                // Recycled rows keep the state of the deal they showed before. That is why every
                // call resets the background, listener, tag and both visibility branches below.
                convertView.setBackgroundResource(R.drawable.header_bg_sidemenu_style);

                DealObj dealsListObj = (DealObj) obj;

                convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
                // The row's top panel carries the DealObj as its tag, so the shared click listener
                // can find out which deal was tapped.
                convertView.findViewById(R.id.panel_top_background).setTag(dealsListObj);

                TextView deal_name = (TextView) convertView.findViewById(R.id.deal_name);
                deal_name.setText(dealsListObj.deal_name);

                TextView txt_date = (TextView) convertView.findViewById(R.id.eatery_expiredate);
                RelativeLayout panel_redeem = (RelativeLayout) convertView.findViewById(R.id.panel_redeem);

                // A fully redeemed deal takes priority over a non-empty redeemed date. In both
                // redeemed cases the expiry text is hidden and the redeem panel is shown instead.
                if (dealsListObj.fullyredeemed) {
                    panel_redeem.setVisibility(View.VISIBLE);
                    txt_date.setVisibility(View.GONE);                  
                    ((TextView) convertView.findViewById(R.id.text_redeem)).setText(R.string.txt_fullyredeemed);
                    ((ImageView) convertView.findViewById(R.id.icon_redeem)).setImageResource(R.drawable.icon_fullyredeemed);
                } else if (dealsListObj.dateredeemed != null && !dealsListObj.dateredeemed.equals("")) {
                    panel_redeem.setVisibility(View.VISIBLE);
                    txt_date.setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.text_redeem)).setText(R.string.txt_redeemed);
                    ((ImageView) convertView.findViewById(R.id.icon_redeem)).setImageResource(R.drawable.icon_redeemed);
                } else {
                    panel_redeem.setVisibility(View.GONE);
                    txt_date.setVisibility(View.VISIBLE);

                    // Expiry arrives in yyyy-MM-dd form and is reformatted to day, short month
                    // name and year.
                    String date = Tools.formatDateString(dealsListObj.deal_expiry, "yyyy-MM-dd", "dd MMM yyyy");
                    // The formatted date replaces the literal placeholder "DATE" inside the
                    // resource string.
                    String strdate = appEx.getResources().getText(R.string.deal_expiresondate).toString().replace("DATE", date);
                    txt_date.setText(strdate);
                }

                convertView.findViewById(R.id.img_isnew).setVisibility(dealsListObj.isnew ? View.VISIBLE : View.GONE);

                ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                if (dealsListObj.image != null && !dealsListObj.image.equals("")) {
                    String thumbnailURL = Tools.getFinalDealImageURL(dealsListObj.image);
                    Bitmap tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
                    // On a cache miss the row shows the default image, and loadImage is called
                    // with the URL and this adapter.
                    if (tmpBitmap == null) {
                        img_thumbnail.setImageResource(R.drawable.default_eateryimg);
                        appEx.getImageCache().loadImage(thumbnailURL, this);
                    } else {
                        img_thumbnail.setImageBitmap(tmpBitmap);
                    }

                } else
                    img_thumbnail.setImageResource(R.drawable.default_eateryimg);
            }
            // If there is no item at this position, convertView is returned unchanged, and it may
            // be null.
            return convertView;
        }
    }
}
