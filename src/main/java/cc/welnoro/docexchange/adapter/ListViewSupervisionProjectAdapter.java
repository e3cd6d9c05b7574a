/*
 * Binds each SupervisionProject to a row: the tagged title, project type, end date and warning
 * message. There is no today flag; the end date and the warning are plain text.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.SupervisionProject;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 督查项目列表：标题、项目类型、截止日期、预警
 */
public class ListViewSupervisionProjectAdapter extends BeanListAdapter<SupervisionProject> {

	public ListViewSupervisionProjectAdapter(Context context, List<SupervisionProject> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, SupervisionProject item) {
		title(row, R.id.supervision_project_listitem_title, item.getTitle(), item);
		text(row, R.id.supervision_project_listitem_projecttypename, item.getProjectType());
		text(row, R.id.supervision_project_listitem_enddate, item.getEndDate());
		// Every field is set on each bind, so a row reused from convertView never keeps another
		// project's warning.
		text(row, R.id.supervision_project_listitem_warnmsg, item.getWarnMsg());
	}
}
