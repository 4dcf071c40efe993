/*
 * Fills popup rows with service type names, using the plain row layout it shares with the sort
 * adapter; only type_name is shown, and type_id is not read here.
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.household.entity.SerType;

import java.util.List;

public class DownPopupWindowTypeListAdapter extends DownPopupWindowListAdapter<SerType> {

	public DownPopupWindowTypeListAdapter(List<SerType> list, Context context) {
		super(list, context, R.layout.list_item_down_popupwindow);
	}

	@Override
	String text(SerType item) {
		return item.getType_name();
	}
}
