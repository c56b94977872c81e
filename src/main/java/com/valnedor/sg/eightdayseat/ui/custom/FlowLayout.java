/*
 * Wraps children into rows. onMeasure and onLayout walk the children with the same row-breaking
 * rule, so the laid-out positions match the measured size. onLayout reads the measured sizes, so
 * it depends on onMeasure having run first. Gone children are skipped in both passes and take no
 * space. Margins count toward each child's footprint through childWidth and childHeight, which is
 * why only MarginLayoutParams are accepted.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right, each at its measured size plus its margins, and starts a new
 * row when the next child would pass the right edge. Children are spaced by a few dp both ways.
 */
public class FlowLayout extends ViewGroup {

	private final int spacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) (4 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		// An unspecified width means no wrapping: the limit is as wide as an int allows.
		int maxWidth = mode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int right = maxWidth - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			int w = childWidth(child), h = childHeight(child);
			// A row always takes at least one child, even one wider than the space, so an
			// oversized child gets a row of its own instead of leaving an empty row.
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			x += w + spacing;
			// Spacing is added after every child, so it is subtracted back to get the row's true
			// right edge, e.g. children of 50 and 30 with 8 px spacing from padding 0 give x 96
			// and widest 88.
			widest = Math.max(widest, x - spacing);
			rowHeight = Math.max(rowHeight, h);
		}
		// Wrap content shrinks to the widest row plus padding, but never past the offered width.
		int width = mode == MeasureSpec.EXACTLY ? maxWidth : Math.min(widest + getPaddingRight(), maxWidth);
		setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int w = childWidth(child), h = childHeight(child);
			if (x > getPaddingLeft() && x + w > right) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// The child is placed inside its margins, while the next x still advances by its full
			// footprint plus spacing.
			child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
	}

	private static int childWidth(View child) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
	}

	private static int childHeight(View child) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		return child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
	}

	/**
	 * Callers pass FrameLayout.LayoutParams, which are MarginLayoutParams.
	 */
	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
