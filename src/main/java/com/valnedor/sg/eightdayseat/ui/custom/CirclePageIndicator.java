/*
 * Draws page dots for a ViewPager and keeps them in step with it. setViewPager makes this view the
 * pager's page change listener, so a caller that also needs page events must register through
 * setOnPageChangeListener. This view forwards every page event to that listener. currentPage
 * changes when the pager selects a page or setCurrentItem is called, and each change redraws the
 * row.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the bound pager, centred in the view; the current page's dot is
 * filled with the selected colour.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private ViewPager viewPager = null;
	private ViewPager.OnPageChangeListener listener = null;
	private int currentPage = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float radius;
	protected int pageColor = Color.rgb(0xCC, 0xCC, 0xCC);
	protected int selectedColor = Color.rgb(0x66, 0x66, 0x66);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Takes the pager's single listener slot, so a listener set on the pager before this is
		// replaced.
		viewPager.setOnPageChangeListener(this);
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// A pager must be set first, since viewPager is used without a null check.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	/**
	 * The bound pager's page count, 0 when there is no pager or adapter.
	 */
	private int getPageCount() {
		if (viewPager == null || viewPager.getAdapter() == null)
			return 0;
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets 4 radii of width, its diameter plus one diameter of gap, e.g. 5 pages at 3
		// dp on density 2 give 5 * 24 = 120 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + getPageCount() * 4 * radius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 4 * radius);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		float step = 4 * radius;
		// Centres the row: the first dot's centre sits half a step into the leftover space, e.g.
		// width 200, no padding and 5 dots of step 24 give 40 + 12 = 52.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2 + step / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == currentPage ? selectedColor : pageColor);
			canvas.drawCircle(left + i * step, cy, radius, paint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Passed on unchanged; this view draws no scroll offset, only the selected page.
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
