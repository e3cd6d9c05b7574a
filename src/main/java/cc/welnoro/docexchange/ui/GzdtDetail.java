/*
 * Detail screen for one Gzdt record, built on DocDetailActivity: it fetches the record by the
 * gzdt_id and fromtype extras and shows its title, author, labelled publish date and HTML content.
 */
package cc.welnoro.docexchange.ui;

import android.os.Bundle;

import cc.welnoro.docexchange.bean.Gzdt;
import cc.welnoro.moa.AppException;
import cc.welnoro.moa.R;

/**
 * 工作动态详情：标题、发布人、时间和正文（extras gzdt_id, fromtype）
 */
public class GzdtDetail extends DocDetailActivity<Gzdt> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gzdt_detail);
		init(R.id.gzdt_detail_back, R.id.gzdt_detail_refresh, R.id.gzdt_detail_head_progress);
	}

	@Override
	protected Gzdt fetch(boolean isRefresh) throws AppException {
		// A missing gzdt_id arrives as 0 and a missing fromtype as null, and both are passed to
		// the app context unchecked.
		return appContext.getGzdt(getIntent().getIntExtra("gzdt_id", 0), getIntent().getStringExtra("fromtype"), isRefresh);
	}

	@Override
	protected void show(Gzdt gzdt) {
		setText(R.id.gzdt_detail_title, gzdt.getTitle());
		setText(R.id.gzdt_detail_author, gzdt.getAuthor());
		setText(R.id.gzdt_detail_date, getString(R.string.gzdt_detail_lable_pub) + gzdt.getPubDate());
		showContent(R.id.gzdt_detail_webview, gzdt.getContent());
	}
}
