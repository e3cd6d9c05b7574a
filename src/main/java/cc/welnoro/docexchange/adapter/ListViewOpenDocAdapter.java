/*
 * Binds each OpenDoc to a row: the tagged title, the number in square brackets, the author and the
 * date, plus the today flag.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.OpenDoc;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 公文列表：标题、文号、发文单位、日期，当天的公文带标记
 */
public class ListViewOpenDocAdapter extends BeanListAdapter<OpenDoc> {

	public ListViewOpenDocAdapter(Context context, List<OpenDoc> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, OpenDoc item) {
		title(row, R.id.docs_listitem_title, item.getTitle(), item);
		// String concatenation turns a null number into the text null inside the brackets, so the
		// brackets always appear.
		text(row, R.id.docs_listitem_no, "[" + item.getNo() + "]");
		text(row, R.id.docs_listitem_author, item.getAuthor());
		text(row, R.id.docs_listitem_date, item.getPubDate());
		flag(row, R.id.docs_listitem_flag, item.getPubDate());
	}
}
