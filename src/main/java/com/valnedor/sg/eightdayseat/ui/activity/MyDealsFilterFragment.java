/*
 * Deal filter screen that shows, for location, food type and partner, how many items are selected
 * or "All". The filter state is a DealFilterObj kept in AppCache under "tmpdealfilterObj":
 * onResumeEx reads it (or creates an empty one) and updateUI renders it. Tapping a panel stores
 * the object again with a DATA_SEARCHBY code and opens MyDealsFilterListingFragment. The right
 * button opens MyDealsFilterResultFragment and back opens MyDealsFragment, both through
 * MainFragmentActivity.showMenuView.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velneria.valnedor.common.AppCache;
import com.velneria.valnedor.common.Shared;
import com.velneria.valnedor.object.DealFilterObj;
import com.velneria.valnedor.object.DealObj;
import com.valnedor.sg.eightdayseat.R;

public class MyDealsFilterFragment extends BaseFragment
{
	private String titlename = "Filter";

	private RelativeLayout panel_location = null;
	private RelativeLayout panel_foodtype = null;
	private RelativeLayout panel_partner = null;

	private TextView txt_location_count = null;
	private TextView txt_foodtype_count = null;
	private TextView txt_partner_count = null;

	/**
	 * The filter being edited; it is reloaded from AppCache on every resume, so it is null until
	 * the first onResumeEx.
	 */
	private DealFilterObj tmpdealfilterObj = null;
	static AlertDialog.Builder builder;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.activity_mydeals_filter, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	@Override
	public void initView()
	{
		// Needs the inflated view, so it must run after onCreateView; onActivityCreated calls it.
		mainView = getView();

		mainView.findViewById(R.id.btn_left).setOnClickListener(this);
		mainView.findViewById(R.id.btn_right).setOnClickListener(this);

		panel_location = (RelativeLayout) mainView
				.findViewById(R.id.panel_location);
		panel_location.setOnClickListener(this);

		panel_foodtype = (RelativeLayout) mainView
				.findViewById(R.id.panel_food_type);
		panel_foodtype.setOnClickListener(this);

		panel_partner = (RelativeLayout) mainView
				.findViewById(R.id.panel_partner);
		panel_partner.setOnClickListener(this);

		txt_location_count = (TextView) mainView
				.findViewById(R.id.txt_location_count);
		txt_foodtype_count = (TextView) mainView
				.findViewById(R.id.txt_foodtype_count);
		txt_partner_count = (TextView) mainView
				.findViewById(R.id.txt_partner_count);
		TextView title_txt = (TextView) mainView.findViewById(R.id.title_text);
		title_txt.setText(titlename);
	}

	/**
	 * Each selection field is a comma-separated list: null or "" shows "All", otherwise the count
	 * of tokens. For example, "3,7,12" shows 3, and "3," shows 1 because split drops trailing
	 * empty strings.
	 */
	public void updateUI()
	{
		if (tmpdealfilterObj.locationSelected != null)
		{
			if (tmpdealfilterObj.locationSelected.equals(""))
			{
				txt_location_count.setText("All");
			}
			else
			{
				String[] tokens = tmpdealfilterObj.locationSelected.split(",");
				txt_location_count.setText(tokens.length + "");
			}
		}
		else
		{
			txt_location_count.setText("All");
		}

		if (tmpdealfilterObj.foodtypeSelected != null)
		{
			if (tmpdealfilterObj.foodtypeSelected.equals(""))
			{
				txt_foodtype_count.setText("All");
			}
			else
			{
				String[] tokens = tmpdealfilterObj.foodtypeSelected.split(",");
				txt_foodtype_count.setText(tokens.length + "");
			}
		}
		else
		{
			txt_foodtype_count.setText("All");
		}

		if (tmpdealfilterObj.partnerSelected != null)
		{
			if (tmpdealfilterObj.partnerSelected.equals(""))
			{
				txt_partner_count.setText("All");
			}
			else
			{
				String[] tokens = tmpdealfilterObj.partnerSelected.split(",");
				txt_partner_count.setText(tokens.length + "");
			}
		}
		else
		{
			txt_partner_count.setText("All");
		}
	}

	@Override
	public void onClickEvent(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			onFilterPressed();
			break;
		// The tapped view's tag must hold the DealObj to open in MyDealDetailFragment.
		case R.id.panel_top_background:
			DealObj dealObj = (DealObj) v.getTag();
			BaseFragment newFrag = new MyDealDetailFragment();
			Bundle args = new Bundle();
			args.putInt("btn_left", R.drawable.button_left_menu_style);
			args.putSerializable("DATA_DEAL_OBJ", dealObj);
			newFrag.setArguments(args);
			((MainFragmentActivity) getActivity()).showAppView(newFrag, -1);
			break;
		case R.id.panel_location:
			// Stores the current filter before switching so the listing screen and the next resume
			// work on the same state. The code passed as DATA_SEARCHBY is 2 for location, 4 for
			// food type and 8 for partner.
			AppCache.getInstance().set("tmpdealfilterObj", tmpdealfilterObj);
			AppCache.getInstance().set("DATA_SEARCHBY", 2);
			BaseFragment newfragment = new MyDealsFilterListingFragment();
			MainFragmentActivity main = (MainFragmentActivity)getActivity();
			main.showMenuView(newfragment);
			break;
		case R.id.panel_food_type:
			AppCache.getInstance().set("tmpdealfilterObj", tmpdealfilterObj);
			AppCache.getInstance().set("DATA_SEARCHBY", 4);
			newfragment = new MyDealsFilterListingFragment();
			main = (MainFragmentActivity)getActivity();
			main.showMenuView(newfragment);
			break;
		case R.id.panel_partner:
			AppCache.getInstance().set("tmpdealfilterObj", tmpdealfilterObj);
			AppCache.getInstance().set("DATA_SEARCHBY", 8);
			newfragment = new MyDealsFilterListingFragment();
			main = (MainFragmentActivity)getActivity();
			main.showMenuView(newfragment);
			break;
		}
	}

	@Override
	public void onResumeEx()
	{
		// Hides the partner panel when the shared partner list is empty.
		if (Shared.getInstance().getPartnerList(appEx).size() == 0)
		{
			panel_partner.setVisibility(View.GONE);
		}
		else
		{
			panel_partner.setVisibility(View.VISIBLE);
		}

		// This must come before updateUI, which dereferences the object. Three empty strings mean
		// no filter, so every count shows "All".
		tmpdealfilterObj = (DealFilterObj)AppCache.getInstance().get("tmpdealfilterObj");
		
		if (tmpdealfilterObj == null)
		{
			tmpdealfilterObj = new DealFilterObj("", "", "");
		}

		updateUI();
	}

	@Override
	public void onDestroyEx()
	{
	}

	@Override
	public void onPauseEx()
	{
	}
	
	/**
	 * Shows a new MyDealsFragment instead of popping back; returning true reports the back press
	 * as handled.
	 */
	@Override
    public boolean onBackPressed() {
		BaseFragment newfragment = new MyDealsFragment();
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.showMenuView(newfragment);
		return true;
	}
	
	/**
	 * Opens the results screen through the same menu container.
	 */
	public void onFilterPressed() {
		BaseFragment newfragment = new MyDealsFilterResultFragment();
		MainFragmentActivity main = (MainFragmentActivity)getActivity();
		main.showMenuView(newfragment);
    }
	
	@Override
	public void refresh() {
		
	}

}
