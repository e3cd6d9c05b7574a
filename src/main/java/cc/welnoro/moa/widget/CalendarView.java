/*
 * Month calendar view: draws a weekday header row and a 6 × 7 grid of day cells built from
 * mCalendar. mCalendar is always on the first day of the shown month; previousMonth and nextMonth
 * move it and rebuild the cells through changeMonth. onDraw draws the header, the click marker,
 * today's background and then each Cell; onTouchEvent maps a finger-up position to the cell under
 * it and reports it to the listener.
 */
package cc.welnoro.moa.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Cell;

import java.util.Calendar;

/**
 * 月历视图：一行星期标题和6行×7列日期格。上月的日期用 GRAY、下月的用 LTGRAY 画出，
 * 今天带 calendar_today 背景；点中的格子由 mDecoraClick 标出，点击通过 OnCellTouchListener 通知。
 */
public class CalendarView extends View {

	/** 日期格点击监听 */
	public interface OnCellTouchListener {
		/**
		 * Receives the Cell under the finger when it is lifted.
		 */
		void onTouch(Cell cell);
	}

	/**
	 * Headers start on Sunday, matching the column layout in initCells.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	/**
	 * Kept on day 1 of the displayed month; initCells, getYear and getMonth all read it.
	 */
	private final Calendar mCalendar = Calendar.getInstance();
	/**
	 * 42 cells fit any month: a month starting on Saturday has 6 leading days, and 6 + 31 = 37.
	 */
	private final Cell[][] mCells = new Cell[6][7];
	private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCellWidth, mCellHeight, mMarginTop, mMarginLeft, mWeekTop, mWeekLeft;
	private float mTextSize;
	private Drawable mWeekTitle;
	private Drawable mDecorationToday;
	/** 点中日期的标记，由使用者设置其位置 */
	public Drawable mDecoraClick;
	private OnCellTouchListener mOnCellTouchListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Resources res = getResources();
		mCellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
		mCellHeight = res.getDimensionPixelSize(R.dimen.cell_heigh);
		mMarginTop = res.getDimensionPixelSize(R.dimen.cell_margin_top);
		mMarginLeft = res.getDimensionPixelSize(R.dimen.cell_margin_left);
		mWeekTop = res.getDimensionPixelSize(R.dimen.week_top_margin);
		mWeekLeft = res.getDimensionPixelSize(R.dimen.week_left_margin);
		mTextSize = res.getDimension(R.dimen.cell_text_size);
		setBackgroundResource(R.drawable.calendar_background);
		mWeekTitle = res.getDrawable(R.drawable.calendar_week);
		mDecorationToday = res.getDrawable(R.drawable.calendar_today);
		mDecoraClick = res.getDrawable(R.drawable.calendar_clickday);
		// Starts with empty bounds so no day is marked until the user sets them.
		mDecoraClick.setBounds(0, 0, 0, 0);
		mWeekPaint.setTextSize(mTextSize);
		mWeekPaint.setTextAlign(Paint.Align.CENTER);
		mWeekPaint.setColor(Color.DKGRAY);
		// Fixing the day at 1 makes DAY_OF_WEEK give the month's first weekday and keeps month
		// arithmetic on the 1st.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		initCells();
	}

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/** 当前月份（从0开始） */
	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	/** 当前显示月份的第一天 */
	public Calendar getDate() {
		// A clone, so callers cannot move the view's calendar.
		return (Calendar) mCalendar.clone();
	}

	public void previousMonth() {
		mCalendar.add(Calendar.MONTH, -1);
		changeMonth();
	}

	public void nextMonth() {
		mCalendar.add(Calendar.MONTH, 1);
		changeMonth();
	}

	private void changeMonth() {
		// The click marker belongs to the old month's layout, so it is cleared before the cells
		// are rebuilt.
		mDecoraClick.setBounds(0, 0, 0, 0);
		initCells();
		invalidate();
	}

	/** 按当前月份排出42个日期格 */
	private void initCells() {
		Calendar c = (Calendar) mCalendar.clone();
		// Number of previous-month cells: a month starting on Wednesday gives 4 - 1 = 3.
		int lead = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		c.add(Calendar.MONTH, -1);
		// Length of the previous month, needed to number the leading cells.
		int prevDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < 42; i++) {
			int row = i / 7, col = i % 7;
			int day, color;
			if (i < lead) {
				// With a 30-day previous month and lead 3, cells 0, 1 and 2 show 28, 29 and 30.
				day = prevDays - lead + i + 1;
				color = Color.GRAY;
			} else if (i - lead < days) {
				day = i - lead + 1;
				// Black marks current-month days; onDraw relies on it to find today.
				color = Color.BLACK;
			} else {
				// Trailing cells restart at 1: with lead 3 and 31 days, cell 34 gives 34 - 3 - 31
				// + 1 = 1.
				day = i - lead - days + 1;
				color = Color.LTGRAY;
			}
			// Cells start after the left and top margins, so the header band above mMarginTop
			// stays clear.
			int left = mMarginLeft + col * mCellWidth;
			int top = mMarginTop + row * mCellHeight;
			mCells[row][col] = new Cell(day, new Rect(left, top, left + mCellWidth, top + mCellHeight), color, mTextSize);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is seven cells plus equal side margins; height is the top margin, six rows and
		// mMarginLeft below.
		setMeasuredDimension(resolveSize(mMarginLeft * 2 + mCellWidth * 7, widthMeasureSpec),
				resolveSize(mMarginTop + mCellHeight * 6 + mMarginLeft, heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Claiming ACTION_DOWN is what makes the view receive the later ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP && mOnCellTouchListener != null) {
			for (Cell[] row : mCells) {
				for (Cell cell : row) {
					// The first cell whose rectangle holds the lift point is reported and the
					// event is consumed.
					if (cell.getBound().contains((int) event.getX(), (int) event.getY())) {
						mOnCellTouchListener.onTouch(cell);
						return true;
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The week title fills the band from mWeekTop down to where the day grid begins.
		mWeekTitle.setBounds(mWeekLeft, mWeekTop, mWeekLeft + mCellWidth * 7, mMarginTop);
		mWeekTitle.draw(canvas);
		for (int i = 0; i < 7; i++) {
			float x = mWeekLeft + mCellWidth * i + mCellWidth / 2f;
			// ascent is negative, so subtracting half of ascent + descent centres the text between
			// mWeekTop and mMarginTop.
			float y = (mWeekTop + mMarginTop) / 2f - (mWeekPaint.ascent() + mWeekPaint.descent()) / 2;
			canvas.drawText(WEEK[i], x, y, mWeekPaint);
		}
		Calendar today = Calendar.getInstance();
		// Today's background is drawn only while the displayed month is the current month.
		boolean thisMonth = today.get(Calendar.YEAR) == getYear() && today.get(Calendar.MONTH) == getMonth();
		// Drawn before the cells so the day numbers appear on top of the marker.
		mDecoraClick.draw(canvas);
		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				// Only black cells qualify, so a gray day from a neighbouring month with the same
				// number is not marked.
				if (thisMonth && cell.mPaint.getColor() == Color.BLACK
						&& cell.getDayOfMonth() == today.get(Calendar.DAY_OF_MONTH)) {
					mDecorationToday.setBounds(cell.getBound());
					mDecorationToday.draw(canvas);
				}
				cell.draw(canvas);
			}
		}
	}
}
