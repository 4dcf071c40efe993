/*
 * Binds Address entries into rows of the simple_address layout. The caller sets the list, a
 * keyword and a selected position through setters. Each row colours the first match of the keyword
 * in its name and marks the selected row.
 */
package com.welrerio.life.module.index.items.movehouse.payorder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.movehouse.payorder.entity.Address;

import java.util.List;

/**
 * 地址列表：名称（其中输入的关键字高亮）与位置；选中的行高亮
 */
public class AddressAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Address> list;
	private String index = "";
	private int selectItem = -1;

	public AddressAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void setList(List<Address> list) {
		this.list = list;
		// A new list clears the highlight, since the old position would point at an unrelated row.
		selectItem = -1;
	}

	/** the typed keyword, shown in colour within each name */
	public void setIndex(String index) {
		this.index = index == null ? "" : index;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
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
			convertView = inflater.inflate(R.layout.simple_address, parent, false);
		}
		Address address = list.get(position);
		SpannableString name = new SpannableString(address.getAddress());
		// An empty keyword skips the search, because indexOf("") would return 0. Only the first
		// match is coloured: for the name "Park Road" and the keyword "Road", at is 5 and the span
		// covers 5 to 9.
		int at = index.length() == 0 ? -1 : address.getAddress().indexOf(index);
		if (at >= 0) {
			name.setSpan(new ForegroundColorSpan(Color.rgb(0x2B, 0xAE, 0x5C)), at, at + index.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.simple_tv_address)).setText(name);
		((TextView) convertView.findViewById(R.id.simple_tv_alladdress)).setText(address.getLocation());
		// Set on every bind so a recycled row drops a highlight from its previous position.
		convertView.findViewById(R.id.simple_ll).setSelected(position == selectItem);
		return convertView;
	}
}
