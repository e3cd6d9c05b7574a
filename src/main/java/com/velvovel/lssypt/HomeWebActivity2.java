/*
 * Shows the page named by the launching Intent in a WebView with the user's auth headers, and
 * serves the page's bridge calls: loading URLs in place, opening further HomeWebActivity2 or
 * HomeWebActivity screens, starting chats, showing PDFs or workflow details, and collecting an
 * image or a signature to upload. An options menu adds an item that opens the user's info page in
 * a HomeWebActivity. An upload runs from the bridge handler that records uploadUrl and
 * afterUpload, through the picker result in onActivityResult, to HttpMultipartPost, and back into
 * onUploadFinished, which calls the named JavaScript function. The starting url field is the
 * reference isPageOrigin uses to decide where the headers may go.
 */
package com.velvovel.lssypt;

import com.velvovel.lssypt.util.ConfigUtil;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cc.welnoro.deptoa.ui.WorkBenchDetail;
import cc.welnoro.moa.common.UIHelper;

import com.fangjian.WebViewJavascriptBridge;
import com.velvovel.base.util.HttpUtils;
import com.velvovel.base.util.PictureUtil;
import com.velvovel.http.HttpMultipartPost;
import com.velvovel.lssypt.app.BaseActivity;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class HomeWebActivity2 extends BaseActivity implements HttpMultipartPost.OnUploadFinished {

	private ValueCallback<Uri> mUploadMessage;
	private WebView webView;
	// Built once in onCreate, so every later load carries the token that was read at that moment.
	Map<String, String> extraHeaders;
	private WebViewJavascriptBridge bridge;
	// Holds the Url extra without the timestamp added at load time; the origin check looks only at
	// scheme, host and port, which the timestamp does not change.
	String url = "";
	boolean iscancel = false;
	private static final int UPLOAD_INIT = 0;
	private static final int UPLOAD_DONE = 1;
	private static final int UPLOAD_DONE_ERR = 2;
	// Request code 1 is used for the picture picker, and 3, written inline, for the signature
	// screen.
	public final static int REQUEST_CODE_PICK_IMAGE = 1;
	public final static int REQUEST_CODE_IMAGE_CAPTURE = 2;
	private Uri photoUri;
	private String picPath = "";
	private String uploadUrl;
	// Name of the page's JavaScript function that onUploadFinished calls with the new file id; it
	// is shared with uploadUrl across the bridge handler, onActivityResult and the upload
	// callback.
	private String afterUpload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.fragment_home);

		Bundle bundle = this.getIntent().getExtras();
		// getExtras returns null when the Intent has no extras, so this screen must be started
		// with Title and Url, as pop and the menu do.
		String title = bundle.getString("Title");
		url = bundle.getString("Url");

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title);

		this.webView = (WebView) this.findViewById(R.id.home_webview);

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);

		this.extraHeaders = new HashMap<String, String>();
		this.extraHeaders.put("authorization",
				"Bearer " + AppJcxy.PUSER.getBearerToken());
		this.extraHeaders.put("user-Agent",
				HttpUtils.getUserAgent((AppJcxy) this.getApplication()));
		this.extraHeaders.put("Json-Agent", "1");

		// timestamp parameter keeps the page from being served from cache
		webView.loadUrl(url + "&t=" + new Date().getTime(), extraHeaders);

		webView.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back is consumed only while the WebView has history; otherwise the key falls
					// through to the activity.
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			// Navigation inside the page is blocked; pages move through the bridge handlers
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

		});

		this.registerHandle();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@JavascriptInterface
	private void registerHandle() {
		// Messages that match no registered handler name go to UserServerHandler, which does
		// nothing with them.
		this.bridge = new WebViewJavascriptBridge(this, this.webView,
				new UserServerHandler(), true);
		this.bridge.registerHandler("pushUrl",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							String strUrl = jsonObj.optString("url");
							// Headers are sent only when the target shares the starting page's
							// origin; other targets load without them.
							webView.loadUrl(strUrl, headersFor(strUrl));
						}
					}
				});
		this.bridge.registerHandler("pop",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							String strUrl = jsonObj.optString("url");
							int type = jsonObj.optInt("type");
							// A new screen would reload the URL with the full headers in its
							// onCreate, so for types 1 and 2 an off-origin URL is ignored rather
							// than opened.
							if ((type == 1 || type == 2) && !isPageOrigin(strUrl)) {
								return;
							}
							pop(strUrl, type);
						}
					}
				});
		this.bridge.registerHandler("StartMes",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							String uuid = jsonObj.optString("uuid");
							String name = jsonObj.optString("name");
							RongIM.getInstance().startPrivateChat(
									HomeWebActivity2.this, uuid, name);
						}
					}
				});
		this.bridge.registerHandler("viewPDF",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							String strUrl = jsonObj.optString("url");
							
							// The flag is read on each call, so a change to it takes effect with
							// the next viewPDF message.
							if (((AppJcxy)getApplication()).isQuickView()) {
								UIHelper.showWebBrowser(HomeWebActivity2.this, strUrl, "查看正文");
							} else {
								UIHelper.showPDF(HomeWebActivity2.this, strUrl, false);
							}
						}
					}
				});
		this.bridge.registerHandler("viewDetail",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							String defid = jsonObj.optString("procDefID");
							String instid = jsonObj.optString("procInstID");

							// optString returns an empty string for missing keys, so a payload
							// lacking either id opens nothing.
							if (!defid.equals("") && !instid.equals("")) {
								Intent intent = new Intent();
								intent.setClass(HomeWebActivity2.this,
										WorkBenchDetail.class);
								Bundle bundle = new Bundle();
								bundle.putString("ProcDefID", defid);
								bundle.putString("ProcInstID", instid);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				});
		this.bridge.registerHandler("goHome",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						// Goes straight to the activity's Back handling, skipping the WebView
						// history walk done in the key listener.
						onBackPressed();
					}
				});
		this.bridge.registerHandler("uploadImage",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							// Both fields must be set before the picker starts, because the result
							// comes back later in onActivityResult.
							uploadUrl = jsonObj.optString("url");
							afterUpload = jsonObj.optString("callback");
							Intent pickPictureIntent = new Intent(
									HomeWebActivity2.this,
									SelectPicPopupWindow.class);
							startActivityForResult(pickPictureIntent,
									REQUEST_CODE_PICK_IMAGE);

						}
					}
				});
		this.bridge.registerHandler("uploadSignature",
				new WebViewJavascriptBridge.WVJBHandler() {
					public void handle(Object data,
							WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
						if (data instanceof JSONObject) {
							JSONObject jsonObj = (JSONObject) data;
							uploadUrl = jsonObj.optString("url");
							afterUpload = jsonObj.optString("callback");
							Intent signatureIntent = new Intent(
									HomeWebActivity2.this,
									ShouxieActivity.class);
							// Result code 1 from this request is handled as a finished signature
							// in onActivityResult.
							startActivityForResult(signatureIntent, 3);
						}
					}
				});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add, menu);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.item_add:
				// Calls pop directly with type 2, so the origin check in the pop bridge handler
				// does not apply to this URL built from ConfigUtil's base prefix.
				pop(ConfigUtil.HttpUrlPreFix_Base + "interIndex.do?method=myinfo", 2);
				break;
	
			default:
				break;
			}
			// Returns the superclass result even after handling item_add.
			return super.onMenuItemSelected(featureId, item);
	}

	// The empty Title leaves the new screen's action bar title blank. Type 1 reopens
	// HomeWebActivity2, type 2 opens HomeWebActivity, and anything else, including the 0 from a
	// missing type, loads here.
	private void pop(String strUrl, int type) {
		Intent intent = new Intent();
		intent.putExtra("Url", strUrl);
		intent.putExtra("Title", "");
		switch (type) {
		case 1: {
			intent.setClass(HomeWebActivity2.this, HomeWebActivity2.class);
			startActivity(intent);
			break;
		}
		case 2: {
			intent.setClass(HomeWebActivity2.this, HomeWebActivity.class);
			startActivity(intent);
			break;
		}
		default: {
			webView.loadUrl(strUrl, headersFor(strUrl));
			break;
		}
		}
	}

	private Map<String, String> headersFor(String target) {
		// Matching targets get the shared map; a new empty map for any other target keeps the
		// token off foreign hosts.
		return isPageOrigin(target) ? extraHeaders : new HashMap<String, String>();
	}

	// The target's scheme must be http or https and equal the page's, its host must exist and
	// match ignoring case, and the ports must be equal. An unwritten port reads as -1, so an
	// explicit :443 on one side and none on the other counts as different.
	private boolean isPageOrigin(String target) {
		if (url == null || target == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri dest = Uri.parse(target);
		String scheme = dest.getScheme();
		String host = dest.getHost();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& scheme.equalsIgnoreCase(page.getScheme())
				&& host != null
				&& host.equalsIgnoreCase(page.getHost())
				&& dest.getPort() == page.getPort();
	}

	// Uploads one file to the last stored uploadUrl; completion comes back through
	// onUploadFinished.
	private void uploadImage(String path) {
		List<String> files = new ArrayList<String>();
		files.add(path);
		HttpMultipartPost post = new HttpMultipartPost(this, files, uploadUrl);
		post.setOnUploadFinishedListener(this);
		post.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			switch (resultCode) {
				case RESULT_CANCELED: {
					break;
				}
				case SelectPicPopupWindow.RESULT_PATH: {
					if (data != null) {
						String path = data.getStringExtra("Path");
						if (path != null) {
							// The reduced image is written back over the picked file at JPEG
							// quality 40.
							Bitmap bMap = PictureUtil.getSmallBitmap(path);
							FileOutputStream fos = null;
							// A missing file is only logged, the close in finally runs whenever
							// the stream opened, and the upload below happens either way.
							try {
								fos = new FileOutputStream(new File(path));
								bMap.compress(Bitmap.CompressFormat.JPEG, 40, fos);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} finally {
								if (fos != null) {
									try {
										fos.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							uploadImage(path);
						} else
							Toast.makeText(HomeWebActivity2.this, "选择图片时出错",
									Toast.LENGTH_LONG).show();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
		// Signature files are uploaded unchanged; only result code 1 with a non-null path reaches
		// the upload.
		if (requestCode == 3) {
			switch (resultCode) {
				case RESULT_CANCELED: {
					break;
				}
				case 1: {
					if (data != null) {
						String path = data.getStringExtra("Path");

						if (path != null) {
							uploadImage(path);
						} else
							Toast.makeText(HomeWebActivity2.this, "选择图片时出错",
									Toast.LENGTH_LONG).show();
					}
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Override
	public void onUploadFinished(String result) {
		try {
			// A reply needs a status field; status "1" with fileId 42 under callback onDone runs
			// javascript:onDone("42"). Other statuses toast the server's message, and a missing
			// status or invalid JSON shows a fixed error toast.
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("status")) {
				String status = jsonObj.optString("status");
				String msg = jsonObj.optString("message");
				if ("1".equals(status)) {
					String fileId = jsonObj.optString("fileId");
					webView.loadUrl("javascript:" + afterUpload + "("
							+ JSONObject.quote(fileId) + ")");
				} else
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(this, "服务器数据失败", Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			Toast.makeText(this, "服务器解析失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	// No-op default handler; it never calls jsCallback, so the page gets no reply.
	class UserServerHandler implements WebViewJavascriptBridge.WVJBHandler {
		public void handle(Object data,
				WebViewJavascriptBridge.WVJBResponseCallback jsCallback) {
		}
	}

}
