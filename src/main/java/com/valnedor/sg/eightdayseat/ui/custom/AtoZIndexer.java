/*
 * Draws a letter index bar and turns touch positions into letters. The height is split into 27
 * equal slots, one per entry of LETTERS. The same split is used both to draw each letter centred
 * in its slot and to map a touch's y to a slot. touched remembers the last reported slot, so a
 * drag reports each letter once; it is reset when the finger lifts, so the next touch reports even
 * the same letter.
 */
package com.valnedor.sg.eightdayseat.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical bar of "#" and A to Z, each letter taking an equal share of the height. Touching or
 * dragging over it tells the listener each time the letter under the finger changes.
 */
public class AtoZIndexer extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener = null;
	private int touched = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AtoZIndexer(Context context) {
		this(context, null);
	}

	public AtoZIndexer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(0x66, 0x66, 0x66));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float slot = (float) getHeight() / LETTERS.length;
		// Text fills 80% of a slot or of the width, whichever is smaller, so letters also fit a
		// thin bar.
		paint.setTextSize(Math.min(slot * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++)
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps y to a slot, e.g. height 540 and y 100 give 100 / 540 * 27 = 5, which is "E". A
			// touch above or below the bar is clamped to "#" or "Z".
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != touched) {
				touched = index;
				if (listener != null)
					listener.onTouchingLetterChanged(LETTERS[index]);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touched = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
