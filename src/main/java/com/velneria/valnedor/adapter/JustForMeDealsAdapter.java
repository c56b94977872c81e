/*
 * Lists the user's deals. Each row shows the name, a redemption status or expiry date, a new
 * marker and a thumbnail taken from the app's image cache. setDataSet swaps in the list and
 * broadcasts whether it is empty, and getView builds rows from it. Clicks on a row's top panel go
 * to the supplied listener, with the deal object as the panel's tag. The lock monitor guards the
 * dataset across these calls.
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
import com.velneria.valnedor.object.JustForMeDealObj;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;

import java.util.List;

public class JustForMeDealsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<JustForMeDealObj> dataset = null;
	private Byte lock = new Byte((byte) 0);
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;

	public JustForMeDealsAdapter(ApplicationEx appEx, View.OnClickListener listener) {
		mInflater = LayoutInflater.from(appEx);
		this.appEx = appEx;
		this.listener = listener;
	}

	public void setDataSet(List<JustForMeDealObj> dataset) {
		synchronized (lock) {
			AppLog.log("dataset.siz()::" + (dataset != null ? dataset.size() : "0"));
			this.dataset = dataset;

			// Receivers learn whether the new list is empty: the extra is true for a null or
			// zero-length list.
			Intent intent = new Intent("EVENT_DEAL_LIST_NORESULTS");
			intent.putExtra("DATA_LIST_NORESULTS", getCount() <= 0);
			appEx.sendBroadcast(intent);
		}
	}

	@Override
	public int getCount() {
		synchronized (lock) {
			return (dataset == null ? 0 : dataset.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (dataset == null ? null : (Object) dataset.get(index));
		}
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			Object obj = getItem(position);
			if (obj == null)
				return convertView;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_mydeals_row, null);
			}
			// The side-menu header background is set on every row, new or recycled.
			convertView.setBackgroundResource(R.drawable.header_bg_sidemenu_style);
			JustForMeDealObj dealsListObj = (JustForMeDealObj) obj;

			convertView.findViewById(R.id.panel_top_background).setOnClickListener(listener);
			convertView.findViewById(R.id.panel_top_background).setTag(dealsListObj);

			TextView deal_name = (TextView) convertView.findViewById(R.id.deal_name);
			deal_name.setText(dealsListObj.deal_name);

			TextView txt_date = (TextView) convertView.findViewById(R.id.eatery_expiredate);

			RelativeLayout panel_redeem = (RelativeLayout) convertView.findViewById(R.id.panel_redeem);

			// Fully redeemed comes first. Only a deal that is neither fully redeemed nor has a
			// redeemed date shows the expiry date instead of the redeem panel.
			if (dealsListObj.fullyredeemed) {
				panel_redeem.setVisibility(View.VISIBLE);
				txt_date.setVisibility(View.GONE);
				((TextView) convertView.findViewById(R.id.text_redeem)).setText(R.string.txt_fullyredeemed);
				((ImageView) convertView.findViewById(R.id.icon_redeem)).setImageResource(R.drawable.icon_fullyredeemed);
			} else {
				// A null or empty dateredeemed counts as not redeemed.
				if (dealsListObj.dateredeemed != null && !dealsListObj.dateredeemed.equals("")) {
					panel_redeem.setVisibility(View.VISIBLE);
					txt_date.setVisibility(View.GONE);
					((TextView) convertView.findViewById(R.id.text_redeem)).setText(R.string.txt_redeemed);
					((ImageView) convertView.findViewById(R.id.icon_redeem)).setImageResource(R.drawable.icon_redeemed);
				} else {
					panel_redeem.setVisibility(View.GONE);
					txt_date.setVisibility(View.VISIBLE);
					// Reformats the expiry from year-month-day to day, short month name and year,
					// then puts it where "DATE" appears in the deal_expiresondate text.
					final String date = Tools.formatDateString(dealsListObj.deal_expiry, "yyyy-MM-dd", "dd MMM yyyy");
					String strdate = appEx.getResources().getText(R.string.deal_expiresondate).toString().replace("DATE", date);
					txt_date.setText(strdate);
				}
			}

			convertView.findViewById(R.id.img_isnew).setVisibility(dealsListObj.isnew ? View.VISIBLE : View.GONE);

			ImageView img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			Bitmap tmpBitmap;
			// A cached bitmap is shown at once. On a cache miss the default image is shown and
			// loadImage starts with this adapter, so the placeholder stays until a later getView
			// finds the bitmap cached. Deals with no image name always get the default.
			if (dealsListObj.image != null && !dealsListObj.image.equals("")) {
				String thumbnailURL = Tools.getFinalDealImageURL(dealsListObj.image);
				tmpBitmap = appEx.getImageCache().getGenericImage(thumbnailURL);
				if (tmpBitmap == null) {
					img_thumbnail.setImageResource(R.drawable.default_eateryimg);
					appEx.getImageCache().loadImage(thumbnailURL, this);
				} else {
					img_thumbnail.setImageBitmap(tmpBitmap);
				}
			} else {
				img_thumbnail.setImageResource(R.drawable.default_eateryimg);
			}

			return convertView;
		}
	}
}
