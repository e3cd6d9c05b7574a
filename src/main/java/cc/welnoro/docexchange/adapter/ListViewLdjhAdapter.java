/*
 * Binds each Ldjh bean to a row: the tagged title, its number and its date, with the new flag
 * visible only for items published today.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.Ldjh;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 领导讲话列表：标题、文号、日期，当天的带标记
 */
public class ListViewLdjhAdapter extends BeanListAdapter<Ldjh> {

	public ListViewLdjhAdapter(Context context, List<Ldjh> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, Ldjh item) {
		title(row, R.id.ldjh_listitem_title, item.getTitle(), item);
		text(row, R.id.ldjh_listitem_no, item.getNo());
		text(row, R.id.ldjh_listitem_date, item.getPubDate());
		// The flag uses the same publish date that is shown as text.
		flag(row, R.id.ldjh_listitem_flag, item.getPubDate());
	}
}
