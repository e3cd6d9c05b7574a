/*
 * Binds each SupervisionTask to a row with the tagged title, project type and publish date. Unlike
 * the news lists, no today flag is shown.
 */
package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.View;

import cc.welnoro.docexchange.bean.SupervisionTask;
import cc.welnoro.moa.R;

import java.util.List;

/**
 * 日常督查任务列表：标题、项目类型、发布日期
 */
public class ListViewSupervisionTaskAdapter extends BeanListAdapter<SupervisionTask> {

	public ListViewSupervisionTaskAdapter(Context context, List<SupervisionTask> data, int resource) {
		super(context, data, resource);
	}

	@Override
	void bind(View row, SupervisionTask item) {
		title(row, R.id.supervision_task_listitem_title, item.getTitle(), item);
		text(row, R.id.supervision_task_listitem_projecttypename, item.getProjectType());
		// The publish date is shown as text only.
		text(row, R.id.supervision_task_listitem_publishdate, item.getPublishDate());
	}
}
