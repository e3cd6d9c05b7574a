/*
 * Builds every request to the OA server over HttpURLConnection and hands the buffered reply to the
 * entity parsers. open() sets timeouts, a User-Agent with the device id, the cached cookie and a
 * bearer token; response() stores any new cookie, reports 401 to the app's unlogged handler,
 * rejects other non-200 statuses and reads the body into memory. The public calls build a URL with
 * _MakeURL or a form for _post, then parse the stream, and IOExceptions from either stage become
 * AppException.network. The cookie is static state shared by all calls and persisted in the app's
 * properties.
 */
package cc.welnoro.moa.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.bean.AddressBookDeptList;
import cc.welnoro.moa.bean.AddressBookList;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.bean.Notice;
import cc.welnoro.moa.bean.NoticeList;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.Update;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserList;
import cc.welnoro.moa.bean.UserPriv;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UrlsUtils;

import com.velvovel.lssypt.bean.TodoNumTip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * API客户端接口：用于访问网络数据。GET/POST 请求带上 Cookie、User-Agent 和身份认证头，
 * 返回的 XML 由各实体类的 parse 方法解析。
 */
public class ApiClient {

	public static final String UTF_8 = "UTF-8";

	/**
	 * Both limits are in milliseconds: 20 s to connect and 20 s between reads.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;

	/**
	 * Cached copy of the cookie property; null or empty means it is read again from AppContext on
	 * the next request, and response() replaces it whenever the server sends Set-Cookie.
	 */
	private static String appCookie;

	/**
	 * 清除缓存的Cookie，下次请求时重新读取 cookie 属性
	 */
	public static void cleanCookie() {
		// Only the in-memory copy is reset; the stored cookie property is left as it is, so
		// getCookie picks up its current value.
		appCookie = "";
	}

	private static String getCookie(AppContext appContext) {
		// If the property is also missing, appCookie stays null and the lookup repeats on every
		// request.
		if (appCookie == null || appCookie.equals("")) {
			appCookie = appContext.getProperty("cookie");
		}
		return appCookie;
	}

	/**
	 * 客户端标识：Welnoro.MOA/版本/Android/系统版本/机型/设备号（IMEI，没有时为 ANDROID_ID，同 ToolUtils.getDeviceId；服务器按它检查设备是否登记）
	 */
	private static String getUserAgent(AppContext appContext) {
		String deviceId = null;
		try {
			// Reading the IMEI needs the phone-state permission; without it the SecurityException
			// is caught and the id falls back to ANDROID_ID, as it does for a null or empty IMEI.
			deviceId = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return "Welnoro.MOA/" + appContext.getPackageInfo().versionName + "/Android/" + Build.VERSION.RELEASE + "/"
				+ Build.MODEL + "/" + deviceId;
	}

	/**
	 * 在地址后拼接查询参数（值按UTF-8编码）
	 */
	protected static String _MakeURL(String p_url, Map<String, Object> params) {
		StringBuilder url = new StringBuilder(p_url);
		if (url.indexOf("?") < 0)
			url.append('?');
		for (String name : params.keySet()) {
			url.append('&');
			url.append(name);
			url.append('=');
			url.append(encode(params.get(name)));
		}
		return url.toString().replace("?&", "?");
	}

	private static String encode(Object value) {
		try {
			// String.valueOf turns a null value into the text null, which is why callers replace
			// null codes with an empty string; an unsupported charset falls back to the raw text.
			return URLEncoder.encode(String.valueOf(value), UTF_8);
		} catch (IOException e) {
			return String.valueOf(value);
		}
	}

	private static HttpURLConnection open(AppContext appContext, String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT_CONNECTION);
		conn.setReadTimeout(TIMEOUT_SOCKET);
		// Caching is off so every call reaches the server; the cookie and authorization headers
		// are added only when non-empty.
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("User-Agent", getUserAgent(appContext));
		String cookie = getCookie(appContext);
		if (!StringUtils.isEmpty(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}
		String auth = appContext.getUserAuth();
		if (!StringUtils.isEmpty(auth)) {
			// The stored user auth token is sent as a bearer token on every request, GET and POST
			// alike.
			conn.setRequestProperty("authorization", "Bearer " + auth);
		}
		return conn;
	}

	/**
	 * 读取应答：保存服务器设置的Cookie；401 表示登录失效（通知未登录处理器），其他非 200 的状态抛出异常
	 */
	private static InputStream response(AppContext appContext, HttpURLConnection conn) throws IOException, AppException {
		try {
			// getResponseCode sends the request and reads the status before the headers are
			// inspected.
			int statusCode = conn.getResponseCode();
			List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
			if (setCookies != null && !setCookies.isEmpty()) {
				StringBuilder cookie = new StringBuilder();
				for (String c : setCookies) {
					if (cookie.length() > 0)
						cookie.append("; ");
					// Only the name=value part of each Set-Cookie is kept and attributes are
					// dropped: "A=1; Path=/" and "B=2; HttpOnly" become "A=1; B=2". The result
					// replaces the whole cached cookie and is saved to the properties.
					cookie.append(c.split(";", 2)[0]);
				}
				appCookie = cookie.toString();
				appContext.setProperty("cookie", appCookie);
			}
			if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// A 401 still falls through to the next check, so after the handler is notified
				// the caller also gets an HTTP 401 AppException.
				appContext.getUnLoginHandler().sendEmptyMessage(1);
			}
			if (statusCode != HttpURLConnection.HTTP_OK) {
				throw AppException.http(statusCode);
			}
			// The whole body is copied into memory so the connection can be disconnected in the
			// finally block while the returned stream stays readable.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
			}
			return new ByteArrayInputStream(bos.toByteArray());
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * GET 请求，返回应答内容
	 */
	protected static InputStream http_get(AppContext appContext, String url) throws AppException {
		try {
			return response(appContext, open(appContext, url, "GET"));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * POST 请求（有文件时按 multipart/form-data 上传，否则为表单），返回应答内容
	 */
	protected static InputStream _post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files) throws AppException {
		try {
			HttpURLConnection conn = open(appContext, url, "POST");
			conn.setDoOutput(true);
			// With no files the body is a URL-encoded form with names and values both encoded;
			// with files it is multipart, where field names and values are written as plain UTF-8
			// without encoding.
			if (files == null || files.isEmpty()) {
				StringBuilder form = new StringBuilder();
				if (params != null) {
					for (String name : params.keySet()) {
						if (form.length() > 0)
							form.append('&');
						form.append(encode(name)).append('=').append(encode(params.get(name)));
					}
				}
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(form.toString().getBytes(UTF_8));
				}
			} else {
				// The boundary is made different per request from the current time in
				// milliseconds.
				String boundary = "----welnoro" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				try (OutputStream out = conn.getOutputStream()) {
					if (params != null) {
						for (String name : params.keySet()) {
							out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
									+ params.get(name) + "\r\n").getBytes(UTF_8));
						}
					}
					for (String name : files.keySet()) {
						File file = files.get(name);
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF_8));
						// Each file is streamed in 8 KB chunks and followed by CRLF before the
						// next part; the closing boundary with a trailing -- ends the body.
						try (InputStream in = new FileInputStream(file)) {
							byte[] buf = new byte[8192];
							for (int n; (n = in.read(buf)) > 0;) {
								out.write(buf, 0, n);
							}
						}
						out.write("\r\n".getBytes(UTF_8));
					}
					out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
				}
			}
			// The request body is complete once try-with-resources has closed the output stream;
			// only then is the reply read.
			return response(appContext, conn);
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * POST 请求，应答解析为操作结果
	 */
	protected static Result http_post(AppContext appContext, String url, Map<String, Object> params, Map<String, File> files) throws AppException {
		try {
			// Result.parse consumes the buffered reply; an IOException from parsing is reported as
			// a network error, like one from the request.
			return Result.parse(_post(appContext, url, params, files));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 检查能否连接服务器，连接不上时抛出异常
	 */
	public static void checkConnection(AppContext appContext) throws AppException {
		try {
			// The body is discarded; success means only that the server answered with status 200.
			http_get(appContext, UrlsUtils.getCheckConnection(appContext)).close();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 检查版本更新
	 */
	public static Update checkVersion(AppContext appContext) throws AppException {
		try {
			return Update.parse(http_get(appContext, UrlsUtils.getMobileAppVersion(appContext)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 登录验证
	 */
	public static User login(AppContext appContext, final String username, final String pwd) throws AppException {
		try {
			// The login reply is parsed as a User rather than a Result, so this call uses _post
			// directly. The parameter maps are anonymous HashMap subclasses filled in their
			// initializer, which is why the captured arguments are final.
			return User.parse(_post(appContext, UrlsUtils.getLoginValidate(appContext), new HashMap<String, Object>() {{
				put("UserName", username);
				put("Password", pwd);
			}}, null));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 设备登记：把短信验证码发到在本设备登录被拒（-1001）的用户的手机
	 */
	public static Result getDriverAccessCode(AppContext appContext) throws AppException {
		// With null params and no files, _post sends an empty URL-encoded form.
		return http_post(appContext, UrlsUtils.getDriverAccessCode(appContext), null, null);
	}

	/**
	 * 设备登记：凭短信验证码登记本设备
	 */
	public static Result driverAccessRegister(AppContext appContext, final String code) throws AppException {
		return http_post(appContext, UrlsUtils.getDriverAccessRegister(appContext), new HashMap<String, Object>() {{
			put("Code", code);
		}}, null);
	}

	/**
	 * 我的资料：当前登录用户的姓名、部门与手机
	 */
	public static User getMyInfo(AppContext appContext) throws AppException {
		try {
			return User.parse(http_get(appContext, UrlsUtils.getMyInfo(appContext)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 获取用户权限
	 */
	public static UserPriv getUserPriv(AppContext appContext) throws AppException {
		try {
			return UserPriv.parse(http_get(appContext, UrlsUtils.getUserPriv(appContext)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 按关键字搜索公文，结果按文件库列表的格式返回
	 */
	public static DocArchiveList getSearchList(AppContext appContext, final int catalog, final String keyword, final int pageIndex, final int pageSize) throws AppException {
		String url = _MakeURL(UrlsUtils.getSearchList(appContext), new HashMap<String, Object>() {{
			put("Catalog", catalog);
			put("Keyword", keyword);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return DocArchiveList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 获取待办事宜数量
	 */
	public static TodoNumTip getTodoNumTip(AppContext appContext) throws AppException {
		try {
			return TodoNumTip.parse(http_get(appContext, UrlsUtils.getTodoNumTip(appContext)));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 用户单位列表：innerCode 为部门内部编码，includeChild 为 1 时包括下级部门的用户
	 */
	public static UserList getUserList(AppContext appContext, final String innerCode, final int includeChild) throws AppException {
		String url = _MakeURL(UrlsUtils.getUserList(appContext), new HashMap<String, Object>() {{
			// A null department code is sent as an empty InnerCode rather than the text null.
			put("InnerCode", innerCode == null ? "" : innerCode);
			put("IncludeChild", includeChild);
		}});
		try {
			return UserList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 通知公告列表
	 */
	public static NoticeList getNoticeList(AppContext appContext, final int pageIndex, final int pageSize, boolean isNeedAngent) throws AppException {
		// isNeedAngent only selects which URL UrlsUtils returns; the query parameters are the same
		// either way.
		String url = _MakeURL(UrlsUtils.getNoticeList(appContext, isNeedAngent), new HashMap<String, Object>() {{
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return NoticeList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 通知公告详情
	 */
	public static Notice getNoticeDetail(AppContext appContext, final int noticeId, boolean isNeedAngent) throws AppException {
		String url = _MakeURL(UrlsUtils.getNoticeDetail(appContext, isNeedAngent), new HashMap<String, Object>() {{
			put("ID", noticeId);
		}});
		try {
			return Notice.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 签收通知公告
	 */
	public static Result noticeSigning(AppContext appContext, final int noticeId, boolean isNeedAngent) throws AppException {
		// The notice id goes in the form body here, while getNoticeDetail sends the same ID in the
		// query string.
		return http_post(appContext, UrlsUtils.getNoticeSigning(appContext, isNeedAngent), new HashMap<String, Object>() {{
			put("ID", noticeId);
		}}, null);
	}

	/**
	 * 清除用户的提醒数
	 */
	public static Result noticeClear(AppContext appContext, final String username, final int type) throws AppException {
		return http_post(appContext, UrlsUtils.getNoticeClear(appContext), new HashMap<String, Object>() {{
			put("UserName", username);
			put("Type", type);
		}}, null);
	}

	private static AddressBookDeptList addressBookDeptList(AppContext appContext, String url, final String parentID) throws AppException {
		// A null parentID is sent as an empty ParentID.
		url = _MakeURL(url, new HashMap<String, Object>() {{
			put("ParentID", parentID == null ? "" : parentID);
		}});
		try {
			return AddressBookDeptList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static AddressBookList addressBookUserList(AppContext appContext, String url, final String innerCode) throws AppException {
		// With a null innerCode the URL gets no InnerCode parameter at all, which is how the
		// private address book list is requested.
		if (innerCode != null) {
			url = _MakeURL(url, new HashMap<String, Object>() {{
				put("InnerCode", innerCode);
			}});
		}
		try {
			return AddressBookList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	/**
	 * 共享通讯录的部门列表（ParentID 为上级部门的内部编码）
	 */
	public static AddressBookDeptList getAddressBookShareDeptList(AppContext appContext, String parentID, boolean isNeedAngent) throws AppException {
		return addressBookDeptList(appContext, UrlsUtils.getAddressBookShareDeptList(appContext, isNeedAngent), parentID);
	}

	/**
	 * 公共通讯录的部门列表
	 */
	public static AddressBookDeptList getAddressBookPublicDeptList(AppContext appContext, String parentID) throws AppException {
		return addressBookDeptList(appContext, UrlsUtils.getAddressBookPublicDeptList(appContext), parentID);
	}

	/**
	 * 共享通讯录中一个部门（InnerCode）的联系人
	 */
	public static AddressBookList getAddressBookShareUserList(AppContext appContext, String innerCode, boolean isNeedAngent) throws AppException {
		return addressBookUserList(appContext, UrlsUtils.getAddressBookShareUserList(appContext, isNeedAngent), innerCode);
	}

	/**
	 * 公共通讯录中一个部门（InnerCode）的联系人
	 */
	public static AddressBookList getAddressBookPublicUserList(AppContext appContext, String innerCode, boolean isNeedAngent) throws AppException {
		return addressBookUserList(appContext, UrlsUtils.getAddressBookPublicUserList(appContext, isNeedAngent), innerCode);
	}

	/**
	 * 个人通讯录的联系人
	 */
	public static AddressBookList getAddressBookPrivateUserList(AppContext appContext, boolean isNeedAngent) throws AppException {
		return addressBookUserList(appContext, UrlsUtils.getAddressBookPrivateList(appContext, isNeedAngent), null);
	}

	/**
	 * 工作流检索
	 */
	public static WorkBenchList getSearchResultList(AppContext appContext, final String keyword, final int pageIndex, final int pageSize, final String catalog) throws AppException {
		// Unlike getSearchList, catalog here is a string and the reply is parsed as a
		// WorkBenchList.
		String url = _MakeURL(UrlsUtils.getSearchResultList(appContext), new HashMap<String, Object>() {{
			put("Keyword", keyword);
			put("Catalog", catalog);
			put("PageIndex", pageIndex);
			put("PageSize", pageSize);
		}});
		try {
			return WorkBenchList.parse(http_get(appContext, url));
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}
}
