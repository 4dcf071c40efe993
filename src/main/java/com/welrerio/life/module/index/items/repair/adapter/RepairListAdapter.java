/*
 * Fills each row of the repair provider list from a ServerRepair: name, years of experience,
 * service range, distance, a star image and a head icon. Rows are recycled through a ViewHolder
 * kept in the view's tag, so view lookups run only when a row is first inflated. The caller hands
 * in the list and the BitmapUtils, and a null list shows as an empty list.
 */
package com.welrerio.life.module.index.items.repair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.life.R;
import com.welrerio.life.module.index.items.repair.entity.ServerRepair;
import com.welrerio.life.module.utils.ComUtil;
import com.welrerio.life.module.utils.xutil.BitmapUtils;

import java.util.List;

/** the rows of the repair provider list; the twin of RecycleListAdapter on list_item_repair */
public class RepairListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list is held by reference, so later changes to it show after the adapter is
	 * notified.
	 */
	private List<ServerRepair> list;
	
	/**
	 * A shared image loader; getView sets its round flag before each display call.
	 */
	private BitmapUtils bu;
	
	public RepairListAdapter(Context ctx,List<ServerRepair> data,BitmapUtils bu){
		this.context = ctx;
		this.list = data;
		this.bu = bu;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView never calls getView.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// views are looked up once into a holder.
		if(convertView == null){
			holder = new ViewHolder();
			// Because the parent passed is null, the layout params on the row root in the XML are
			// not applied.
			convertView = inflater.inflate(R.layout.list_item_repair,null);
			
			holder.img_repair_listItem_serverHeadIcon = (ImageView)convertView.findViewById(R.id.img_repair_listItem_serverHeadIcon);
			holder.img_repair_listItem_serverStar = (ImageView)convertView.findViewById(R.id.img_repair_listItem_serverStar);
			holder.txt_repair_listItem_serverDistance = (TextView)convertView.findViewById(R.id.txt_repair_listItem_serverDistance);
			holder.txt_repair_listItem_serverEexperience = (TextView)convertView.findViewById(R.id.txt_repair_listItem_serverEexperience);
			holder.txt_repair_listItem_serverLimit = (TextView)convertView.findViewById(R.id.txt_repair_listItem_serverLimit);
			holder.txt_repair_listItem_serverName = (TextView)convertView.findViewById(R.id.txt_repair_listItem_serverName);
		
			convertView.setTag(holder);
		}else{
			// A recycled row already carries its holder in its tag, so the lookups are skipped.
			holder = (ViewHolder)convertView.getTag();
		}

		ServerRepair serverRepairItem = list.get(position);
		
		holder.txt_repair_listItem_serverName.setText(serverRepairItem.getName());//商家名称
		
		// Experience that is missing, whether null, the literal text "null" or empty, shows as 1
		// year.
		if(serverRepairItem.getExp()==null||"null".equals(serverRepairItem.getExp())||"".equals(serverRepairItem.getExp())){//商家经验
			holder.txt_repair_listItem_serverEexperience.setText("1年服务经验");
		}else{
			holder.txt_repair_listItem_serverEexperience.setText(serverRepairItem.getExp()+"年服务经验");
		}
		
		
		holder.txt_repair_listItem_serverLimit.setText(serverRepairItem.getLimit());//商家服务范围
		
		// ComUtil.FormatDistance formats the distance before km is appended; a null distance shows
		// 附近 instead of a number.
		if(serverRepairItem.getDistance()!=null){//商家距离
			String d = ComUtil.FormatDistance(serverRepairItem.getDistance());
			holder.txt_repair_listItem_serverDistance.setText(d+"km");
		}else{
			holder.txt_repair_listItem_serverDistance.setText("附近");
		}
		
		
		// ComUtil.parseStar turns the score into a number, which is bucketed into half-star steps,
		// each closed at its upper end. Example: 2.3 and 2.5 both show star_ic_25, 2.6 shows
		// star_ic_30, and anything above 4.5 shows star_ic_50.
		double star = ComUtil.parseStar(serverRepairItem.getStar());
		if(star>=0&&star<=0.5){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_05);
		}else if(star<=1){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_10);
		}else if(star<=1.5){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_15);
		}else if(star<=2){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_20);
		}else if(star<=2.5){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_25);
		}else if(star<=3){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_30);
		}else if(star<=3.5){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_35);
		}else if(star<=4){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_40);
		}else if(star<=4.5){
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_45);
		}else{
			holder.img_repair_listItem_serverStar.setImageResource(R.drawable.star_ic_50);
		}
		//加载图片
		bu.setBitmapRound(false);
		// The round flag is state kept on the loader, so it is set again right before each display
		// instead of once.
		bu.display(holder.img_repair_listItem_serverHeadIcon, serverRepairItem.getIc());
					

		return convertView;
	}
	/**
	 * Caches the six views of one row, so a recycled row skips the lookups.
	 */
	class ViewHolder{
		ImageView img_repair_listItem_serverHeadIcon;
		ImageView img_repair_listItem_serverStar;
		TextView txt_repair_listItem_serverName;
		TextView txt_repair_listItem_serverEexperience;
		TextView txt_repair_listItem_serverLimit;
		TextView txt_repair_listItem_serverDistance;
	}
}
