/*
 * Static UI helpers used across screens: toasts, an exit confirmation, broadcasts of to-do counts,
 * and Intent launches for the search, browser, contact-detail and user-select screens.
 * getResourceUrl turns server paths into full addresses for showPDF and showWebBrowser.
 * formatContent and addWebImageShow are a pair: the page script calls the Java object that
 * addWebImageShow registers, and that object opens tapped images in WebBrowser. getTextWatcher and
 * showTempEditContent share draft text through AppContext properties under the same key.
 */
package cc.welnoro.moa.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppManager;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.AddressBookList;
import cc.welnoro.moa.ui.AddressBookDetail;
import cc.welnoro.moa.ui.Search;
import cc.welnoro.moa.ui.UserSelect;
import cc.welnoro.moa.ui.WebBrowser;

import com.velvovel.lssypt.bean.TodoNumTip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 应用程序UI工具包：封装UI相关的一些操作
 */
public class UIHelper {

	/** 正文中的图片点击后用浏览器打开 */
	private static final String WEB_IMAGE_SCRIPT = "<script type=\"text/javascript\">"
			+ "var imgs=document.getElementsByTagName('img');"
			+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){window.mWebViewImageListener.onImageClick(this.src);};}"
			+ "</script>";

	/**
	 * 弹出Toast消息
	 */
	public static void ToastMessage(Context cont, String msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * msg is a string resource id.
	 */
	public static void ToastMessage(Context cont, int msg) {
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * time is passed through as the Toast duration, for example Toast.LENGTH_LONG.
	 */
	public static void ToastMessage(Context cont, int msg, int time) {
		Toast.makeText(cont, msg, time).show();
	}

	/**
	 * 点击返回监听事件：结束当前界面
	 */
	public static View.OnClickListener finish(final Activity activity) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 退出程序（先确认）
	 */
	public static void Exit(final Context cont) {
		AlertDialog.Builder builder = new AlertDialog.Builder(cont);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(R.string.app_menu_surelogout);
		builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The app exits only through the positive button; the negative button just closes
				// the dialog.
				AppManager.getAppManager().AppExit(cont);
			}
		});
		builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 发送待办提醒数的广播（桌面和主界面的数字提示由 BroadCast 更新）
	 */
	public static void sendBroadCast(Context context, TodoNumTip notice) {
		// A null tip sends nothing, so receivers keep their old counts.
		if (notice == null) {
			return;
		}
		// The action string and the four extra keys must match what the receiving side reads.
		Intent intent = new Intent("cc.welnoro.moa.action.APPWIDGET_UPDATE");
		intent.putExtra("DZInDocCount", notice.getDocExchangeOpenDoc());
		intent.putExtra("DZNoticeCount", notice.getDocExchangeNotice());
		intent.putExtra("DZSupervisionCount", notice.getDocExchangeTask());
		intent.putExtra("SFBNoticeCount", notice.getNotice());
		context.sendBroadcast(intent);
	}

	/**
	 * 资源地址：完整的地址原样返回，以 / 开头的是服务器上的地址，其他相对路径经服务器的 Resource 接口下载
	 */
	static String getResourceUrl(AppContext appContext, String path, boolean isNeedAngent) {
		// Full addresses are returned unchanged; the checks run in this order, so a path such as
		// "/upload/a.pdf" is appended to the base URL, and anything else goes through the Resource
		// endpoint.
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		if (path.startsWith("/")) {
			return UrlsUtils.getBaseUrl(appContext) + path;
		}
		try {
			// URLEncoder encodes "/" as %2F and a space as "+", so "doc/a b.pdf" is sent as
			// Path=doc%2Fa+b.pdf and the whole relative path travels as one query value.
			return UrlsUtils.getUrlApiHostByFlag(appContext, isNeedAngent) + "Resource?Path=" + URLEncoder.encode(path, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the platform, so this branch is not expected to run; it
			// sends the path unencoded.
			return UrlsUtils.getUrlApiHostByFlag(appContext, isNeedAngent) + "Resource?Path=" + path;
		}
	}

	/**
	 * 下载并打开PDF文件
	 */
	public static void showPDF(Context context, String url, boolean isNeedAngent) {
		// Checked before getResourceUrl, which calls startsWith on the path and needs a value.
		if (StringUtils.isEmpty(url)) {
			ToastMessage(context, "文件加载失败，该文件未上传");
			return;
		}
		AppContext appContext = (AppContext) context.getApplicationContext();
		DownFileUtils.showPDF(context, getResourceUrl(appContext, url, isNeedAngent));
	}

	/**
	 * 按关键字搜索公文（catalog 为搜索范围：0 信息与文件，3 发文，5 期刊）
	 */
	public static void showSearch(Context context, int catalog) {
		Intent intent = new Intent(context, Search.class);
		intent.putExtra("Catalog", catalog);
		context.startActivity(intent);
	}

	/**
	 * 用内置浏览器打开网页（以 / 开头的服务器地址补全为完整地址）
	 */
	public static void showWebBrowser(Context context, String url, String title) {
		Intent intent = new Intent(context, WebBrowser.class);
		// Only paths that start with "/" are resolved, always with isNeedAngent false; full
		// addresses and other relative paths are passed on unchanged.
		intent.putExtra("Url", url != null && url.startsWith("/") ? getResourceUrl((AppContext) context.getApplicationContext(), url, false) : url);
		intent.putExtra("Title", title);
		context.startActivity(intent);
	}

	/**
	 * 显示通讯录联系人详情
	 */
	public static void showAddressBookDetail(Context context, AddressBookList.User user) {
		Intent intent = new Intent(context, AddressBookDetail.class);
		intent.putExtra("User", user);
		context.startActivity(intent);
	}

	/**
	 * 选择用户（结果由 onActivityResult 的请求码 5 返回，带回 LLID）
	 */
	public static void showUserSelect(Activity activity, int llId, String usernames) {
		Intent intent = new Intent(activity, UserSelect.class);
		intent.putExtra("LLID", llId);
		intent.putExtra("UserName", usernames);
		// Request code 5 must match the check in the calling activity's onActivityResult.
		activity.startActivityForResult(intent, 5);
	}

	/**
	 * 正文排版：图片适应屏幕宽度，点击图片用浏览器查看
	 */
	public static String formatContent(Context context, String body) {
		if (body == null) {
			body = "";
		}
		// The script is appended after the body so every img element exists when it runs; taps
		// reach Java only after addWebImageShow has enabled JavaScript and registered
		// mWebViewImageListener on the same WebView.
		return "<html><head><meta charset=\"utf-8\"/><style type=\"text/css\">img{max-width:100%;height:auto;}</style></head><body>"
				+ body + WEB_IMAGE_SCRIPT + "</body></html>";
	}

	/**
	 * 网页中的链接用内置浏览器打开
	 */
	public static WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showWebBrowser(view.getContext(), url, "");
				// Returning true stops this WebView from loading the link itself; each link opens
				// a new WebBrowser screen with an empty title.
				return true;
			}
		};
	}

	/**
	 * 为网页中的图片加上点击查看（见 formatContent）
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	public static void addWebImageShow(final Context cxt, WebView wv) {
		// Call this before the page from formatContent is loaded, and keep the interface name
		// identical to the one used in WEB_IMAGE_SCRIPT.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new Object() {
			// Without this annotation, page JavaScript cannot call the method.
			@JavascriptInterface
			public void onImageClick(String bigImageUrl) {
				if (!StringUtils.isEmpty(bigImageUrl)) {
					showWebBrowser(cxt, bigImageUrl, "查看图片");
				}
			}
		}, "mWebViewImageListener");
	}

	/**
	 * 编辑框内容变化时暂存到属性 tempname 中
	 */
	public static TextWatcher getTextWatcher(final Activity context, final String tempname) {
		return new TextWatcher() {
			// Saves on every change under tempname, so using the same name with
			// showTempEditContent restores the draft later.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				((AppContext) context.getApplication()).setProperty(tempname, s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * 编辑框显示暂存在属性 tempname 中的内容
	 */
	public static void showTempEditContent(Activity context, EditText editer, String tempname) {
		// A blank saved value leaves the editor's current text unchanged.
		String tempContent = ((AppContext) context.getApplication()).getProperty(tempname);
		if (!StringUtils.isEmpty(tempContent)) {
			editer.setText(tempContent);
			// Puts the cursor after the restored text.
			editer.setSelection(tempContent.length());
		}
	}
}
