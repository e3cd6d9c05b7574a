/*
 * Helpers for blank checks, number and boolean conversion, and relative-time display.
 * friendly_time and isToday both go through toDate first, and they fall back when toDate returns
 * null.
 */
package cc.welnoro.moa.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串操作工具包：判空、类型转换、日期的友好显示
 */
public class StringUtils {

	/**
	 * Tried in this order; SimpleDateFormat.parse(String) accepts a prefix of the text, so longer
	 * patterns come first, or a string carrying a time would match yyyy-MM-dd and lose the time.
	 */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	/**
	 * 将字符串转为日期类型，无法识别时返回null
	 */
	private static Date toDate(String sdate) {
		if (isEmpty(sdate)) {
			return null;
		}
		String s = sdate.trim();
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(pattern);
				// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
				// rolling them over.
				f.setLenient(false);
				return f.parse(s);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	/**
	 * 以友好的方式显示时间：几分钟前、几小时前、昨天、前天、几天前，更早的显示日期
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			// Unparseable text is shown as given.
			return sdate == null ? "" : sdate;
		}
		Calendar cal = Calendar.getInstance();
		long now = cal.getTimeInMillis();
		String curDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
		String paramDate = new SimpleDateFormat("yyyy-MM-dd").format(time);
		if (curDate.equals(paramDate)) {
			// Same calendar day: whole hours elapsed, so 150 minutes ago gives 2小时前; under an hour
			// falls to minutes with a floor of 1, so 30 seconds ago gives 1分钟前.
			int hour = (int) ((now - time.getTime()) / 3600000);
			if (hour <= 0) {
				return Math.max((now - time.getTime()) / 60000, 1) + "分钟前";
			}
			return hour + "小时前";
		}
		// Adding the zone offset before dividing by one day in milliseconds counts local calendar
		// days, so 23:00 yesterday seen at 09:00 today gives days 1 (昨天) although only 10 hours
		// have passed.
		long lt = (time.getTime() + cal.getTimeZone().getOffset(time.getTime())) / 86400000;
		long ct = (now + cal.getTimeZone().getOffset(now)) / 86400000;
		int days = (int) (ct - lt);
		// days <= 0 here means a time on a later date than today.
		if (days <= 0) {
			int hour = (int) ((now - time.getTime()) / 3600000);
			return Math.max(hour, 1) + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days <= 10) {
			return days + "天前";
		}
		// Anything more than 10 days back is shown as its yyyy-MM-dd date.
		return paramDate;
	}

	/**
	 * 判断给定的日期是否为今天
	 */
	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		if (time == null) {
			return false;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		return f.format(new Date()).equals(f.format(time));
	}

	/**
	 * 判断字符串是否为空：null、空串或只含空白字符
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input)) {
			return true;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only space, tab, CR and LF count as blank; any other whitespace counts as content.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串转整数，失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// trim allows " 42 "; null, "" and "4.2" throw and fall back to defValue.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * 对象转整数，失败时返回0
	 */
	public static int toInt(Object obj) {
		if (obj == null) {
			return 0;
		}
		return toInt(obj.toString(), 0);
	}

	/**
	 * 字符串转布尔值，失败时返回false
	 */
	public static boolean toBool(String b) {
		try {
			// parseBoolean is true only for "true" in any letter case, and false for null; it does
			// not throw.
			return Boolean.parseBoolean(b);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 从指定位置截取字符串，长度不足时返回空串
	 */
	public static String subStringByStart(String str, int start) {
		// For example ("abcdef", 2) gives "cdef", and ("ab", 2) gives "".
		if (str == null || str.length() <= start) {
			return "";
		}
		return str.substring(start);
	}
}
