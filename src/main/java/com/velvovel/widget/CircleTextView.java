/*
 * Draws a filled circle centred in the view with the text attribute centred on it. Radius and text
 * size are worked out from the current size on every draw, so the view scales with its layout.
 */
package com.velvovel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velvovel.lssypt.R;

/**
 * 圆形按钮：实心圆上居中一行字（属性 text）
 */
public class CircleTextView extends View {
	private String text;
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray must be recycled after reading. text stays null when the attribute is
		// absent, and then only the circle is drawn.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextView);
		text = a.getString(R.styleable.CircleTextView_text);
		a.recycle();
		circlePaint.setColor(Color.parseColor("#6688FF"));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half the shorter side, so in a 200x100 view the radius is 50 and the circle fits the
		// height.
		float r = Math.min(getWidth(), getHeight()) / 2f;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
		if (text != null) {
			// Text size follows the circle: radius 50 gives size 40.
			textPaint.setTextSize(r * 0.8f);
			// ascent is negative and descent positive, so subtracting half their sum lowers the
			// baseline until the glyphs sit centred on the circle's middle.
			canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}
}
