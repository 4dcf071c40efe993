/*
 * Binds a list of ServerMoveHouse records to list_item_movehouse rows. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag. It then fills the name, price, experience,
 * address, distance, a star image and the head icon from the record at that position. The head
 * icon goes through the FinalBitmap handed to the constructor.
 */
package com.welrerio.life.module.index.items.movehouse.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.movehouse.entity.ServerMoveHouse;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.afinal.FinalBitmap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MoveHouseListAdapter extends BaseAdapter {
	private Context context;
	private List<ServerMoveHouse> list;
	private LayoutInflater inflater;
	private FinalBitmap fb;
	
	/**
	 * The list is held by reference rather than copied. The inflater is created once here so that
	 * getView does not look it up for every row.
	 */
	public MoveHouseListAdapter(Context context, List<ServerMoveHouse> list,FinalBitmap fb){
		this.context=context;
		this.list=list;
		this.fb=fb;
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null ;
		// A new row is inflated and its child views looked up once. Recycled rows get them back
		// from the tag, which skips the findViewById calls.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_movehouse, null);
			viewHolder.img_movehouse_listItem_serverHeadicon=(ImageView) convertView.findViewById(R.id.img_movehouse_listItem_serverHeadicon);
			// This view is looked up and stored in the holder, but nothing in getView sets it.
			viewHolder.img_movehouse_listItem_personal_or_firm=(ImageView) convertView.findViewById(R.id.img_movehouse_listItem_personal_or_firm);
			viewHolder.img_movehouse_listItem_serverStar=(ImageView) convertView.findViewById(R.id.img_movehouse_listItem_serverStar);
			viewHolder.txt_movehouse_listItem_serverDistance=(TextView) convertView.findViewById(R.id.txt_movehouse_listItem_serverDistance);
			viewHolder.txt_movehouse_listItem_serverMinPrice=(TextView) convertView.findViewById(R.id.txt_movehouse_listItem_serverMinPrice);
			viewHolder.txt_movehouse_listItem_serverExperience=(TextView) convertView.findViewById(R.id.txt_movehouse_listItem_serverExperience);
			viewHolder.txt_movehouse_listItem_serverLimit=(TextView) convertView.findViewById(R.id.txt_movehouse_listItem_serverLimit);
			viewHolder.txt_movehouse_listItem_serverName=(TextView) convertView.findViewById(R.id.txt_movehouse_listItem_serverName);
			// The holder must be stored in the tag here, because the else branch below reads it
			// back and casts it.
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		//填充数据
		ServerMoveHouse serverMoveHouseItem=list.get(position);
		viewHolder.txt_movehouse_listItem_serverName.setText(serverMoveHouseItem.getName());//服务商名称
		viewHolder.txt_movehouse_listItem_serverMinPrice.setText("￥"+serverMoveHouseItem.getPrice());//价格
		// A missing experience value shows as one year. This covers a null value, an empty string,
		// or the literal text "null". For example, exp "3" shows "3年服务经验" and exp "null" shows
		// "1年服务经验".
		if(serverMoveHouseItem.getExp()==null || "null".equals(serverMoveHouseItem.getExp()) || "".equals(serverMoveHouseItem.getExp())){
			//服务经验
			viewHolder.txt_movehouse_listItem_serverExperience.setText("1"+"年服务经验");
		}else{
			viewHolder.txt_movehouse_listItem_serverExperience.setText(serverMoveHouseItem.getExp()+"年服务经验");
		}
		viewHolder.txt_movehouse_listItem_serverLimit.setText("公司地址:"+serverMoveHouseItem.getLimit());
		//服务商距离
		if(serverMoveHouseItem.getDistance()!=null){
			String distanceStr=ComUtil.FormatDistance(serverMoveHouseItem.getDistance());
			viewHolder.txt_movehouse_listItem_serverDistance.setText(distanceStr+"km");
		}else{
			viewHolder.txt_movehouse_listItem_serverDistance.setText("附近");
		}
		
		
		//星级
		double star=ComUtil.parseStar(serverMoveHouseItem.getStar());
		if(star>=0 && star<=0.5){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_05);
		}else if(star<=1.0){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_10);
		}else if(star<=1.5){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_15);
		}else if(star<=2){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_20);
		}else if(star<=2.5){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_25);
		}else if(star<=3){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_30);
		}else if(star<=3.5){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_35);
		}else if(star<=4){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_40);
		}else if(star<=4.5){
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_45);
		}else{
			viewHolder.img_movehouse_listItem_serverStar.setImageResource(R.drawable.star_ic_50);
		}
		
		
		//头像
		try {
			// The icon is set on every bind, recycled or not. This lets the loader replace the
			// image a reused row showed for its earlier record.
			fb.display(viewHolder.img_movehouse_listItem_serverHeadicon, serverMoveHouseItem.getIc());
		} catch (Exception e) {
			SimpleDateFormat formater = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
			String timeDate = formater.format(new Date());
			Log.i("WelreRioLog---->", "内存异常..."+timeDate);
		}
		return convertView;
	}
	
	/**
	 * Holds the child views of one row. One instance is created per inflated row and then reused
	 * through the view tag.
	 */
	class ViewHolder{
		ImageView img_movehouse_listItem_serverHeadicon;
		ImageView img_movehouse_listItem_personal_or_firm;
		ImageView img_movehouse_listItem_serverStar;
		TextView txt_movehouse_listItem_serverDistance;
		TextView txt_movehouse_listItem_serverMinPrice;
		TextView txt_movehouse_listItem_serverExperience;
		TextView txt_movehouse_listItem_serverLimit;
		TextView txt_movehouse_listItem_serverName;
	}

}
