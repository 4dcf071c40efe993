package com.welrerio.life.module.utils.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A ViewPager that turns its pages while they scroll. CubeOut turns the two pages in view like the
 * outer faces of a cube. The adapter registers each page with setObjectForPosition so the pager can
 * find it by position.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, CubeOut
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}

	/** the page view shown at a position, or null */
	public View findViewFromObject(int position) {
		Object obj = objects.get(position);
		for (int i = 0; obj != null && i < getChildCount(); i++) {
			if (getAdapter().isViewFromObject(getChildAt(i), obj)) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.CubeOut) {
			turn(findViewFromObject(position), offset == 0 ? 0 : -90 * offset, true);
			turn(findViewFromObject(position + 1), offset == 0 ? 0 : 90 * (1 - offset), false);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** turns a page about its edge that touches the other page */
	private static void turn(View page, float degrees, boolean left) {
		if (page != null) {
			page.setPivotX(left ? page.getMeasuredWidth() : 0);
			page.setPivotY(page.getMeasuredHeight() * 0.5f);
			page.setRotationY(degrees);
		}
	}
}
