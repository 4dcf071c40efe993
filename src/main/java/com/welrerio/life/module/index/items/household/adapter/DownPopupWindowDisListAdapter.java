/*
 * Fills drop-down popup rows with district names from the district row layout, and makes the base
 * adapter's package-private selection setter public.
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.household.entity.District;

import java.util.List;

public class DownPopupWindowDisListAdapter extends DownPopupWindowListAdapter<District> {

	public DownPopupWindowDisListAdapter(List<District> list, Context context) {
		super(list, context, R.layout.list_item_down_dis_popupwindow);
	}

	/** highlights the chosen district */
	public void setSelectItem(int position) {
		// Only stores the index. Rows already on screen change only when the list draws them
		// again, for example after notifyDataSetChanged.
		setSelected(position);
	}

	@Override
	String text(District item) {
		return item.getDistrict_name();
	}
}
