/*
 * Binds a list of ServerRecycle records to the rows of a list view. getView reuses recycled row
 * views through a ViewHolder kept in each view's tag, then fills the row from the item at that
 * position: name, experience, service range, distance, a star image and a head icon. The caller
 * supplies the list and the BitmapUtils, and the adapter keeps them by reference. Nothing in the
 * adapter changes the list.
 */
package com.welrerio.life.module.index.items.recycle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.recycle.entity.ServerRecycle;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.util.List;

public class RecycleListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<ServerRecycle> list;
	
	private BitmapUtils bu;
	
	public RecycleListAdapter(Context ctx,List<ServerRecycle> data,BitmapUtils bu){
		this.context = ctx;
		this.list = data;
		this.bu = bu;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view shows nothing instead of failing.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns null only when the list is null; a position out of range still throws from
		// List.get.
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an id follows the slot, not the record, when the
		// data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// On first use a row is inflated and its child views are looked up once. A recycled row
		// takes the cached holder from its tag, which skips every findViewById.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_recycle,null);
			
			holder.img_recycle_listItem_serverHeadIcon = (ImageView)convertView.findViewById(R.id.img_recycle_listItem_serverHeadIcon);
			holder.img_recycle_listItem_serverStar = (ImageView)convertView.findViewById(R.id.img_recycle_listItem_serverStar);
			holder.txt_recycle_listItem_serverDistance = (TextView)convertView.findViewById(R.id.txt_recycle_listItem_serverDistance);
			holder.txt_recycle_listItem_serverEexperience = (TextView)convertView.findViewById(R.id.txt_recycle_listItem_serverEexperience);
			holder.txt_recycle_listItem_serverLimit = (TextView)convertView.findViewById(R.id.txt_recycle_listItem_serverLimit);
			holder.txt_recycle_listItem_serverName = (TextView)convertView.findViewById(R.id.txt_recycle_listItem_serverName);
		
			// The tag must be set here because the else branch casts it back to ViewHolder.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// This reads the list directly and relies on getCount having returned a non-zero size,
		// which means the list is not null.
		ServerRecycle serverRecycleItem = list.get(position);
		
		holder.txt_recycle_listItem_serverName.setText(serverRecycleItem.getName());//商家名称
		
		// Null, empty and the literal text "null" all fall back to one year. For example, an exp
		// of "3" shows "3年服务经验".
		if(serverRecycleItem.getExp()==null||"null".equals(serverRecycleItem.getExp())||"".equals(serverRecycleItem.getExp())){//商家经验
			holder.txt_recycle_listItem_serverEexperience.setText("1年服务经验");
		}else{
			holder.txt_recycle_listItem_serverEexperience.setText(serverRecycleItem.getExp()+"年服务经验");
		}
		
		
		holder.txt_recycle_listItem_serverLimit.setText(serverRecycleItem.getLimit());//商家服务范围
		
		// A known distance is formatted by ComUtil.FormatDistance and given a "km" suffix. A null
		// distance shows the "附近" placeholder instead.
		if(serverRecycleItem.getDistance()!=null){//商家距离
			String d = ComUtil.FormatDistance(serverRecycleItem.getDistance());
			holder.txt_recycle_listItem_serverDistance.setText(d+"km");
		}else{
			holder.txt_recycle_listItem_serverDistance.setText("附近");
		}
		
		
		// A missing rating counts as 0. Each branch covers a half-star band up to its bound. For
		// example, 2.3 shows star_ic_25, and anything above 4.5 shows star_ic_50.
		double star = ComUtil.parseStar(serverRecycleItem.getStar());
		// Each later test checks only an upper bound, so the order of the branches sets the bands.
		// A value that lands exactly on a bound takes the lower image, for example 1.0 shows
		// star_ic_10.
		if(star>=0&&star<=0.5){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_05);
		}else if(star<=1){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_10);
		}else if(star<=1.5){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_15);
		}else if(star<=2){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_20);
		}else if(star<=2.5){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_25);
		}else if(star<=3){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_30);
		}else if(star<=3.5){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_35);
		}else if(star<=4){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_40);
		}else if(star<=4.5){
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_45);
		}else{
			holder.img_recycle_listItem_serverStar.setImageResource(R.drawable.star_ic_50);
		}
		//加载图片
		bu.setBitmapRound(false);
		// Rounding is switched off just before every display because the flag lives on the one
		// BitmapUtils instance that serves every row.
		bu.display(holder.img_recycle_listItem_serverHeadIcon, serverRecycleItem.getIc());
					

		return convertView;
	}
	/**
	 * Holds one row's child views so that a recycled view can be refilled without looking them up
	 * again.
	 */
	class ViewHolder{
		ImageView img_recycle_listItem_serverHeadIcon;
		ImageView img_recycle_listItem_serverStar;
		TextView txt_recycle_listItem_serverName;
		TextView txt_recycle_listItem_serverEexperience;
		TextView txt_recycle_listItem_serverLimit;
		TextView txt_recycle_listItem_serverDistance;
	}
}
