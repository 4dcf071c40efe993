/*
 * Supplies one banner page per entry in the list to a JazzyViewPager. Each page is inflated, its
 * image is loaded from the entry's headpic through the shared BitmapUtils, and it is added to the
 * container and registered with the pager under its position. The inflated view itself is the page
 * key.
 */
package com.welrerio.life.module.index.items.topvp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrerio.life.R;
import com.welrerio.life.module.utils.jazzyviewpager.JazzyViewPager;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.util.List;

/**
 * The home banner: one page per headline, showing its picture.
 */
public class IndexViewPagerAdapter extends PagerAdapter {

	private final List<TopInfo> list;
	private final Context context;
	private final BitmapUtils bu;
	private final JazzyViewPager pager;

	public IndexViewPagerAdapter(List<TopInfo> list, Context context, BitmapUtils bu, JazzyViewPager pager) {
		this.list = list;
		this.context = context;
		this.bu = bu;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager shows nothing instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		// This holds because instantiateItem returns the inflated view itself as the page key.
		return view == obj;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = LayoutInflater.from(context).inflate(R.layout.view_index_top_vp, container, false);
		// The BitmapUtils comes from the caller, so rounding is turned off before each load.
		bu.setBitmapRound(false);
		bu.display((ImageView) page.findViewById(R.id.img_vp_item), list.get(position).getHeadpic());
		container.addView(page);
		pager.setObjectForPosition(page, position);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem added and returned.
		container.removeView((View) object);
	}
}
