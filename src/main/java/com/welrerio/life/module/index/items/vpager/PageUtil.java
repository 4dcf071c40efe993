/*
 * Builds the two pages for a pager by inflating page1 and then page2 with no parent. The list
 * returned therefore suits an adapter that adds each view to its container itself, as
 * GuidePagerAdapter does.
 */
package com.welrerio.life.module.index.items.vpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.welrerio.life.R;

import java.util.ArrayList;
import java.util.List;

public class PageUtil {

	public static List<View> getPageList(Context context){
		List<View> pageList=new ArrayList<View>();
		pageList.add(getPageView(context, R.layout.page1));
		pageList.add(getPageView(context, R.layout.page2));
		return pageList;
	}
	
	private static View getPageView(Context context,int layoutId){
		View v=LayoutInflater.from(context).inflate(layoutId, null);
		return v;
	}
}
