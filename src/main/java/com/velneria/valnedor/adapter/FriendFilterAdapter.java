/*
 * Shows friend rows with a Facebook profile picture, a name and a tick for the checked flag, and
 * narrows the rows by text filtering. setDataSet sets both the full dataset and displayset, which
 * getCount, getItem and getView read. The Filter builds a narrowed list from dataset and swaps it
 * in as displayset. Row clicks go to the supplied listener, which can read the friend id, name and
 * dataset index from the row's tags.
 */
package com.velneria.valnedor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.velneria.valnedor.application.ApplicationEx;
import com.velneria.valnedor.object.FriendObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;

import java.util.LinkedList;
import java.util.List;

public class FriendFilterAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private ApplicationEx appEx = null;
	private View.OnClickListener listener = null;
	private List<FriendObj> dataset = null;
	private List<FriendObj> displayset = null;
	private Byte lock = new Byte((byte) 0);
	private ImageView img_tick = null;

	public FriendFilterAdapter(ApplicationEx appEx, View.OnClickListener listener) {
		this.appEx = appEx;
		this.listener = listener;
		mInflater = LayoutInflater.from(appEx);
	}

	public void setDataSet(boolean bRender, List<FriendObj> jsonObjList) {
		synchronized (lock) {
			this.dataset = jsonObjList;
			// Both fields point to the same list until a filter result replaces displayset.
			this.displayset = dataset;
			if (bRender)
				notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		synchronized (lock) {
			return (displayset == null ? 0 : displayset.size());
		}
	}

	@Override
	public Object getItem(int index) {
		synchronized (lock) {
			return (displayset == null ? null : (Object) displayset.get(index));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		synchronized (lock) {
			View view = null;
			Object obj = getItem(position);
			if (obj == null)
				return view;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.friend_filter_row, null);
			}

			// Every row gets this id, letting the shared listener tell these rows apart from other
			// views it handles.
			convertView.setId(R.layout.friend_filter_row);
			convertView.setOnClickListener(listener);

			final FriendObj itemObj = (FriendObj) obj;

			ImageView img_tick = (ImageView) convertView.findViewById(R.id.img_tick);
			TextView friend_name = (TextView) convertView.findViewById(R.id.friend_name_text);
			if (itemObj.checked) {
				img_tick.setVisibility(View.VISIBLE);
			} else {
				img_tick.setVisibility(View.GONE);
			}

			try {
				friend_name.setText(itemObj.name);
				ProfilePictureView profilePictureView = (ProfilePictureView) convertView.findViewById(R.id.friend_avatar);
				profilePictureView.setProfileId(itemObj.id);

				convertView.setTag(R.id.friend_id, itemObj.id);
				convertView.setTag(R.id.friend_name, itemObj.name);
				// The stored index is the friend's place in the full dataset, not in displayset,
				// so it stays correct while the view is filtered.
				convertView.setTag(R.id.listitem_position, dataset.indexOf(itemObj));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the display index of the first friend whose name starts with exactly this character,
	 * matched case-sensitively. '#', no match or a thrown exception all give 0.
	 */
	public int getPositionForLetter(char character) {
		synchronized (lock) {
			try {
				if (character == '#')
					;
				else if (displayset != null) {
					for (int i = 0; i < displayset.size(); i++) {
						FriendObj obj = displayset.get(i);
						if (obj.name.toCharArray()[0] == character) {
							return i;
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	}

	public Filter getFilter() {
		return new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				synchronized (lock) {
					// A null result leaves displayset null, so getCount reports 0.
					if (results.values == null)
						displayset = null;
					else
						displayset = (LinkedList<FriendObj>) results.values;
					notifyDataSetChanged();
				}
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				synchronized (lock) {
					List<FriendObj> tempList = new LinkedList<FriendObj>();
					try {
						// A friend matches when the lowercased name contains the lowercased
						// constraint, and names shorter than the constraint are skipped. For
						// example, "al" matches "Alan" but not "A".
						for (int i = 0; i < dataset.size(); i++)
							if (constraint.length() <= dataset.get(i).name.length() && (dataset.get(i).name.toString().toLowerCase()).contains(constraint.toString().toLowerCase()))
								tempList.add(dataset.get(i));
					} catch (Exception e) {
						AppLog.log("Exception" + ": " + e);
					}

					FilterResults results = new FilterResults();
					results.values = tempList;
					return results;
				}
			}
		};
	}

	public List<FriendObj> getListItems() {
		return dataset;
	}
}
