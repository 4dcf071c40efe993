/*
 * Fills drop-down popup rows with area names, using the area row layout. Selection and row
 * recycling come from the shared base adapter.
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.household.entity.Area;

import java.util.List;

public class DownPopupWindowAreaListAdapter extends DownPopupWindowListAdapter<Area> {

	public DownPopupWindowAreaListAdapter(List<Area> list, Context context) {
		super(list, context, R.layout.list_item_down_area_popupwindow);
	}

	@Override
	String text(Area item) {
		return item.getArea_name();
	}
}
