/*
 * Binds each Periodical to a row with the tagged title, author, date and status text. The new flag
 * shows only when the publish date is today.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.Periodical;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 电子期刊列表：标题、发布人、日期、状态，当天的带标记
 */
public class ListViewPeriodicalAdapter extends BeanListAdapter<Periodical> {

	public ListViewPeriodicalAdapter(Context context, List<Periodical> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, Periodical item) {
		title(row, R.id.periodical_listitem_title, item.getTitle(), item);
		text(row, R.id.periodical_listitem_author, item.getAuthor());
		text(row, R.id.periodical_listitem_date, item.getPubDate());
		// The status is shown as received, with no mapping of its value.
		text(row, R.id.periodical_listitem_status, item.getStatus());
		flag(row, R.id.periodical_listitem_flag, item.getPubDate());
	}
}
