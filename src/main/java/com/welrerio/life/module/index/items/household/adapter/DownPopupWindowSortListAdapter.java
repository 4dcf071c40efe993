/*
 * Fills popup rows with the given strings, each shown as is, using the plain row layout it shares
 * with the service type adapter.
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;

import com.welrerio.life.R;

import java.util.List;

public class DownPopupWindowSortListAdapter extends DownPopupWindowListAdapter<String> {

	public DownPopupWindowSortListAdapter(List<String> list, Context context) {
		super(list, context, R.layout.list_item_down_popupwindow);
	}

	@Override
	String text(String item) {
		return item;
	}
}
