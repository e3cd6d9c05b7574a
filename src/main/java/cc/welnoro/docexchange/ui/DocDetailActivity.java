package cc.welnoro.docexchange.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.welnoro.docexchange.DocExchangeAppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.bean.Result;
import cc.welnoro.moa.common.UIHelper;
import cc.welnoro.moa.common.UrlsUtils;

/**
 * The shared frame of the detail screens (news, documents, workflows, mail): a header with back,
 * refresh and a progress bar, the content loaded on a thread and shown in a WebView, and actions that
 * post to the server and report its Result.
 */
public abstract class DocDetailActivity<T> extends Activity {

	protected DocExchangeAppContext appContext;
	protected T item;
	private ProgressBar progress;

	/** Finds the header views, wires back and refresh, and loads the item. */
	protected void init(int back, int refresh, int headProgress) {
		appContext = (DocExchangeAppContext) getApplication();
		progress = (ProgressBar) findViewById(headProgress);
		findViewById(back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load(true);
			}
		});
		load(false);
	}

	/** Fetches the item from the server (or the cache). */
	protected abstract T fetch(boolean isRefresh) throws AppException;

	/** Shows the fetched item. */
	protected abstract void show(T item);

	protected void load(final boolean isRefresh) {
		progress.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				progress.setVisibility(View.GONE);
				if (msg.what == 1 && msg.obj != null) {
					item = (T) msg.obj;
					show(item);
				} else if (msg.what == 1) {
					UIHelper.ToastMessage(DocDetailActivity.this, R.string.msg_load_is_null);
				} else {
					((AppException) msg.obj).makeToast(DocDetailActivity.this);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					msg.obj = fetch(isRefresh);
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/** Shows html in the WebView. */
	protected void showContent(int webViewId, String html) {
		WebView webView = (WebView) findViewById(webViewId);
		webView.loadDataWithBaseURL(UrlsUtils.getBaseUrl(appContext), UIHelper.formatContent(this, html == null ? "" : html),
				"text/html", "utf-8", null);
	}

	protected void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/** An action of the item: posts on a thread, toasts the server's message, and on success reports the change. */
	protected abstract class Action implements View.OnClickListener {
		protected abstract Result post() throws AppException;

		public void onClick(View v) {
			progress.setVisibility(View.VISIBLE);
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					progress.setVisibility(View.GONE);
					if (msg.what == -1) {
						((AppException) msg.obj).makeToast(DocDetailActivity.this);
						return;
					}
					Result res = (Result) msg.obj;
					UIHelper.ToastMessage(DocDetailActivity.this, res.getMessage());
					if (res.OK()) {
						setResult(RESULT_OK, getIntent().putExtra("position", getIntent().getIntExtra("position", 0)));
						finish();
					}
				}
			};
			new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						msg.obj = post();
					} catch (AppException e) {
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
