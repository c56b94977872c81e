/*
 * Measures an image at the width its parent offers and gives it a height scaled by the drawable's
 * intrinsic aspect ratio.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that takes the width it is given and a height that keeps the picture's aspect
 * ratio.
 */
public class ResizableImageView extends ImageView {
	public ResizableImageView(Context context) {
		super(context);
	}

	public ResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no drawable, no intrinsic width or an unspecified width there is nothing to scale
		// by, so the ImageView measures as usual.
		if (d != null && d.getIntrinsicWidth() > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer math truncates: a 640x480 picture at width 300 gives 300*480/640 = 225.
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
