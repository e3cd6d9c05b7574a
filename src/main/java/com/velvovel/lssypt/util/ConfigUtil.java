/*
 * Builds every server address the app uses from one base URL, so changing Host moves all endpoint
 * constants, portrait image paths and the sync and calendar APIs together. It also maps short
 * module keys to the activity classes that open them. All constants are computed once when the
 * class loads, in declaration order, so each prefix must be declared above any constant that
 * concatenates it.
 */
package com.velvovel.lssypt.util;

import com.velvovel.lssypt.SoftwareBPMActivity;
import com.velvovel.lssypt.SoftwareCalendarActivity;

import java.util.HashMap;
import java.util.Map;

public class ConfigUtil {
	//--服务器地址
	/** Host of the OA server; the setting oa.host (a system property) points the app at another one. */
	public static final String Host = System.getProperty("oa.host", "203.0.113.10");
	public static final String HttpUrlPreFix_Base = "http://" + Host + "/";			//-- 稻城紧急通信配置地址
	public static final String HttpUrlPreFix_Base_Test = "http://203.0.113.10/";
	//--服务器地址
	
	//--版本升级使用地址
	public static final String HttpUrlPreFix_UPDATE = HttpUrlPreFix_Base + "versionUpdateInfo.do?method=version";	
	//-- 版本号
	public static final String HttpUrlPreFix_Update = HttpUrlPreFix_Base + "api/app/version";		
	//--版本升级使用地址
	
	//-- 接口统一命名前缀
	public static final String HttpUrlPreFix_Api = HttpUrlPreFix_Base+"api";
	/**
	 * Auth endpoints hang off the api prefix, giving Base + "api/auth"; the access-code and
	 * change-password constants below append a further path segment to it.
	 */
	public static final String HttpUrlPreFix_Auth = HttpUrlPreFix_Api+"/auth";
	public static final String HttpUrlPreFix_Api_SmsPwd = HttpUrlPreFix_Api+"/auth/smsPassword";		
	public static final String HttpUrlPreFix_App = HttpUrlPreFix_Api+"/app";				//-- app 基础信息，版本，反馈，角标
	public static final String HttpUrlPreFix_jcxy_Api = HttpUrlPreFix_Base+"api/oa";		//-- 稻城紧急通信接口api 命名前缀
	//-- 接口统一命名前缀
	
	//-- 首页地址，Home2 为备用
	public static final String HttpUrlPreFix_Home = HttpUrlPreFix_Base+"interIndex.do?method=index";
	public static final String HttpUrlPreFix_Home2 = HttpUrlPreFix_Base+"moa/index1.html";
	public static final String HttpUrlPreFix_Auth_Code = HttpUrlPreFix_Auth + "/driverAccessCode";		
	public static final String HttpUrlPreFix_Auth_EditPass = HttpUrlPreFix_Auth + "/changePassword";
	
	/**
	 * 通讯录
	 */
	public static final String HttpUrlPreFix_AddressBook_Sync = HttpUrlPreFix_Api+"/user/sync";		//-- 同步
	public static final String HttpUrlPreFix_OftenCalendar_Sync = HttpUrlPreFix_Api+"/user/syncOften";//-- 常用联系人同步
	public static final String HttpUrlPreFix_OftenCalendar_DoSave = HttpUrlPreFix_Api+"/user/doSaveOften";
	public static final String HttpUrlPreFix_OftenCalendar_DoDelete = HttpUrlPreFix_Api+"/user/doDeleteOften";
	
	//-- 日程
	public static final String HttpUrlPerFix_Calendar = HttpUrlPreFix_Api+"/calendar/rcap";						//-- 稻城紧急通信日程
	/**
	 * Ends with "date=" so callers append the date value directly to form the query string.
	 */
	public static final String HttpUrlPreFix_Calendar_Date = HttpUrlPreFix_Api+"/calendar/rcap/date?date=";	//-- 稻城紧急通信日程显示年月日
	public static final String HttpUrlPreFix_Calendar_Month = HttpUrlPreFix_Api+"/calendar/rcap/month";		//-- 当月日程显示
	/**
	 * Ends with a slash so a further path segment can be appended to address a single schedule
	 * entry.
	 */
	public static final String HttpUrlPerFix_Calendar_Del = HttpUrlPreFix_Api+"/calendar/rcap/";						//-- 稻城紧急通信日程删，改
	public static final String HttpUrlPreFix_Calendar_Test = HttpUrlPreFix_Api+"/calendar/";
	public static final String HttpUrlPreFix_CalendarToWorkLog = HttpUrlPreFix_Base+"/api/calendar/doCalendarToWorkLogAdd";
	public static final String HttpUrlPreFix_Calendar_BadgeInfo = HttpUrlPreFix_Api+ "/app/badgeInfo";	    //-- 角标提示 
	
	public static final String HttpUrlPreFix_GroupAndUser = HttpUrlPreFix_Api + "/user/groupAndUser";
	
	public static final String HttpUrlPreFix_FeedBack = HttpUrlPreFix_Api+ "/app/feedback";				//-- 意见反馈 
	
	/**
	 * Ends with "id=" so the notice id is appended as the query value.
	 */
	public static final String HttpUrlPreFix_NoticeDetail = HttpUrlPreFix_Base+"project/wzzy/mobile/NoticeView.jsp?id=";  //-- 稻城紧急通信新闻 
	
	public static final String HttpUrlPerFix_EWM = HttpUrlPreFix_Base+"project/zjfy/mobile/ewm/";				//-- 工作留痕二维码地址
	public static final String HttpUrlPreFix_EWM = HttpUrlPreFix_Base+"Project/JcxyOA/MOA/JSP/ew/index.html";//-- 稻城紧急通信二维码地址
	
	public static final String HTTPUrlPreFix_DoReadComplete = HttpUrlPreFix_Base+ "api/bpm/doReadComplete";   //-- 点击已阅时调用
	public static final String HttpUrlPreFix_Notice = HttpUrlPreFix_jcxy_Api + "/notice";      				//-- 稻城紧急通信新闻
	public static final String HttpUrlPreFix_Notice_List = HttpUrlPreFix_jcxy_Api + "/notice/list";      		//-- 通知信息查询
	
	public static final String FeedBack_UserId = "admin";		//-- 稻城紧急通信意见反馈用户名	
	
	/**
	 * The thumbnail URL is derived from the user id alone; userId "u1" gives Base +
	 * "upload/portrait/thumb/u1_144x144.jpg". A null userId becomes the text "null" in the path
	 * through string concatenation.
	 */
	public static String getHeadImgUrlByUserId(String userId) {
		String urlPreFix = HttpUrlPreFix_Base + "upload/portrait/thumb/";
		String urlOther = userId+"_144x144.jpg";
		return urlPreFix+urlOther;
	}
	
	/**
	 * Full-size counterpart with no size suffix: the same id "u1" maps to Base +
	 * "upload/portrait/origin/u1.jpg".
	 */
	public static String getHeadImgUrlByUserIdBig(String userId) {
		String urlPreFix = HttpUrlPreFix_Base + "upload/portrait/origin/";
		String urlOther = userId+".jpg";
		return urlPreFix+urlOther;
	}	
	
	/**
	 * Maps a module name to the activity class that opens it. The static block fills in only "Bpm"
	 * and "Calendar", so a lookup with any other key returns null. The map is a plain mutable
	 * HashMap.
	 */
	public static final Map<String,Class<?>> SoftwareClassMapx = new HashMap<String, Class<?>>();
	static {
		SoftwareClassMapx.put("Bpm", SoftwareBPMActivity.class);
		SoftwareClassMapx.put("Calendar", SoftwareCalendarActivity.class);
	}
}
