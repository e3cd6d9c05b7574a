/*
 * Holds one calendar day cell: the day number, its rectangle, and a paint whose colour and text
 * size are fixed at construction; draw centres the number in the rectangle.
 */
package cc.welnoro.moa.bean;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 日历中的一个日期格：日期、所占区域和画笔（画笔颜色标明所属月份：GRAY 为上月，LTGRAY 为下月）
 */
public class Cell {

	protected Rect mBound;
	protected int mDayOfMonth;
	public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

	public Cell(int dayOfMonth, Rect rect, int color, float textSize) {
		mDayOfMonth = dayOfMonth;
		mBound = rect;
		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	public Rect getBound() {
		return mBound;
	}

	/** 在格子中央画出日期 */
	public void draw(Canvas canvas) {
		// ascent is negative, so with ascent -20 and descent 5 the sum is -15 and y = centerY +
		// 7.5, a baseline that puts the middle of the text on the rectangle's centre.
		float y = mBound.centerY() - (mPaint.ascent() + mPaint.descent()) / 2;
		canvas.drawText(String.valueOf(mDayOfMonth), mBound.centerX(), y, mPaint);
	}
}
