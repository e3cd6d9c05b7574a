/*
 * Binds each InfoStat to a participation row with four plain text fields. The title is not tagged
 * with the bean, so these rows carry no item for click handlers.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.InfoStat;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 信息报送参与情况：类别、标题、采用情况、得分
 */
public class ListViewInfoStatCyAdapter extends BeanListAdapter<InfoStat> {

	public ListViewInfoStatCyAdapter(Context context, List<InfoStat> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, InfoStat item) {
		text(row, R.id.infostatcy_listitem_logtypename, item.getLogTypeName());
		text(row, R.id.infostatcy_listitem_usetitle, item.getUseTitle());
		text(row, R.id.infostatcy_listitem_useinfo, item.getUseInfo());
		// The score is shown as the string it holds.
		text(row, R.id.infostatcy_listitem_score, item.getScore());
	}
}
