package cc.welnoro.docexchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of one list screen: each row is the item layout bound to one bean; the row's title
 * TextView carries the bean as its tag, where the screens' click handlers read it.
 */
abstract class BeanListAdapter<T> extends BaseAdapter {

	private final LayoutInflater listContainer;
	private final int itemViewResource;
	private final List<T> listItems;

	BeanListAdapter(Context context, List<T> data, int resource) {
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
		}
		bind(convertView, listItems.get(position));
		return convertView;
	}

	/** Shows the bean in the row. */
	abstract void bind(View row, T item);

	static void text(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** Shows the text in the title view and tags it with the bean. */
	static void title(View row, int id, CharSequence text, Object bean) {
		TextView title = (TextView) row.findViewById(id);
		title.setText(text);
		title.setTag(bean);
	}

	/** The "new" flag shows for items published today. */
	static void flag(View row, int id, String pubDate) {
		row.findViewById(id).setVisibility(cc.welnoro.moa.common.StringUtils.isToday(pubDate) ? View.VISIBLE : View.GONE);
	}
}
