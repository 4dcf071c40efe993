/*
 * Feeds a fixed list of ready-made views to a ViewPager. Each page is the list element at its
 * position: it is added to the container when shown and removed when the pager discards it.
 */
package com.welrerio.life.module.guide.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
	private List<View> vpList;

	public GuidePagerAdapter(List<View> vpList) {
		this.vpList = vpList;
	}

	@Override
	public int getCount() {
		return vpList == null ? 0 : vpList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// This works because instantiateItem returns the page view itself as the page key.
		return obj == view;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View vpItem=vpList.get(position);
		container.addView(vpItem);  
		return vpItem;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(vpList.get(position));
	}

}
