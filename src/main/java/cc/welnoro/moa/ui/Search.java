/*
 * Keyword search screen: reads the search range from the "Catalog" extra and shows results in a
 * list whose taps open the document's PDF. search validates the keyword, shows the spinner, and
 * calls ApiClient.getSearchList on a worker thread; a Handler on the UI thread hides the spinner
 * and either shows the error or replaces the list contents. The results list is shared with the
 * adapter, so it is changed in place and then notifyDataSetChanged is called.
 */
package cc.welnoro.moa.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import cc.welnoro.moa.AppContext;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;
import cc.welnoro.moa.adapter.ListViewDocArchiveAdapter;
import cc.welnoro.moa.api.ApiClient;
import cc.welnoro.moa.bean.DocArchive;
import cc.welnoro.moa.bean.DocArchiveList;
import cc.welnoro.moa.common.StringUtils;
import cc.welnoro.moa.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 公文搜索：按关键字在一个范围（extra Catalog）里搜索，点击结果打开正文
 */
public class Search extends Activity {

	/**
	 * Backing list handed to the adapter; it is only cleared and refilled, never replaced, so the
	 * adapter keeps seeing it.
	 */
	private final List<DocArchive> results = new ArrayList<DocArchive>();
	private ListViewDocArchiveAdapter adapter;
	private EditText editer;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		editer = (EditText) findViewById(R.id.search_editer);
		progress = (ProgressBar) findViewById(R.id.search_progress);
		ListView list = (ListView) findViewById(R.id.search_docarchive_listview);
		adapter = new ListViewDocArchiveAdapter(this, results, R.layout.docs_listitem);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows count in position, so they are subtracted to index results; the
				// range check ignores taps on headers or stale rows.
				int row = position - ((ListView) parent).getHeaderViewsCount();
				if (row >= 0 && row < results.size())
					UIHelper.showPDF(Search.this, results.get(row).getPdfUrl(), false);
			}
		});
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(editer.getText().toString().trim());
			}
		});
	}

	private void search(final String keyword) {
		// Empty or blank keywords show a toast and make no request.
		if (StringUtils.isEmpty(keyword)) {
			UIHelper.ToastMessage(this, "请输入搜索内容");
			return;
		}
		progress.setVisibility(View.VISIBLE);
		final AppContext appContext = (AppContext) getApplication();
		// Without a "Catalog" extra the range is 0.
		final int catalog = getIntent().getIntExtra("Catalog", 0);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The spinner is hidden for both success and failure.
				progress.setVisibility(View.GONE);
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(Search.this);
					return;
				}
				// Each search replaces the previous results rather than appending to them.
				results.clear();
				results.addAll(((DocArchiveList) msg.obj).getDocArchivelist());
				adapter.notifyDataSetChanged();
				// A successful search with no hits shows the "empty" message.
				if (results.isEmpty()) {
					UIHelper.ToastMessage(Search.this, R.string.load_empty);
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Fixed arguments 0 and 20 are passed with every search.
					msg.obj = ApiClient.getSearchList(appContext, catalog, keyword, 0, 20);
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
