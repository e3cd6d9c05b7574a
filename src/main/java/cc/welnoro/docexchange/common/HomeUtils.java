/*
 * Turns a user's comma-separated privilege codes into the list of home-grid menu items that user
 * may see. Four parallel arrays describe the menu, one index per item: label, icon, tag and
 * default visibility. parseUserPrivMap resets a shared static map from the defaults and then sets
 * flags to 1 for each recognised code. getDzGridViewItem walks the arrays in order and keeps the
 * items whose flag is 1. Parsing also has a side effect: the OpenDoc_Todo code sets the static
 * flag AppContext.isDqsShow.
 */
package cc.welnoro.docexchange.common;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.UserPriv;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @category 公文交换首页菜单辅助工具类
 */
public class HomeUtils {
	
	public static final String HOME_ITEM_TAG_DZXXMH = "DZXXMH"; // 党政门户
	public static final String HOME_ITEM_TAG_SWGL = "SWGL"; // 收文管理
	public static final String HOME_ITEM_TAG_FWGL = "FWGL"; // 发文管理
	public static final String HOME_ITEM_TAG_WJK = "WJK"; // 文件库
	public static final String HOME_ITEM_TAG_TZGG = "TZGG"; // 通知公告
	public static final String HOME_ITEM_TAG_ZWDC = "ZWDC"; // 政务督查
	public static final String HOME_ITEM_TAG_DZQK = "DZQK"; // 电子期刊
	public static final String HOME_ITEM_TAG_XXBS = "XXBS"; // 信息报送
	public static final String HOME_ITEM_TAG_GWTXL = "GWTXL"; // 公务通讯录
	public static final String HOME_ITEM_TAG_WZJC = "WZJC"; // 网站监测
	public static final String HOME_ITEM_TAG_XTSZ = "XTSZ"; // 系统设置

	/**
	 * Rebuilt on every parse and returned directly, so a later call replaces the map earlier
	 * callers saw.
	 */
	private static HashMap<String, Integer> userPrivMap;
	// 党政功能模块
	private static String[] dzText = { "党政信息门户", "收文管理", "发文管理", "文件库",
			"通知公告", "政务督查", "电子期刊", "信息报送", "公务通讯录", "网站监测", "系统设置" };
	/**
	 * The entry at index i of dzText, dzImageID, dzPrivText and defaultPriv describes the same
	 * item, so all four arrays must keep the same length and order.
	 */
	private static Integer[] dzImageID = { R.drawable.home_item_dzxxmh,
			R.drawable.home_item_swgl, R.drawable.home_item_fwgl,
			R.drawable.home_item_wjk, R.drawable.home_item_tzgg,
			R.drawable.home_item_zwdc, R.drawable.home_item_dzqk,
			R.drawable.home_item_xxbs, R.drawable.home_item_gwtxl,
			R.drawable.home_item_wzjc, R.drawable.home_item_xtsz };
	private static String[] dzPrivText = { HOME_ITEM_TAG_DZXXMH,
			HOME_ITEM_TAG_SWGL, HOME_ITEM_TAG_FWGL, HOME_ITEM_TAG_WJK,
			HOME_ITEM_TAG_TZGG, HOME_ITEM_TAG_ZWDC, HOME_ITEM_TAG_DZQK,
			HOME_ITEM_TAG_XXBS, HOME_ITEM_TAG_GWTXL, HOME_ITEM_TAG_WZJC,
			HOME_ITEM_TAG_XTSZ };

	/**
	 * Only the last item, system settings, defaults to 1, so a user with no privileges still sees
	 * a settings entry.
	 */
	private static Integer[] defaultPriv = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };

	// 同步功能模块

	public static final String PRIV_NEWS = "News";
	public static final String PRIV_OPENDOC = "OpenDoc";
	public static final String PRIV_OPENDOC_TODO = "OpenDoc_Todo";
	public static final String PRIV_NOTICE = "Notice";
	public static final String PRIV_SUPERVISION = "Supervision";
	public static final String PRIV_INFO = "Info";
	public static final String PRIV_SCHEDULE = "Schedule";
	public static final String PRIV_ADDRESSBOOK = "AddressBook";
	public static final String PRIV_FAVORITE = "Favorite";
	public static final String PRIV_PERIODICAL = "Periodical";
	public static final String PRIV_SETTING = "Setting";

	/**
	 * 根据用户权限获取可视菜单项
	 * @param userPriv
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getDzGridViewItem(
			UserPriv userPriv) {

		HashMap<String, Integer> itemPrivMap = parseUserPrivMap(userPriv);
		ArrayList<HashMap<String, Object>> dzGridViewItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> itemMap = new HashMap<String, Object>();

		for (int i = 0; i < dzText.length; i++) {
			// Every tag gets an entry during init, so get never returns null here. Example: the
			// codes "OpenDoc,Notice" set SWGL, FWGL and TZGG, and the result holds four items in
			// array order: 收文管理, 发文管理, 通知公告, 系统设置.
			if (itemPrivMap.get(dzPrivText[i]) == 1) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", dzImageID[i]);
				map.put("ItemText", dzText[i]);
				map.put("PrivTag", dzPrivText[i]);
				dzGridViewItem.add(map);
			}
		}

		return dzGridViewItem;
	}

	/**
	 * 初始化用户权限数据
	 */
	private static void initUserPrivArrayList() {

		userPrivMap = new HashMap<String, Integer>();
		for (int i = 0; i < dzPrivText.length; i++) {
			userPrivMap.put(dzPrivText[i], defaultPriv[i]);
		}
	}

	/**
	 * 解析用户权限
	 * @param userPriv
	 * @return
	 */
	private static HashMap<String, Integer> parseUserPrivMap(UserPriv userPriv) {
		initUserPrivArrayList();
		// A null code string leaves the defaults in place, so only the settings item is shown.
		if (userPriv.getPrivCode() != null) {
			// userPriv.getPrivCode()字符结构为："News,OpenDoc,Notice,Info"
			String[] privCodes = userPriv.getPrivCode().split(",");

			for (int i = 0; i < privCodes.length; i++) {
				if (PRIV_NEWS.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_DZXXMH, 1);
				} else if (PRIV_OPENDOC.equals(privCodes[i])) {
					// A single OpenDoc code grants both incoming and outgoing document management.
					userPrivMap.put(HOME_ITEM_TAG_SWGL, 1);
					userPrivMap.put(HOME_ITEM_TAG_FWGL, 1);
				} else if (PRIV_NOTICE.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_TZGG, 1);
				} else if (PRIV_SUPERVISION.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_ZWDC, 1);
				} else if (PRIV_PERIODICAL.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_DZQK, 1);
				} else if (PRIV_INFO.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_XXBS, 1);
				} else if (PRIV_ADDRESSBOOK.equals(privCodes[i])) {
					userPrivMap.put(HOME_ITEM_TAG_GWTXL, 1);
				} else if (PRIV_SCHEDULE.equals(privCodes[i])) {

				} else if (PRIV_FAVORITE.equals(privCodes[i])) {

				} else if (PRIV_OPENDOC_TODO.equals(privCodes[i])) {
					// The flag is only ever set to true here, never reset, so it stays true even
					// after parsing a user without this code.
					AppContext.isDqsShow = true;
				} else if (PRIV_SETTING.equals(privCodes[i])) {
				}
			}

		}

		return userPrivMap;
	}


}
