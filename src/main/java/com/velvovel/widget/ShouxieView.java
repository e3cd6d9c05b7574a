/*
 * Records finger strokes into one Path that keeps growing until clear() resets it. onDraw paints
 * that path over the white background, and setFinish renders the same path and paint into a new
 * bitmap for the listener, so the image matches what was on screen.
 */
package com.velvovel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手写签名板：手指划过处留下笔迹；clear()清除，setFinish()把笔迹画到白底图片上交给监听者
 */
public class ShouxieView extends View {

	public interface OnShouxieFinishedListener {
		void onShouxieFinish(Bitmap bitmap);
	}

	private final Path path = new Path();
	private final Paint paint = new Paint();
	/**
	 * Previous touch point, used as the control point of the next curve segment.
	 */
	private float lastX, lastY;
	private OnShouxieFinishedListener listener;

	public ShouxieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(6);
		setBackgroundColor(Color.WHITE);
	}

	public void setShouxieFinishedListener(OnShouxieFinishedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds a quadratic curve through the last point that ends midway between it
			// and the new point, which smooths the line: from (0,0) to (10,20) the segment ends at
			// (5,10). ACTION_UP then draws straight to the real last point.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			break;
		default:
			// Other actions, such as cancel, are not consumed and leave the path and the last
			// point unchanged.
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		// Returning true for ACTION_DOWN is what lets the view receive the move and up events that
		// follow.
		return true;
	}

	/** 清除笔迹 */
	public void clear() {
		path.reset();
		invalidate();
	}

	/** 完成签名：生成白底的签名图片交给监听者 */
	public void setFinish() {
		// Each side is at least 1 because createBitmap rejects a zero size, which a view has
		// before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		// Without a listener the bitmap is built and then dropped.
		if (listener != null) {
			listener.onShouxieFinish(bitmap);
		}
	}
}
