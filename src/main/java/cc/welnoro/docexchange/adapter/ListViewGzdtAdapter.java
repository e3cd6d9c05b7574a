/*
 * Binds each Gzdt bean to a list row: the title tagged with the bean, the author and the date,
 * with the new flag shown when the publish date is today.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.Gzdt;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 工作动态列表：标题、发布人、日期，当天的带标记
 */
public class ListViewGzdtAdapter extends BeanListAdapter<Gzdt> {

	public ListViewGzdtAdapter(Context context, List<Gzdt> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, Gzdt item) {
		// Tagging the title with the bean lets a click handler find the item from its row.
		title(row, R.id.gzdt_listitem_title, item.getTitle(), item);
		text(row, R.id.gzdt_listitem_author, item.getAuthor());
		text(row, R.id.gzdt_listitem_date, item.getPubDate());
		flag(row, R.id.gzdt_listitem_flag, item.getPubDate());
	}
}
