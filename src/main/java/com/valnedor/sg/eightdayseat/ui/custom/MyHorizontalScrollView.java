/*
 * Sizes the panes in its single child row through the caller's SizeCallback, then scrolls to a
 * chosen pane. initViews must be called before the first layout that has a width. Its listener
 * calls onGlobalLayout, then asks getViewSize for each pane in order. It writes each answer into
 * that pane's layout params and sums the widths of the panes before the chosen one to get the
 * scroll offset.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

/**
 * Holds one horizontal ViewGroup whose children are side by side panes. After the first layout
 * each pane is sized through the SizeCallback, and the view scrolls to the pane given to
 * initViews.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface SizeCallback {
		/**
		 * Called once the scroll view has its size, before any getViewSize.
		 */
		public void onGlobalLayout();

		/**
		 * Puts the width and height of pane idx in dims[0] and dims[1], given the scroll view's
		 * own width w and height h.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initViews(final int scrollToViewIdx, final SizeCallback sizeCallback) {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Layout can pass before the view has a width, so the listener stays registered
				// until a pass with a real size arrives.
				if (getMeasuredWidth() == 0)
					return;
				// Removed first because the size changes below cause another layout, which would
				// otherwise run this code again.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				sizeCallback.onGlobalLayout();
				ViewGroup panes = (ViewGroup) getChildAt(0);
				int[] dims = new int[2];
				int left = 0;
				for (int i = 0; i < panes.getChildCount(); i++) {
					View pane = panes.getChildAt(i);
					sizeCallback.getViewSize(i, getMeasuredWidth(), getMeasuredHeight(), dims);
					ViewGroup.LayoutParams lp = pane.getLayoutParams();
					lp.width = dims[0];
					lp.height = dims[1];
					pane.setLayoutParams(lp);
					// For scrollToViewIdx 2 and pane widths 300 and 200, left ends at 500, the
					// left edge of pane 2.
					if (i < scrollToViewIdx)
						left += dims[0];
				}
				final int x = left;
				// The panes take their new sizes in the next layout pass; scroll after it.
				post(new Runnable() {
					@Override
					public void run() {
						scrollTo(x, 0);
					}
				});
			}
		});
	}
}
