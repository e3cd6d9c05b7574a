/*
 * Keeps the order of touched dots in path, rebuilds the square 3x3 grid from the current size on
 * every call, and turns the path into a digit string when the finger lifts. onTouchEvent updates
 * path and the touch point and asks for a redraw; onDraw reads the same state, so the lit dots,
 * the joining lines and the live line to the finger follow the last event.
 */
package com.velvovel.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件。手指依次划过的点（0-8，按行从左到右）连成密码串，如"0124"。
 * 抬起手指时：已设置密码（setKey）则回调OnGestureFinish(是否一致)；
 * 未设置密码时先回调OnSettingFinish(所画密码)，再回调OnGestureFinish(false)。
 */
public class GestureLockView extends View {

	public interface OnGestureFinishListener {
		/** 验证结束，success为所画密码与key一致 */
		void OnGestureFinish(boolean success);

		/** 未设置key时画完一次，pwd为所画密码 */
		void OnSettingFinish(String pwd);
	}

	private String key;
	private OnGestureFinishListener listener;
	/**
	 * Dot indices in the order touched, each at most once; cleared on down and again after up.
	 */
	private final List<Integer> path = new ArrayList<Integer>();
	private float touchX, touchY;
	private boolean touching;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GestureLockView(Context context) {
		this(context, null);
	}

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(Color.parseColor("#1E6FD9"));
		linePaint.setStrokeWidth(8);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		this.listener = listener;
	}

	/**
	 * Side of one cell: a third of the shorter side, so the grid is square. In a 600x900 view each
	 * cell is 200.
	 */
	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int i) {
		// The left margin centres the grid and i % 3 picks the column: in 600x900, dot 5 is at x =
		// 0 + 200 * 2.5 = 500.
		return (getWidth() - cell() * 3) / 2 + cell() * (i % 3 + 0.5f);
	}

	private float centerY(int i) {
		// i / 3 picks the row, and the top margin (900 - 600) / 2 = 150 centres the square: dot 5
		// is at y = 150 + 200 * 1.5 = 450.
		return (getHeight() - cell() * 3) / 2 + cell() * (i / 3 + 0.5f);
	}

	/** 坐标所在的点，不在任何点上返回-1 */
	private int dotAt(float x, float y) {
		// The hit radius is a third of a cell, about 66.7 when the cell is 200; points between
		// dots match none.
		float r = cell() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Down clears the old path and then falls through, so the dot under the first touch is
			// recorded by the same code as moves.
			path.clear();
			touching = true;
			// fall through
		case MotionEvent.ACTION_MOVE:
			int dot = dotAt(touchX, touchY);
			// Revisited dots are ignored, so a password never repeats a digit and has at most
			// nine.
			if (dot >= 0 && !path.contains(dot)) {
				path.add(dot);
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// A lift with no dot touched reports nothing.
			if (!path.isEmpty()) {
				finishGesture();
			}
			path.clear();
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	private void finishGesture() {
		StringBuilder sb = new StringBuilder();
		for (int i : path) {
			sb.append(i);
		}
		String pwd = sb.toString();
		// The string is built first but dropped when no listener is set.
		if (listener == null) {
			return;
		}
		if (key == null) {
			listener.OnSettingFinish(pwd);
			listener.OnGestureFinish(false);
		} else {
			// The comparison is exact and ordered: key "0124" does not match the path 4, 2, 1, 0.
			listener.OnGestureFinish(key.equals(pwd));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = cell() / 3;
		for (int i = 0; i < 9; i++) {
			dotPaint.setColor(path.contains(i) ? Color.parseColor("#1E6FD9") : Color.parseColor("#B0BEC5"));
			// Touched dots are drawn at the full hit radius in blue, the others at half radius in
			// grey.
			canvas.drawCircle(centerX(i), centerY(i), path.contains(i) ? r : r / 2, dotPaint);
		}
		for (int i = 1; i < path.size(); i++) {
			canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), linePaint);
		}
		// Only while the finger is down does a line follow it from the last dot; after up the path
		// is empty and only the grid remains.
		if (touching && !path.isEmpty()) {
			int last = path.get(path.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
	}
}
