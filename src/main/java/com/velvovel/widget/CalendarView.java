/*
 * Draws a calendar either as a six-by-seven month grid or as a single week row, marking today, the
 * selected day and days that have events, and reports taps and page changes through CallBack.
 * Navigation methods (initDate, reset, the two slide methods, switchStyle) move the static dates
 * mShowDate (shown and selected date) and tmpDate (week anchor), call update with a placeholder
 * array to redraw at once, then request that month's event list over HTTP and call update again
 * with the returned day numbers. update rebuilds rows through fillMonthDate or fillWeekDate and
 * invalidates, and onDraw lets each Cell paint itself by its State. Cell sizes and text sizes come
 * from onSizeChanged, so drawing before the first layout uses a zero cell size.
 */
package com.velvovel.widget;

import com.velvovel.lssypt.util.ConfigUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.velvovel.http.Ajax;
import com.velvovel.lssypt.AppJcxy;
import com.velvovel.lssypt.bean.CalendarEvent;
import com.velvovel.widget.doim.CustomDate;
import com.velvovel.widget.util.CalendarUtil;
import com.velvovel.widget.util.CommonUtil;
import com.velvovel.widget.util.DateUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

/**
 * The view owns a fixed grid of Row objects; month style fills all six rows, week style only row
 * 0.
 */
public class CalendarView extends View {
	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;
	private static final int WEEK = 7;

	public static final int MONTH_STYLE = 0;
	public static final int WEEK_STYLE = 1;

	private Paint mTextPaint;
	private Paint mLunarTextPaint;
	private Paint mCirclePaint;
	/**
	 * Rebuilt on every update; entries stay null until the first fill, which is why the drawing
	 * loops skip nulls.
	 */
	private Row[] rows = new Row[TOTAL_ROW];

	/**
	 * Week anchor: fillWeekDate draws the seven days just before this date, so it holds the day
	 * after the row's last column. Being static, it is shared by all instances.
	 */
	private static CustomDate tmpDate;

	private int mViewWidth;
	/**
	 * Static, so switching style on one instance changes it for every CalendarView.
	 */
	public static int style = MONTH_STYLE;

	private int mViewHight;
	/**
	 * Side length of one square cell in pixels, the smaller of height/6 and width/7; every drawing
	 * and hit-test position is a multiple of it.
	 */
	private int mCellSpace;
	/**
	 * Saved copy of the selected cell as it was before it was marked CLICK_DAY, so the next tap
	 * can put it back in the grid.
	 */
	private Cell mClickCell;
	private float mDownX;
	private float mDownY;
	/**
	 * Ensures onMesureCellHeight is reported only once, on the first size change.
	 */
	private boolean callBackCellSpace;

	private CallBack mCallBack;

	/**
	 * Static date that drives the month grid and the event request range; fills replace it with
	 * the cell date they select.
	 */
	private static CustomDate mShowDate;

	private int touchSlop;

	/**
	 * One day slot: i is the column and j the row, and together they place the slot's centre at
	 * ((i+0.5)*mCellSpace, (j+0.5)*mCellSpace).
	 */
	class Cell {
		public CustomDate date;
		public State state;
		public int i;
		public int j;

		public Cell(CustomDate date, State state, int i, int j) {
			super();
			this.date = date;
			this.state = state;
			this.i = i;
			this.j = j;
		}

		/**
		 * Picks text and marker colours by state, draws the markers, then the secondary text from
		 * CalendarUtil near the bottom of the cell and the day number at the centre. With
		 * mCellSpace 100, i 2 and j 1, the selection circle is centred at (250,150) with radius
		 * 50, and the 4-pixel event dot sits at y 180.
		 */
		public void drawSelf(Canvas canvas) {
			switch (state) {
			case CURRENT_MONTH_DAY:
				mTextPaint.setColor(Color.parseColor("#80000000"));
				mLunarTextPaint.setColor(Color.parseColor("#80000000"));
				break;
			case PAST_MONTH_DAY:
			case NEXT_MONTH_DAY:
				mTextPaint.setColor(Color.parseColor("#40000000"));
				mLunarTextPaint.setColor(Color.parseColor("#40000000"));
				break;
			case TODAY:
				mTextPaint.setColor(Color.parseColor("#80000000"));
				mLunarTextPaint.setColor(Color.parseColor("#80000000"));
				mCirclePaint.setColor(Color.parseColor("#aaaaaa"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.5) * mCellSpace), mCellSpace / 2,
						mCirclePaint);
				break;
			case CLICK_DAY:
				mTextPaint.setColor(Color.parseColor("#fffffe"));
				mLunarTextPaint.setColor(Color.parseColor("#fffffe"));
				mCirclePaint.setColor(Color.parseColor("#6688FF"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.5) * mCellSpace), mCellSpace / 2,
						mCirclePaint);
				break;
			case HAVING_DATA:
				mTextPaint.setColor(Color.parseColor("#80000000"));
				mLunarTextPaint.setColor(Color.parseColor("#80000000"));
				mCirclePaint.setColor(Color.parseColor("#F24949"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.8) * mCellSpace), 4, mCirclePaint);
				break;
			case HAVING_DATA_AND_TODAY:
				mTextPaint.setColor(Color.parseColor("#fffffe"));
				mLunarTextPaint.setColor(Color.parseColor("#fffffe"));
				mCirclePaint.setColor(Color.parseColor("#aaaaaa"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.5) * mCellSpace), mCellSpace / 2,
						mCirclePaint);
				mCirclePaint.setColor(Color.parseColor("#F24949"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.8) * mCellSpace), 4, mCirclePaint);
				break;
			case HAVING_DATA_AND_CLICKED:
				mTextPaint.setColor(Color.parseColor("#fffffe"));
				mLunarTextPaint.setColor(Color.parseColor("#fffffe"));
				mCirclePaint.setColor(Color.parseColor("#6688FF"));
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.5) * mCellSpace), mCellSpace / 2,
						mCirclePaint);
				mCirclePaint.setColor(Color.parseColor("#F24949"));
				// With both markers, the event dot is drawn a little lower (0.9 of a cell) than in
				// the other states (0.8).
				canvas.drawCircle((float) (mCellSpace * (i + 0.5)), (float) ((j + 0.9) * mCellSpace), 4, mCirclePaint);
				break;
			default:
				break;
			}

			Calendar calendar = Calendar.getInstance();
			// CustomDate months are 1-based (the code wraps at 12 and 1) while Calendar months are
			// 0-based, hence the minus one.
			calendar.set(date.year, date.month - 1, date.day);
			CalendarUtil cu = new CalendarUtil(calendar);
			String content = cu.toString();
			// X is centred by subtracting half the measured text width; the vertical offset uses
			// half the width of the first character as an approximate centring adjustment.
			canvas.drawText(content, (float) ((i + 0.5) * mCellSpace - mLunarTextPaint.measureText(content) / 2),
					(float) ((j + 0.8) * mCellSpace - mLunarTextPaint.measureText(content, 0, 1) / 2), mLunarTextPaint);
			content = date.day + "";
			canvas.drawText(content, (float) ((i + 0.5) * mCellSpace - mTextPaint.measureText(content) / 2),
					(float) ((j + 0.5) * mCellSpace - mTextPaint.measureText(content, 0, 1) / 2), mTextPaint);
		}
	}

	/**
	 * A row of seven cells at vertical index j; unfilled cells are skipped when drawing.
	 */
	class Row {
		public int j;

		Row(int j) {
			this.j = j;
		}

		public Cell[] cells = new Cell[TOTAL_COL];

		public void drawCells(Canvas canvas) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					cells[i].drawSelf(canvas);
				}
			}
		}
	}

	public CalendarView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Assigns the callback before init runs, because init calls initDate, which calls
	 * mCallBack.clickDate and, through update and fillDate, mCallBack.changeDate.
	 */
	public CalendarView(Context context, int style, CallBack mCallBack) {
		super(context);
		this.style = style;
		this.mCallBack = mCallBack;
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		for (int i = 0; i < rows.length; i++) {
			if (rows[i] != null) {
				rows[i].drawCells(canvas);
			}
		}
	}

	/**
	 * Prepares the three paints and the tap threshold, then loads the current date and its events
	 * through initDate.
	 */
	private void init(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLunarTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setStyle(Paint.Style.FILL);
		// Starting colour only; drawSelf sets the circle colour again before each marker it draws.
		mCirclePaint.setColor(Color.parseColor("#F24949"));
		// 获取一个能够使手机的操作而有效的距离
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initDate();
	}

	/**
	 * Resets to today: mShowDate becomes a new CustomDate whose week is set from
	 * DateUtil.getWeekDay() minus one, and tmpDate is a new date in month style or the next Sunday
	 * in week style. It then draws without event marks and requests events from the first to the
	 * last day of the shown month.
	 */
	public void initDate() {
		mShowDate = new CustomDate();
		mShowDate.week = DateUtil.getWeekDay() - 1;
		if (style == MONTH_STYLE) {
			tmpDate = new CustomDate();
		} else if (style == WEEK_STYLE) {
			tmpDate = DateUtil.getNextSunday();
		}
		mCallBack.clickDate(mShowDate);
		// Pads the month to two digits, so month 3 gives a start of -03-01 and an end of -03-31
		// after the year, the last day coming from DateUtil.getMonthDays.
		String startDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month)
				+ "-01";
		String endDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month) + "-"
				+ DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
		// Draws at once with {-1}, a value no day number takes, so no cell is marked as having
		// data until the response arrives.
		update(new int[] { -1 });
		new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
				.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
				.addParam("startDate", startDate).addParam("endDate", endDate)
				.ajax(new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// On failure the page receives an empty event list and the grid is redrawn
						// without event marks.
						mCallBack.changePage(new ArrayList<CalendarEvent>());
						update(new int[] { -1 });
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonstr = new String(responseBody);
						Log.i("test", jsonstr);
						// The response body is parsed into events, and CalendarEvent.parseDate
						// reduces them to the day numbers that get event dots.
						List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
						int[] days = CalendarEvent.parseDate(es);
						mCallBack.changePage(es);
						update(days);
					}
				});
	}

	/**
	 * Reloads events for the month of mShowDate without changing the shown date, following the
	 * same request and redraw steps as initDate.
	 */
	public void reset() {

		String startDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month)
				+ "-01";
		String endDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month) + "-"
				+ DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
		update(new int[] { -1 });
		new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
				.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
				.addParam("startDate", startDate).addParam("endDate", endDate)
				.ajax(new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						mCallBack.changePage(new ArrayList<CalendarEvent>());
						update(new int[] { -1 });
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String jsonstr = new String(responseBody);
						Log.i("test", jsonstr);
						List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
						int[] days = CalendarEvent.parseDate(es);
						mCallBack.changePage(es);
						update(days);
					}
				});

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHight = h;
		// Cells are square, so the smaller fit wins: w 700 and h 540 give min(90, 100) = 90, then
		// text sizes 30 and 18.
		mCellSpace = Math.min(mViewHight / TOTAL_ROW, mViewWidth / TOTAL_COL);
		if (!callBackCellSpace) {
			mCallBack.onMesureCellHeight(mCellSpace);
			callBackCellSpace = true;
		}
		mTextPaint.setTextSize(mCellSpace / 3);
		mLunarTextPaint.setTextSize(mCellSpace / 5);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event keeps the view receiving the gesture after ACTION_DOWN,
		// which is needed to see ACTION_UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;

		case MotionEvent.ACTION_UP:
			float disX = event.getX() - mDownX;
			float disY = event.getY() - mDownY;
			// Counts as a tap only if the finger moved less than touchSlop on both axes; the cell
			// is taken from the down position, so with mCellSpace 100 a press at (250,130) hits
			// column 2, row 1.
			if (Math.abs(disX) < touchSlop && Math.abs(disY) < touchSlop) {
				int col = (int) (mDownX / mCellSpace);
				int row = (int) (mDownY / mCellSpace);
				measureClickCell(col, row);
			}
			break;
		}

		return true;
	}

	/*
	 * 计算点击的位置
	 */
	private void measureClickCell(int col, int row) {
		// Touches beyond the seventh column or sixth row, such as in space left over when the view
		// is wider than 7 cells, are ignored.
		if (col >= TOTAL_COL || row >= TOTAL_ROW)
			return;
		if (mClickCell != null) {
			// Puts the earlier selection back in its slot in its pre-selection state before a new
			// cell is marked.
			rows[mClickCell.j].cells[mClickCell.i] = mClickCell;
		}
		if (rows[row] != null) {
			// The copy shares the same CustomDate object with the grid cell, so the month
			// adjustments below also apply to the saved copy.
			mClickCell = new Cell(rows[row].cells[col].date, rows[row].cells[col].state, rows[row].cells[col].i,
					rows[row].cells[col].j);
			rows[row].cells[col].state = State.CLICK_DAY;
			CustomDate date = rows[row].cells[col].date;
			date.week = col;
			// In the first row, a day larger than the row's last day while both carry the same
			// month is taken as belonging to the previous month. For example, if row 0 shows 29,
			// 30, 31, 1, 2, 3, 4 all with month 5, tapping 30 sets month 4, and month 1 rolls back
			// to 12 of the previous year.
			if (row == 0) {
				CustomDate rowMax = rows[row].cells[6].date;
				if (date.day > rowMax.day && date.month == rowMax.month) {
					if (date.month == 1) {
						date.month = 12;
						date.year--;
					} else {
						date.month--;
					}
				}
			} else if (row > 3) {
				CustomDate rowMin = rows[row].cells[0].date;
				if (date.day < rowMin.day && date.month == rowMin.month) {
					if (date.month == 12) {
						date.month = 1;
						date.year++;
					} else {
						date.month++;
					}
				}
			}
			mShowDate = date;
			mCallBack.clickDate(date);

			invalidate();
		}
	}

	/**
	 * Dispatches on the static style and then reports mShowDate, which the fill may have replaced,
	 * through changeDate.
	 */
	private void fillDate(int[] data) {
		if (style == MONTH_STYLE) {
			fillMonthDate(data);
		} else if (style == WEEK_STYLE) {
			fillWeekDate(data);
		}
		mCallBack.changeDate(mShowDate);
	}

	/**
	 * 周视图
	 */
	private void fillWeekDate(int[] weekData) {
		int lastMonthDays = DateUtil.getMonthDays(tmpDate.year, tmpDate.month - 1);
		rows[0] = new Row(0);
		int day = tmpDate.day;
		boolean isMax = false;
		for (int i = TOTAL_COL - 1; i >= 0; i--) {
			day -= 1;
			if (day < 1) {
				day = lastMonthDays;
				// Once the count wraps, isMax stays true, so every column further left gets the
				// previous month's year and month as well (December of the previous year when
				// tmpDate is in January).
				isMax = true;
			}
			CustomDate date = CustomDate.modifiDayForObject(tmpDate, day);
			date.week = i;
			if (isMax) {
				date.year = tmpDate.month == 1 ? tmpDate.year - 1 : tmpDate.year;
				date.month = tmpDate.month == 1 ? 12 : tmpDate.month - 1;
			}

			// The column whose weekday matches mShowDate becomes the selection, and mShowDate is
			// replaced by that column's date.
			if (mShowDate.getWeek() == i) {
				mClickCell = new Cell(date, State.CURRENT_MONTH_DAY, i, 0);
				mShowDate = date;
				mCallBack.clickDate(date);
				// Event days are matched by day number alone, so a day in the previous month part
				// of the row is marked if the same number is in the list.
				if (CommonUtil.isContains(weekData, day)) {
					rows[0].cells[i] = new Cell(date, State.HAVING_DATA_AND_CLICKED, i, 0);
				} else {
					rows[0].cells[i] = new Cell(date, State.CLICK_DAY, i, 0);
				}

			} else {
				if (DateUtil.isToday(date)) {
					if (CommonUtil.isContains(weekData, day)) {
						rows[0].cells[i] = new Cell(date, State.HAVING_DATA_AND_TODAY, i, 0);
					} else {
						rows[0].cells[i] = new Cell(date, State.TODAY, i, 0);
					}
				} else {

					if (CommonUtil.isContains(weekData, day)) {
						rows[0].cells[i] = new Cell(date, State.HAVING_DATA, i, 0);
					} else {
						rows[0].cells[i] = new Cell(date, State.CURRENT_MONTH_DAY, i, 0);
					}
				}
			}
		}
	}

	/**
	 * 月视图
	 */
	private void fillMonthDate(int[] data) {

		// Cleared first, so if the shown day number does not exist in this month (day 31 after
		// moving to a 30-day month), no cell is selected and mClickCell stays null.
		mClickCell = null;
		int lastMonthDays = DateUtil.getMonthDays(mShowDate.year, mShowDate.month - 1); // 上个月的天数
		int currentMonthDays = DateUtil.getMonthDays(mShowDate.year, mShowDate.month); // 当前月的天数
		// Used as the grid position of day 1: the cells before it belong to the previous month and
		// the cells after the last day belong to the next month.
		int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month);
		int day = 0;

		for (int j = 0; j < TOTAL_ROW; j++) {
			rows[j] = new Row(j);
			for (int i = 0; i < TOTAL_COL; i++) {
				int postion = i + j * TOTAL_COL;
				// Trace with firstDayWeek 3, a 30-day month and a 31-day previous month: positions
				// 0 to 2 get 29, 30, 31 of the previous month, positions 3 to 32 get days 1 to 30,
				// and position 33 gets day 1 of the next month.
				if (postion >= firstDayWeek && postion < firstDayWeek + currentMonthDays) {
					day++;
					CustomDate date = CustomDate.modifiDayForObject(mShowDate, day);
					date.week = i;
					// The cell whose day equals mShowDate.day becomes the selection; the event
					// mark takes priority in the combined states.
					if (mShowDate.day == day) {
						mClickCell = new Cell(date, State.CURRENT_MONTH_DAY, i, j);
						mShowDate = date;
						mCallBack.clickDate(date);
						if (CommonUtil.isContains(data, day)) {
							rows[j].cells[i] = new Cell(date, State.HAVING_DATA_AND_CLICKED, i, j);
						} else {
							rows[j].cells[i] = new Cell(date, State.CLICK_DAY, i, j);
						}

					} else if (DateUtil.isToday(date)) {
						if (CommonUtil.isContains(data, day)) {
							rows[j].cells[i] = new Cell(date, State.HAVING_DATA_AND_TODAY, i, j);
						} else {
							rows[j].cells[i] = new Cell(date, State.TODAY, i, j);
						}
					} else {
						if (CommonUtil.isContains(data, day)) {
							rows[j].cells[i] = new Cell(date, State.HAVING_DATA, i, j);
						} else {
							rows[j].cells[i] = new Cell(date, State.CURRENT_MONTH_DAY, i, j);
						}
					}
				} else if (postion < firstDayWeek) {
					// Filler cells are built with month minus or plus one and are never marked as
					// today or as having data.
					rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month - 1,
							lastMonthDays - (firstDayWeek - postion - 1)), State.PAST_MONTH_DAY, i, j);
				} else if (postion >= firstDayWeek + currentMonthDays) {
					rows[j].cells[i] = new Cell(new CustomDate(mShowDate.year, mShowDate.month + 1,
							postion - firstDayWeek - currentMonthDays + 1), State.NEXT_MONTH_DAY, i, j);
				}
			}
		}
	}

	/**
	 * The single redraw entry point: rebuilds the grid from data, an array of day numbers that
	 * have events, and schedules onDraw.
	 */
	public void update(int[] data) {
		fillDate(data);
		invalidate();
	}

	public void backToday() {
		initDate();
		invalidate();
	}

	/**
	 * Copies mShowDate into tmpDate, then in week style moves tmpDate to the day just after the
	 * week that holds mShowDate.
	 */
	public void switchStyle(int style, int[] days) {
		this.style = style;
		tmpDate = new CustomDate(mShowDate.getYear(), mShowDate.getMonth(), mShowDate.getDay());
		tmpDate.week = mShowDate.getWeek();
		if (style == MONTH_STYLE) {
			update(days);
		} else if (style == WEEK_STYLE) {
			int firstDayWeek = DateUtil.getWeekDayFromDate(mShowDate.year, mShowDate.month);
			// 8 - firstDayWeek is the day in the first column of the second grid row; with
			// firstDayWeek 3 it is 5. For a shown day of 12 the loop goes 5, 12, 19, so the week
			// row then shows 12 to 18.
			int day = 8 - firstDayWeek;
			while (mShowDate.getDay() >= day) {
				day += WEEK;
			}
			tmpDate.day = day;
			int currentMonthDays = DateUtil.getMonthDays(tmpDate.year, tmpDate.month); // 当前月的天数
			// An anchor past the month end rolls into the next month: day 33 of a 30-day month
			// becomes day 3 of the next month.
			if (tmpDate.day > currentMonthDays) {
				if (tmpDate.month == 12) {
					tmpDate.month = 1;
					tmpDate.year += 1;
				} else {
					tmpDate.month += 1;
				}
				tmpDate.day -= currentMonthDays;
			}

			update(days);
		}
	}

	/**
	 * 右滑动，左移
	 */
	public void rightSilde() {
		if (style == MONTH_STYLE) {
			if (mShowDate.month == 12) {
				mShowDate.month = 1;
				mShowDate.year += 1;
			} else {
				mShowDate.month += 1;
			}
			update(new int[] { -1 });
			String startDate = mShowDate.year + "-"
					+ (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month) + "-01";
			String endDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month)
					+ "-" + DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
			new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
					.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
					.addParam("startDate", startDate).addParam("endDate", endDate)
					.ajax(new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							mCallBack.changePage(new ArrayList<CalendarEvent>());
							update(new int[] { -1 });
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonstr = new String(responseBody);
							Log.i("test", jsonstr);
							List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
							int[] days = CalendarEvent.parseDate(es);
							mCallBack.changePage(es);
							update(days);
						}
					});
		} else if (style == WEEK_STYLE) {
			int currentMonthDays = DateUtil.getMonthDays(tmpDate.year, tmpDate.month); // 当前月的天数
			if (tmpDate.day + WEEK > currentMonthDays) {
				if (tmpDate.month == 12) {
					tmpDate.month = 1;
					tmpDate.year += 1;
				} else {
					tmpDate.month += 1;
				}
				// Wraps into the next month: an anchor of 28 in a 30-day month gives 7 - 30 + 28 =
				// 5.
				tmpDate.day = WEEK - currentMonthDays + tmpDate.day;
			} else {
				tmpDate.day += WEEK;
			}

			// A copy of mShowDate moved a week ahead, used only to choose which month's events to
			// request; only its year and month reach the request range, so its day is left as is
			// when the month rolls over.
			CustomDate cd = new CustomDate(mShowDate.getYear(), mShowDate.getMonth(), mShowDate.getDay());
			currentMonthDays = DateUtil.getMonthDays(cd.year, cd.month); // 当前月的天数
			if (cd.day + WEEK > currentMonthDays) {
				if (cd.month == 12) {
					cd.month = 1;
					cd.year += 1;
				} else {
					cd.month += 1;
				}

			} else {
				cd.day += WEEK;
			}

			update(new int[] { -1 });
			String startDate = cd.year + "-" + (cd.month > 9 ? cd.month : "0" + cd.month) + "-01";
			String endDate = cd.year + "-" + (cd.month > 9 ? cd.month : "0" + cd.month) + "-"
					+ DateUtil.getMonthDays(cd.year, cd.month);
			new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
					.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
					.addParam("startDate", startDate).addParam("endDate", endDate)
					.ajax(new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							mCallBack.changePage(new ArrayList<CalendarEvent>());
							update(new int[] { -1 });
							Log.i("jcxy", "请求数据失败：" + responseBody);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonstr = new String(responseBody);
							Log.i("test", jsonstr);
							List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
							int[] days = CalendarEvent.parseDate(es);
							mCallBack.changePage(es);
							update(days);
						}
					});
		}
	}

	/**
	 * 左滑动，右移
	 */
	public void leftSilde() {
		if (style == MONTH_STYLE) {
			if (mShowDate.month == 1) {
				mShowDate.month = 12;
				mShowDate.year -= 1;
			} else {
				mShowDate.month -= 1;
			}
			update(new int[] { -1 });
			String startDate = mShowDate.year + "-"
					+ (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month) + "-01";
			String endDate = mShowDate.year + "-" + (mShowDate.month > 9 ? mShowDate.month : "0" + mShowDate.month)
					+ "-" + DateUtil.getMonthDays(mShowDate.year, mShowDate.month);
			new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
					.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
					.addParam("startDate", startDate).addParam("endDate", endDate)
					.ajax(new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							mCallBack.changePage(new ArrayList<CalendarEvent>());
							update(new int[] { -1 });
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonstr = new String(responseBody);
							Log.i("test", jsonstr);
							List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
							int[] days = CalendarEvent.parseDate(es);
							mCallBack.changePage(es);
							update(days);
						}
					});
		} else if (style == WEEK_STYLE) {
			int lastMonthDays = DateUtil.getMonthDays(tmpDate.year, tmpDate.month - 1);
			if (tmpDate.day - WEEK < 1) {
				if (tmpDate.month == 1) {
					tmpDate.month = 12;
					tmpDate.year -= 1;
				} else {
					tmpDate.month -= 1;
				}
				// Wraps into the previous month: an anchor of 3 with a 31-day previous month gives
				// 31 - 7 + 3 = 27.
				tmpDate.day = lastMonthDays - WEEK + tmpDate.day;
			} else {
				tmpDate.day -= WEEK;
			}
			update(new int[] { -1 });

			// A copy of mShowDate moved a week back, used only to pick the month whose events are
			// requested.
			CustomDate cd = new CustomDate(mShowDate.getYear(), mShowDate.getMonth(), mShowDate.getDay());
			int currentMonthDays = DateUtil.getMonthDays(cd.year, cd.month); // 当前月的天数
			if (cd.day - WEEK < 1) {
				if (cd.month == 1) {
					cd.month = 12;
					cd.year -= 1;
				} else {
					cd.month -= 1;
				}
			} else {
				cd.day -= WEEK;
			}
			update(new int[] { -1 });
			String startDate = cd.year + "-" + (cd.month > 9 ? cd.month : "0" + cd.month) + "-01";
			String endDate = cd.year + "-" + (cd.month > 9 ? cd.month : "0" + cd.month) + "-"
					+ DateUtil.getMonthDays(cd.year, cd.month);
			new Ajax().setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/eventList")
					.setHeader("authorization", "Bearer " + AppJcxy.PUSER.getBearerToken())
					.addParam("startDate", startDate).addParam("endDate", endDate)
					.ajax(new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							mCallBack.changePage(new ArrayList<CalendarEvent>());
							update(new int[] { -1 });
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String jsonstr = new String(responseBody);
							Log.i("test", jsonstr);
							List<CalendarEvent> es = CalendarEvent.parse(jsonstr);
							int[] days = CalendarEvent.parseDate(es);
							mCallBack.changePage(es);
							update(days);
						}
					});
		}
	}

	/**
	 * Drawing states of a cell; the combined states draw both the circle of today or the selection
	 * and the event dot.
	 */
	enum State {
		CURRENT_MONTH_DAY, PAST_MONTH_DAY, NEXT_MONTH_DAY, TODAY, CLICK_DAY, HAVING_DATA, HAVING_DATA_AND_TODAY, HAVING_DATA_AND_CLICKED;
	}

	/**
	 * Hooks to the host: changeDate follows every fill, clickDate reports each selection from a
	 * tap, a fill or initDate, onMesureCellHeight comes once with the first cell size, and
	 * changePage delivers each month's events, or an empty list when the request fails.
	 */
	public interface CallBack {

		void changeDate(CustomDate date);

		void clickDate(CustomDate date);

		void onMesureCellHeight(int cellSpace);

		void changePage(List<CalendarEvent> es);
	}

}
