/*
 * A ViewPager that watches each drag and, once it has moved more than 100 pixels sideways and
 * further across than down, asks its parents to stop intercepting touches until the finger lifts,
 * so an enclosing scroll container cannot take over a horizontal page swipe.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/**
	 * Touch point of the last ACTION_DOWN, which each move is measured against; for example, down
	 * at x 50 and a move to x 170 gives diffX 120, past the threshold.
	 */
	float x = 0, y = 0;
	boolean isIntercept = false;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = ev.getX();
					y = ev.getY();
					break;
				case MotionEvent.ACTION_MOVE: {
					float diffY = Math.abs(ev.getY() - y);
					float diffX = Math.abs(ev.getX() - x);
					// A clear horizontal swipe keeps parents from stealing the gesture
					if (diffX > 100 && diffX > diffY) {
						// isIntercept makes the disallow request only once per gesture instead of
						// on every move event.
						if (!isIntercept) {
							requestDisallowInterceptTouchEvent(true);
							isIntercept = true;
						}
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					isIntercept = false;
					requestDisallowInterceptTouchEvent(false);
					break;
			}
		} catch (Exception e) {

		}
		return super.onTouchEvent(ev);
	}

}
