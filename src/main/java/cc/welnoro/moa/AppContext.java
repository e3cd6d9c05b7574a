/*
 * Application object that holds settings, login state and cached server data. Settings go through
 * AppConfig as string properties, and login info is kept there too, with the password passed
 * through CyptoUtils before saving. The data getters share one rule in cached: fetch from
 * ApiClient when online and the cache is stale or a refresh is asked for; otherwise read the
 * serialized copy in the app's private files, falling back between the two on failure.
 */
package cc.welnoro.moa;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cc.welnoro.deptoa.bean.WorkBenchList;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.AddressBookDeptList;
import cc.welnoro.moa.bean.AddressBookList;
import cc.welnoro.moa.bean.Entity;
import cc.welnoro.moa.bean.Notice;
import cc.welnoro.moa.bean.NoticeList;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.bean.User;
import cc.welnoro.moa.bean.UserList;
import cc.welnoro.moa.common.CyptoUtils;
import cc.welnoro.moa.common.NetworkUtils;
import cc.welnoro.moa.common.StringUtils;

import com.velvovel.lssypt.bean.TodoNumTip;

import java.io.File;
import java.io.FileInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

/**
 * 全局应用程序类：用于保存和调用全局应用配置（属性文件，见 AppConfig）、对象缓存、登录信息及访问网络数据。
 * 子类在 initProperty 中设置连接地址等属性，并提供未登录时的处理器。
 */
public class AppContext extends Application {

	/** 缓存数据的有效时间：超过后重新从网络读取 */
	private static final long CACHE_TIME = 60 * 60000;

	/** 登录信息中密码的加密密钥 */
	private static final String CRYPTO_KEY = "welnoroApp";

	/** 0：普通接口；否则走公文交换代理接口（见 UrlsUtils） */
	public int curAppID;
	/**
	 * connectHost, vpnAddress and saveImagePath are loaded from properties in initProperty, and
	 * the host and VPN setters also persist the new value.
	 */
	protected String connectHost;
	protected String vpnAddress;
	protected String saveImagePath;
	/** 离线模式（无法连接服务器时进入） */
	public boolean isOffline;
	/** 公文交换中是否显示待签收 */
	public static boolean isDqsShow;

	/**
	 * In-memory login state, set by initLoginInfo from the saved properties and cleared by
	 * cleanLoginInfo and Logout.
	 */
	private boolean login;
	private String loginUser = "";

	// 未登录处理：消息 1 表示登录已失效
	private Handler unLoginHandler = new Handler() {
		// The handler is created with the Application, so it handles messages on the main thread;
		// any what other than 1 is ignored.
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(AppContext.this, getString(R.string.msg_login_lost), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Subclass overrides of initProperty run here, before the saved login is read.
		initProperty();
		initLoginInfo();
	}

	/**
	 * 初始化属性：连接地址、VPN地址、图片保存路径
	 */
	protected void initProperty() {
		connectHost = getProperty("connect_host");
		vpnAddress = getProperty("vpn_address");
		saveImagePath = getProperty("save_image_path");
		// An empty or missing path falls back to the default directory under external storage.
		if (StringUtils.isEmpty(saveImagePath)) {
			saveImagePath = AppConfig.DEFAULT_SAVE_IMAGE_PATH;
		}
	}

	/**
	 * 未登录或登录失效时的处理器（发送消息 1）
	 */
	public Handler getUnLoginHandler() {
		return this.unLoginHandler;
	}

	public String getConnectHost() {
		return connectHost;
	}

	public void setConnectHost(String connectHost) {
		this.connectHost = connectHost;
		setProperty("connect_host", connectHost);
	}

	public String getVpnAddress() {
		return vpnAddress;
	}

	public void setVpnAddress(String vpnAddress) {
		this.vpnAddress = vpnAddress;
		setProperty("vpn_address", vpnAddress);
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		return NetworkUtils.isNetworkConnected(this);
	}

	/**
	 * 是否发出提示音（默认开启）
	 */
	public boolean isAppSound() {
		String perf = getProperty("perf_voice");
		// Example: with no perf_voice key this gives true; a stored value is parsed by
		// StringUtils.toBool, so the stored text false gives false.
		return StringUtils.isEmpty(perf) || StringUtils.toBool(perf);
	}

	/**
	 * 是否以网页方式快速查看正文（默认关闭，用PDF阅读器打开）
	 */
	public boolean isQuickView() {
		return StringUtils.toBool(getProperty("perf_quickview"));
	}

	/**
	 * 是否启动时检查更新（默认开启）
	 */
	public boolean isCheckUp() {
		String perf = getProperty("perf_checkup");
		return StringUtils.isEmpty(perf) || StringUtils.toBool(perf);
	}

	/**
	 * 获取App安装包信息
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// The method never returns null: if the package lookup fails, it returns an empty
		// PackageInfo with default fields.
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	// ---------------------------------------------------------------- 登录信息

	/**
	 * 用户登录验证
	 */
	public User loginVerify(String account, String pwd) throws AppException {
		return ApiClient.login(this, account, pwd);
	}

	/**
	 * 用户是否登录
	 */
	public boolean isLogin() {
		return login;
	}

	/**
	 * 当前登录的用户名
	 */
	public String getLoginUser() {
		return loginUser;
	}

	/**
	 * 按保存的登录信息初始化登录状态
	 */
	public void initLoginInfo() {
		User loginUser = getLoginInfo();
		// The user counts as logged in only when the saved isLogin flag is true and a user name is
		// present; anything else resets both fields.
		if (loginUser != null && loginUser.isLogin() && !StringUtils.isEmpty(loginUser.getUserName())) {
			this.loginUser = loginUser.getUserName();
			this.login = true;
		} else {
			this.loginUser = "";
			this.login = false;
		}
	}

	/**
	 * 保存登录信息（密码加密保存）
	 */
	public void saveLoginInfo(final User user) {
		Properties props = new Properties();
		// A null name or real name is saved as an empty string, since Properties cannot hold null.
		props.setProperty("user.name", user.getUserName() == null ? "" : user.getUserName());
		props.setProperty("user.pwd", CyptoUtils.encode(CRYPTO_KEY, user.getPwd()));
		props.setProperty("user.realname", user.getRealName() == null ? "" : user.getRealName());
		props.setProperty("user.isAutoLogin", String.valueOf(user.isAutoLogin()));
		props.setProperty("user.isLogin", String.valueOf(user.isLogin()));
		setProperties(props);
		// Re-read from what was just saved, so the in-memory state follows the stored flag and
		// name.
		initLoginInfo();
	}

	/**
	 * 获取保存的登录信息
	 */
	public User getLoginInfo() {
		// Always returns a User. Its fields are null for keys that were never saved, and the
		// stored password text is passed through CyptoUtils.decode.
		User user = new User();
		user.setUserName(getProperty("user.name"));
		user.setPwd(CyptoUtils.decode(CRYPTO_KEY, getProperty("user.pwd")));
		user.setRealName(getProperty("user.realname"));
		user.setAutoLogin(StringUtils.toBool(getProperty("user.isAutoLogin")));
		user.setLogin(StringUtils.toBool(getProperty("user.isLogin")));
		return user;
	}

	/**
	 * 清除登录信息
	 */
	public void cleanLoginInfo() {
		// Removes every saved user.* entry in one rewrite of the file, then clears the in-memory
		// state.
		removeProperty("user.name", "user.pwd", "user.realname", "user.isAutoLogin", "user.isLogin");
		this.loginUser = "";
		this.login = false;
	}

	/**
	 * 清除保存的Cookie
	 */
	public void cleanCookie() {
		// Only the saved cookie property is removed; the login fields stay.
		removeProperty("cookie");
	}

	/**
	 * 用户注销
	 */
	public void Logout() {
		// Clears the client's cookie and the saved one but leaves the saved user.* entries in
		// place.
		ApiClient.cleanCookie();
		this.cleanCookie();
		this.login = false;
		this.loginUser = "";
	}

	/**
	 * 访问接口时带的身份认证信息（没有时为空串）
	 */
	public String getUserAuth() {
		return "";
	}

	// ---------------------------------------------------------------- 数据

	/** 从网络读取一个对象 */
	private interface Fetch<T extends Entity> {
		T fetch() throws AppException;
	}

	/**
	 * 有网络且（缓存无效或要求刷新）时从网络读取并缓存（不带待办提醒），出错时读缓存，无缓存时抛出异常；
	 * 否则读缓存，无缓存时返回空对象
	 */
	@SuppressWarnings("unchecked")
	private <T extends Entity> T cached(String key, boolean isRefresh, Fetch<T> fetch, T empty) throws AppException {
		T obj;
		// Example: online, with noticelist_0_20 written 10 minutes ago and no refresh asked for,
		// the cache is read; the same call with isRefresh true goes to the network.
		if (isNetworkConnected() && (!isReadDataCache(key) || isRefresh)) {
			try {
				obj = fetch.fetch();
				// A null result is returned as it is and is not cached.
				if (obj != null) {
					TodoNumTip todoNumTip = obj.getTodoNumTip();
					obj.setTodoNumTip(null);
					obj.setCacheKey(key);
					saveObject(obj, key);
					obj.setTodoNumTip(todoNumTip);
				}
			} catch (AppException e) {
				// A network failure falls back to any cached copy, even an expired one; the error
				// is rethrown only when no copy exists.
				obj = (T) readObject(key);
				if (obj == null)
					throw e;
			}
		} else {
			obj = (T) readObject(key);
			// Offline with no cache, the caller gets the empty object it passed in rather than
			// null or an error.
			if (obj == null)
				obj = empty;
		}
		return obj;
	}

	/**
	 * 用户单位列表
	 */
	public UserList getUserList(final String innerCode, final int includeChild, boolean isRefresh) throws AppException {
		// The key includes the inner code and the child flag, so each query has its own cache
		// file.
		return cached("userlist_" + innerCode + "_" + includeChild, isRefresh, new Fetch<UserList>() {
			public UserList fetch() throws AppException {
				return ApiClient.getUserList(AppContext.this, innerCode, includeChild);
			}
		}, new UserList());
	}

	/**
	 * 我的资料（从服务器读取）
	 */
	public User getMyInfo() throws AppException {
		// Always goes to the server, and the result is not cached.
		return ApiClient.getMyInfo(this);
	}

	/**
	 * 通知公告列表
	 */
	public NoticeList getNoticeList(final int pageIndex, boolean isRefresh, final boolean isNeedAngent) throws AppException {
		// The docexchange_ prefix keeps agent and normal lists apart, and the trailing 20 is the
		// page size. Example: agent page 1 uses docexchange_noticelist_1_20.
		return cached((isNeedAngent ? "docexchange_" : "") + "noticelist_" + pageIndex + "_20", isRefresh, new Fetch<NoticeList>() {
			public NoticeList fetch() throws AppException {
				return ApiClient.getNoticeList(AppContext.this, pageIndex, 20, isNeedAngent);
			}
		}, new NoticeList());
	}

	/**
	 * 通知公告详情
	 */
	public Notice getNoticeDetail(final int noticeId, boolean isRefresh, final boolean isNeedAngent) throws AppException {
		return cached((isNeedAngent ? "docexchange_" : "") + "notice_" + noticeId, isRefresh, new Fetch<Notice>() {
			public Notice fetch() throws AppException {
				return ApiClient.getNoticeDetail(AppContext.this, noticeId, isNeedAngent);
			}
		}, new Notice());
	}

	/**
	 * 签收通知公告
	 */
	public Result noticeSigning(int noticeId, boolean isNeedAngent) throws AppException {
		return ApiClient.noticeSigning(this, noticeId, isNeedAngent);
	}

	/**
	 * 清除用户的提醒数
	 */
	public Result noticeClear(String username, int type) throws AppException {
		return ApiClient.noticeClear(this, username, type);
	}

	/**
	 * 共享通讯录的部门列表
	 */
	public AddressBookDeptList getAddressBookShareDeptList(final String parentID, boolean isRefresh, final boolean isNeedAngent) throws AppException {
		return cached((isNeedAngent ? "docexchange_" : "") + "addressbooksharedeptlist_" + parentID, isRefresh, new Fetch<AddressBookDeptList>() {
			public AddressBookDeptList fetch() throws AppException {
				return ApiClient.getAddressBookShareDeptList(AppContext.this, parentID, isNeedAngent);
			}
		}, new AddressBookDeptList());
	}

	/**
	 * 公共通讯录的部门列表
	 */
	public AddressBookDeptList getAddressBookPublicDeptList(final String parentID, boolean isRefresh) throws AppException {
		// The public department list has no agent variant, so its key has no prefix.
		return cached("addressbookpublicdeptlist_" + parentID, isRefresh, new Fetch<AddressBookDeptList>() {
			public AddressBookDeptList fetch() throws AppException {
				return ApiClient.getAddressBookPublicDeptList(AppContext.this, parentID);
			}
		}, new AddressBookDeptList());
	}

	/**
	 * 共享通讯录中一个部门的联系人
	 */
	public AddressBookList getAddressBookShareUserList(final String parentID, boolean isRefresh, final boolean isNeedAngent) throws AppException {
		return cached((isNeedAngent ? "docexchange_" : "") + "addressbookshareuserlist_" + parentID, isRefresh, new Fetch<AddressBookList>() {
			public AddressBookList fetch() throws AppException {
				return ApiClient.getAddressBookShareUserList(AppContext.this, parentID, isNeedAngent);
			}
		}, new AddressBookList());
	}

	/**
	 * 公共通讯录中一个部门的联系人
	 */
	public AddressBookList getAddressBookPublicUserList(final String parentID, boolean isRefresh, final boolean isNeedAngent) throws AppException {
		return cached((isNeedAngent ? "docexchange_" : "") + "addressbookpublicuserlist_" + parentID, isRefresh, new Fetch<AddressBookList>() {
			public AddressBookList fetch() throws AppException {
				return ApiClient.getAddressBookPublicUserList(AppContext.this, parentID, isNeedAngent);
			}
		}, new AddressBookList());
	}

	/**
	 * 个人通讯录的联系人
	 */
	public AddressBookList getAddressBookPrivateUserList(boolean isRefresh, final boolean isNeedAngent) throws AppException {
		return cached((isNeedAngent ? "docexchange_" : "") + "addressbookprivateuserlist", isRefresh, new Fetch<AddressBookList>() {
			public AddressBookList fetch() throws AppException {
				return ApiClient.getAddressBookPrivateUserList(AppContext.this, isNeedAngent);
			}
		}, new AddressBookList());
	}

	/**
	 * 工作流检索结果（不缓存）：有网络时从网络获取，无网络或出错时返回空列表
	 */
	public WorkBenchList getSearchResultList(String keyword, int pageIndex, boolean isRefresh, String catalog) throws AppException {
		if (isNetworkConnected()) {
			try {
				return ApiClient.getSearchResultList(this, keyword, pageIndex, 20, catalog);
			} catch (AppException e) {
				e.printStackTrace();
			}
		}
		return new WorkBenchList();
	}

	// ---------------------------------------------------------------- 缓存

	/**
	 * 缓存数据是否可读：缓存存在且未过期
	 */
	public boolean isReadDataCache(String cachefile) {
		File data = getFileStreamPath(cachefile);
		// Example with CACHE_TIME of 60 x 60000 = 3,600,000 ms, one hour: a file modified 30
		// minutes ago is readable, and one modified 61 minutes ago is not. The file is also fully
		// deserialized, so a corrupt or outdated file counts as stale.
		return data.exists() && System.currentTimeMillis() - data.lastModified() < CACHE_TIME && readObject(cachefile) != null;
	}

	/**
	 * 保存对象到缓存文件
	 */
	public boolean saveObject(Serializable ser, String file) {
		// openFileOutput in MODE_PRIVATE replaces the file; any failure returns false, which
		// cached ignores.
		try (ObjectOutputStream oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE))) {
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 读取缓存对象，没有或无法读取时返回null
	 */
	public Serializable readObject(String file) {
		File data = getFileStreamPath(file);
		if (!data.exists()) {
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(data))) {
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败（类已改变）时删除缓存文件
			if (e instanceof InvalidClassException) {
				data.delete();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- 属性

	public void setProperties(Properties ps) {
		// The property helpers go through AppConfig, which reads the file from disk on every call,
		// so readers such as isAppSound see changes at once.
		AppConfig.getAppConfig(this).set(ps);
	}

	public void setProperty(String key, String value) {
		AppConfig.getAppConfig(this).set(key, value);
	}

	public String getProperty(String key) {
		return AppConfig.getAppConfig(this).get(key);
	}

	/**
	 * Removes all the given keys and rewrites the file once.
	 */
	public void removeProperty(String... key) {
		AppConfig.getAppConfig(this).remove(key);
	}
}
