/*
 * Restyles a CirclePageIndicator by overwriting its inherited radius and colour fields after the
 * superclass constructor has set them.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The page dots of the tour: larger, white on the tour pictures, the current page in full white
 * and the others half transparent.
 */
public class TourGuideCirclePageIndicator extends CirclePageIndicator {

	public TourGuideCirclePageIndicator(Context context) {
		this(context, null);
	}

	public TourGuideCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, for example 8 at density 2.
		radius = 4 * getResources().getDisplayMetrics().density;
		pageColor = Color.argb(0x80, 0xFF, 0xFF, 0xFF);
		selectedColor = Color.WHITE;
	}
}
