/*
 * Binds each InfoStat to a ranking row showing the name and the score as plain text. Neither field
 * is tagged with the bean.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.InfoStat;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 信息报送积分排名：姓名、得分
 */
public class ListViewInfoStatPmAdapter extends BeanListAdapter<InfoStat> {

	public ListViewInfoStatPmAdapter(Context context, List<InfoStat> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, InfoStat item) {
		text(row, R.id.infostatpm_listitem_realname, item.getRealName());
		text(row, R.id.infostatpm_listitem_score, item.getScore());
	}
}
