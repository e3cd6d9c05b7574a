/*
 * Splits its height into equal slots, one per LETTERS entry, draws each letter in its slot and
 * maps a touch's y to a slot. choose holds the highlighted slot and is shared by drawing and touch
 * handling.
 */
package com.velvovel.widget.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表右侧的字母索引条（#、A-Z）：按下或滑过某个字母时通知监听者。
 */
public class LetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * -1 means no letter is pressed.
	 */
	private int choose = -1;
	private Paint paint = new Paint();

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// With 27 letters, a 540 px view gives slots 20 px tall.
		float single = height / (float) LETTERS.length;
		paint.setAntiAlias(true);
		// 70% of a slot, but never below 10.
		paint.setTextSize(Math.max(10, single * 0.7f));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#1E6FD9") : Color.parseColor("#555555"));
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// Baseline a fifth of a slot above the slot's bottom edge.
			canvas.drawText(LETTERS[i], x, single * (i + 1) - single * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is scaled to a slot index: y = 45 in a 540 px view gives 45 / 540 * 27 = 2.25, so 2,
		// the letter B. A touch past the bottom gives 27 or more and is ignored.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		// Lifting or cancelling clears the highlight but does not notify the listener.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			choose = c;
			if (onTouchingLetterChangedListener != null) {
				onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
			}
		}
		invalidate();
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
