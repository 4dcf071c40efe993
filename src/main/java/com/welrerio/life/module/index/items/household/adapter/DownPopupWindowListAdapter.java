/*
 * Gives the popup list adapters one shared row binding. Each row uses the subclass's layout, and
 * its txt_down_pw_item text is filled from text(). The row whose position equals selectItem is
 * marked selected and coloured. Subclasses supply only the layout and text().
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.life.R;

import java.util.List;

/** the rows of a drop-down popup: one text per item, the selected row highlighted */
abstract class DownPopupWindowListAdapter<T> extends BaseAdapter {

	private final List<T> list;
	private final Context context;
	private final int layout;
	/**
	 * -1 matches no position, so no row is highlighted until setSelected runs.
	 */
	private int selectItem = -1;

	DownPopupWindowListAdapter(List<T> list, Context context, int layout) {
		this.list = list;
		this.context = context;
		this.layout = layout;
	}

	abstract String text(T item);

	void setSelected(int position) {
		selectItem = position;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		TextView txt = (TextView) convertView.findViewById(R.id.txt_down_pw_item);
		txt.setText(text(list.get(position)));
		// Both the state and the colour are set on every bind because rows are recycled, so a
		// reused highlighted row is reset when it shows another position.
		boolean selected = position == selectItem;
		convertView.setSelected(selected);
		txt.setTextColor(context.getResources().getColor(
				selected ? R.color.pwtxtchoose : R.color.TextColorBlack));
		return convertView;
	}
}
