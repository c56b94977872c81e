/*
 * Lets the user pick celebrities from an indexed, searchable list and shows each pick as a
 * removable pill in a flow layout. onCreate rebuilds earlier picks from the ids cached under
 * "nameId". Row clicks in onClickEvent toggle a pick, and pill clicks undo one. The parallel lists
 * nameList and nameId, the pill views and each row's checked flag change together, so they stay in
 * the same order. Done writes nameId back to the cache, while cancel leaves without storing it.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneria.valnedor.adapter.CelebFavesFilterAdapter;
import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.object.CelebObj;
import com.velneria.util.AppLog;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.AtoZIndexer;
import com.valnedor.sg.eightdayseat.ui.custom.FlowLayout;

import java.util.LinkedList;
import java.util.List;

/**
 *         This activity lets the user select celebrities to filter by.
 */
public class CelebFavesFilterActivity extends BaseActivity implements AtoZIndexer.OnTouchingLetterChangedListener {

	private ListView	mylistview				= null;
	private TextView	overlay					= null;
	private EditText	searchbar_searchtext	= null;

	private AtoZIndexer atozIndexer = null;

	private OverlayThread			overlayThread	= new OverlayThread();
	private CelebFavesFilterAdapter	cffAdapter		= null;
	private FlowLayout				pillLayout		= null;

	/**
	 * Parallel lists: the name at index i belongs to the id at index i and to the pill at child
	 * position i in pillLayout.
	 */
	private List<String>	nameList	= new LinkedList<String>();
	private List<Integer>	nameId		= new LinkedList<Integer>();

	/**
	 * Runs OverlayThread on the main thread to hide the letter overlay after a delay.
	 */
	private Handler	handler	= new Handler()
	{
	};

	/**
	 * Check if any Celeb has been selected, if so, then execute Celeb obj checked=true and creat a TextView pill element
	 * showed in FlowLayout. Setup up EditText and listener
	 * Setup MyListView for filter a correct name
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_celebfavesfilter);

		ImageView btn_left = (ImageView) findViewById(R.id.btn_left);
		btn_left.setBackgroundResource(R.drawable.button_left_cancel2_style);
		btn_left.setOnClickListener(this);

		TextView title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText("Filter");

		ImageView btn_right = (ImageView) findViewById(R.id.btn_right);
		btn_right.setBackgroundResource(R.drawable.button_right_done_style);
		btn_right.setOnClickListener(this);

		pillLayout = (FlowLayout) findViewById(R.id.pill_layout);
		mylistview = (ListView) findViewById(R.id.mylist);
		atozIndexer = (AtoZIndexer) findViewById(R.id.myindexer);
		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		cffAdapter = new CelebFavesFilterAdapter(appEx, this);

		mylistview.setAdapter(cffAdapter);
		mylistview.setTextFilterEnabled(true);
		atozIndexer.setOnTouchingLetterChangedListener(this);
		// Restores earlier picks by checking each adapter row whose id appears in the cached list
		// and giving it a pill, in row order, so the lists and pills start out aligned.
		if ((List<Integer>) AppCache.getInstance().get("nameId") != null) {
			List<Integer> savedIds = (List<Integer>) AppCache.getInstance().get("nameId");
			for (int k = 0; k < cffAdapter.getCount(); k++) {
				for (int f = 0; f < savedIds.size(); f++) {
					final CelebObj celebObj= cffAdapter.getListItems().get(k);
					if (celebObj.id == savedIds.get(f)) {
						
						// Copy of the row position, which the pill's listener uses to uncheck the
						// same row.
						final int index = k;
						celebObj.checked = true;
						nameList.add(celebObj.name);
						nameId.add(celebObj.id);
						TextView text = (TextView) LayoutInflater.from(appEx).inflate(R.layout.celeb_pill, pillLayout, false);
						text.setText(celebObj.name);
						text.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								pillLayout.removeView(arg0);
								removePill(((TextView) arg0).getText().toString());
								cffAdapter.getListItems().get(index).checked = false;
								cffAdapter.notifyDataSetChanged();
							}
						});
						pillLayout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

					}
				}
			}
		}

		searchbar_searchtext = (EditText) findViewById(R.id.searchbar_searchtext);
		searchbar_searchtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Each keystroke re-filters the adapter with the full current text.
				cffAdapter.getFilter().filter(s.toString());
			}

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

		});
	}

	/*
	 * Button click event
	 */
	@Override
	public void onClickEvent(View v) {
		AppLog.log("onClickEvent::" + v.getId());
		switch (v.getId()) {
		// Taken when the clicked view's id equals the row layout's resource id; the row carries
		// the name, id and list position as tags.
		case R.layout.celeb_fave_filter_row:
			
			String celeb_name = (String) v.getTag(R.id.celeb_name);
			int celeb_Id = (Integer) v.getTag(R.id.celeb_id);	
			final int row_Id = (Integer) v.getTag(R.id.listitem_position);
		
			// A name that is already picked means the click deselects: the pill at the same index
			// g is removed, both lists drop their entry and the row is unchecked, and return skips
			// adding a new pill.
			for (int g = 0; g < nameList.size(); g++) {
				if (nameList.get(g).toString().equals(celeb_name)) {
					
					pillLayout.removeViewAt(g);
					nameList.remove(nameList.get(g));
					// Passing the Integer object calls remove(Object), which removes the first
					// equal value rather than the element at an index.
					nameId.remove(nameId.get(g));
					cffAdapter.getListItems().get(row_Id).checked = false;
					cffAdapter.notifyDataSetChanged();
					return;
				}

			}
			
			TextView text = (TextView) LayoutInflater.from(appEx).inflate(R.layout.celeb_pill, pillLayout, false);
			text.setText(celeb_name.toString());	
			// The row position is stored on the pill so its listener can uncheck the same row.
			text.setTag(row_Id);
			
			text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					int row_id = (Integer) arg0.getTag();
					pillLayout.removeView(arg0);
					removePill(((TextView) arg0).getText().toString());
					cffAdapter.getListItems().get(row_id).checked = false;
					cffAdapter.notifyDataSetChanged();
				}
			});
			
			// Pill, name and id are appended together, which keeps the pill child index equal to
			// the list index that removeViewAt relies on above.
			pillLayout.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			nameList.add(celeb_name);
			nameId.add(celeb_Id);
			cffAdapter.getListItems().get(row_Id).checked = true;
			cffAdapter.notifyDataSetChanged();
			break;			

		case R.id.btn_left:
			overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			onBackPressed();
			break;
		case R.id.btn_right:
			// The whole cache is cleared before the chosen ids are stored, so the next onCreate
			// restores exactly this selection.
			AppCache.getInstance().clear();

			AppCache.getInstance().set("nameId", nameId);
			overridePendingTransition(R.anim.hold, R.anim.slide_out_to_bottom);
			onBackPressed();

			break;
		}
	}

	/**
	 * @param celeb_name
	 * 
	 * Remove selected pill from the list
	 */
	public void removePill(String celeb_name) {
		// Removes only the first entry with this name, plus its id at the same index; a name that
		// is not found leaves both lists unchanged.
		for (int g = 0; g < nameList.size(); g++) {
			if (nameList.get(g).toString().equals(celeb_name)) {
				nameList.remove(nameList.get(g));
				nameId.remove(nameId.get(g));
				break;
			}
		}
	}

	
	@Override
	public void onResumeEx() {
	}

	@Override
	public void onDestroyEx() {
	}

	@Override
	public void onPauseEx() {
	}
	
	@Override
	public void onTouchingLetterChanged(String s) {
		// Only the first character is used; a negative position means no row matches, and then the
		// list and overlay are left as they are.
		int position = cffAdapter.getPositionForLetter(s.charAt(0));
		if (position >= 0) {
			mylistview.setSelection(position);
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide before posting a new one restarts the 1500 ms timer, so
			// touches at 0 ms and 1000 ms hide the overlay at 2500 ms.
			handler.removeCallbacks(overlayThread);
			handler.postDelayed(overlayThread, 1500);
		}
	}

	private class OverlayThread implements Runnable {

		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
}
