/*
 * Tour screen built on a ViewPager that shows one image for each entry of
 * Shared.getTourImgArray(). A TourGuideCirclePageIndicator follows the pager, and the left button
 * calls MainFragmentActivity.menuClicked. initView creates the adapter once the host activity
 * exists. The adapter inflates a page layout for each position and clears the page's image when
 * the pager destroys it. onDestroyEx detaches the adapter and then drops the fragment's
 * references.
 */
package com.valnedor.sg.eightdayseat.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velneria.valnedor.common.Shared;
import com.velneria.util.AppLog;
import com.velneria.util.Tools;
import com.valnedor.sg.eightdayseat.R;
import com.valnedor.sg.eightdayseat.ui.custom.PageIndicator;
import com.valnedor.sg.eightdayseat.ui.custom.ResizableImageView;
import com.valnedor.sg.eightdayseat.ui.custom.TourGuideCirclePageIndicator;

public class TourFragment extends BaseFragment  {
    
	ViewPager img_slider;	
	TutorialViewPagerAdapter tutorialvpager;
	/**
	 * Holds -1 until getCount first runs, and after that the tour array's length.
	 */
	int NUM_AWESOME_VIEWS = -1;
	PageIndicator mIndicator;

    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
     	return inflater.inflate(R.layout.activity_tutorial, null);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);		
    	initView();
    }

    public void initView() {
	    	
	    mainView = getView();
	    	    
		ImageView btn_navigation = (ImageView)mainView.findViewById(R.id.btn_left); 
		btn_navigation.setBackgroundResource(R.drawable.button_left_menu_style);       
		btn_navigation.setOnClickListener(this);
		    
		TextView title_txt = (TextView)mainView.findViewById(R.id.title_text);
		title_txt.setText(getText(R.string.side_menu_text_tour));      	        		        	
			   
		img_slider = (ViewPager)mainView.findViewById(R.id.tutorial_image_slider);
		// The field has the PageIndicator type, but the view is cast to
		// TourGuideCirclePageIndicator, so the layout must hold that class.
		mIndicator = (TourGuideCirclePageIndicator)mainView.findViewById(R.id.tutorial_indicator);

		tutorialvpager = new TutorialViewPagerAdapter();
		img_slider.setAdapter(tutorialvpager);
		mIndicator.setViewPager(img_slider);
		// The pager keeps the current page plus one page on each side. For example, on page 4 of
		// 6, pages 3 to 5 exist and the others go through destroyItem.
		img_slider.setOffscreenPageLimit(1);
	    
	}
       	
    @Override
	public void onClickEvent(View v) {
		switch(v.getId()){
		
			case R.id.btn_left:
				MainFragmentActivity main = (MainFragmentActivity)getActivity();
	    		main.menuClicked();
				break;
			default:
				break;
		}
	}

    public void onResumeEx()
    {	
    	Tools.displayMemoryStatus("TourActivity");
    }
    
    public void onDestroyEx()
    {
    	// The adapter is detached first, while the pager is still referenced, and the references
    	// are cleared after it.
    	img_slider.setAdapter(null);
    	img_slider = null;
    	tutorialvpager = null;
    }

    public void onPauseEx()
    {
    }

    
	@Override
	public void refresh() {		
	}
    
    //ViewPager Adapter for slide images

    private class TutorialViewPagerAdapter extends PagerAdapter{

        View parentView;
        
        @Override
        public int getCount() {
        	// Reads the array again on each call, so the count follows the current array and keeps
        	// NUM_AWESOME_VIEWS in step.
        	NUM_AWESOME_VIEWS = Shared.getInstance().getTourImgArray().length;
            return NUM_AWESOME_VIEWS;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }


        @SuppressWarnings("deprecation")
		@Override
        public Object instantiateItem(ViewGroup collection, int position) {
        	   	
        	// Overwritten on each call, so this field only holds the page instantiated last.
        	parentView = ((LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_tutorial_imagevpager, null);   
        	
        	AppLog.log("ViewPager Tester..position::"+position);

        	ResizableImageView img = (ResizableImageView) parentView.findViewById(R.id.tutorial_img);
        	// Indexes the same array that getCount measures, so a position below the count points
        	// to a valid image.
        	img.setImageResource(Shared.getInstance().getTourImgArray()[position]);
        	
        	((ViewPager) collection).addView(parentView);
            return parentView;
        }
        
        @Override
        public void destroyItem(View collection, int position, Object object) {

        	AppLog.log("ViewPager destroyItem..");
        	View view = (View)object;
        	ResizableImageView img = (ResizableImageView) view.findViewById(R.id.tutorial_img);
        	// Clears the image before the page leaves the pager, so a destroyed page keeps no
        	// bitmap.
        	img.setImageBitmap(null);
            ((ViewPager) collection).removeView(view);
        }


        @Override
        public Parcelable saveState() {
        	// The pager saves no adapter state, and restoreState ignores whatever it is given.
        	return null;
        }


        @Override
        public void startUpdate(ViewGroup container) {      
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        
        
        @Override
        public void finishUpdate(ViewGroup container) {
        }
                
    }


}
