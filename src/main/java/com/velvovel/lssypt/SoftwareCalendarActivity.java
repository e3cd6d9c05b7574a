/*
 * Shows a swipeable month calendar above a sliding drawer that lists the events starting on the
 * selected day, and lets the user open, add, delete or copy those events to a work log. The
 * calendar pages come from CalendarViewBuilder and report back through the CallBack methods:
 * changePage replaces listData with the events of the shown page, and clickDate stores mClickDate.
 * Both then call clickDateAndUpdateData, which filters listData into eventData, the rows behind
 * the list adapter. Context-menu actions send requests through Ajax and, when the reply has status
 * "1", edit listData and filter it again. A blocking progress dialog is shown after each request
 * is sent and is cancelled by that request's callbacks.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovel.base.util.HttpUtils;
import com.velvovel.http.Ajax;
import com.velvovel.lssypt.app.BaseActivity;
import com.velvovel.lssypt.base.CalendarListAdapter;
import com.velvovel.lssypt.bean.CalendarEvent;
import com.velvovel.widget.CalendarView;
import com.velvovel.widget.CalendarViewPagerLisenter;
import com.velvovel.widget.CircleTextView;
import com.velvovel.widget.CustomViewPagerAdapter;
import com.velvovel.widget.MySlidingDrawer;
import com.velvovel.widget.doim.CalendarViewBuilder;
import com.velvovel.widget.doim.CustomDate;
import com.velvovel.widget.util.DateUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class SoftwareCalendarActivity extends BaseActivity implements
		View.OnClickListener, CalendarView.CallBack {
	public static final int DELETE_CONFIRM = 1;
	/**
	 * Extra key under which the selected day is handed to the add screen, as a zero-padded
	 * year-month-day string.
	 */
	public static final String MAIN_ACTIVITY_CLICK_DATE = "main_click_date";
	private ViewPager viewPager;
	private CalendarView[] views;
	private CalendarViewBuilder builder = new CalendarViewBuilder();

	private TextView showMonthView;
	private TextView showYearView;
	private TextView showWeekView;

	private ListView content;
	private CalendarListAdapter cladapter;
	private CustomDate mClickDate = new CustomDate();
	/**
	 * Events of the calendar page now shown, replaced whenever changePage delivers a new list; id
	 * lookups and the day filter both read from it.
	 */
	private List<CalendarEvent> listData = new ArrayList<CalendarEvent>();

	private MySlidingDrawer mSlidingDrawer;
	private View mContentPager;
	private CircleTextView mNowCircleView;
	private Button mAddCircleView;
	/**
	 * Rows for the selected day only, each a map with id, time, title and isLog keys; it is
	 * cleared and refilled rather than reassigned, and the adapter is notified afterwards.
	 */
	private List<HashMap<String, Object>> eventData = new ArrayList<HashMap<String, Object>>();
	private ProgressDialog mProgressDialog;

	/**
	 * Id of the row whose context menu was last used; it is kept in a field so the asynchronous
	 * callbacks can still read it after the menu closes.
	 */
	private String clickItemId = "-1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pw_calendar);
		initViews();
	}

	private void initViews() {

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		showMonthView = (TextView) this.findViewById(R.id.show_month_view);
		showYearView = (TextView) this.findViewById(R.id.show_year_view);
		showWeekView = (TextView) this.findViewById(R.id.show_week_view);
		content = (ListView) findViewById(R.id.contentText);
		mContentPager = findViewById(R.id.contentPager);
		mSlidingDrawer = (MySlidingDrawer) findViewById(R.id.sildingDrawer);
		mNowCircleView = (CircleTextView) findViewById(R.id.now_circle_view);
		mAddCircleView = (Button) findViewById(R.id.add_circle_view);

		mNowCircleView.setOnClickListener(this);
		mAddCircleView.setOnClickListener(this);
		cladapter = new CalendarListAdapter(this, eventData);
		content.setAdapter(cladapter);
		content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				CalendarEvent ce = new CalendarEvent();
				// Finds the full event whose id equals the tapped row's id string, because the
				// rows carry only summary fields.
				for (int i = 0; i < listData.size(); i++) {
					ce = listData.get(i);
					if (ce.getId().equals(eventData.get(position).get("id"))) {
						break;
					}
				}
				Intent intent = new Intent();
				intent.setClass(SoftwareCalendarActivity.this,
						SoftwareCalendarDetail.class);
				intent.putExtra("calendarEvent", ce);
				startActivity(intent);
			}
		});
		content.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {//创建上下文菜单
					@Override
					public void onCreateContextMenu(ContextMenu conMenu,
							View view, ContextMenu.ContextMenuInfo info) {
						conMenu.setHeaderTitle("操作");
						// Item ids 0 and 1 are the two cases handled in onContextItemSelected.
						conMenu.add(0, 0, 0, "删除");
						conMenu.add(0, 1, 0, "转入日志");
					}
				});

		// The builder creates the pages and is later used to restyle them and to jump back to
		// today; this activity is passed in as the CallBack.
		views = builder.createMassCalendarViews(this, 5, this);
		setOnDrawListener();
		setViewPager();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the drawer, header and day list each time the screen returns to the
		// foreground, for example after the add or detail screen closes.
		mSlidingDrawer.open();
		setShowDateViewText(mClickDate.year, mClickDate.month,
				DateUtil.getWeekDay(mClickDate.year, mClickDate.month - 1,
						mClickDate.day - 1));
		builder.initData();
		clickDateAndUpdateData(mClickDate);
		
	}

	@Override  
    public boolean onContextItemSelected(MenuItem item) {  
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  //获取菜单信息
        // menuInfo.position indexes eventData, because the list rows are built in the same order.
        clickItemId =eventData.get(menuInfo.position).get("id").toString(); 
        switch (item.getItemId()) {  
	        // On status "1" the event is removed from the local list and the day list is rebuilt;
	        // the server message is shown in either case.
	        case 0:  // 删除日程
	        	new Ajax()
					.setUrl(ConfigUtil.HttpUrlPreFix_Base + "api/calendar/doDeleteEvent")
					.setHeader("authorization","Bearer " + AppJcxy.PUSER.getBearerToken())
					.addParam("id",clickItemId).ajax(
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
									Toast.makeText(SoftwareCalendarActivity.this,
											"服务器请求出错", Toast.LENGTH_SHORT).show();
									mProgressDialog.cancel();
								}
	
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] responseBody) {
									String jsonstr = new String(responseBody);
									try {
										JSONObject rs = new JSONObject(jsonstr);
										JSONObject result = rs
												.getJSONObject("result");
										String status = result
												.getString("status");
										String message = result.getString("message");
										if(status.equals("1")) {
											deleteData(clickItemId);
											clickDateAndUpdateData(mClickDate);
										}
										Toast.makeText(SoftwareCalendarActivity.this,
												message, Toast.LENGTH_SHORT).show();
										mProgressDialog.cancel();
	
									} catch (JSONException e) {
										e.printStackTrace();
										mProgressDialog.cancel();
										Toast.makeText(SoftwareCalendarActivity.this,
												"服务器请求出错", Toast.LENGTH_SHORT).show();
									}
								}
	
							});
	            // Shown after the request is sent; the failure path, the success path and the
	            // parse-error path each cancel it.
	            this.createProgressDialog();
	        break; 
	        
	        case 1:     // 转入日志
	        	CalendarEvent ce = getDataById(clickItemId);
	        	// An event that has already been copied to the log is refused locally, and no
	        	// request is sent.
	        	if(ce.isWorkLog()) {
	        		
	        		Toast.makeText(this, "该日程已转存过日志，请勿重复操作！", Toast.LENGTH_SHORT).show();
	        		break;
	        	}
	        	new Ajax()
				.setUrl(ConfigUtil.HttpUrlPreFix_Base + "/api/calendar/doCalendarToWorkLogAdd")
				.setMethod(1)
				.setHeader("authorization","Bearer " + AppJcxy.PUSER.getBearerToken())
				.setHeader("User-Agent",HttpUtils.getUserAgent((AppJcxy) getApplication()))
				.setHeader("Json-Agent", "1")
				.addParam("_FormatType", "json")
				.addParam("id",clickItemId).ajax(
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								Toast.makeText(SoftwareCalendarActivity.this,
										"服务器请求出错", Toast.LENGTH_SHORT).show();
								mProgressDialog.cancel();
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] responseBody) {
								String jsonstr = new String(responseBody);
								try {
									JSONObject rs = new JSONObject(jsonstr);
									JSONObject result = rs
											.getJSONObject("result");
									String status = result
											.getString("status");
									if(status.equals("1")) {
										// Marking the cached event keeps the isLog flag set in the
										// rebuilt rows and makes a second attempt stop at the
										// local check above.
										getDataById(clickItemId).setWorkLog(true);
										clickDateAndUpdateData(mClickDate);
									}
									String message = result.getString("message");
									Toast.makeText(SoftwareCalendarActivity.this,
											message, Toast.LENGTH_SHORT).show();
									mProgressDialog.cancel();

								} catch (JSONException e) {
									e.printStackTrace();
									mProgressDialog.cancel();
									Toast.makeText(SoftwareCalendarActivity.this,
											"服务器请求出错", Toast.LENGTH_SHORT).show();
								}
							}

						});

		this.createProgressDialog();
	        			
	        	break;
	        }
        return super.onContextItemSelected(item);
		
	}


	private void initData() {

		eventData.clear();
		for (int i = 0; i < listData.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			CalendarEvent ce = listData.get(i);
			String time = ce.getStartDate().substring(11, 16);
			map.put("id", new StringBuilder().append(ce.getId()).toString());
			map.put("time", time);
			map.put("title", ce.getSubject());
			map.put("isLog", ce.isWorkLog());
			eventData.add(map);
		}
		cladapter.notifyDataSetChanged();
	}

	/**
	 * Removes only the first event with a matching id and then stops, so the loop index never runs
	 * past the shortened list.
	 */
	private void deleteData(String id) {
		for (int i = 0; i < listData.size(); i++) { 
			CalendarEvent ce = listData.get(i);
			if(id.equals(ce.getId())) {
				listData.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Linear search by id over listData; returns null when no event has that id.
	 */
	private CalendarEvent getDataById(String id) {
		for (int i = 0; i < listData.size(); i++) { 
			CalendarEvent ce = listData.get(i);
			if(id.equals(ce.getId())) {
				return ce;
			}
		}
		return null;
	}

	public void clickDateAndUpdateData(CustomDate customDate) {

		// Pads month and day to two digits, so month 3 and day 7 give the prefix Y-03-07 for year
		// Y; events are kept when their start date begins with this prefix.
		String startDate = new StringBuilder().append(customDate.year)
				.append("-")
				.append(customDate.month > 9 ? customDate.month : "0"+customDate.month).append("-")
				.append(customDate.day > 9 ? customDate.day : "0"+customDate.day).toString();
		eventData.clear();
		for (int i = 0; i < listData.size(); i++) {
			CalendarEvent ce = listData.get(i);
			if (ce.getStartDate().startsWith(startDate)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				
				// Characters 11 to 15 of the start date form the time column; for a start date of
				// the form yyyy-MM-dd HH:mm this is the HH:mm part.
				String time = ce.getStartDate().substring(11, 16);
				map.put("id", new StringBuilder().append(ce.getId()).toString());
				map.put("time", time);
				map.put("title", ce.getSubject());
				map.put("isLog", ce.isWorkLog());
				eventData.add(map);
			}
		}
		cladapter.notifyDataSetChanged();
	}

	private void setViewPager() {
		CustomViewPagerAdapter<CalendarView> viewPagerAdapter = new CustomViewPagerAdapter<CalendarView>(views);
		viewPager.setAdapter(viewPagerAdapter);
		viewPager.setCurrentItem(498);
		viewPager.setOnPageChangeListener(new CalendarViewPagerLisenter(viewPagerAdapter));
	}

	/**
	 * Opening the drawer switches the calendar pages to style 1 and closing it switches them to
	 * style 0, each time passing the dates parsed from the current events.
	 */
	private void setOnDrawListener() {
		mSlidingDrawer
				.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
					@Override
					public void onDrawerOpened() {
						builder.swtichCalendarViewsStyle(1,
								CalendarEvent.parseDate(listData));
					}
				});
		mSlidingDrawer
				.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
					@Override
					public void onDrawerClosed() {
						builder.swtichCalendarViewsStyle(0,
								CalendarEvent.parseDate(listData));
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Week values of 7 or more fall back to weekName[0], so 0 and 7 show the same name; lower
	 * values index weekName directly.
	 */
	public void setShowDateViewText(int year, int month, int week) {
		showYearView.setText(new StringBuilder().append(year).toString());
		showMonthView.setText(new StringBuilder().append(month).append("月").toString());
		if(week >= 7) {
			showWeekView.setText(DateUtil.weekName[0]);
		}else {
			showWeekView.setText(DateUtil.weekName[week]);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.now_circle_view:
			// The now button asks the builder to move the pages back to today.
			builder.backTodayCalendarViews();
			break;
		case R.id.add_circle_view:
			Intent i = new Intent(SoftwareCalendarActivity.this,
					SoftwareCalendarAddActivity.class);
			Bundle mBundle = new Bundle();
			// Uses the same padded format that clickDateAndUpdateData matches against; the add
			// screen shows this string and puts it in front of the chosen time.
			String startDate = new StringBuilder().append(mClickDate.year)
					.append("-")
					.append(mClickDate.month > 9 ? mClickDate.month : "0"+mClickDate.month).append("-")
					.append(mClickDate.day > 9 ? mClickDate.day : "0"+mClickDate.day).toString();
			mBundle.putSerializable(MAIN_ACTIVITY_CLICK_DATE, startDate);
			i.putExtras(mBundle);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,  
		            R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}

	@Override
	public void onMesureCellHeight(int cellSpace) {
		mSlidingDrawer.getLayoutParams().height = mContentPager.getHeight()
				- cellSpace;
	}

	@Override
	public void clickDate(CustomDate date) {
		mClickDate = date;
		setShowDateViewText(date.year, date.month,date.week);
		clickDateAndUpdateData(date);
	}

	@Override
	public void changeDate(CustomDate date) {
		
	}

	@Override
	public void changePage(List<CalendarEvent> es) {
		listData = es;
		clickDateAndUpdateData(mClickDate);
	}
	
	/**
	 * The dialog cannot be cancelled by the user; it is closed only when a request callback
	 * cancels mProgressDialog.
	 */
	private void createProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请您稍等...");
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

}
