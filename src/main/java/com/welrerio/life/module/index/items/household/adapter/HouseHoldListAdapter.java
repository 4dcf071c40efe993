/*
 * Backs a list of household service workers: each ServerHouseKeep in the caller's list becomes one
 * row inflated from list_item_household. The row's child views are cached in a ViewHolder stored
 * as the row's tag, so recycled rows skip the lookups. getView turns price, age, experience, home,
 * distance and star rating into text or a drawable, and loads the head icon through the
 * caller-supplied BitmapUtils. The list is held by reference, so callers change it in place and
 * then call updateView to redraw.
 */
package com.welrerio.life.module.index.items.household.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.household.entity.ServerHouseKeep;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.util.List;

//家政服务员列表数据
public class HouseHoldListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; null is allowed and reads as an empty list.
	 */
	private List<ServerHouseKeep> list;
	/**
	 * Image loader supplied by the caller; getView changes its round setting on every call.
	 */
	private BitmapUtils bu;
	private LayoutInflater inflater;

	public HouseHoldListAdapter(Context context, List<ServerHouseKeep> list,
			BitmapUtils bu) {
		this.context = context;
		this.list = list;
		this.bu = bu;
		// Created once here so getView does not look up an inflater for each row.
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never asked for any position.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null only when there is no recycled row to reuse; then the row is
		// inflated and its child views are looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_household, null);
			holder.img_household_listItem_serverHeadIcon = (ImageView) convertView
					.findViewById(R.id.img_household_listItem_serverHeadIcon);
			holder.img_household_listItem_serverStar = (ImageView) convertView
					.findViewById(R.id.img_household_listItem_serverStar);
			holder.txt_household_listItem_serverDistance = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverDistance);
			holder.txt_household_listItem_serverMinPrice = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverMinPrice);
			holder.txt_household_listItem_serverAage = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverAage);
			holder.txt_household_listItem_serverEexperience = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverEexperience);
			holder.txt_household_listItem_serverName = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverName);
			holder.txt_household_listItem_serverHome = (TextView) convertView
					.findViewById(R.id.txt_household_listItem_serverHome);
			// The else branch reads this tag back when the row is reused.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// position is below getCount, so the list is non-null here.
		ServerHouseKeep serverHouseKeepItem = list.get(position);
		holder.txt_household_listItem_serverName
				.setText(serverHouseKeepItem.getName());
		String curType=serverHouseKeepItem.getCurType();
		String price=serverHouseKeepItem.getPrice();
		// price counts as missing when it is null, empty or the literal text "null". Every branch
		// sets some text, so a recycled row never keeps the previous worker's price. For example,
		// price "30" with curType 钟点工 shows 30元/小时, and with any other curType it shows 30元/月.
		if(price!=null&&!"".equals(price)&&!"null".equals(price)){
		if("钟点工".equals(curType)){
			holder.txt_household_listItem_serverMinPrice
				.setText(String.valueOf(price)+"元/小时");
		}else{
			holder.txt_household_listItem_serverMinPrice
			.setText(String.valueOf(price)+"元/月");
		}
		}else{
			holder.txt_household_listItem_serverMinPrice.setText("");
		}
		// ComUtil.getAge turns the stored age string into the number shown before 岁.
		int age = ComUtil.getAge(serverHouseKeepItem.getAge());
		holder.txt_household_listItem_serverAage.setText(String.valueOf(age)
				+ "岁");
		String exp=serverHouseKeepItem.getExp();
		// Uses the same missing test as price; exp "5" shows 5年经验.
		if(exp!=null&&!"".equals(exp)&&!"null".equals(exp)){
			holder.txt_household_listItem_serverEexperience
			.setText(String.valueOf(exp)
					+ "年经验");
		}else{
			holder.txt_household_listItem_serverEexperience
			.setText("");
		}
		String home=serverHouseKeepItem.getHome();
		// Spaces are removed first, so a value made only of spaces ends up empty and shows
		// nothing; "河 南" shows 河南人.
		if(home!=null){
			home=home.replace(" ", "");
		}
		if(home!=null&&!"".equals(home)&&!"null".equals(home)){
			holder.txt_household_listItem_serverHome
			.setText(String.valueOf(home)
					+ "人");
		}else{
			holder.txt_household_listItem_serverHome
			.setText("");
		}

		// With no distance the row shows 附近 instead of a number; otherwise the output of
		// ComUtil.FormatDistance gets km appended.
		if (serverHouseKeepItem.getDistance() != null) {

			String distance = ComUtil.FormatDistance(serverHouseKeepItem
					.getDistance());
			holder.txt_household_listItem_serverDistance.setText(String
					.valueOf(distance) + "km");
		} else {
			holder.txt_household_listItem_serverDistance.setText("附近");
		}
		// The icon is chosen in half-star bands, each upper bound inclusive: 3.2 is past 3 and
		// within 3.5, so it shows star_ic_35, and anything above 4.5 shows star_ic_50.
		double star = ComUtil.parseStar(serverHouseKeepItem.getStar());
		if (star >= 0 && star <= 0.5) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_05);
		} else if (star <= 1) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_10);
		} else if (star <= 1.5) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_15);
		} else if (star <= 2) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_20);
		} else if (star <= 2.5) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_25);
		} else if (star <= 3) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_30);
		} else if (star <= 3.5) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_35);
		} else if (star <= 4) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_40);
		} else if (star <= 4.5) {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_45);
		} else {
			holder.img_household_listItem_serverStar
					.setImageResource(R.drawable.star_ic_50);
		}
		// The loader belongs to the caller, so the round flag is reset before each load to keep
		// head icons unrounded.
		bu.setBitmapRound(false);
		bu.display(holder.img_household_listItem_serverHeadIcon,
				serverHouseKeepItem.getIc());
		return convertView;
	}

	/**
	 * One holder per inflated row, holding the child views found at inflation so that reuse skips
	 * findViewById.
	 */
	class ViewHolder {
		// 服务员
		ImageView img_household_listItem_serverHeadIcon;// 服务员头像
		ImageView img_household_listItem_serverStar;// 服务员星级
		TextView txt_household_listItem_serverDistance;// 服务员距离
		TextView txt_household_listItem_serverMinPrice;// 服务员最低价格
		TextView txt_household_listItem_serverAage;// 年龄
		TextView txt_household_listItem_serverEexperience;// 经验
		TextView txt_household_listItem_serverName;// 名字
		TextView txt_household_listItem_serverHome;// 籍贯
	}
	/**
	 * 调用此方法更新数据刷新ui
	 */
	public void updateView(){
		// Call this after changing the shared list in place; the adapter re-reads the list through
		// getCount and getView.
		this.notifyDataSetChanged();
	}
}
